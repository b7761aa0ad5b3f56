// Stand-in for the XXPermissions permission request helper: asks Android for the permissions
// through the activity's result registry and answers the callback as Android answers (at once when
// all are granted already).
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            // All-files access exists from Android 11; before it, storage access is the two runtime permissions.
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(name) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                add(Manifest.permission.READ_EXTERNAL_STORAGE);
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                add(name);
            }
        }
        return this;
    }

    private void add(String name) {
        if (!permissions.contains(name)) permissions.add(name);
    }

    public void request(final OnPermissionCallback callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        final List<String> asked = new ArrayList<>();
        for (String name : permissions) {
            // All-files access is only checked here and never requested. XXPermissions itself
            // opens the settings page for it.
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(name)) {
                // Not a dialog permission: only the settings page grants it.
                (Environment.isExternalStorageManager() ? granted : denied).add(name);
            } else if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(name);
            } else {
                asked.add(name);
            }
        }
        // Without a result registry, every permission not yet granted counts as denied and no
        // dialog is shown. XXPermissions still asks Android in that case.
        if (asked.isEmpty() || !(activity instanceof ActivityResultRegistryOwner)) {
            denied.addAll(asked);
            answer(callback, granted, denied);
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> request = ((ActivityResultRegistryOwner) activity).getActivityResultRegistry()
                .register("permissions#" + NEXT_KEY.incrementAndGet(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> result) {
                                launcher[0].unregister();
                                // A dismissed dialog answers nothing: those count as denied.
                                for (String name : asked) {
                                    (Boolean.TRUE.equals(result.get(name)) ? granted : denied).add(name);
                                }
                                answer(callback, granted, denied);
                            }
                        });
        launcher[0] = request;
        request.launch(asked.toArray(new String[0]));
    }

    private void answer(OnPermissionCallback callback, List<String> granted, List<String> denied) {
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String name : denied) {
                if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(name)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                    never = true;
                }
            }
            callback.onDenied(denied, never);
        }
    }

    /** Opens the app's settings page (the all-files access page when that one is asked). */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Uri app = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app);
        if (permissions != null && permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, app);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app));
        }
    }
}
