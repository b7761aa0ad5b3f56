/*
 * Joins exactly two chosen audio files into one mp3 in the app's audio folder. convertNext walks
 * the models through currentIndex: inputs whose names end in .mp3 are used as they are, and others
 * are first transcoded by FFmpeg to a temporary mp3 in the cache. Each ready path is appended to
 * convertedPaths in model order. When the index reaches the list size, concatSegments runs the
 * FFmpeg concat protocol on both paths. The activity's own onResult then handles the concat
 * outcome, where code 0 reports progress, 1 means success and 3 means failure.
 */
package com.torvotec.voice.helper.activity;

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
import com.torvotec.voice.helper.util.ffmpeg.ConvertCallback;
import com.torvotec.voice.helper.util.ffmpeg.ConvertSubscriber;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.text.StringsKt;

import org.jetbrains.anko.internals.AnkoInternals;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;
import java.util.HashMap;

public final class SplicingActivity extends BaseRxActivity {
    public static final Launcher launcher = new Launcher();
    /**
     * Index into models of the input being prepared; it advances only after that input's path is
     * in convertedPaths.
     */
    private int currentIndex;
    private HashMap viewCache;
    /**
     * Order matches models, because each conversion waits for its result before the next input
     * starts.
     */
    private final ArrayList<String> convertedPaths = new ArrayList();
    /**
     * Set in initView; it holds exactly two entries by the time conversion starts.
     */
    private ArrayList<MediaModel> models;

    // Inputs that are not mp3 are transcoded first; once all are mp3 they get concatenated
    private final void convertNext() {
        // The extension check is case-insensitive, so "song.MP3" is used unconverted.
        if (StringsKt.endsWith(this.models.get(this.currentIndex).getName(), ".mp3", true)) {
            this.convertedPaths.add(this.models.get(this.currentIndex).getPath());
            this.currentIndex++;
            if (this.currentIndex < this.models.size()) {
                // Recurses directly when consecutive inputs are already mp3; depth is bounded by
                // the model count.
                convertNext();
            } else {
                concatSegments();
            }
        } else {
            // Conversion runs asynchronously; the next step continues from its callback, not from
            // here.
            convertToMp3(this.models.get(this.currentIndex).getPath());
        }
    }

