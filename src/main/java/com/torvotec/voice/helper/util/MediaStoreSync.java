package com.torvotec.voice.helper.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

/**
 * Keeps the media store in step with the app's files.
 */
public final class MediaStoreSync {

    private static final String TAG = "MediaStoreSync";

    private MediaStoreSync() {
    }

    /** Tells the media store that the file at path was added or changed. */
    public static void scan(Context context, String path) {
        // A null context or an empty path does nothing, without an error.
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // The application context keeps the scan from holding an activity. With null MIME types
        // and a null callback, the scan runs asynchronously and its result is ignored.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** Removes the media store entry of the file at path. */
    public static void remove(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            // Matches the DATA column exactly, so the path must be spelled as the store recorded
            // it. If no row matches, nothing is deleted.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            // No access to that entry (or no media provider): leave the store as it is.
            Log.w(TAG, "media store delete failed for " + path, e);
        }
    }
}
