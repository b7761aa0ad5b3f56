package com.torvotec.voice.helper.util;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.b.b_2;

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
        b_2 permissionDialog = new b_2(activity);
        permissionDialog.B("未授权相关权限，功能无法正常使用，是否去授权？");
        permissionDialog.c("否", (dialog, index) -> {
            dialog.dismiss();
        });
        permissionDialog.c("是", (dialog, index) -> {
            dialog.dismiss();
            j_2.j(activity, list);
        });

        permissionDialog.v();
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
