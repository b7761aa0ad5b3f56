/*
 * Shared instance passed to evaluateJavascript for setNotice; the returned script result is
 * ignored.
 */
package com.torvotec.voice.helper.activity;

import android.webkit.ValueCallback;

final class SetNoticeCallback<T> implements ValueCallback<String> {
    public static final SetNoticeCallback instance = new SetNoticeCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
