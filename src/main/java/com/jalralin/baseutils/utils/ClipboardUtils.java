/*
 * Copies plain text to the system clipboard with no label; nothing happens when the clipboard
 * service is unavailable.
 */
package com.jalralin.baseutils.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the clipboard.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // Replaces whatever the clipboard held.
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
