// Stand-in for the Tencent Cloud recording file recognition SDK's recognizer: recognises each
// request on its own background thread (see LocalSpeech) and answers the listener on the main
// thread.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFileRecognitionParams;

public class QCloudFileRecognizer {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile QCloudFileRecognizerListener listener;

    /** The cloud account's keys; the local recognizer needs none. */
    public QCloudFileRecognizer(String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudFileRecognizerListener listener) {
        this.listener = listener;
    }

    /** Starts recognising the request; answers its id, the one the listener gets. */
    public long recognize(final QCloudFileRecognitionParams request) {
        final long requestId = NEXT_ID.incrementAndGet();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                Exception error = null;
                try {
                    text = LocalSpeech.recognize(request);
                } catch (Exception e) {
                    error = e;
                }
                answer(requestId, text, error);
            }
        }, "speech-recognizer-" + requestId);
        worker.setDaemon(true);
        worker.start();
        return requestId;
    }

    private void answer(final long requestId, final String text, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                QCloudFileRecognizerListener l = listener;
                if (l == null) return;
                if (error == null) {
                    l.recognizeResult(QCloudFileRecognizer.this, requestId, text, 2, null);
                } else {
                    l.recognizeResult(QCloudFileRecognizer.this, requestId, null, 3, error);
                }
            }
        });
    }
}
