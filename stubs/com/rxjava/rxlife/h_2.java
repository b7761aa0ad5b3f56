// Stand-in for the RxLife library's entry point (called as com.rxjava.rxlife.h_2): turns an
// Observable into an f_2 tied to a lifecycle owner, for Observable.to(...).
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class h_2 {

    private h_2() {
    }

    /** Results come on the main thread and stop once owner is destroyed. */
    public static <T> ObservableConverter<T, f_2<T>> c(final LifecycleOwner owner) {
        return upstream -> new f_2<>(upstream, owner);
    }
}
