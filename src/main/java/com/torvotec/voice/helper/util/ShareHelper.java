package com.torvotec.voice.helper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the system share sheet.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void shareText(Context context, String text) {
        // The text/plain type limits the sheet to apps that accept plain text.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser's title is fixed: "分享到".
        Intent chooser = Intent.createChooser(send, "分享到");
        // Outside an activity the chooser needs its own task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
