package com.torvotec.voice.helper.loginAndVip.wechatpay;

import android.content.Context;

/**
 * WeChat Pay entry. The app hides the WeChat Pay button and has no merchant setup, so an order
 * always fails (never paid) without any network call.
 */
public final class WechatPayTools {

    /**
     * Non-zero, so OnRequestListener reads it as a failure.
     */
    public static final int CODE_UNAVAILABLE = -1;

    private WechatPayTools() {
    }

    public static void wechatPayUnifyOrder(Context context, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        // With a null listener the call does nothing at all.
        if (listener != null) {
            listener.onCallback(CODE_UNAVAILABLE, "微信支付暂不可用");
        }
    }
}
