// Stand-in for the Umeng analytics SDK's MobclickAgent (a plain stand-in): accepts the page
// collection mode and sends nothing.
package com.umeng.analytics;

public final class MobclickAgent {
    public enum PageMode { AUTO }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
