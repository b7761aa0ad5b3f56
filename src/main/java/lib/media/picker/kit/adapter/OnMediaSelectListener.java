package lib.media.picker.kit.adapter;

import android.view.View;

import com.doris.media.picker.model.MediaModel;

/**
 * What the media list reports to its screen.
 */
public interface OnMediaSelectListener {

    // The item's image was tapped while the picker runs with preview
    void onPreview(View view, MediaModel item);

    // A pick was refused because max items are already picked (max above 1)
    void onMaxReached();
}
