package com.torvotec.voice.helper.activity;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.media.common.util.time.DurationUtil;

/**
 * 我的作品: the audio files the tools saved in the app's audio folder, newest first, with name
 * and duration; tapping one plays it.
 */
public final class AudioActivity extends BaseActivity {
    /**
     * One player for the screen, reused for every tap and released in onDestroy.
     */
    private final MediaPlayer player = new MediaPlayer();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio;
    }

    @Override
    protected void initView() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("我的作品");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        AudioAdapter adapter = new AudioAdapter(listAudio(App.getContext().getAudioPath()));
        adapter.setOnItemClickListener((a, view, position) -> play(adapter.getItem(position)));
        RecyclerView recycler = findViewById(R.id.recycler_audio);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    /** The files of the folder, newest first. */
    static List<File> listAudio(String folder) {
        // Plain files only, not subfolders. listFiles gives null for a missing or unreadable
        // folder, which becomes an empty list.
        File[] files = new File(folder).listFiles(File::isFile);
        // Copied into an ArrayList so the adapter gets a list it can grow or shrink.
        List<File> list = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        // Newest first by modification time; List.sort is stable, so equal times keep their
        // listing order.
        list.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    private void play(File file) {
        try {
            // reset returns the player to idle, so a new source can be set even while another file
            // plays.
            player.reset();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            showInfoTip(findViewById(R.id.topBar), "无法播放");
        }
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    private static final class AudioAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
        AudioAdapter(List<File> files) {
            super(R.layout.item_audio, files);
        }

        @Override
        protected void convert(BaseViewHolder holder, File file) {
            holder.setText(R.id.tv_audio_name, file.getName());
            holder.setText(R.id.tv_duration, DurationUtil.formatDuration(duration(file)));
        }

        // The length the media store holds for the file (the tools tell it of each file they save)
        private long duration(File file) {
            // One query per bound row. Try-with-resources closes the cursor and skips a null one.
            try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + "=?",
                    new String[]{file.getAbsolutePath()}, null)) {
                // A file the store does not know shows duration 0.
                return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
            }
        }
    }
}
