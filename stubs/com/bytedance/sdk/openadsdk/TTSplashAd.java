// Stand-in for the ad SDK's splash ad: a placeholder "Ad" screen with a skip button. Once on screen
// (onAdShow) it ends by itself after a few seconds (onAdTimeOver), or on skip (onAdSkip); removing
// the view ends it quietly.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    static final long SHOW_MS = 3000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private FrameLayout view;
    private AdInteractionListener listener;
    private boolean shown;
    private boolean ended;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (end() && listener != null) listener.onAdTimeOver();
        }
    };

    TTSplashAd(Context context) {
        this.context = context;
    }

    /** Builds the placeholder on first call; its countdown starts when it is attached to a window. */
    public View getSplashView() {
        if (view == null) {
            view = new FrameLayout(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final TextView body = PlaceholderViews.label(context, "Ad", 32);
            body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ended && listener != null) listener.onAdClicked(view, getInteractionType());
                }
            });
            view.addView(body, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView skip = new TextView(context);
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            int pad = PlaceholderViews.dpToPx(context, 12);
            skip.setPadding(pad, pad, pad, pad);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (end() && listener != null) listener.onAdSkip();
                }
            });
            view.addView(skip, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));

            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!shown && !ended) {
                        shown = true;
                        if (listener != null) listener.onAdShow(view, getInteractionType());
                        main.postDelayed(timeOver, SHOW_MS);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    end();
                }
            });
        }
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        // This stub always gives a landing page, while the SDK's splash ad reports the interaction
        // type of the ad it loaded.
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** The placeholder downloads nothing, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Marks the ad ended; true only for the first caller. */
    private boolean end() {
        if (ended) return false;
        ended = true;
        main.removeCallbacks(timeOver);
        return true;
    }
}
