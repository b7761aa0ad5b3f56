// Stand-in for the ad SDK's entry point: init always succeeds (answered on the main thread),
// the config is kept, and one TTAdManager is handed out.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static volatile boolean initSuccess;
    private static TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig, final InitCallback callback) {
        final boolean ok = context != null && adConfig != null;
        if (ok) {
            config = adConfig;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    initSuccess = true;
                    if (callback != null) callback.success();
                } else if (callback != null) {
                    callback.fail(4000, "context or config is null");
                }
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Keeps the new personalisation data. */
    public static void updateAdConfig(TTAdConfig adConfig) {
        if (adConfig == null) return;
        if (config == null) {
            config = adConfig;
        } else {
            config.data = adConfig.data;
        }
    }
}
