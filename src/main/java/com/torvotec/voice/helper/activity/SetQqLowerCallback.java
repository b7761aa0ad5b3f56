/*
 * Shared instance passed to evaluateJavascript for setqq; the returned script result is ignored.
 */
package com.torvotec.voice.helper.activity;

import android.webkit.ValueCallback;

final class SetQqLowerCallback<T> implements ValueCallback<String> {
    public static final SetQqLowerCallback instance = new SetQqLowerCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
