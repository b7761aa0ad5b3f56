// Stand-in for the FFmpeg runner library's subscriber: turns the run's events into
// onProgress / onFinish / onError(message), and onCancel when it is disposed before the end.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.disposables.Disposable;

import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress>, Disposable {
    private static final Subscription CANCELLED = new Subscription() {
        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
        }
    };

    private final AtomicReference<Subscription> upstream = new AtomicReference<>();
    private final AtomicBoolean ended = new AtomicBoolean();

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public final void onSubscribe(Subscription s) {
        if (upstream.compareAndSet(null, s)) {
            s.request(Long.MAX_VALUE);
        } else {
            // Disposed already, or used twice.
            s.cancel();
        }
    }

    @Override
    public final void onNext(RxFFmpegProgress p) {
        if (!ended.get()) onProgress(p.progress, p.progressTime);
    }

    @Override
    public final void onError(Throwable t) {
        if (ended.compareAndSet(false, true)) onError(t.getMessage());
    }

    @Override
    public final void onComplete() {
        if (ended.compareAndSet(false, true)) onFinish();
    }

    /** Stops the running command (its process is killed) and answers onCancel if it had not ended. */
    @Override
    public final void dispose() {
        Subscription s = upstream.getAndSet(CANCELLED);
        if (s == CANCELLED) return;
        if (s != null) s.cancel();
        if (!ended.compareAndSet(false, true)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onCancel();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onCancel();
                }
            });
        }
    }

    @Override
    public final boolean isDisposed() {
        return upstream.get() == CANCELLED;
    }
}
