package lib.ui.common.util;

import android.content.Context;

/**
 * Screen density conversions.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    // dp to pixels, rounded to the nearest pixel (at least 1 for a positive dp)
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        int px = Math.round(dp * density);
        // For example, 1 dp at density 0.4 rounds to 0, so it is raised to 1 pixel.
        return (dp > 0 && px == 0) ? 1 : px;
    }
}
