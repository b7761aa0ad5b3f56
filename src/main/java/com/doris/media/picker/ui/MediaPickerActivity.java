package com.doris.media.picker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.media.picker.kit.PickerIds;
import lib.media.picker.kit.PickerLayouts;
import lib.media.picker.kit.adapter.OnMediaSelectListener;
import lib.media.picker.kit.adapter.PickerItemAdapter;

/**
 * The picker screen: lists the device's audio files or images from the media store, lets the
 * user pick between min and max of them and returns the picks (in pick order) through
 * tv_finish. Back returns nothing. Started through MediaPickerContract.
 */
public class MediaPickerActivity extends AppCompatActivity implements OnMediaSelectListener {
    /**
     * Keys shared with MediaPickerContract; renaming one here breaks the contract's reads.
     */
    public static final String EXTRA_PARAMETER = "media_picker_parameter";
    public static final String EXTRA_REQUEST_CODE = "media_picker_request_code";
    public static final String EXTRA_DATA = "media_picker_data";

    private MediaPickerParameter parameter;
    private PickerItemAdapter adapter;
    private TextView emptyView;
    private ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * One thread, so media queries run one at a time; onDestroy shuts it down.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PickerLayouts.activity_media_picker);

        // Without a parameter the screen falls back to the defaults instead of failing.
        MediaPickerParameter fromIntent = getIntent().getParcelableExtra(EXTRA_PARAMETER);
        parameter = fromIntent == null ? new MediaPickerParameter() : fromIntent;

        TextView title = findViewById(PickerIds.picker_tv_title);
        title.setText(parameter.isAudio() ? "选择音频" : "选择图片");
        findViewById(PickerIds.picker_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(PickerIds.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });

        emptyView = findViewById(PickerIds.picker_tv_empty);
        RecyclerView recyclerView = findViewById(PickerIds.picker_recycler);
        // Span count is already at least 1, as MediaPickerParameter clamps it.
        recyclerView.setLayoutManager(new GridLayoutManager(this, parameter.getSpanCount()));
        adapter = new PickerItemAdapter(parameter, this);
        recyclerView.setAdapter(adapter);

        // Registered in onCreate, because the Activity Result API needs registration before the
        // activity is started.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // Re-checks the single permission instead of reading the map, so the
                        // answer reflects the current grant.
                        if (hasReadPermission()) {
                            loadMedia();
                        } else {
                            showEmpty("需要读取存储的权限才能列出文件");
                        }
                    }
                });

        if (hasReadPermission()) {
            loadMedia();
        } else {
            permissionLauncher.launch(new String[]{readPermission()});
        }
    }

    // Android 13 split the storage read permission by media kind.
    private String readPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            // Only the permission for the listed kind is asked, matching the isAudio check used
            // when listing.
            return parameter.isAudio() ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_MEDIA_IMAGES";
        }
        return "android.permission.READ_EXTERNAL_STORAGE";
    }

    private boolean hasReadPermission() {
        return ContextCompat.checkSelfPermission(this, readPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    // Queries the media store off the main thread and shows the list when done.
    private void loadMedia() {
        // Hidden before each load so an earlier message does not stay over a fresh list.
        emptyView.setVisibility(View.GONE);
        // Resolver and kind are read on the main thread; the worker touches no other activity
        // state.
        final ContentResolver resolver = getContentResolver();
        final boolean audio = parameter.isAudio();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaModel> list = audio ? queryAudio(resolver) : queryImages(resolver);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The query may finish after the user left; a finishing or destroyed
                        // screen gets no update.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        adapter.setList(list);
                        if (list.isEmpty()) {
                            showEmpty(audio ? "没有找到音频文件" : "没有找到图片");
                        }
                    }
                });
            }
        });
    }

    // All audio files, newest first
    static ArrayList<MediaModel> queryAudio(ContentResolver resolver) {
        // Order matters: query reads name, path, size and duration by position 0 to 3.
        String[] projection = {
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION
        };
        return query(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATE_ADDED + " DESC", MediaModel.TYPE_AUDIO);
    }

    // All images, newest first; images have no duration column before Android 10, so none is asked.
    static ArrayList<MediaModel> queryImages(ContentResolver resolver) {
        // Three columns only, so query finds no duration column and every image gets duration 0.
        String[] projection = {
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE
        };
        return query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATE_ADDED + " DESC", MediaModel.TYPE_IMAGE);
    }

    private static ArrayList<MediaModel> query(ContentResolver resolver, Uri uri, String[] projection,
                                               String sortOrder, int type) {
        ArrayList<MediaModel> list = new ArrayList<MediaModel>();
        Cursor cursor = null;
        try {
            // No selection, so every row of the collection is read.
            cursor = resolver.query(uri, projection, null, null, sortOrder);
            if (cursor == null) {
                return list;
            }
            // getColumnIndex gives -1 for a column the store lacks; each read below checks for
            // that.
            int nameColumn = cursor.getColumnIndex(projection[0]);
            int dataColumn = cursor.getColumnIndex(projection[1]);
            int sizeColumn = cursor.getColumnIndex(projection[2]);
            int durationColumn = projection.length > 3 ? cursor.getColumnIndex(projection[3]) : -1;
            while (cursor.moveToNext()) {
                String path = dataColumn >= 0 ? cursor.getString(dataColumn) : null;
                // Rows without a path are skipped, since the path identifies the file for equals
                // and playback.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String name = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
                if (TextUtils.isEmpty(name)) {
                    // Falls back to the last path segment, e.g. "/sdcard/Music/a.mp3" gives
                    // "a.mp3"; with no slash the whole path is used.
                    name = path.substring(path.lastIndexOf('/') + 1);
                }
                long size = sizeColumn >= 0 ? cursor.getLong(sizeColumn) : 0L;
                long duration = durationColumn >= 0 ? cursor.getLong(durationColumn) : 0L;
                list.add(new MediaModel(name, path, size, duration, type));
            }
        } catch (RuntimeException e) {
            // An unreadable store (e.g. permission withdrawn meanwhile) lists nothing.
        } finally {
            // Runs on every exit, including the early return and a caught failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns the rows read so far, including those read before a failure.
        return list;
    }

    private void showEmpty(String text) {
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void finishWithSelection() {
        // Copies the selection into an ArrayList, which the Parcelable extra requires and later
        // adapter changes leave untouched.
        ArrayList<MediaModel> selected = new ArrayList<MediaModel>(adapter.getSelectedList());
        // Below min the screen stays open; the max limit is reported through onMaxReached instead.
        if (selected.size() < parameter.getMin()) {
            Toast.makeText(this, "请至少选择" + parameter.getMin() + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // The caller's request code is echoed so the contract can report it.
        data.putExtra(EXTRA_REQUEST_CODE, parameter.getRequestCode());
        data.putParcelableArrayListExtra(EXTRA_DATA, selected);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void cancel() {
        // No data intent; the contract then answers with its remembered request code and an empty
        // list.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onMaxReached() {
        // Only shows the limit; the selection itself is not changed here.
        Toast.makeText(this, "最多只能选择" + parameter.getMax() + "个", Toast.LENGTH_SHORT).show();
    }

    // Audio: plays the file, or stops it when it is the one playing. Images: shows it large.
    @Override
    public void onPreview(View view, MediaModel item) {
        if (item.getType() == MediaModel.TYPE_AUDIO) {
            // Tapping the item that is currently playing stops it; any other item replaces it.
            int position = adapter.getItemPosition(item);
            if (position == adapter.getCurrentPreviewIndex()) {
                stopPlayback();
            } else {
                play(item, position);
            }
        } else {
            showImage(item);
        }
    }

    private void play(MediaModel item, int position) {
        // The previous player is released first, so only one file ever plays.
        releasePlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(item.getPath());
            // Reaching the end clears the highlight just as a manual stop does.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            // Synchronous prepare; it blocks until the file is ready or throws.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // On any failure the new player is released and nothing is highlighted; the field is
            // already null from releasePlayer.
            mediaPlayer.release();
            adapter.setCurrentPreviewIndex(-1);
            Toast.makeText(this, "无法播放该文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored and highlighted only after start succeeded.
        player = mediaPlayer;
        adapter.setCurrentPreviewIndex(position);
    }

    private void stopPlayback() {
        releasePlayer();
        if (adapter != null) {
            adapter.setCurrentPreviewIndex(-1);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                // stop throws IllegalStateException in states that do not allow it; release still
                // follows.
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            player.release();
            player = null;
        }
    }

    private void showImage(MediaModel item) {
        // Full-screen dialog; a tap on the image closes it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(item.getPath()).into(imageView);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops audio and clears the highlight.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // Releases the player, interrupts the loader, then drops pending posts, so no list update
        // runs after destroy.
        releasePlayer();
        loader.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
