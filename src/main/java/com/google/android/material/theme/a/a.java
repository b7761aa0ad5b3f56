package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a {
    private static final int[] a = {android.R.attr.theme, R.attr.theme};
    private static final int[] b_3 = {R.attr.materialThemeOverlay};

    /**
     * Reads the theme attribute first and the overlay attribute second, so an explicit
     * android:theme on the view wins over the overlay; returns 0 when neither is set.
     */
    private static int a(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, a);
        int themeId = obtainStyledAttributes.getResourceId(0, 0);
        int overlayId = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        // Index 0 matches android.R.attr.theme and index 1 matches R.attr.theme, following the order of
        // array a.
        return themeId == 0 ? overlayId : themeId;
    }

    private static int b(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // Resolves R.attr.materialThemeOverlay through the view attributes, then defStyleAttr, then defStyleRes, so a
        // style can supply the value when the layout does not.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, b_3, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    // Wraps the context with the overlay theme, unless it already carries that theme
    public static Context c(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int appearanceId = b(context, attributeSet, defStyleAttr, defStyleRes);
        // Skips wrapping when the context already is a wrapper with this same theme, which keeps
        // nested views from stacking identical wrappers.
        boolean hasOverlay = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == appearanceId;
        if (appearanceId == 0 || hasOverlay) {
            return context;
        }
        ContextThemeWrapper materialThemeContextWrapper = new ContextThemeWrapper(context, appearanceId);
        int themeOverlayId = a(context, attributeSet);
        if (themeOverlayId != 0) {
            // Applied with force true so the overlay values replace any the base theme already
            // set.
            materialThemeContextWrapper.getTheme().applyStyle(themeOverlayId, true);
        }
        return materialThemeContextWrapper;
    }
}
