package com.torvotec.voice.helper.loginAndVip.wechatpay;

/**
 * Payment outcome: code 0 is paid, anything else failed with msg.
 */
public interface OnRequestListener {
    /**
     * WechatPayTools only ever calls this with CODE_UNAVAILABLE and a message.
     */
    void onCallback(int code, String msg);
}
