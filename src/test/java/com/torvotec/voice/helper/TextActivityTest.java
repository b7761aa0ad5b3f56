package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.doris.media.picker.model.MediaModel;
import com.torvotec.voice.helper.activity.TextActivity;
import com.torvotec.voice.helper.ad.AdManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        // One server is shared by every test in this class.
        AppDriver.server();
    }

    /** espeak-ng speech, written by ffmpeg with the given output options. */
    private File speech(String name, String... options) throws Exception {
        // The output keeps its given name because ffmpeg chooses the container from its extension.
        File raw = tmp.newFile(), out = new File(tmp.getRoot(), name);
        // Needs espeak-ng on the PATH. -s 120 slows speech to 120 words per minute, and -w writes
        // a WAV.
        run(List.of("espeak-ng", "-v", "en-us", "-s", "120", "-w", raw.getPath(), "three three three"));
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-loglevel", "error", "-i", raw.getPath()));
        cmd.addAll(List.of(options));
        cmd.add(out.getPath());
        run(cmd);
        return out;
    }

    private static void run(List<String> cmd) throws Exception {
        // inheritIO shows the tools' errors. Any non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Opens the screen as the home tab does for a picked file of the given size. */
    private static Activity open(File file, long size) {
        // Registers a 2000 ms duration with no preparation delay for this path, so the shadow
        // player accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        AdManager.initAdSdk(null); // as the launcher does before the home tab
        Application app = RuntimeEnvironment.getApplication();
        // The size is passed separately so a test can claim a size the file does not have.
        TextActivity.Companion.start(app, new MediaModel(file.getName(), file.getPath(), size, 2000,
                MediaModel.TYPE_AUDIO));
        // start only queues the intent; the screen is built from it here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    private static boolean shows(String text) {
        ArrayList<View> found = new ArrayList<>();
        // With no dialog showing, nothing is found.
        if (AppDriver.dialog() != null) {
            AppDriver.dialog().getWindow().getDecorView().findViewsWithText(found, text,
                    View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void shortSpeechIsRecognizedThenCopiedAndShared() throws Exception {
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the screen creates, so its state can be checked later.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        File wav = speech("short.wav");
        Activity a = open(wav, wav.length());
        assertNotNull("loading dialog", AppDriver.dialog());
        assertTrue(AppDriver.waitFor(() -> !text(a, R.id.et_text).isEmpty(), 60000));
        assertNull("loading closed", AppDriver.dialog());
        String text = text(a, R.id.et_text);
        assertTrue(text, text.contains("three"));
        assertFalse(text, text.contains("]"));
        // Spaces and newlines are not counted. For example, "three three" gives 10.
        assertEquals(text.replace(" ", "").replace("\n", "").length() + "个字",
                text(a, R.id.tv_text_length));

        AppDriver.tap(a.getWindow().getDecorView(), "播放/暂停");
        assertTrue(player[0].isPlaying());
        AppDriver.tap(a.getWindow().getDecorView(), "播放/暂停");
        assertFalse(player[0].isPlaying());
        AppDriver.tap(a.getWindow().getDecorView(), "复制");
        assertTrue(shows("内容已复制"));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
        AppDriver.tap(a.getWindow().getDecorView(), "分享");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        ((TextView) a.findViewById(R.id.et_text)).setText("");
        assertEquals("0个字", text(a, R.id.tv_text_length));
        AppDriver.tap(a.getWindow().getDecorView(), "复制");
        assertTrue(shows("无可复制内容"));
        AppDriver.tap(a.getWindow().getDecorView(), "分享");
        assertTrue(shows("无可分享内容"));

        // Closing the screen releases its player.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void fileOver5MbIsUploadedAndRecognizedByUrl() throws Exception {
        // 14 s padded, at 48000 Hz, 2 channels, 4 bytes per sample, is 5,376,000 bytes, over
        // 5,242,880.
        File wav = speech("long.wav", "-af", "apad=whole_dur=14", "-ar", "48000", "-ac", "2",
                "-c:a", "pcm_s32le");
        assertTrue(wav.length() > 5 * 1024 * 1024);
        Activity a = open(wav, wav.length());
        assertTrue(AppDriver.waitFor(() -> !text(a, R.id.et_text).isEmpty(), 90000));
        assertTrue(text(a, R.id.et_text).contains("three"));
    }

    @Test
    public void undecodableFileAndFailedUploadShowTheirMessages() throws Exception {
        File bad = tmp.newFile("bad.mp3");
        Files.write(bad.toPath(), "not audio".getBytes());
        open(bad, bad.length());
        // Text that cannot be decoded as audio ends with the conversion-failed message.
        assertTrue(AppDriver.waitFor(() -> shows("转文字失败了！"), 60000));

        // Over 5 MB goes to the object store; a file gone since it was picked fails to upload.
        File gone = new File(tmp.getRoot(), "gone.wav");
        // Claims 5,242,881 bytes so the upload path is taken even though no file exists at that
        // path.
        open(gone, 5 * 1024 * 1024 + 1);
        assertTrue(AppDriver.waitFor(() -> shows("文件上传失败了！"), 60000));
    }
}
