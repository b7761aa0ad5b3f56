package com.torvotec.voice.helper.util;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionUtils {


    /**
     * The callback runs only when every requested permission is granted. Otherwise the user is
     * offered the settings page. callback may be null.
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            // One flag per request, so the dialog appears at most once even if both a partial
            // grant and a denial are reported.
            boolean isFirst = false;

            @Override
            public void onGranted(List<String> list, boolean all) {
                if (all) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                } else {
                    // A partial grant never calls callback.onGranted.
                    if (!isFirst) {
                        showPermissionDialog(activity, list);
                        isFirst = true;
                    }
                }
            }

            @Override
            public void onDenied(List<String> list, boolean never) {
                if (!isFirst) {
                    showPermissionDialog(activity, list);
                    isFirst = true;
                }
            }
        });
    }

    private static void showPermissionDialog(Activity activity, List<String> list) {
        QMUIDialog.MessageDialogBuilder permissionDialog = new QMUIDialog.MessageDialogBuilder(activity);
        permissionDialog.setMessage("未授权相关权限，功能无法正常使用，是否去授权？");
        permissionDialog.addAction("否", (dialog, index) -> {
            dialog.dismiss();
        });
        permissionDialog.addAction("是", (dialog, index) -> {
            dialog.dismiss();
            // Opens the system settings page for the listed permissions. Nothing here re-checks
            // the result afterwards, so callback does not fire.
            XXPermissions.startPermissionActivity(activity, list);
        });

        permissionDialog.show();
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
