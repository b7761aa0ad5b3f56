// Stand-in for the ad SDK's express (banner) ad: render() builds a placeholder "Ad" view of the
// slot's size; a long press on it shows the attached dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final AdSlot slot;
    private final DislikeInfo dislikeInfo;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("看过太多次"));
        FilterWord block = new FilterWord("屏蔽");
        block.addOption(new FilterWord("屏蔽此广告"));
        block.addOption(new FilterWord("屏蔽同类广告"));
        words.add(block);
        this.dislikeInfo = new DislikeInfo(words, null);
    }

    /** One placeholder only, so there is nothing to rotate. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    /** Kept; shown when the banner is long-pressed. */
    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public void render() {
        final TextView view = PlaceholderViews.label(context, "Ad", 16);
        float widthDp = slot.getExpressViewAcceptedWidth();
        float heightDp = slot.getExpressViewAcceptedHeight();
        int heightPx = heightDp > 0
                ? PlaceholderViews.dpToPx(context, heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width always fills the parent and ignores the slot's accepted width, unlike the SDK's
        // express view, which is sized to the accepted width.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        // A click only tells the listener here, while the SDK's ad also opens its landing page.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(view, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (dislikeDialog == null) return false;
                dislikeDialog.show();
                return true;
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean shown;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    if (listener != null) listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (listener != null) listener.onRenderSuccess(view, widthDp, heightDp);
    }
}
