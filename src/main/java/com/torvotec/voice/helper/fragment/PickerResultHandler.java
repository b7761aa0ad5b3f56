/*
 * Receives media picker results for HomeFragment and opens the matching editing screen based on
 * the request code.
 */
package com.torvotec.voice.helper.fragment;

import android.content.Context;

import androidx.activity.result.ActivityResultCallback;

import com.doris.media.picker.result.MediaPickerResult;
import com.torvotec.voice.helper.activity.CompressActivity;
import com.torvotec.voice.helper.activity.CropActivity;
import com.torvotec.voice.helper.activity.SplicingActivity;
import com.torvotec.voice.helper.activity.TextActivity;

final class PickerResultHandler<O> implements ActivityResultCallback<MediaPickerResult> {
    final Context context;

    PickerResultHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onActivityResult(MediaPickerResult mediaPickerResult) {
        // A screen starts only when isPicker is true. Code 0 passes the whole selection to
        // SplicingActivity, since splicing picks two files, while codes 1 to 3 pass only the first
        // file to crop, text or compress. Any other code is ignored.
        if (mediaPickerResult.isPicker()) {
            int requestCode = mediaPickerResult.getRequestCode();
            if (requestCode == 0) {
                SplicingActivity.launcher.startActivity(this.context, mediaPickerResult.getData());
            } else if (requestCode == 1) {
                CropActivity.Companion.start(this.context, mediaPickerResult.getFirst());
            } else if (requestCode == 2) {
                TextActivity.Companion.start(this.context, mediaPickerResult.getFirst());
            } else if (requestCode == 3) {
                CompressActivity.Companion.start(this.context, mediaPickerResult.getFirst());
            }
        }
    }
}
