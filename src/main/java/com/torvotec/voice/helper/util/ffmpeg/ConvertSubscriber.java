package com.torvotec.voice.helper.util.ffmpeg;

import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.util.FileUtils;
import com.torvotec.voice.helper.util.MediaStoreSync;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.lang.ref.WeakReference;

/**
 * Maps RxFFmpeg events to the ConvertCallback codes 0 to 3.
 */
public final class ConvertSubscriber extends RxFFmpegSubscriber {
    /**
     * The callback is held weakly, so a running conversion does not keep it alive. Once it is
     * collected, events are dropped.
     */
    private final WeakReference<ConvertCallback> callbackRef;
    private final String savePath;

    public ConvertSubscriber(ConvertCallback callback, String savePath) {
        super();
        this.savePath = savePath;
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onCancel() {
        ConvertCallback callback = callbackRef.get();
        if (callback != null) {
            // Cancelling leaves any partial output at savePath in place.
            callback.onResult(2, "");
        }
    }

    @Override
    public void onError(String errorMsg) {
        // A failed run removes the partial output from the media index and from disk before
        // reporting.
        MediaStoreSync.remove(App.getContext(), savePath);
        FileUtils.deleteFile(savePath);
        ConvertCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onResult(3, errorMsg == null ? "未知错误" : errorMsg);
        }
    }

    @Override
    public void onFinish() {
        ConvertCallback callback = callbackRef.get();
        if (callback != null) {
            // The callback hears of success before the media scan starts.
            callback.onResult(1, savePath);
        }
        MediaStoreSync.scan(App.getContext(), savePath);
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        ConvertCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onResult(0, String.valueOf(progress));
        }
    }
}
