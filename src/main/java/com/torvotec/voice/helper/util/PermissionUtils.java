package com.torvotec.voice.helper.util;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import f.d.a.j_2;

import java.util.List;

public class PermissionUtils {


    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        j_2 j2 = j_2.m(activity);
        j2.g(permissions);
        j2.h(new f.d.a.d_2() {
            boolean isFirst = false;

            @Override
            public void a(List<String> list, boolean b) {
                if (b) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                } else {
                    if (!isFirst) {
                        showPermissionDialog(activity, list);
                        isFirst = true;
                    }
                }
            }

            @Override
            public void b(List<String> list, boolean b) {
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
            j_2.j(activity, list);
        });

        permissionDialog.show();
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
