// Stand-in for the cloud speech recognition SDK's recognizer: recognises each request on its own
// background thread (see LocalSpeech) and answers the listener on the main thread.
package f.f.a.a.d;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

public class b {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile c listener;

    /** The cloud account's keys; the local recognizer needs none. */
    public b(String appId, String secretId, String secretKey) {
    }

    public void p(c listener) {
        this.listener = listener;
    }

    /** Starts recognising the request; answers its id, the one the listener gets. */
    public long o(final f.f.a.a.b.c request) {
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
                c l = listener;
                if (l == null) return;
                if (error == null) {
                    l.g(b.this, requestId, text, 2, null);
                } else {
                    l.g(b.this, requestId, null, 3, error);
                }
            }
        });
    }
}
