/*
 * Shared instance passed to evaluateJavascript for textModify; the returned script result is
 * ignored.
 */
package com.torvotec.voice.helper.activity;

import android.webkit.ValueCallback;

final class TextModifyCallback<T> implements ValueCallback<String> {
    public static final TextModifyCallback instance = new TextModifyCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
