/*
 * Compresses one audio file picked elsewhere. Companion.start opens the screen with a MediaModel
 * under the "Model" extra, and initView reads it back and starts FFmpeg at once. The command
 * re-encodes the file as 64 kbit/s mono MP3 at 44100 Hz into the app's music folder. A
 * ConvertSubscriber, kept as the activity's disposable, reports back through onResult: progress is
 * printed, success shows a toast and closes the screen, and failure shows a tip under the top bar.
 */
package com.torvotec.voice.helper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doris.media.picker.model.MediaModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.base.BaseRxActivity;
import com.torvotec.voice.helper.util.FileUtils;
import com.torvotec.voice.helper.util.ffmpeg.ConvertSubscriber;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * @desc 音频压缩
 */
public final class CompressActivity extends BaseRxActivity {

    private MediaModel model;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compress;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        // Without a model there is nothing to compress, so the screen closes before any view is
        // set up.
        MediaModel parcelableExtra = getIntent().getParcelableExtra("Model");
        if (parcelableExtra == null) {
            finish();
            return;
        }
        model = parcelableExtra;

        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).setTitle("压缩");
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CompressActivity.this.finish();
            }
        });

        TextView tv_audio_name = (TextView) getCachedView(ViewIds.tv_audio_name);
        Intrinsics.checkNotNullExpressionValue(tv_audio_name, "tv_audio_name");
        tv_audio_name.setText(model.getName());
        // Compression starts as soon as the screen is built, with no user action.
        startCompression();
        showBannerOrFullScreen((FrameLayout) getCachedView(ViewIds.fl_container));
    }

    /**
     * 开始压缩
     */
    private void startCompression() {
        // This loading dialog cannot be cancelled; onResult dismisses it when the run succeeds or
        // fails.
        showLoadingNoCancel("压缩中");
        App context = App.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "App.getContext()");
        String audioPath = context.getAudioPath();
        // For example <Music>/<app_name>/compress_<generated name>.mp3; the same path goes to the
        // subscriber below.
        String str = audioPath + "/compress_" + FileUtils.generateFileName() + ".mp3";
        RxFFmpegCommandList commandList = new RxFFmpegCommandList();
        commandList.append("-i");
        commandList.append(model.getPath());
        commandList.append("-b:a");// 比特率
        commandList.append("64k");// 设置比特率为bit/s
        commandList.append("-acodec");// 音频编码类型
        commandList.append("mp3");
        commandList.append("-ar");// 采样率
        commandList.append("44100");// 设置hz
        commandList.append("-ac");// 音频声道
        commandList.append("1");// 1为单声道，2为双声道
        commandList.append(str);

        // Stored before subscribing, so the activity holds the same subscriber that receives the
        // FFmpeg events.
        setDisposable(new ConvertSubscriber(this, str));
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commandList.build())
                .subscribe(getDisposable());
    }

    @Override
    public void onResult(int type, String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        switch (type) {
            case 0:
                String str = "压缩进度: " + info;
                System.out.println((Object) str);
                return;
            case 1:
                dismissDialog();
                Toast.makeText(this, "压缩成功，可在我的作品查看", Toast.LENGTH_SHORT).show();
                finish();
                return;
            case 2:
                return;
            case 3:
                dismissDialog();
                showFailTip(getCachedView(ViewIds.topbar), info);
                return;
            default:
                return;
        }
    }

    private HashMap viewCache;

    /**
     * Creates the map on first call and runs findViewById only when the id has no view stored yet.
     */
    public View getCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Entry point for callers: it rejects a null model, does nothing when the context is null, and
     * otherwise starts CompressActivity with the model under "Model", the key initView reads.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context, MediaModel mediaModel) {
            Intrinsics.checkNotNullParameter(mediaModel, "model");
            if (context != null) {
                AnkoInternals.internalStartActivity(context, CompressActivity.class, new Pair[]{TuplesKt.to("Model", mediaModel)});
            }
        }
    }

    public static final Companion Companion = new Companion(null);
}
