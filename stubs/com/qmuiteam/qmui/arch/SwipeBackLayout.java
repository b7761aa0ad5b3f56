// Stand-in for QMUI arch's SwipeBackLayout: a container whose swipe-back can be switched off.
// Nothing here wraps screens in it, so callers' "is SwipeBackLayout" checks find none.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
        // This only stores the flag, because this stub has no swipe gesture to switch off.
        enableSwipeBack = enable;
    }
}
