package com.torvotec.voice.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

/**
 * Drives the app under Robolectric the way a person would: starts the stand-in server, follows the
 * activities that each screen starts, lets the main looper and the background work run, and taps
 * views by their text. Shared by the tests and by the start (start/).
 */
public final class AppDriver {
    private static LocalServer server;

    private AppDriver() {
    }

    /** Starts the stand-in server once and points the app's server setting at it. */
    public static synchronized LocalServer server() {
        // Synchronized with a null check, so there is one server per JVM. Later calls reuse its
        // port.
        if (server == null) {
            try {
                server = new LocalServer();
                // Port 0 lets the system pick a free port. The trailing slash lets relative paths
                // such as "api/dologin" follow directly.
                int port = server.start(0);
                System.setProperty("voice.server.url", "http://127.0.0.1:" + port + "/");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds; false on time-out. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Looper time moves 50 ms per round while at least 20 ms of real time passes, so
            // posted delays run out faster than the real time-out. The real sleep gives background
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    /** Waits for the activity to start another one and starts that one, as Android would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Activity next(Activity from, long timeoutMs) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent. The same start is not returned twice.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        if (started[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class cls = Class.forName(started[0].getComponent().getClassName());
            // Built from the started intent so its extras arrive. setup() runs create, start and
            // resume.
            Activity activity = (Activity) Robolectric.buildActivity(cls, started[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when no dialog was made or the latest one is dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the first visible view under root whose text is the given text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        // Only an exact whole-text match counts, and hidden views are skipped. The first match in
        // depth-first child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
