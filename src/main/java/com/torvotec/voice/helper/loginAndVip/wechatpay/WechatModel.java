package com.torvotec.voice.helper.loginAndVip.wechatpay;

/**
 * One WeChat Pay order; totalFee is in cents.
 */
public class WechatModel {
    public final String outTradeNo;
    /**
     * Whole cents as text, so "100" is 1 yuan. OrderInfoUtil's totalAmount is in yuan instead.
     */
    public final String totalFee;
    public final String body;
    public final String packageName;
    public final String notifyUrl;

    /**
     * No argument is checked. Null values are stored as given.
     */
    public WechatModel(String outTradeNo, String totalFee, String body, String packageName, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