    /**
     * Writes to the cache temp folder under a generated name, so "-i input output.mp3" lets FFmpeg
     * pick the mp3 encoder from the output extension.
     */
    private final void convertToMp3(String inputPath) {
        App app = App.getContext();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(app.getCacheTempPath());
        stringBuilder.append("/");
        stringBuilder.append(FileUtils.generateFileName());
        stringBuilder.append(".mp3");
        String outputPath = stringBuilder.toString();
        RxFFmpegCommandList rxFFmpegCommandList = new RxFFmpegCommandList();
        rxFFmpegCommandList.append("-i");
        rxFFmpegCommandList.append(inputPath);
        rxFFmpegCommandList.append(outputPath);
        // Code 0 prints progress, 1 records the output and moves on, and 3 stops with a failure
        // tip; any other code is ignored.
        setDisposable(new ConvertSubscriber(new ConvertCallback() {
            @Override
            public void onResult(int code, String info) {
                if (code != 0) {
                    if (code != 1) {
                        // On failure currentIndex is not advanced, and nothing further runs, so no
                        // concat starts.
                        if (code == 3) {
                            SplicingActivity.this.dismissDialog();
                            SplicingActivity.this.showFailTip(SplicingActivity.this.getCachedView(ViewIds.topBar), info);
                        }
                        return;
                    }
                    // The path is recorded before the delay, so convertedPaths is complete when
                    // concatSegments reads it.
                    SplicingActivity.this.convertedPaths.add(outputPath);
                    ((QMUITopBarLayout) SplicingActivity.this.getCachedView(ViewIds.topBar)).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SplicingActivity.this.currentIndex = SplicingActivity.this.currentIndex + 1;
                            if (SplicingActivity.this.currentIndex < SplicingActivity.this.models.size()) {
                                SplicingActivity.this.convertNext();
                            } else {
                                SplicingActivity.this.concatSegments();
                            }
                        }
                    }, 500);
                } else {
                    StringBuilder message = new StringBuilder();
                    message.append("转码进度: ");
                    message.append(info);
                    System.out.println(message.toString());
                }
            }
        }, outputPath));
        // The subscriber is stored through setDisposable first, and then the command is started
        // with it as the subscriber.
        RxFFmpegInvoke.getInstance().runCommandRxJava(rxFFmpegCommandList.build()).subscribe(getDisposable());
    }

    /**
     * Builds an input such as "concat:/audio/a.mp3|/cache/b.mp3" from indices 0 and 1 only, which
     * matches the two-model rule in initView; the result goes to the audio folder with a
     * "splicing_" prefix.
     */
    private final void concatSegments() {
        App app = App.getContext();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(app.getAudioPath());
        stringBuilder.append("/splicing_");
        stringBuilder.append(FileUtils.generateFileName());
        stringBuilder.append(".mp3");
        String outputPath = stringBuilder.toString();
        RxFFmpegCommandList rxFFmpegCommandList = new RxFFmpegCommandList();
        rxFFmpegCommandList.append("-i");
        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append("concat:");
        stringBuilder3.append(this.convertedPaths.get(0));
        stringBuilder3.append("|");
        stringBuilder3.append(this.convertedPaths.get(1));
        rxFFmpegCommandList.append(stringBuilder3.toString());
        rxFFmpegCommandList.append(outputPath);
        // Passing this routes the concat results to the activity's onResult.
        setDisposable(new ConvertSubscriber(this, outputPath));
        RxFFmpegInvoke.getInstance().runCommandRxJava(rxFFmpegCommandList.build()).subscribe(getDisposable());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splicing;
    }

    @Override
    protected void initView() {
        // A missing extra becomes an empty list, which the size check below then rejects.
        ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("Models");
        if (parcelableArrayListExtra == null) {
            parcelableArrayListExtra = new ArrayList();
        }
        this.models = parcelableArrayListExtra;
        // Anything other than exactly two models closes the screen before any view setup or
        // conversion.
        if (parcelableArrayListExtra.size() != 2) {
            finish();
        } else {
            ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("拼接");
            ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            TextView textView = (TextView) getCachedView(ViewIds.tv_audio_name1);
            textView.setText(this.models.get(0).getName());
            TextView textView2 = (TextView) getCachedView(ViewIds.tv_audio_name2);
            textView2.setText(this.models.get(1).getName());
            // This dialog stays up until the success or failure branch of a result callback
            // dismisses it.
            showLoading("正在拼接");
            // Conversion starts from the first model, with convertedPaths still empty from its
            // field initializer.
            this.currentIndex = 0;
            convertNext();
            showBannerOrFullScreen((FrameLayout) getCachedView(ViewIds.bannerView));
        }
    }

    /**
     * Handles only the concat command: 1 shows a toast and closes, 3 shows the failure tip, 0
     * prints progress, and other codes do nothing.
     */
    @Override
    public void onResult(int code, String info) {
        if (code != 0) {
            if (code != 1) {
                if (code == 3) {
                    dismissDialog();
                    showFailTip(getCachedView(ViewIds.topBar), info);
                }
            } else {
                dismissDialog();
                Toast toast = Toast.makeText(this, "拼接成功，可在我的作品查看", Toast.LENGTH_SHORT);
                toast.show();
                finish();
            }
        } else {
            System.out.println("拼接进度: " + info);
        }
    }

    /**
     * Same caching as in PrivacyActivity: one findViewById per id, after which the stored view is
     * reused.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        view = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), view);
        return view;
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The models go in under "Models", the key initView reads with
         * getParcelableArrayListExtra.
         */
        public final void startActivity(Context context, ArrayList<MediaModel> models) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, SplicingActivity.class, new Pair[]{TuplesKt.to("Models", models)});
            }
        }
    }
}
