// Stand-in for Android's media provider (authority "media"): answers MediaStore queries for audio
// (the files in the device's Music folder) and images (the Pictures folder), newest first, with
// name, path, size, date added and duration (read with ffprobe); "_data=?" selects one file.
// It keeps no table: the folders are the store, so inserts, updates and deletes change nothing.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DURATION};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean images = uri.getPathSegments().contains("images");
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(
                images ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MUSIC), files);
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            // Only selectionArgs[0] is matched against the path, and the selection text and
            // sortOrder are ignored, while Android's provider applies both.
            if (selectionArgs != null && selectionArgs.length > 0 && !file.getPath().equals(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], file, images);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File file : list) {
            if (file.isDirectory()) collect(file, files);
            else files.add(file);
        }
    }

    private static Object value(String column, File file, boolean images) {
        switch (column) {
            case MediaStore.MediaColumns._ID: return (long) file.getPath().hashCode() & 0x7fffffffL;
            case MediaStore.MediaColumns.DISPLAY_NAME: return file.getName();
            case MediaStore.MediaColumns.DATA: return file.getPath();
            case MediaStore.MediaColumns.SIZE: return file.length();
            case MediaStore.MediaColumns.DATE_ADDED: return file.lastModified() / 1000;
            case MediaStore.MediaColumns.DURATION: return images ? null : durationMs(file);
            default: return null;
        }
    }

    /** The file's length in ms as ffprobe reads it; 0 when it is not media. */
    private static long durationMs(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line = in.readLine();
                p.waitFor();
                return Math.round(Double.parseDouble(line.trim()) * 1000);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing and returns null, unlike Android's provider, which adds a row and returns its
     * Uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
