/*
 * Shared instance passed to evaluateJavascript for setVipContent; the returned script result is
 * ignored.
 */
package com.torvotec.voice.helper.activity;

import android.webkit.ValueCallback;

final class SetVipContentCallback<T> implements ValueCallback<String> {
    public static final SetVipContentCallback instance = new SetVipContentCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
