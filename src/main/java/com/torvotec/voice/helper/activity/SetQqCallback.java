/*
 * Shared instance passed to evaluateJavascript for setQQ; the returned script result is ignored.
 */
package com.torvotec.voice.helper.activity;

import android.webkit.ValueCallback;

final class SetQqCallback<T> implements ValueCallback<String> {
    public static final SetQqCallback instance = new SetQqCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
