/*
 * Shared instance passed to evaluateJavascript for setCompany; the returned script result is
 * ignored.
 */
package com.torvotec.voice.helper.activity;

import android.webkit.ValueCallback;

final class SetCompanyCallback<T> implements ValueCallback<String> {
    public static final SetCompanyCallback instance = new SetCompanyCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
