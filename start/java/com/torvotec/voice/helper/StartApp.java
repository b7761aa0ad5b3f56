package com.torvotec.voice.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.torvotec.voice.helper.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric from its launcher activity with the stand-in server,
 * agrees to the privacy dialog, follows the start to the main screen and its Mine tab, and writes
 * a PNG of each screen it reaches to target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Absolute, so the printed path shows where the PNGs go whatever the working folder.
     */
    private final File folder = new File("target/screens").getAbsoluteFile();

    @Test
    public void start() throws IOException {
        folder.mkdirs();
        AppDriver.server();
        // Registers the media provider under the "media" authority so the app's MediaStore queries
        // reach it.
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog privacy = AppDriver.dialog();
        // The privacy dialog may not appear, and then no 1-privacy shot is written.
        if (privacy != null) {
            shot(start, privacy, "1-privacy");
            AppDriver.tap(privacy.getWindow().getDecorView(), "同意");
        }
        Activity launcher = AppDriver.next(start, 2000);
        // The condition is never true, so this waits the full 1.5 s for the launcher to draw.
        AppDriver.waitFor(() -> false, 1500);
        shot(launcher, null, "2-launcher");
        Activity main = AppDriver.next(launcher, 15000);
        shot(main, null, "3-main-home");
        ((com.qmuiteam.qmui.widget.QMUIViewPager) main.findViewById(ViewIds.pager)).setCurrentItem(1, false);
        AppDriver.waitFor(() -> false, 300);
        shot(main, null, "4-main-mine");
        System.out.println("Screens written to " + folder);
    }

    private void shot(Activity activity, Dialog dialog, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1 px, since createBitmap throws on a zero size and an unlaid window measures 0.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, or the window's transparent areas would be saved as transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Alpha 0x99 is 153/255, about 60% black over the screen behind the dialog.
            canvas.drawColor(0x99000000);
            // Centres the dialog: a 1080 px screen and a 900 px dialog give a 90 px shift.
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
