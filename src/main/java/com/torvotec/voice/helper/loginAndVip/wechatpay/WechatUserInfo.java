package com.torvotec.voice.helper.loginAndVip.wechatpay;

/**
 * User-info reply of the WeChat login (parsed with Gson); errcode is set only on failure.
 */
public class WechatUserInfo {
    /**
     * Kept as a String: Gson reads a numeric JSON code as text. Null means no error.
     */
    public String errcode;
    public String openid;
    public String nickname;
}
