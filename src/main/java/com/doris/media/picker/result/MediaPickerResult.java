package com.doris.media.picker.result;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

/**
 * What the picker screen answered: the picked files in the order they were picked, or nothing
 * when the user backed out.
 */
public class MediaPickerResult {
    private final int requestCode;
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(int requestCode, ArrayList<MediaModel> data) {
        this.requestCode = requestCode;
        // A null list becomes an empty one, so isPicker, getFirst and getPathData never meet null.
        this.data = data == null ? new ArrayList<MediaModel>() : data;
    }

    // True when at least one file was picked
    public boolean isPicker() {
        return !data.isEmpty();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getData() {
        // The held list itself, not a copy; changes made to it show through the other methods.
        return data;
    }

    // The first picked file, or null when nothing was picked
    public MediaModel getFirst() {
        return data.isEmpty() ? null : data.get(0);
    }

    // The paths of the picked files, in the same order as getData()
    public ArrayList<String> getPathData() {
        // Sized to the pick count up front, so no regrowth happens.
        ArrayList<String> paths = new ArrayList<String>(data.size());
        for (MediaModel model : data) {
            paths.add(model.getPath());
        }
        return paths;
    }
}
