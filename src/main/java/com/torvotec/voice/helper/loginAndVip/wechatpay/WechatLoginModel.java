package com.torvotec.voice.helper.loginAndVip.wechatpay;

/**
 * Access-token reply of the WeChat login (parsed with Gson).
 */
public class WechatLoginModel {
    /**
     * The field names keep the JSON keys' snake_case because Gson matches fields by name.
     */
    public String access_token;
    public String openid;
}
