/*
 * Application subclass that stores itself in a static instance when onCreate runs, then starts the
 * HTTP layer, the LitePal database, RxFFmpeg and analytics pre-initialisation. Other code reaches
 * it through getContext() to copy text to the clipboard or to get working directories, which are
 * built as paths, created through FileUtils and logged.
 */
package com.torvotec.voice.helper;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.torvotec.voice.helper.util.FileUtils;
import com.torvotec.voice.helper.util.HttpInitializer;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import org.litepal.LitePal;

import java.io.File;

public class App extends Application {

    private final static String TAG = App.class.getSimpleName();

    /**
     * Set only in onCreate, so getContext() returns null until the Application has been created.
     */
    private static App instance;

    /**
     * Joins all parts with no separator into one debug log line; null or no arguments log an empty
     * string.
     */
    private void logAll(String... contents) {
        StringBuilder builder = new StringBuilder();
        if (contents != null && contents.length > 0) {
            for (String content : contents) {
                builder.append(content);
            }
        }
        Log.d(TAG, builder.toString());
    }

    public static App getContext() {
        return instance;
    }

    /**
     * 复制内容到剪贴板
     */
    public void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", content);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 获取音频目录文件
     */
    public String getAudioPath() {
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        // A subfolder named after the app name string under the public Music directory, for
        // example <Music>/<app_name>.
        String filePath = dir.getAbsolutePath() + "/" + getText(R.string.app_name);
        // The createDir result is only logged, and the path is returned whatever it says.
        logAll("getAudioPath(): ", filePath, FileUtils.createDir(filePath));
        return filePath;
    }

    /**
     * 获取缓存目录文件
     */
    public String getCacheTempPath() {
        // Uses the static instance rather than this, so it works only after onCreate has assigned
        // it.
        String cacheFilePath = instance.getCacheDir().getAbsolutePath() + "/temp";
        logAll("getCacheTempPath(): ", cacheFilePath, FileUtils.createDir(cacheFilePath));
        return cacheFilePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialisers below, so any code they run can already reach the app
        // through getContext().
        instance = this;
        HttpInitializer.initHttp(this);
        LitePal.initialize(this);
        // Turns off RxFFmpeg debug output for every later command, including the compression run.
        RxFFmpegInvoke.getInstance().setDebug(false);

        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel));
    }
}
