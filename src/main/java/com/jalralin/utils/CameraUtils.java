/*
 * Launches the system camera from a fragment to take a photo or a video, and later moves a
 * captured file to a chosen place. takePhoto and takeVideo first create the temp file the camera
 * will write into, then return it, or null when nothing was launched. The Uri variants convert
 * that file with AppUtils.pathToUri. The caller must keep the returned file or Uri, because the
 * result arrives later in the fragment's onActivityResult, under request code 4 for photos and 6
 * for videos.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.ga.AnalyticsTracker2;

import java.io.File;
import java.io.IOException;

public class CameraUtils {
    /**
     * Returns null whenever takeVideo launched nothing, so callers must check before using the
     * Uri.
     */
    public static Uri takeVideoUri(Fragment fragment) {
        File tempVideoFile = takeVideo(fragment);
        return tempVideoFile != null ? AppUtils.pathToUri(tempVideoFile.getAbsolutePath()) : null;
    }

    public static Uri takePhotoUri(Fragment fragment) {
        File tempVideoFile = takePhoto(fragment);
        return tempVideoFile != null ? AppUtils.pathToUri(tempVideoFile.getAbsolutePath()) : null;
    }

    /**
     * The result is null when the fragment is detached, when no app handles ACTION_VIDEO_CAPTURE,
     * or when the temp file cannot be created; in each of those cases no activity is started.
     */
    public static File takeVideo(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null) {
            AppLog.logError("CameraUtils", "takePhoto failed, activity == null");
            return null;
        }
        ReportUtils.appendLog("CameraUtils:takePhoto-Activity");
        File tempVideoFile = null;
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity returns null on devices without a capture app, which skips the launch;
        // startActivityForResult would otherwise throw ActivityNotFoundException.
        if (captureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            try {
                // A failure here is only logged, and the null check below stops the launch without
                // an output target.
                tempVideoFile = FileUtils.createTempFile(fragment.getActivity(), ".mp4");
            } catch (Exception e) {
                AppLog.logErrorWithThrowable("CameraUtils", "take photo create file failed!", e);
                e.printStackTrace();
            }
            if (null != tempVideoFile) {
                if (Build.VERSION.SDK_INT > 23) {
                    Uri uri = FileProvider.getUriForFile(fragment.getContext(), tempVideoFile);
                    AppLog.logError("CameraUtils", "getUriForFile uri=" + uri);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    captureIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // A value of 1 asks the camera app for high quality.
                    captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                } else {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempVideoFile));
                    captureIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                }
                // The caller's onActivityResult has to check request code 6 to pick up this
                // capture.
                fragment.startActivityForResult(captureIntent, 6);
                AnalyticsTracker2.trackEvent("Camera/Video");
            }
        }
        return tempVideoFile;
    }

    /**
     * Follows the same steps as takeVideo with ACTION_IMAGE_CAPTURE and a .jpg temp file.
     */
    public static File takePhoto(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null) {
            AppLog.logError("CameraUtils", "takePhoto failed, fragment == null || fragment.getActivity() == null");
            return null;
        }
        ReportUtils.appendLog("CameraUtils:takePhoto-Fragment");
        Activity activity = fragment.getActivity();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempVideoFile = null;
        if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                tempVideoFile = FileUtils.createTempFile(activity, ".jpg");
            } catch (Exception e) {
                AppLog.logErrorWithThrowable("CameraUtils", "take photo create file failed!", e);
                e.printStackTrace();
            }
            if (null != tempVideoFile) {
                if (Build.VERSION.SDK_INT > 23) {
                    Uri uri = FileProvider.getUriForFile(activity, tempVideoFile);
                    AppLog.logError("CameraUtils", "getUriForFile uri=" + uri);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    captureIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                } else {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempVideoFile));
                    captureIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                }
                // Request code 4 keeps photo results apart from video results, which use 6.
                fragment.startActivityForResult(captureIntent, 4);
                AnalyticsTracker2.trackEvent("Camera/Photo");
            }
        }
        // With EXTRA_OUTPUT set, the camera app writes into this file and need not return image
        // data in the result Intent, so this file is how the caller finds the picture.
        return tempVideoFile;
    }

    /**
     * moveFileUri under the image picker's name.
     */
    public static Uri resolveCapturedUri(Activity activity, String savedPath, Uri uri) {
        return moveFileUri(activity, savedPath, uri);
    }

    /**
     * Returns the Uri of the new location, or the original uri when the move fails. Returns null
     * when uri is null or creating the output
     * file throws IOException.
     */
    public static Uri moveFileUri(Activity activity, String savedPath, Uri uri) {
        if (uri == null ) {
            return null;
        }
        try {
            String sourcePath = AppUtils.uriToPath(uri);
            File sourceFile = new File(sourcePath);
            File saved = FileUtils.createOutputFile(activity, savedPath);
            // File.renameTo returns false instead of throwing, for example when the target is on
            // another filesystem; the capture then stays at its original Uri.
            if (!sourceFile.renameTo(saved)) {
                return uri;
            }
            return saved != null ? AppUtils.pathToUri(saved.getAbsolutePath()) : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
