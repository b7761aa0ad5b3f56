// Stand-in helper for the ad SDK: the plain "Ad" views that take the place of real ad creatives.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class PlaceholderViews {

    static final int AD_COLOR = Color.rgb(0x3F, 0x51, 0xB5);

    private PlaceholderViews() {
    }

    static TextView label(Context context, String text, int textSizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(textSizeSp);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(AD_COLOR);
        return view;
    }

    static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
