/*
 * Holds what a share needs (activity, caption, file path, callback and an optional bitmap) and
 * turns a request code into a share action. The action is a system chooser, opening the file with
 * an app, or sending it to one named app package. Subclasses decide whether sharing is possible
 * and handle activity results themselves.
 */
package com.jalralin.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.fragment.ShareAppFragment;

public abstract class BaseShareHelper {

    String filePath;
    String caption;
    AppCompatActivity activity;
    Bitmap bitmap;

    public abstract boolean canShare();

    ShareSource callback;

    private final String tag = "BaseShareHelper";
    BaseShareHelper(AppCompatActivity activity, ShareSource callback, String filePath, String caption) {
        this.filePath = filePath;
        this.caption = caption;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The constructor leaves bitmap null, so subclasses that need it rely on this being called
     * first.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Each case passes the caption given at construction, and a request code that matches no case
     * does nothing apart from the log line.
     */
    public void shareFile(int requestCode, Uri uri) {
        AppLog.logError(tag, "shareFile, requestCode=" + requestCode + ", uri=" + uri);
        switch (requestCode) {
            case 12289:
                AppUtils.shareFileWithChooser(activity, uri, caption);
                break;
            case 12297: {
                AppUtils.openFileWithApp(activity, uri, caption);
                break;
            }
            case 12295: {
                shareToApp(uri, "YouTube", "com.google.android.youtube");
                break;
            }
            case 12293:
                shareToApp(uri, "Facebook", "com.facebook.katana");
                break;

            case 12294:
                shareToApp(uri, "Messenger", "com.facebook.orca");
                break;

            case 12290: {
                shareToApp(uri, "Instagram", "com.instagram.android");
                break;
            }

            case 12292:
                shareToApp(uri, "Whatsapp", "com.whatsapp");
                break;

            case 12296: {
                shareToApp(uri, "Twitter", "com.twitter.android");
                break;
            }

            case 12291: {
                shareToApp(uri, "Vine", "co.vine.android");
                break;
            }
        }
    }

    /**
     * If the package is not enabled, the file is not sent; ShareAppFragment is shown instead with
     * the display name and package, so the user still gets a response.
     */
    private void shareToApp(Uri uri, String name, String packageName) {
        if (AppUtils.isPackageEnabled((Context) activity, packageName)) {
            AppUtils.shareFileToPackage(activity, packageName, uri, caption);
        } else {
            ShareAppFragment.show(activity, uri, caption, name, packageName);
        }
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public interface ShareSource {
    }
}
