package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.ui.MediaPickerActivity;

import java.util.ArrayList;

/**
 * Opens the picker screen with a parameter and reads back what was picked.
 */
public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {
    // Request code of the last launch, kept for the cancel answer (which carries no intent)
    private int lastRequestCode = 0;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        // A null input opens the picker with the defaults: one image, 4 columns.
        MediaPickerParameter parameter = input == null ? new MediaPickerParameter() : input;
        // Stored per contract instance; the latest launch overwrites it.
        lastRequestCode = parameter.getRequestCode();
        Intent intent = new Intent(context, MediaPickerActivity.class);
        intent.putExtra(MediaPickerActivity.EXTRA_PARAMETER, parameter);
        return intent;
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        // Back, cancel or a missing intent all give an empty result under the last request code.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new MediaPickerResult(lastRequestCode, null);
        }
        // The activity echoes the code; if the extra is absent, the remembered one is used.
        int requestCode = intent.getIntExtra(MediaPickerActivity.EXTRA_REQUEST_CODE, lastRequestCode);
        // May be null; MediaPickerResult turns that into an empty list.
        ArrayList<MediaModel> data = intent.getParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA);
        return new MediaPickerResult(requestCode, data);
    }
}
