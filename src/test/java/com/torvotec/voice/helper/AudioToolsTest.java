package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.providers.media.MediaProvider;
import com.doris.media.picker.ui.MediaPickerActivity;
import com.torvotec.voice.helper.activity.MainActivity;
import com.torvotec.voice.helper.activity.SplicingActivity;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.util.AudioRecorder;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The home tab's audio tools on audio files made by the run (ffmpeg, espeak-ng). */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {
    private File music;
    private File works;
    private Activity main;
    private IntentForResult request;
    private boolean adFree;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void setUp() {
        // The picker finds audio through the media provider, so it must be registered before any
        // picker opens.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Past the gates as a VIP without ads (the gates have their own tests).
        adFree = AppConfig.adFree;
        AppConfig.adFree = true;
        User vip = new User();
        vip.setIsVip(1);
        UserSession.getInstance().saveUser(vip);
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        works = new File(App.getContext().getAudioPath());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppConfig.adFree = adFree;
        UserSession.getInstance().logout();
        // Cleared so the next test gets Robolectric's default window visibility.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void recordAsksPermissionRunsAndSaves() throws Exception {
        // The chronometer ticks only in a window shown on screen; storage has a volume, as on a device.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        ShadowEnvironment.addExternalDir("sdcard");
        main.findViewById(R.id.recordButton).performClick();
        Activity record = AppDriver.next(main, 5000);
        View button = record.findViewById(R.id.ibRecord);
        button.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(record).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // The denial is delivered by hand, so the screen must stay idle and report it.
        record.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(tip("未授权相关权限"));
        assertEquals("点击开始录音", text(record, R.id.tv_record));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        button.performClick();
        assertEquals("点击停止并保存录音", text(record, R.id.tv_record));
        // Waits up to 30 s of real time for the chronometer to reach two seconds.
        assertTrue(AppDriver.waitFor(() -> "00:02".equals(text(record, R.id.chronometer)), 30000));
        record.onBackPressed();
        assertTrue(tip("当前正在录音，请先停止录音"));
        assertFalse(record.isFinishing());

        button.performClick();
        assertTrue(tip("录音已保存，可在我的作品查看"));
        // Only this recording exists yet, so the first file is it.
        File saved = works.listFiles()[0];
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // A recording whose file is gone by the time it stops is not reported as saved.
        button.performClick();
        for (File f : works.listFiles()) {
            if (!f.equals(saved)) f.delete();
        }
        button.performClick();
        assertTrue(tip("录音保存失败"));
        record.onBackPressed();
        assertTrue(record.isFinishing());

        // A screen torn down mid-recording stops its recorder.
        button.performClick();
        // Reads the recorder through its field name. Renaming mRecordUtils breaks this test.
        Field field = record.getClass().getDeclaredField("mRecordUtils");
        field.setAccessible(true);
        AudioRecorder recorder = (AudioRecorder) field.get(record);
        assertTrue(recorder.recording);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(record);
        assertFalse(recorder.recording);
    }

    @Test
    public void cropKeepsTheChosenPart() throws Exception {
        // sh runs in the Music folder, so these files are where the picker looks.
        sh("ffmpeg -f lavfi -i sine=d=6 tone.mp3; espeak-ng -w speech.wav hello");
        Activity picker = picker(R.id.cropButton);
        // One file at most: a second pick replaces the first.
        choose(picker, "speech.wav", "tone.mp3");
        done(picker);
        Activity crop = AppDriver.next(main, 5000);
        assertEquals("tone.mp3", text(crop, R.id.tv_audio_name));
        assertEquals("00:06", text(crop, R.id.tv_end_time));
        View root = crop.getWindow().getDecorView();
        AppDriver.tap(root, "保存");
        assertTrue(tip("未裁剪，无需保存"));

        View left = crop.findViewById(R.id.iv_crop_left);
        View right = crop.findViewById(R.id.iv_crop_right);
        // The right handle's x is the full length, 6 s. Half of it puts the start at 3 s. A
        // quarter back puts the end at 4.5 s, shown as 00:04, and 1.5 s is below the 2 s minimum.
        float end = right.getX();
        drag(left, end / 2);
        drag(right, -end / 4);
        assertEquals("00:03", text(crop, R.id.tv_start_time));
        assertEquals("00:04", text(crop, R.id.tv_end_time));
        AppDriver.tap(root, "保存");
        assertTrue(tip("裁剪后时长至少2s"));

        // Start and length keep their fractions of a second: 1 s to 4.5 s gives 3.5 s.
        drag(left, -end / 3);
        assertEquals("00:01", text(crop, R.id.tv_start_time));
        AppDriver.tap(root, "保存");
        assertTrue(AppDriver.waitFor(crop::isFinishing, 60000));
        File out = works.listFiles()[0];
        assertTrue(out.getName().matches("crop_.*\\.mp3"));
        // The 0.2 s tolerance allows for mp3 frame padding.
        assertEquals(3.5, seconds(out), 0.2);
    }

    @Test
    public void spliceJoinsTwoInPickOrder() throws Exception {
        sh("espeak-ng -w speech.wav 'hello there'; ffmpeg -f lavfi -i anullsrc=r=22050:cl=mono -t 3 quiet.mp3;"
                + " ffmpeg -f lavfi -i sine=d=1 tone.mp3");
        Activity picker = picker(R.id.splicingButton);
        choose(picker, "speech.wav");
        AppDriver.tap(picker.getWindow().getDecorView(), "完成");
        assertEquals("请至少选择2个", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        choose(picker, "quiet.mp3", "tone.mp3");
        // The third pick is refused, so only speech and silence are joined.
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        done(picker);
        // Built with its controller, not through next(), so destroy() can run and empty the cache
        // folder.
        ActivityController<SplicingActivity> splice = Robolectric.buildActivity(SplicingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(AppDriver.waitFor(splice.get()::isFinishing, 60000));
        splice.destroy();

        File out = works.listFiles()[0];
        assertTrue(out.getName().matches("splicing_.*\\.mp3"));
        // Speech plus 3 s of silence. The tone's 1 s must not be there.
        assertEquals(seconds(new File(music, "speech.wav")) + 3, seconds(out), 0.3);
        // The speech comes first, the silence last.
        assertFalse(sh("ffmpeg -t 1 -i '" + out + "' -af volumedetect -f null - 2>&1").contains("max_volume: -91"));
        assertTrue(sh("ffmpeg -sseof -1 -i '" + out + "' -af volumedetect -f null - 2>&1").contains("max_volume: -91"));
        // The transcoded copy went into the temporary folder, removed with the screen.
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);
    }

    @Test
    public void compressWrites64kMono() throws Exception {
        sh("ffmpeg -f lavfi -i sine=d=2 -ac 2 -ar 48000 tone.mp3");
        // Backing out of the picker opens nothing.
        Activity picker = picker(R.id.compressButton);
        // Going back leaves no result, so done() hands the main screen nothing to open.
        picker.findViewById(R.id.picker_iv_back).performClick();
        done(picker);
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(picker = picker(R.id.compressButton), "tone.mp3");
        done(picker);
        Activity compress = AppDriver.next(main, 5000);
        assertTrue(AppDriver.waitFor(compress::isFinishing, 60000));
        File out = works.listFiles()[0];
        assertTrue(out.getName().matches("compress_.*\\.mp3"));
        // From 48 kHz stereo in, the output must be 44100 Hz, 1 channel and 64000 bit/s.
        assertEquals("44100,1,64000", sh("ffprobe -v error -show_entries stream=sample_rate,channels,bit_rate -of csv=p=0 '" + out + "'").trim());
    }

    @Test
    public void failingRunShowsErrorAndLeavesNoFile() throws Exception {
        // A text file with an audio name, so the tool run fails on it.
        try (FileWriter w = new FileWriter(new File(music, "notes.mp3"))) {
            w.write("not audio");
        }
        Activity picker = picker(R.id.compressButton);
        choose(picker, "notes.mp3");
        done(picker);
        Activity compress = AppDriver.next(main, 5000);
        // The tip carries the tool's error text, which starts with the file name.
        assertTrue(tip("notes.mp3: Invalid"));
        assertFalse(compress.isFinishing());
        assertEquals(0, works.list().length);
    }

    @Test
    public void myWorksListsNewestFirstAndPlays() throws Exception {
        main.findViewById(R.id.audioButton).performClick();
        Activity empty = AppDriver.next(main, 5000);
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.recycler_audio)).getChildCount());

        // The touch makes crop_a a minute older, so it must be listed second.
        sh("cd '" + works + "' && ffmpeg -f lavfi -i sine=d=1 crop_a.mp3 && touch -d '1 min ago' crop_a.mp3"
                + " && ffmpeg -f lavfi -i sine=d=2 compress_b.mp3");
        // Every source reports 2000 ms, so the player starts without real decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        main.findViewById(R.id.audioButton).performClick();
        Activity list = AppDriver.next(main, 5000);
        ViewGroup rows = list.findViewById(R.id.recycler_audio);
        assertEquals("compress_b.mp3\n00:02\ncrop_a.mp3\n00:01\n", texts(rows));
        rows.getChildAt(0).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(new File(works, "compress_b.mp3").getPath()), player[0].getDataSource());
    }

    /** Taps a home button and opens the picker it asks for. */
    private Activity picker(int button) {
        main.findViewById(button).performClick();
        // Waits for the start with peek, then takes it with get. The same start also sits in the
        // plain started list; taking it there keeps later next() calls from seeing the picker.
        AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000);
        request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MediaPickerActivity.class, request.intent).setup().get();
    }

    private void choose(Activity picker, String... names) {
        for (String name : names) {
            assertTrue(AppDriver.waitFor(() -> AppDriver.find(picker.getWindow().getDecorView(), name) != null, 30000));
            ((View) AppDriver.find(picker.getWindow().getDecorView(), name).getParent()).performClick();
        }
    }

    /** Finishes the picker (when still open) and hands its answer to the main screen. */
    private void done(Activity picker) {
        if (!picker.isFinishing()) AppDriver.tap(picker.getWindow().getDecorView(), "完成");
        // Hands the picker's result code and data to the main screen as if it had returned.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void drag(View handle, float dx) {
        // Down at 0 and move to dx, so dx is how far the handle is dragged.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    private static boolean tip(String text) {
        // Up to 60 s, since tips may wait for a tool run to finish.
        return AppDriver.waitFor(() -> AppDriver.dialog() != null
                && texts(AppDriver.dialog().getWindow().getDecorView()).contains(text), 60000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // A TextView gives its text plus a newline. A group joins its children in order.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static double seconds(File file) throws Exception {
        return Double.parseDouble(sh("ffprobe -v error -show_entries format=duration -of csv=p=0 '" + file + "'").trim());
    }

    /** Runs a shell command in the Music folder; answers its output. */
    private static String sh(String command) throws Exception {
        // Standard error is merged into the output. The output is read before waitFor so a full
        // pipe cannot stall the process.
        Process p = new ProcessBuilder("bash", "-c", command)
                .directory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }
}
