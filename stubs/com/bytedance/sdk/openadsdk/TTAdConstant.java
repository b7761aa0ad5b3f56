// Stand-in for the ad SDK's constants: only those the app names, plus the placeholder ads' type.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

    public static final int VERTICAL = 1;

    /** An ad that opens a landing page (what the placeholder ads report). */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    /** An ad that downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {
    }
}
