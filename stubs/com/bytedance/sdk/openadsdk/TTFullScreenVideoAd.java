// Stand-in for the ad SDK's full-screen video ad: shows a placeholder "Ad" dialog on the activity
// (onAdShow) that closes by itself after a few seconds (onVideoComplete, onAdClose); a tap skips it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    static final long SHOW_MS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;
    private boolean closed;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // Nowhere to show it: the ad closes at once so the caller is not left waiting.
            main.post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final View body = PlaceholderViews.label(activity, "Ad", 32);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closed) return;
                if (listener != null) listener.onSkippedVideo();
                dismiss(dialog);
            }
        });
        dialog.setContentView(body);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (listener != null) listener.onAdShow();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                close();
            }
        });
        dialog.show();
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closed) return;
                if (listener != null) listener.onVideoComplete();
                dismiss(dialog);
            }
        }, SHOW_MS);
    }

    private void dismiss(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException windowGone) {
            // The activity's window is already gone; the ad still closes.
        }
        close();
    }

    /** Calls onAdClose once. */
    private void close() {
        if (closed) return;
        closed = true;
        if (listener != null) listener.onAdClose();
    }
}
