// Stand-in for the ad SDK's ad loader: every load answers on the main thread with one placeholder
// ad, or with onError when the SDK is not initialised or the slot has no code id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public final class TTAdNative {

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    static final int ERROR_NOT_INIT = 4000;
    static final int ERROR_NO_CODE_ID = 40004;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /** Answers before the timeout, so onTimeout is not called. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!reportError(slot, listener)) {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                }
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (reportError(slot, listener)) return;
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                // The placeholder has nothing to download, so it is "cached" at once.
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!reportError(slot, listener)) {
                    listener.onNativeExpressAdLoad(
                            Collections.singletonList(new TTNativeExpressAd(context, slot)));
                }
            }
        });
    }

    /** Calls the listener's onError and returns true when no ad can be answered. */
    private static boolean reportError(AdSlot slot, Object listener) {
        int code;
        String message;
        if (!TTAdSdk.isInitSuccess()) {
            code = ERROR_NOT_INIT;
            message = "ad sdk is not initialised";
        } else if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
            code = ERROR_NO_CODE_ID;
            message = "code id is empty";
        } else {
            return false;
        }
        if (listener instanceof SplashAdListener) {
            ((SplashAdListener) listener).onError(code, message);
        } else if (listener instanceof FullScreenVideoAdListener) {
            ((FullScreenVideoAdListener) listener).onError(code, message);
        } else if (listener instanceof NativeExpressAdListener) {
            ((NativeExpressAdListener) listener).onError(code, message);
        }
        return true;
    }
}
