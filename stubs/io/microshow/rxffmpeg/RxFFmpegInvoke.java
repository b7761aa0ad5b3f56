// Stand-in for the FFmpeg runner library's entry point: runs the system's ffmpeg with the
// command's arguments off the main thread, and reports progress, end and errors on the main thread.
package io.microshow.rxffmpeg;

import android.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.functions.Cancellable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpeg";
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** When on, every line ffmpeg prints goes to the log. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Runs the command ("ffmpeg" then its arguments) once per subscription. Emits progress,
     * completes on exit code 0, fails with ffmpeg's last lines otherwise; cancelling kills ffmpeg.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.create(new FlowableOnSubscribe<RxFFmpegProgress>() {
            @Override
            public void subscribe(final FlowableEmitter<RxFFmpegProgress> emitter) {
                final FFmpegRun run = new FFmpegRun(command);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        run.kill();
                    }
                });
                if (debug) Log.d(TAG, "run " + run.command());
                try {
                    int code = run.run(new FFmpegRun.Listener() {
                        @Override
                        public void onLine(String line) {
                            if (debug) Log.d(TAG, line);
                        }

                        @Override
                        public void onProgress(int percent, long timeMs) {
                            emitter.onNext(new RxFFmpegProgress(percent, timeMs));
                        }
                    });
                    if (code == 0) {
                        emitter.onNext(new RxFFmpegProgress(100, Math.max(run.totalMs(), 0)));
                        emitter.onComplete();
                    } else {
                        String lines = run.lastLines();
                        emitter.tryOnError(new RuntimeException(
                                lines.isEmpty() ? "ffmpeg exited with code " + code : lines));
                    }
                } catch (Exception e) {
                    emitter.tryOnError(e);
                }
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
