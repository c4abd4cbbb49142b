/*
 * Tells the user a file is corrupted and logs an analytics event when the dialog is shown and when
 * its download button is tapped. show2 builds a non-cancelable alert whose only button opens a
 * link for this app's package name; if building or showing throws, a short toast with the same
 * description appears instead.
 */
package com.jalralin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.jalralin.instashot.R;

public class FileCorruptedDialog {
    private Context context;
    private final String tag = "FileCorruptedDialog";

    public FileCorruptedDialog(Context context) {
        this.context = context;
    }

    private void showErrorToast() {
        try {
            // Uses the application context and catches its own failure, so the fallback itself
            // never throws.
            Toast.makeText(context.getApplicationContext(),
                    R.string.file_corrupted_description, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show2() {
        AnalyticsLogger.logEvent(context, tag, "Show", Build.MODEL);
        try {
            // Catches Throwable, errors included, so any failure here falls back to the toast.
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.file_corrupted_title)
                    .setMessage(R.string.file_corrupted_description)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ContextHelper.openLink(context, context.getPackageName());
                            AnalyticsLogger.logEvent(context, tag, "Download", Build.MODEL);
                        }
                    })
                    .create()
                    .show();
        } catch (Throwable e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

}
