/*
 * Static helpers for an Android media app, grouped around a few jobs: launching share, open and
 * store intents; turning content, document and Google Photos URIs into filesystem paths; building
 * hidden working folders under the save path read from AppPreferences; and locale, text, toast,
 * size-rounding and device helpers. Path resolution runs in a fixed order. A Google Photos URI is
 * first reduced to the MediaStore or file URI it embeds. File URIs are decoded directly, document
 * URIs are split by provider authority, and other content URIs are queried for the _data column.
 * When no path is found, resolveFilePath copies the content into the cache folder instead. The
 * share and open helpers set GlobalState.isPaused only after an activity has started, and
 * copyUriToFile leaves a failure code in GlobalState.cacheId.
 */
package com.jalralin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EdgeEffect;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.jalralin.baseutils.cache.util.KeyUtils;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.AppVersionInfo;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.ErrorLogReporter;
import com.jalralin.baseutils.utils.MemoryInfo;
import com.jalralin.baseutils.utils.StorageInfo;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.baseutils.utils.DocumentUtils;
import com.jalralin.instashot.AppUrls;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.data.RateDefaults;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class AppUtils {

    /**
     * Lower-case container names accepted as audio; isSupportedAudio lower-cases each probe token
     * before looking it up here. Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException while set still works.
     */
    public static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "wav", "aac", "3gpp", "3gp", "ogg");

    /**
     * Builds prefix + local time with millisecond precision + ext, and ext must carry its own dot.
     * For prefix "VID_" and ext ".mp4" the result is "VID_" followed by eight date digits, an
     * underscore, nine time digits and ".mp4". The default time zone is used, and two calls within
     * the same millisecond yield the same name.
     */
    @SuppressLint("SimpleDateFormat")
    public static String makeTimestampName(String prefix, String ext) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ext;
    }

    /**
     * Starts the share intent from IntentFactory for a result with request code 20484, the same
     * code shareFileToPackage uses for non-Instagram targets, so the result handler sees both
     * alike. GlobalState.isPaused is set only once the launch succeeds; when no app handles the
     * intent the exception is printed and the flag stays untouched.
     */
    public static void shareFileWithChooser(final Activity mActivity, final Uri uri,
                                            final String extra) {
        final Intent intent = IntentFactory.createShareIntent(mActivity, uri, extra);
        try {
            mActivity.startActivityForResult(intent, 20484);
            GlobalState.isPaused = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享视频到第三方应用
     */
    public static void shareFileToPackage(final Activity mActivity, String packageName, Uri uri,
                                          String picPath) {
        // Instagram gets its own request code 20485 so the caller's result handling can tell it
        // apart, and its data folders are created before launch. On success the activity is stored
        // in GlobalState.cameraActivity along with the paused flag, and an Instagram share also
        // logs a finished-share analytics event; a failed launch only logs the error.
        Intent shareIntent = IntentFactory.createPackageShareIntent(mActivity, packageName, uri, picPath);

        boolean isInstagram = TextUtils.equals(packageName, "com.instagram.android");
        if (isInstagram) {
            ensureInstagramDirectories();
        }
        int requestCode = isInstagram ? 20485 : 20484;
        try {
            mActivity.startActivityForResult(shareIntent, requestCode);
            GlobalState.isPaused = true;
            GlobalState.cameraActivity = mActivity;

            // 视频制作完成，分享到Instagram统计
            if (isInstagram) {
                AnalyticsLogger.logEvent(mActivity, mActivity.getLocalClassName(), "ShareInstagram", "Finished");
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable("Utils", "shareFile2ThirdlyApp occur exception", e);
        }
    }

    /**
     * Plain startActivity with no result; the paused flag is set only when a viewer was found.
     */
    public static void openFileWithApp(final Activity mActivity, Uri uri, String mMimeType) {
        Intent intent = IntentFactory.createOpenIntent(mActivity, uri, mMimeType);
        try {
            mActivity.startActivity(intent);
            GlobalState.isPaused = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as openStorePage with no referrer, so both URLs carry only the package id.
     */
    public static void openMarketPage(Context context, String packageName) {
        openStorePage(context, packageName, null);
    }

    /**
     * Tries up to three launches in order: the Play Store's main activity with a market URI, then
     * the Play Store package with the https page, then any handler of the https page. When the
     * store app is not enabled, only the last route is tried. Every failure is printed and logged,
     * and nothing is thrown to the caller. The referrer is appended verbatim to both URLs, so it
     * must start with whatever separator it needs.
     */
    public static void openStorePage(Context context, String packageName, String referrer) {
        String url = "market://details?id=" + packageName;
        String httpurl = "https://play.google.com/store/apps/details?id=" + packageName;
        if (referrer != null) {
            url += referrer;
            httpurl += referrer;
        }
        if (isPackageEnabled(context, "com.android.vending")) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets this start from a non-activity context such as the application,
                // where startActivity would otherwise throw.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logError("Utils", "download app1");
                try {
                    Uri uri = Uri.parse(httpurl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    AppLog.logError("Utils", "download app2");
                    try {
                        Uri uri = Uri.parse(httpurl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        AppLog.logError("Utils", "download app3");
                    }
                }
            }
        } else {
            try {
                Uri uri1 = Uri.parse(httpurl);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(uri1);
                context.startActivity(intent1);
            } catch (Exception e3) {
                e3.printStackTrace();
                AppLog.logError("Utils", "download app4");
            }
        }
    }

    /**
     * Asks the media scanner to index the file behind uri so galleries can list it; the broadcast
     * returns no result.
     */
    public static void notifyMediaScanner(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * These three checks only tell whether the package is present and enabled, not whether it
     * handles any given intent.
     */
    public static boolean isGmailInstalled(Context context) {
        return isPackageEnabled(context, "com.google.android.gm");
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageEnabled(context, "com.facebook.katana");
    }

    public static boolean isInstagramInstalled(Context context) {
        return isPackageEnabled(context, "com.instagram.android");
    }

    /**
     * A null context or package yields false. getApplicationEnabledSetting throws
     * IllegalArgumentException for a package that is not installed, which is caught and turns into
     * false. DEFAULT counts as enabled because it means the manifest's own state applies.
     */
    public static boolean isPackageEnabled(Context context, String pkg) {
        if (context == null || pkg == null)
            return false;
        PackageManager pm = context.getPackageManager();
        try {
            int setting = pm.getApplicationEnabledSetting(pkg);
            return (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || setting == PackageManager
                .COMPONENT_ENABLED_STATE_ENABLED);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get app root SDCard directory
     */
    public static String getAppRootDirectory(Context context) {
        // Builds the app folder directly under primary external storage. A plain file occupying
        // that name is deleted first so a directory can be created in its place.
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath())
            .append("/Video.Guru");
        String path = builder.toString();
        File file = new File(path);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
        if (!file.exists()) {
            if (!file.mkdirs() && !file.isDirectory()) {
                // retry once; the path is returned either way
                if (!file.mkdirs() && !file.isDirectory()) {
                }
            }
        }

        // Callers get the path string even when the directory could not be created, so writing
        // into it can still fail.
        return path;
    }

    public static void showMessageOnUiThread(final Activity activity, final String message) {
        // Activity.runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(() -> showMessage(activity, message));
    }

    private static void showMessage(Activity activity, String message) {
    	ToastUtils.show(activity, message);
    }

    public static void showToast(Context context, CharSequence message) {
        // Same as showMessageAsync: the toast is handed to the main thread through ThreadUtils, so
        // this can be called from worker threads.
        showMessageAsync(context, message);
    }

    public static void showMessageAsync(final Context context, final CharSequence message) {
        ThreadUtils.runOnMainThread(() -> showMessageInBackground(context, message));
    }

    private static void showMessageInBackground(Context context, final CharSequence message) {
    	ToastUtils.show(context, message);
    }

    /**
     * Maps an error code to its constant name with the code appended, e.g. 257 gives
     * "ERROR_SAVE_IMAGE_NO_ENOUGH_SPACE_257" and an unlisted 4 gives "ERROR_UNKNOWN_4". The codes
     * fall into blocks: 0–3 storage setup, the 256s image saving, the 512s filtering, the 768s
     * image loading, the 4096s video loading and clips, the 4352s and 4608s video init, and the
     * 4864s video saving.
     */
    public static String getErrorString(int error) {
        String errorMessage = "";
        switch (error) {
            case 0:
                errorMessage = "ERROR_OK";
                break;
            case 1:
                errorMessage = "ERROR_SD_NOT_MOUNTED";
                break;
            case 2:
                errorMessage = "ERROR_SD_CREATE_SAVE_FOLDER_FAILED";
                break;
            case 3:
                errorMessage = "ERROR_SD_CREATE_SAVE_FOLDER_FAILED_EXCEPTION";
                break;
            case 256:
                errorMessage = "ERROR_SAVE_IMAGE_SD_NOT_MOUNTED";
                break;
            case 257:
                errorMessage = "ERROR_SAVE_IMAGE_NO_ENOUGH_SPACE";
                break;
            case 258:
                errorMessage = "ERROR_SAVE_IMAGE_FILE_NOT_FOUND";
                break;
            case 259:
                errorMessage = "ERROR_SAVE_IMAGE_IO_EXCEPTION";
                break;
            case 260:
                errorMessage = "ERROR_SAVE_IMAGE_OHER_EXCEPTION";
                break;
            case 261:
                errorMessage = "ERROR_SAVE_IMAGE_OOM";
                break;
            case 262:
                errorMessage = "ERROR_SAVE_IMAGE_APPLY_FILTER_FAILED";
                break;
            case 512:
                errorMessage = "ERROR_APPLY_IAMGE_FILTER_INVALID_IMAGE_SIZE";
                break;
            case 513:
                errorMessage = "ERROR_APPLY_IAMGE_FILTER_LOAD_IMAGE_FAILED";
                break;
            case 514:
                errorMessage = "ERROR_APPLY_IAMGE_FILTER_SAVE_FILTERED_IMAGE_EXCEPTION";
                break;
            case 515:
                errorMessage = "ERROR_APPLY_IAMGE_FILTER_NO_BITMAP_CREATED";
                break;
            case 516:
                errorMessage = "ERROR_APPLY_IAMGE_FILTER_NPE";
                break;
            case 517:
                errorMessage = "ERROR_APPLY_IAMGE_FILTER_FINAL_OOM";
                break;
            case 518:
                errorMessage = "ERROR_APPLY_IAMGE_FILTER_OTHER_ERROR";
                break;
            case 768:
                errorMessage = "ERROR_LOAD_IMAGE_FILE_NOT_FOUND";
                break;
            case 769:
                errorMessage = "ERROR_LOAD_IMAGE_IO_EXCEPTION";
                break;
            case 770:
                errorMessage = "ERROR_LOAD_IMAGE_NPE";
                break;
            case 771:
                errorMessage = "ERROR_LOAD_IMAGE_FILE_SECURITY_EXCEPTION";
                break;
            case 772:
                errorMessage = "ERROR_LOAD_IMAGE_INVALID_IMAGE_SIZE";
                break;
            case 773:
                errorMessage = "ERROR_LOAD_IMAGE_FAILED_NO_EXCEPTION";
                break;
            case 4096:
                errorMessage = "ERROR_LOAD_VIDEO_FILE_NOT_FOUND";
                break;
            case 4097:
                errorMessage = "ERROR_LOAD_VIDEO_FAILED_TO_COPY_GOOGLE_PHOTOS_CLOUD_VIDEO";
                break;
            case 4098:
                errorMessage = "ERROR_LOAD_VIDEO_ILLEGAL_ARGUMENT";
                break;
            case 4099:
                errorMessage = "ERROR_LOAD_VIDEO_ILLEGAL_STATE";
                break;
            case 4100:
                errorMessage = "ERROR_LOAD_VIDEO_IOEXCEPTION";
                break;
            case 4101:
                errorMessage = "ERROR_LOAD_VIDEO_OTHER_EXCEPTION";
                break;
            case 4102:
                errorMessage = "ERROR_LOAD_VIDEO_OTHER_ERROR";
                break;
            case 4103:
                errorMessage = "ERROR_LOAD_VIDEO_INVALID_VIDEO_SIZE";
                break;
            case 4106:
                errorMessage = "ERROR_LOAD_VIDEO_IJKMEDIAPLAYER_EXCEPTION";
                break;
            case 4107:
                errorMessage = "ERROR_ADD_VIDEO_CLIP_EXCEPTION";
                break;
            case 4108:
                errorMessage = "ERROR_CLIP_LIST_NULL_OR_EMPTY";
                break;
            case 4109:
                errorMessage = "ERROR_ILLEGAL_VIDEO_PLAYER_STATE";
                break;
            case 4352:
                errorMessage = "ERROR_INIT_VIDEO_FAILED_TO_CONVERT_URI";
                break;
            case 4353:
                errorMessage = "ERROR_INIT_VIDEO_FAILED_TO_GET_VIDEO_INFO";
                break;
            case 4354:
                errorMessage = "ERROR_INIT_VIDEO_INVALID_PARAM";
                break;
            case 4355:
                errorMessage = "ERROR_INIT_VIDEO_FAILED_TO_LOAD_LIBS";
                break;
            case 4356:
                errorMessage = "ERROR_INIT_VIDEO_CRASH_WHEN_GET_VIDEO_INFO";
                break;
            case 4357:
                errorMessage = "ERROR_INIT_VIDEO_ORIGINAL_VIDEO_NOT_FOUND";
                break;
            case 4358:
                errorMessage = "ERROR_INIT_VIDEO_ORIGINAL_MUSIC_NOT_FOUND";
                break;
            case 4608:
                errorMessage = "ERROR_INIT_VIDEO_PARAM_FAILED_TO_CREATE_TEXT_IMAGE";
                break;
            case 4609:
                errorMessage = "ERROR_INIT_VIDEO_PARAM_NO_VIDEO_STREAM";
                break;
            case 4610:
                errorMessage = "ERROR_INIT_VIDEO_PARAM_ERROR_VIDEO_SIZE";
                break;
            case 4611:
                errorMessage = "ERROR_INIT_VIDEO_PARAM_FAILED_TO_CREATE_EMOJI_IMAGE";
                break;
            case 4864:
                errorMessage = "ERROR_SAVE_VIDEO_FAILED_SERVICE_CRASHED";
                break;
            case 4865:
                errorMessage = "ERROR_SAVE_VIDEO_FAILED_SERVICE_WAS_KILLED";
                break;
            case 4866:
                errorMessage = "ERROR_SAVE_VIDEO_FAILED_UNKNOWN";
                break;
            case 4867:
                errorMessage = "ERROR_SAVE_VIDEO_NATIVE_CRASH_WITHOUT_JAVA_CALL";
                break;
            case 4868:
                errorMessage = "ERROR_SAVE_VIDEO_NO_SPACE";
                break;
            case 4869:
                errorMessage = "ERROR_SAVE_VIDEO_SD_NOT_MOUNTED";
                break;
            default:
                errorMessage = "ERROR_UNKNOWN";
                break;
        }
        // The numeric suffix is added for every code, known or not, so two unknown codes still
        // read differently.
        errorMessage += "_" + error;
        return errorMessage;
    }

    /**
     * A toast yOffset pixels below the top of the screen.
     */
    public static void showMessageAtOffset(Context context, String msg, int yOffset) {
        ToastUtils.showAtOffset(context, msg, 0, yOffset);
    }

    /**
     * Gravity is fixed at 0 here, and only the duration and vertical offset vary.
     */
    public static void showToastWithGravity(Context context, String msg, int duration, int yOffset) {
        ToastUtils.showWithDurationAtOffset(context, msg, duration, 0, yOffset);
    }

    /**
     * Passes the caller's gravity straight through, unlike showMessageAtOffset, which fixes it at
     * 0.
     */
    public static void showWithGravity(Context context, String msg, int gravity, int yOffset) {
        ToastUtils.showAtOffset(context, msg, gravity, yOffset);
    }

    public static void showToastWithDuration(Context context, String msg, int duration) {
        ToastUtils.showWithGravity(context, msg, 1, 80, 0, duration);
    }

    /**
     * Fills the save-path setting's title into the SD card warning text and shows it in an error
     * dialog that carries errorCode.
     */
    public static void showSdCardError(Activity activity, int errorCode) {
        String savePathTitle = activity.getResources().getString(R.string.setting_savepath_title);
        String sdcardMissingWarn = String.format(activity.getString(R.string.sd_card_error), savePathTitle);
        DialogUtils.showErrorDialog(activity, false, sdcardMissingWarn, errorCode);
    }

    /**
     * Reads the configured save path and checks it through ensureDirectoryExists, which shows its
     * own dialog on failure.
     */
    public static boolean isSavePathReady(Activity activity) {
        String savePath = AppPreferences.getSavePath(activity);
        return ensureDirectoryExists(activity, savePath);
    }

    /**
     * Returns true only when the directory exists or could be made and FileUtils reports it
     * usable. Each failure shows the SD card dialog before returning false. Code 2 means mkdirs
     * failed, and code 3 means creating threw; a null path gives a NullPointerException from new
     * File, so it lands here. Code 4 means the directory exists but is not usable.
     */
    public static boolean ensureDirectoryExists(Activity activity, String directoryPath) {
        try {
            File dirFile = new File(directoryPath);
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                showSdCardError(activity, 2);
                return false;
            }
        } catch (Exception e) {
            showSdCardError(activity, 3);
            e.printStackTrace();
            return false;
        }

        if (!FileUtils.isDirectoryUsable(directoryPath)) {
            showSdCardError(activity, 4);
            return false;
        }

        return true;
    }

    public static void showToastOnUiThread(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not reference the activity.
                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only NameNotFoundException is caught, giving "". A package with no versionName set yields
     * null from here, unlike getAppVersionName, which maps that case to "".
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 when the package lookup fails. getAppVersionCode returns the same value but
     * catches any exception.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Classifies a URI as 0 for image, 1 for video and -1 for anything else, including audio and
     * failures. The resolver's MIME type is used when present. Otherwise the extension of the
     * encoded path is looked up in MimeTypeMap, and a fixed list of video extensions stands in as
     * "video" when MimeTypeMap has no entry.
     */
    public static int getMediaType(Context context, Uri uri) {
        int type = -1;
        // Logs the URI at error level on every call.
        AppLog.logError("", "uri=" + uri);
        try {
            ContentResolver cR = context.getContentResolver();
            String mimeType = cR.getType(uri);

            if (mimeType == null) {
                // When MimeTypeMap yields an empty extension, FileUtils gets a second try on the
                // same encoded path. The list match below ignores case, so a path ending in ".MTS"
                // with no resolver type or MimeTypeMap entry still gives 1.
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
                if (TextUtils.isEmpty(fileExtension)) {
                    fileExtension = FileUtils.getFileExtension(uri.getEncodedPath());
                }

                if (fileExtension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                    if (mimeType == null && (fileExtension.equalsIgnoreCase("mp4") || fileExtension.equalsIgnoreCase("3gp") || fileExtension.equalsIgnoreCase("mov") || fileExtension.equalsIgnoreCase("webm") || fileExtension.equalsIgnoreCase("mkv") || fileExtension.equalsIgnoreCase("wmv") || fileExtension.equalsIgnoreCase("avi") || fileExtension.equalsIgnoreCase("flv") || fileExtension.equalsIgnoreCase("mpg") || fileExtension.equalsIgnoreCase("m4v") || fileExtension.equalsIgnoreCase("mts") || fileExtension.equalsIgnoreCase("ts") || fileExtension.equalsIgnoreCase("3gpp") || fileExtension.equalsIgnoreCase("mkv") || fileExtension.equalsIgnoreCase("mpeg") || fileExtension.equalsIgnoreCase("f4v"))) {
                        mimeType = "video";
                    }
                }
            }

            // Only the type's prefix counts, so "image/png" gives 0 and "video/mp4" gives 1. The
            // list fallback sets the bare word "video", which still matches.
            if (mimeType != null) {
                if (mimeType.startsWith("image")) {
                    type = 0;
                } else if (mimeType.startsWith("video")) {
                    type = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Alias of getFilePathFromUri.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return getFilePathFromUri(context, uri);
    }

    /**
     * Resolves a content or file URI to a filesystem path, or null. Google Photos URIs that embed
     * no MediaStore URI give null at once; others are reduced to the embedded URI first. File URIs
     * and bare paths are decoded directly, document URIs are handled per provider, and anything
     * else is queried for the _data column. Any Throwable, such as from a document id without a
     * colon, is caught and gives null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (isUnresolvedGooglePhotosUri(uri)) {
            return null;
        }
        String str = null;
        try {
            uri = Uri.parse(normalizeGooglePhotosUri(uri.toString()));
            if (isLocalFilePath(uri.toString())) {
                return uriToPath(uri);
            }
            if (Build.VERSION.SDK_INT >= 19 && DocumentUtils.isDocumentUri(context, uri)) {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String divName = DocumentUtils.getDocumentId(uri);
                    // Media document ids look like "type:number". Only the number is used, and the
                    // lookup always goes to the external video table, e.g. "video:123" queries _id
                    // 123.
                    String docId = divName.split(":")[1];
                    str = queryDataColumnCopy(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?", new String[]{docId});
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String docId = DocumentUtils.getDocumentId(uri);
                    try {
                        // A "raw:" id already carries the path, e.g.
                        // "raw:/storage/emulated/0/Download/a.mp4" returns
                        // "/storage/emulated/0/Download/a.mp4". Other ids must be numeric;
                        // Long.valueOf throws otherwise, and the inner catch leaves the result
                        // null.
                        if (docId.startsWith("raw:")) {
                            return docId.replaceFirst("raw:", "");
                        }
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                        str = queryDataColumnCopy(context, contentUri, null, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                        String docId = DocumentUtils.getDocumentId(uri);

                        // External-storage ids look like "volume:relative/path".
                        // "primary:DCIM/a.mp4" maps to the primary storage root plus
                        // "/DCIM/a.mp4". Other volumes are found by trying each child of /storage
                        // until one contains the relative path, and the result is null when none
                        // does or /storage cannot be listed.
                        String[] split = docId.split(":");
                        String type = split[0];
                        String realPath = split[1];
                        if ("primary".equalsIgnoreCase(type)) {
                            return Environment.getExternalStorageDirectory() + "/" + realPath;
                        } else {
                            final File[] dirs = new File("/storage").listFiles();
                            if (dirs == null) {
                                return str;
                            }
                            for (int i = 0; i < dirs.length; i++) {
                                String path = dirs[i].getAbsolutePath();
                                if (new File(path, realPath).exists()) {
                                    return path + "/" + realPath;
                                }
                            }
                        }
                    } else {
                        try {
                            // For an unknown document provider, the raw document id is returned as
                            // the path, whatever form it has.
                            str = DocumentUtils.getDocumentId(uri);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                try {
                    // Non-document content URIs are asked for the _data column; an empty cursor or
                    // a failed query leaves null.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    String path = null;
                    Cursor cursor = context.getContentResolver().query(uri, projection, null,
                        null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                            // The column index is range-checked, so a provider without _data
                            // leaves null instead of throwing.
                            if (column_index >= 0 && column_index < cursor.getColumnCount()) {
                                path = cursor.getString(column_index);
                            }
                        }
                        cursor.close();
                        str = path;
                    }
                } catch (Exception e) {

                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Alias of getFileExtension.
     */
    public static String getExtension(String path) {
        return getFileExtension(path);
    }

    /**
     * Whether the container format an audio probe reports (FFmpeg names, possibly a comma list
     * such as "mov,mp4,m4a,3gp") is one of AUDIO_EXTENSIONS.
     */
    public static boolean isSupportedAudio(String format) {
        if (format == null) {
            return false;
        }
        // Each comma-separated token is trimmed and lower-cased before lookup, so " MP3" matches
        // "mp3"; a single name with no commas works as one token.
        for (String name : format.split(",")) {
            if (AUDIO_EXTENSIONS.contains(name.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text after the last dot, e.g. "a/b.mp3" gives "mp3". With no dot, or a dot as
     * the last character, the whole input comes back unchanged: "song" gives "song" and "a." gives
     * "a.". Null gives an empty string. A dot in a folder name also counts, so "dir.v2/file" gives
     * "v2/file".
     */
    public static String getFileExtension(String path) {
        if (path == null)
            return "";
        int dot = path.lastIndexOf(".");  //获取最后一个.的位置
        if (dot != -1 && path.length() > dot + 1) {  // 是否包含最后一个.  是否在末尾
            return path.substring(dot + 1);
        }
        return path;
    }


    /**
     * Rounds to the nearest integer, then clears the lowest bit: 5.6 rounds to 6 and stays 6,
     * while 4.6 rounds to 5 and becomes 4. The shift works on the int cast of the long, and for
     * negatives it floors, so -3.0 becomes -4.
     */
    public static int roundDownToEven(double value) {
        long l = Math.round(value);
        return ((int) l >> 1) << 1;
    }

    /**
     * Rounds, then clears the low three bits: 21.4 rounds to 21, 21 >> 3 is 2, and 2 << 3 is 16.
     * The 16 variant below clears four bits the same way, so 47.0 gives 32.
     */
    public static int roundDownToMultipleOf8(double value) {
        return ((int) Math.round(value) >> 3) << 3;
    }

    public static int roundDownToMultipleOf16(double value) {
        return ((int) Math.round(value) >> 4) << 4;
    }

    /**
     * Rounds, then adds the remainder mod 2: 4.6 rounds to 5 and becomes 6, while 4.4 stays 4. For
     * a negative odd value the remainder is -1, so -3.0 gives -4.
     */
    public static int roundUpToEven(double value) {
        int l = (int) Math.round(value);
        return l + l % 2;
    }

    /**
     * The cast binds to (value + 7.0) before the integer division, so this is a ceiling for
     * positive values. 10.2 becomes 17.2, truncates to 17, and 17 / 8 is 2, giving 16; exactly 8.0
     * gives 15 / 8 = 1, giving 8. The 16 variant adds 15 and works the same way, so 17.0 gives 32.
     */
    public static int ceilToMultipleOf8(double value) {
        return (int) (value + 7.0) / 8 * 8;
    }

    public static int ceilToMultipleOf16(double value) {
        return (int) (value + 15.0) / 16 * 16;
    }

    /**
     * Reads the _data column of the first row. The result of moveToFirst is not checked, so an
     * empty cursor makes getString throw; that is caught and gives null. The cursor is closed
     * after the try either way, and a close failure is only printed.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        String path = null;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};

            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                null);

            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Same as queryDataColumn but names the column through the video table. Both constants are the
     * shared _data column, so the projection is the same.
     */
    private static String queryDataColumnCopy(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        Cursor cursor = null;
        try {
            final String pathCol = MediaStore.Video.Media.DATA;
            String[] projection = new String[]{pathCol};
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(pathCol);
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Resolves a URI to a path or null, and Google Drive storage and files authorities give null
     * at once. Media documents are looked up in the external audio table. There is no outer catch
     * here, so a document id without a colon makes split[1] throw out to the caller.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String path;

        if (TextUtils.isEmpty(uri.toString())) {
            return null;
        }

        if (uri.getAuthority() != null) {
            if ("com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
                return null;
            }

            if ("com.google.android.apps.docs.files".equals(uri.getAuthority())) {
                return null;
            }
        }

        if (isLocalFilePath(uri.toString())) {
            path = uriToPath(uri);

        } else if (Build.VERSION.SDK_INT >= 19 && DocumentUtils.isDocumentUri(context, uri)) {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String docId = DocumentUtils.getDocumentId(uri);
                String[] split = docId.split(":");
                String id = split[1];
                String selection = "_id=?";
                String[] selectionArgs = {id};
                path = queryDataColumn(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String id = DocumentUtils.getDocumentId(uri);
                try {
                    if (id.startsWith("raw:")) {
                        // Same "raw:" handling as getFilePathFromUri; a non-numeric id fails
                        // Long.valueOf and the catch sets null.
                        path = id.replaceFirst("raw:", "");
                    } else {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                        path = queryDataColumn(context, contentUri, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                }

            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentUtils.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                String realPath = split[1];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + realPath;
                } else {
                    // Tries each child of /storage for a volume holding realPath and returns the
                    // first match; no match leaves null.
                    final File[] dirs = new File("/storage").listFiles();
                    if (dirs == null) {
                        return null;
                    }

                    for (int i = 0; i < dirs.length; i++) {
                        String rootPath = dirs[i].getAbsolutePath();
                        if (new File(rootPath, realPath).exists()) {
                            path = rootPath + "/" + realPath;
                            return path;
                        }
                    }
                    path = null;
                }
            } else {
                try {
                    // An unknown document provider's id is passed through as the path; a failure
                    // to read it returns null.
                    path = DocumentUtils.getDocumentId(uri);
                } catch (Exception e) {
                    return null;
                }
            }
        } else {
            path = queryDataColumn(context, uri, null, null);
        }

        // name is non-null exactly when path is, so the result is simply path. A path without "/"
        // gives lastIndexOf -1 and substring(0), the whole path.
        String name = null;
        if (path != null) {
            name = path.substring(path.lastIndexOf("/") + 1);
        }
        return name != null ? path : null;
    }

    /**
     * Each of these getters appends a hidden folder name to the save path from AppPreferences,
     * asks FileUtils.ensureDirectory to create it on every call, and returns the path string
     * without checking that creation worked.
     */
    public static String getCrashDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.crash";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getFilterDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.filter";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getLogDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.log";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getSoundDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.sound";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getImageDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.image";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getCacheDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.cache";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getStickerDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.sticker";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getConvertAudioDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.convertAudio";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    /**
     * Where audio picked from cloud providers is copied before use.
     */
    public static String getAudioCacheDir(Context context) {
        // Same scheme through getNamedCacheDirectory, giving the save path plus "/.audioCache".
        return getNamedCacheDirectory(context, ".audioCache");
    }

    public static String getNamedCacheDirectory(Context context, String name) {
        // An empty or null name falls back to ".diskCache", the same folder getDiskCacheDirectory
        // returns.
        String filterPath = AppPreferences.getSavePath(context) + File.separator + (TextUtils.isEmpty(name) ? ".diskCache" : name);
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getVideoProfileDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.VideoProfile";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getDiskCacheDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.diskCache";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getFontStoreDirectory(Context context) {
        // The font and filter store folders sit inside the same .store folder that
        // getStoreDirectory returns.
        String filterPath = AppPreferences.getSavePath(context) + "/.store/Font";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getFilterStoreDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.store/Filter";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getStoreDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.store";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static String getRecordDirectory(Context context) {
        String filterPath = AppPreferences.getSavePath(context) + "/.record";
        FileUtils.ensureDirectory(filterPath);
        return filterPath;
    }

    public static void ensureInstagramDirectories() {
        //如果没有初始化过则初始化Instagram目录
        //Initialize instagram directory
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/Android/data/com.instagram.android";

        //创建Instagram需要的目录
        //Create the required directory for Instagram
        File directoryVideos = new File(dirPath + "/files/videos");
        // Five folders under Instagram's external app-data path are created when absent:
        // files/videos, files/covers, files/music, files/rendered_videos and caches. mkdirs
        // results are ignored, so shareFileToPackage goes ahead with the launch even if creation
        // fails.
        if (!directoryVideos.exists()) {
            directoryVideos.mkdirs();
        }

        File directoryCovers = new File(dirPath + "/files/covers");
        if (!directoryCovers.exists()) {
            directoryCovers.mkdirs();
        }

        File directoryMusic = new File(dirPath + "/files/music");
        if (!directoryMusic.exists()) {
            directoryMusic.mkdirs();
        }

        File directoryRenderedVideos = new File(dirPath + "/files/rendered_videos");
        if (!directoryRenderedVideos.exists()) {
            directoryRenderedVideos.mkdirs();
        }

        File directoryCaches = new File(dirPath + "/caches");
        if (!directoryCaches.exists()) {
            directoryCaches.mkdirs();
        }
    }

    /**
     * The three matchesAny variants differ only in collection type. Each returns true on the first
     * entry that is a prefix of Build.MODEL or Build.DEVICE, and false for an empty collection. An
     * empty string entry matches every device, since startsWith("") is always true.
     */
    public static boolean matchesAnyDeviceModel(List<String> models) {
        for (String model : models) {
            if (isDeviceMatch(model)) {
                return true;
            }
        }

        return false;
    }

    public static boolean matchesAnyDeviceModelSet(Set<String> models) {
        for (String model : models) {
            if (isDeviceMatch(model)) {
                return true;
            }
        }

        return false;
    }

    public static boolean matchesAnyDeviceModelArray(String[] models) {
        for (String model : models) {
            if (isDeviceMatch(model)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Plain substring test against each keyword, e.g. "ab" is found in "xxabyy". Unlike
     * isDeviceMatch it is not anchored at the start, and a null devicePart throws when the list is
     * non-empty.
     */
    public static boolean containsAnyKeyword(List<String> keywords, String devicePart) {
        for (String keyword : keywords) {
            if (devicePart.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Case-sensitive prefix match: "AB-1" matches a model "AB-100X" but not "ab-100x".
     */
    public static boolean isDeviceMatch(String prefix) {
        return Build.MODEL.startsWith(prefix) || Build.DEVICE.startsWith(prefix);
    }

    public static int dpToPx(Context context, float dpValue) {
        // applyDimension multiplies by the density, and the cast truncates: 10dp at density 2.75
        // gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static int pxToDp(Context context, int pxValue) {
        // Divides by density and adds 0.5 before the cast to round: 27px at density 2.75 is 9.82,
        // plus 0.5 is 10.32, giving 10.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, int pxValue) {
        // The int argument is taken as sp, so it is scaled by the user's font scale as well as the
        // density, then truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, pxValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 解析谷歌相册URI
     *
     * @param original URI
     * @return Normalized URI
     */
    public static String normalizeGooglePhotosUri(String original) {
        // Only Google Photos provider URIs are rewritten; anything else comes back unchanged.
        if (!original.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            return original;
        }

        String uri = Uri.decode(original);
        int start = uri.lastIndexOf("content://media");
        if (start < 0 || start > uri.length()) {
            start = uri.lastIndexOf("file:///");
        }

        if (start >= 0 && start < uri.length()) {
            uri = uri.substring(start);
            String[] tails = new String[]{"/ACTUAL", "/NO_TRANSFORM", "/ORIGINAL"};

            int end = -1;
            for (String tail : tails) {
                end = uri.lastIndexOf(tail);
                if (end > 0 && end < uri.length()) {
                    break;
                }
            }

            if (end != -1) {
                return uri.substring(0, end);
            }
        }

        return original;
    }

    public static boolean isUnresolvedGooglePhotosUri(Uri original) {
        String raw = original.toString();

        if (raw.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            String originalUri = Uri.decode(raw);
            int start = originalUri.lastIndexOf("/content://media");
            return start < 0;
        }

        return false;
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        // Prefix test only; unlike isUnresolvedGooglePhotosUri it accepts null and does not
        // decode.
        if (uri == null) {
            return false;
        }

        String uriStr = uri.toString();
        if (uriStr.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是snapchat的URI
     */
    public static boolean isSnapchatUri(Uri uri) {
        // Null gives false; otherwise this is a plain prefix test on the string form.
        if (uri == null) {
            return false;
        }

        String uriStr = uri.toString();
        if (uriStr.startsWith("content://com.snapchat")) {
            return true;
        }
        return false;
    }

    /**
     * Text styles of dialogs and lists: titles are capitalised, buttons and item names upper case.
     */
    public static void applyTitleStyle(TextView textView, Context context) {
        setTextCapitalized(textView, context);
    }

    public static void applyButtonStyle(TextView textView, Context context) {
        setTextUpperCase(textView, context);
    }

    /**
     * The view must be a TextView or a subclass; any other view makes the cast throw
     * ClassCastException.
     */
    public static void setupTextView(View view, Context context) {
        setTextUpperCase((TextView) view, context);
    }

    public static void setTextUpperCase(TextView textView, Context context) {
        String content = textView.getText().toString();
        content = content.toUpperCase(context.getResources().getConfiguration().locale);
        textView.setText(content);
    }

    /**
     * Makes the first character upper case and the rest lower case, e.g. "hELLO world" becomes
     * "Hello world". Null or empty input returns early. The JVM default locale is used, not the
     * configuration locale that setTextUpperCase uses. Spans in the text are lost because a plain
     * String is set back.
     */
    public static void setTextCapitalized(TextView textView, Context context) {
        if (textView == null || context == null)
            return;

        if (textView.getText() == null)
            return;

        String content = textView.getText().toString();
        if (TextUtils.isEmpty(content))
            return;

        try {
            content = content.substring(0, 1).toUpperCase() + content.substring(1, content.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(content);
    }

    public static String toUpperCaseForLocale(String s, Context context) {
        return s.toUpperCase(context.getResources().getConfiguration().locale);
    }

    public static boolean isCurrentVersionSaved(Context context) {
        // True when the version code stored as the new-user version equals the running version
        // code.
        int newUserVersion = AppPreferences.getNewUserVersion(context);
        int versionCode = getVersionCode(context);
        return newUserVersion == versionCode;
    }

    /**
     * Indices 0–17 pick a fixed locale, e.g. 7 is simplified Chinese, 8 traditional Chinese, 10
     * Japanese and 11 Korean, the numbers getLocalizedHelpUrl also uses. Any other index means the
     * device setting: the configuration locale, with any Chinese locale outside CN mapped to
     * traditional Chinese, so zh_HK gives zh_TW.
     */
    public static Locale getLocaleByIndex(Context context, int index) {
        Locale locale;
        switch (index) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = new Locale("in");
                break;
            case 2:
                locale = new Locale("pt", "BR");
                break;
            case 3:
                locale = new Locale("ru");
                break;
            case 4:
                locale = Locale.GERMANY;
                break;
            case 5:
                locale = new Locale("es");
                break;
            case 6:
                locale = new Locale("tr");
                break;
            case 7:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 8:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 9:
                locale = new Locale("ar");
                break;
            case 10:
                locale = Locale.JAPANESE;
                break;
            case 11:
                locale = Locale.KOREAN;
                break;
            case 12:
                locale = new Locale("uk");
                break;
            case 13:
                locale = Locale.FRENCH;
                break;
            case 14:
                locale = new Locale("it");
                break;
            case 15:
                locale = new Locale("th", "TH");
                break;
            case 16:
                locale = new Locale("ms");
                break;
            case 17:
                locale = new Locale("vi");
                break;
            default:
                locale = context.getResources().getConfiguration().locale;
                if (locale.getLanguage().equalsIgnoreCase("zh") && !locale.getCountry().equalsIgnoreCase("CN")) {
                    locale = Locale.TRADITIONAL_CHINESE;
                }
                break;
        }
        return locale;
    }

    /**
     * Maps a locale back to an index. Chinese outside CN, or with no country, is 8 at once.
     * Otherwise the first RateDefaults.LANGUAGES.length indices are searched for an exact
     * language-and-country match, then for a language-only match, and the fallback is 0. pt_PT has
     * no exact match but shares "pt" with index 2, and en_US reaches index 0 only in the second
     * pass because Locale.ENGLISH has no country. A null locale throws inside the try and also
     * gives 0.
     */
    public static int getLocaleIndex(Context context, Locale locale) {
        try {
            if (locale.getLanguage().equalsIgnoreCase("zh") && !locale.getCountry().equalsIgnoreCase("CN")) {
                return 8;
            }

            for (int i = 0; i < RateDefaults.LANGUAGES.length; i++) {
                // getLocaleByIndex is called with the same context, so any index past 17 compares
                // against the device locale itself.
                if (getLocaleByIndex(context, i).getLanguage().equals(locale.getLanguage())
                    && getLocaleByIndex(context, i).getCountry().equals(locale.getCountry())) {
                    return i;
                }
            }

            for (int i = 0; i < RateDefaults.LANGUAGES.length; i++) {
                if (getLocaleByIndex(context, i).getLanguage().equals(locale.getLanguage())) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String getStackTrace(Throwable throwable) {
        // Alias of getStackTraceString.
        return getStackTraceString(throwable);
    }

    public static String getStackTraceString(Throwable throwable) {
        // Prints the full trace, causes included, into a StringWriter and returns the text; a null
        // throwable throws NullPointerException.
        StringWriter errors = new StringWriter();
        throwable.printStackTrace(new PrintWriter(errors));
        return errors.getBuffer().toString();
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; the result is 0 when the
        // resource is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static DisplayMetrics getWindowDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A fresh DisplayMetrics is filled on each call, so callers may change the returned object
        // freely.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return getWindowDisplayMetrics(context).widthPixels;
    }

    public static int getMinScreenSize(Context context) {
        DisplayMetrics metrics = getWindowDisplayMetrics(context);
        // The smaller side, which stays the same across rotations.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getMaxScreenSize(Context context) {
        DisplayMetrics metrics = getWindowDisplayMetrics(context);
        // The larger side, raised to AppVersionInfo.minScreenSize when that is bigger: 1920 stays
        // 1920 unless the floor is, say, 2000, which is then returned.
        int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (AppVersionInfo.minScreenSize > maxSize) {
            return AppVersionInfo.minScreenSize;
        }

        return maxSize;
    }

    public static boolean isVersionSuffixValid(Context context) {
        // Checks what follows the last occurrence of the version code inside the version name. For
        // code 105, "1.2.105" has nothing after it and "1.2.105-b" has '-', so both give true,
        // while "1.2.105a" has a letter after it and gives false. A name without the code, or of
        // one character or less, also gives true.
        String appVersionName = getAppVersionName(context);
        String appVersionCode = String.valueOf(getAppVersionCode(context));
        if (appVersionName != null && appVersionName.length() > 1) {
            int lastIndexOf = appVersionName.lastIndexOf(appVersionCode);
            if (lastIndexOf < 0 || appVersionName.length() - 1 < lastIndexOf + appVersionCode.length()) {
                return true;
            }
            return !Character.isLetter(appVersionName.charAt(lastIndexOf + appVersionCode.length()));
        }
        return true;
    }

    public static String getAppVersionName(Context context) {
        // Any failure or empty name gives "", never null.
        try {
            String appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (appVersionName == null || appVersionName.length() <= 0) {
                return "";
            }
            return appVersionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        // Catches any exception and returns 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Tries the Play Store's main activity, then the store package, both with the market URI, and
     * finally the https page in any app. Only ActivityNotFoundException is caught on the first
     * try, and the last launch has no catch, so its exception reaches the caller. Unlike
     * openStorePage, this does not check whether the store app is enabled.
     */
    public static void openAppInPlayStore(Context context, String packageName) {
        String url = "market://details?id=" + packageName;
        String serverUrl = "https://play.google.com/store/apps/details?id=" + packageName;

        boolean openedStoreActivity = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
            openedStoreActivity = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        boolean openedStorePackage = false;
        if (!openedStoreActivity) {
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                openedStorePackage = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (!openedStoreActivity && !openedStorePackage) {
            Uri uri = Uri.parse(serverUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Streams the URI's content into destFilePath with a 4 KB buffer, creating or replacing the
     * file, and returns true after the final flush. On failure it records a code in
     * GlobalState.cacheId and returns false: 774 when the source or target cannot be opened, 775
     * for other I/O errors, 776 for anything else. A partly written target is left on disk.
     */
    public static Boolean copyUriToFile(Context context, Uri sourceUri, String destFilePath) {
        File destFile = new File(destFilePath);
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // openInputStream may return null, in which case the first read throws
            // NullPointerException and the catch-all records 776.
            InputStream inputStream = context.getContentResolver().openInputStream(sourceUri);

            bis = new BufferedInputStream(inputStream);
            fos = new FileOutputStream(destFile);
            bos = new BufferedOutputStream(fos);

            byte[] buff = new byte[4096];
            int bytesRead;
            while ((bytesRead = bis.read(buff)) != -1) {
                bos.write(buff, 0, bytesRead);
            }

            bos.flush();

            return true;
        } catch (FileNotFoundException e) {
            GlobalState.cacheId.set(774);
            e.printStackTrace();
        } catch (IOException e) {
            GlobalState.cacheId.set(775);
            e.printStackTrace();
        } catch (Throwable t) {
            GlobalState.cacheId.set(776);
            t.printStackTrace();
        } finally {
            // Closing bis also closes the resolver's stream, and closing bos flushes and closes
            // fos, so the later fos.close is a repeat close, which FileOutputStream allows.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return false;
    }

    public static String resolveFilePath(Context context, Uri uri) {
        // First tries a direct path via getFilePathCompat, which returns only paths of existing
        // files. Otherwise the content is copied into the cache folder and that copy's path is
        // returned, or null if copying failed.
        String path = getFilePathCompat(context, uri);
        if (path == null) {
            path = saveUriToCloudFile(context, uri);
        }

        return path;
    }

    public static String saveUriToCloudFile(Context context, Uri uri) {
        // The name has second precision, so two copies started within the same second use the same
        // file and the later one replaces it.
        String name = "Video.Guru_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".cloud";
        String path = getCacheDirectory(context) + "/" + name;

        if (copyUriToFile(context, uri, path)) {
            return path;
        }

        return null;
    }

    public static String copyUriToTempCloudFile(Context context, Uri uri) throws IOException {
        // Creates a uniquely named empty file in the disk cache, prefixed with a key from the URI
        // string, and copies into it. The suffix "cloud" has no dot, so the random part of the
        // name runs straight into it. createTempFile throws IllegalArgumentException for a prefix
        // under three characters and IOException if the file cannot be made. After a failed copy,
        // the empty or partial file remains.
        String path = getDiskCacheDirectory(context);
        File file = new File(path);
        File targetFile = File.createTempFile(KeyUtils.generateKey(uri.toString()), "cloud", file);

        if (copyUriToFile(context, uri, targetFile.getAbsolutePath())) {
            return targetFile.getAbsolutePath();
        }

        return null;
    }

    /**
     * Same query as queryDataColumn: the first row's _data, null on an empty cursor or any
     * exception, with the cursor closed afterwards.
     */
    private static String queryDataColumnFallback(Context context, Uri uri, String selection, String[] selectionArgs) {

        String path = null;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};

            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                null);

            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getFilePathCompat(Context context, Uri uri) {
        // Google Photos URIs are normalized before anything else. Unlike in getFilePathFromUri,
        // the unresolved check then sees the rewritten form, and a rewritten MediaStore URI goes
        // to the query branch. A document id without a colon makes split[1] throw to the caller.
        uri = Uri.parse(normalizeGooglePhotosUri(uri.toString()));

        if (isLocalFilePath(uri.toString())) {
            return uriToPath(uri);
        }

        if (isUnresolvedGooglePhotosUri(uri)) {
            return null;
        }

        String path = null;
        if (Build.VERSION.SDK_INT >= 19 && DocumentUtils.isDocumentUri(context, uri)) {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String docId = DocumentUtils.getDocumentId(uri);
                String[] split = docId.split(":");
                // The numeric part after the colon is looked up as an _id in the external images
                // table, e.g. "image:45" queries _id 45.
                String id = split[1];
                String selection = "_id=?";
                String[] selectionArgs = {id};
                path = queryDataColumnFallback(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // This id is not checked for a "raw:" prefix. Any non-numeric id makes Long.valueOf
                // throw NumberFormatException, which is caught below and leaves the path null.
                String id = DocumentUtils.getDocumentId(uri);
                try {
                    // The id must be numeric for the query to run.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    path = queryDataColumnFallback(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentUtils.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                String realPath = split[1];
                if ("primary".equalsIgnoreCase(type)) {
                    path = Environment.getExternalStorageDirectory() + "/" + realPath;
                } else {
                    // An unreadable /storage gives null at once, and no matching volume leaves
                    // path null, which the final check also turns into null.
                    final File[] dirs = new File("/storage").listFiles();
                    if (dirs == null) {
                        return null;
                    }
                    for (int i = 0; i < dirs.length; i++) {
                        String filePath = dirs[i].getAbsolutePath();
                        if (new File(filePath, realPath).exists()) {
                            path = filePath + "/" + realPath;
                            break;
                        }
                    }
                }
            } else {
                try {
                    path = DocumentUtils.getDocumentId(uri);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                String[] projection = {MediaStore.Images.Media.DATA};

                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                        if (column_index >= 0 && column_index < cursor.getColumnCount()) {
                            path = cursor.getString(column_index);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        // Only an existing file gives a non-null result, so a stale _data path, or a document id
        // passed through as the path, gives null unless it names a real file.
        return FileUtils.isFileExists(path) ? path : null;
    }

    /**
     * Same resolution as getFilePathCompat, with an analytics event naming each source branch
     * taken. A null path logs the URI path, and a missing file logs the URI and path as a failed
     * conversion before returning null.
     */
    public static String imageUriToPath(Context context, Uri uri) {
        uri = Uri.parse(normalizeGooglePhotosUri(uri.toString()));

        if (isLocalFilePath(uri.toString())) {
            return uriToPath(uri);
        }

        if (isUnresolvedGooglePhotosUri(uri)) {
            return null;
        }

        String path = null;
        if (Build.VERSION.SDK_INT >= 19 && DocumentUtils.isDocumentUri(context, uri)) {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                AnalyticsLogger.logInfoEvent(context, "Util", "imageUriToPath", "Source/Media");

                String docId = DocumentUtils.getDocumentId(uri);
                String[] split = docId.split(":");
                String id = split[1];
                String selection = "_id=?";
                String[] selectionArgs = {id};
                path = queryDataColumnFallback(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                AnalyticsLogger.logInfoEvent(context, "Util", "imageUriToPath", "Source/Download");

                String id = DocumentUtils.getDocumentId(uri);
                try {
                    // The id must be numeric. Other ids leave the path null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    path = queryDataColumnFallback(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentUtils.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                String realPath = split[1];
                if ("primary".equalsIgnoreCase(type)) {
                    AnalyticsLogger.logInfoEvent(context, "Util", "imageUriToPath", "Source/Externalstorage/Primary");
                    path = Environment.getExternalStorageDirectory() + "/" + realPath;
                } else {
                    AnalyticsLogger.logInfoEvent(context, "Util", "imageUriToPath", "Source/Externalstorage/Secondary");
                    final File[] dirs = new File("/storage").listFiles();
                    // Here a null listing just leaves path null instead of returning early, so the
                    // failure events below still fire.
                    if (dirs != null) {
                        for (int i = 0; i < dirs.length; i++) {
                            String filePath = dirs[i].getAbsolutePath();
                            if (new File(filePath, realPath).exists()) {
                                path = filePath + "/" + realPath;
                                break;
                            }
                        }
                    }
                }
            } else {
                AnalyticsLogger.logInfoEvent(context, "Util", "imageUriToPath", "UnknownAuthority/" + uri.getAuthority());

                try {
                    path = DocumentUtils.getDocumentId(uri);
                } catch (Exception e) {
                    AnalyticsLogger.logInfoEvent(context, "Util", "imageUriToPath", "UnknownAuthority/Exception/" + uri.getAuthority());
                }
            }
        } else {
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                        if (column_index >= 0 && column_index < cursor.getColumnCount()) {
                            path = cursor.getString(column_index);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Query failures are sent to AnalyticsLogger and leave path null.
                AnalyticsLogger.logException(context, "Util/imageUriToPath/Error", e, false);
            }
        }

        if (path == null) {
            AnalyticsLogger.logInfoEvent(context, "Utils", "imageUriToPath", uri.getPath());
        }

        if (!FileUtils.isFileExists(path)) {
            AnalyticsLogger.logCustomEvent(context, "FailedToConvertImageUriToPath", uri.toString(), path);
            return null;
        }

        return path;
    }

    public static String uriToPath(Uri uri) {
        if (uri == null)
            return "";

        if (uri.toString().startsWith("/"))
            return uri.toString();

        return Uri.decode(uri.getEncodedPath());
    }

    /**
     * The gallery's names for pathToUri and uriToPath.
     */
    public static Uri parseUri(String filePath) {
        return pathToUri(filePath);
    }

    public static String uriToString(Uri uri) {
        return uriToPath(uri);
    }

    public static Uri pathToUri(String filePath) {
        // Wraps the path in a file URI; a null path throws NullPointerException from new File.
        return Uri.fromFile(new File(filePath));
    }

    /**
     * Joins "key:value" fields with commas: app version, OS, model, GPU, time zone, free bytes at
     * the save path, stored ID and current millis. The time zone field has no comma before it, so
     * it runs straight on after the GPU value, as in "GPUModel:XTimeZone:GMT+01:00".
     */
    public static String getDeviceInfoSummary(Context context) {
        StringBuilder builder = new StringBuilder();

        String format = "AppVer:" + getVersionName(context);
        builder.append(format);

        format = "OS:" + Build.VERSION.RELEASE;
        builder.append(",").append(format);

        format = "Model:" + Build.MODEL;
        builder.append(",").append(format);

        String gpuModel = "GPUModel:" + AppPreferences.getGpuModel(context);
        builder.append(",").append(gpuModel);

        format = "TimeZone:" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        builder.append(format);

        format = "Space:" + StorageInfo.getAvailableBytes(AppPreferences.getSavePath(context));
        builder.append(",").append(format);

        format = "ID:" + AppPreferences.getUuid(context);
        builder.append(",").append(format);

        format = "time:" + System.currentTimeMillis();
        builder.append(",").append(format);

        return builder.toString();
    }

    /**
     * Builds a feedback email. The user's message, if any, comes first, followed by blank lines
     * and then device, storage and memory details. The .xlog files from the log folder are
     * attached through FileProvider. Gmail is targeted directly when enabled, and a chooser wraps
     * the intent either way.
     */
    public static void sendFeedbackEmail(Activity activity, String message, String title) {
        //getting app version name and code
        String versionName = "unknown";
        int versionCode = 0;
        try {
            // When the lookup fails, the name stays "unknown" without the "v" and the code stays
            // 0, so the subject ends in "unknown".
            versionName = "v" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //generating with basic info
        StringBuffer basicInfo = new StringBuffer();

        //check if log message is blank
        if (message != null && !message.equals("")) {
            basicInfo.append(message);
            basicInfo.append("\n\n\n\n\n");
        }

        basicInfo.append("Video.Guru");
        basicInfo.append(" ");
        basicInfo.append(versionName);
        basicInfo.append("_" + versionCode + "\n\n");
        basicInfo.append("Model:");
        basicInfo.append(Build.MODEL);
        basicInfo.append(",GPUModel:");
        basicInfo.append(AppPreferences.getGpuModel(activity));
        basicInfo.append(",OS:v");
        basicInfo.append(Build.VERSION.RELEASE);
        basicInfo.append(",CPU:");
        basicInfo.append(Build.CPU_ABI);

        basicInfo.append(",ScreenSize:");
        // Width and height come from the activity's resource metrics and follow the current
        // orientation.
        basicInfo.append(activity.getResources().getDisplayMetrics().widthPixels);
        basicInfo.append("x");
        basicInfo.append(activity.getResources().getDisplayMetrics().heightPixels);

        basicInfo.append(",Screen density:");
        basicInfo.append(activity.getResources().getDisplayMetrics().densityDpi);

        basicInfo.append(",Total Internal Space:");
        basicInfo.append(StorageInfo.getTotalInternalSpace() + "M");

        basicInfo.append(",Total External Space:");
        basicInfo.append(StorageInfo.getTotalExternalSpace() + "M");

        basicInfo.append(",Free Internal Space:");
        basicInfo.append(StorageInfo.getFreeInternalSpace() + "M");

        basicInfo.append(",Free External Space:");
        basicInfo.append(StorageInfo.getFreeExternalSpace() + "M");

        basicInfo.append(",Free Space For Saving:");
        // The save-path figure comes in bytes and is divided by 1024 twice to read in megabytes,
        // printed as a float such as "512.5M".
        basicInfo.append(StorageInfo.getAvailableBytes(AppPreferences.getSavePath(activity)) / 1024f / 1024f + "M");

        basicInfo.append(",Total Memory:");
        basicInfo.append(MemoryInfo.getTotalMemory());
        basicInfo.append(",Free Memory:");

        basicInfo.append(MemoryInfo.getFreeMemory());
        basicInfo.append("M,");
        basicInfo.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        //creating & sending email
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // ACTION_SEND_MULTIPLE with a generic binary type lets the logs go as a list of streams;
        // the action stays the same even when there are no attachments.
        emailIntent.setType("application/octet-stream");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        String emailTitle = title + " " + versionName;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
        emailIntent.putExtra(Intent.EXTRA_TEXT, basicInfo.toString());

        AppLog.logError(activity.getClass().getSimpleName(), "BasicInfo=" + basicInfo.toString());

        //add log files
        ArrayList<Uri> uris = getLogFileUris(activity);
        if (!uris.isEmpty()) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        //if gmail is installed to set to gmail
        if (isGmailInstalled(activity)) {
            // setPackage limits the chooser to Gmail's activities. When Gmail is not enabled, any
            // app that handles this action and type can be picked.
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(Intent.createChooser(emailIntent, emailTitle));
    }

    public static List<String> getLogFilePaths(Context context) {
        String logPath = getLogDirectory(context);
        // Lists file names ending in ".xlog" in the log folder and prefixes the folder path. An
        // unreadable folder gives an empty list, and the order follows File.list, which is
        // unspecified.
        String[] files = new File(logPath).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".xlog");
            }
        });

        List<String> filePaths = new ArrayList<>();
        if (files != null) {
            int count = files.length;
            for (int i = 0; i < count; i++) {
                filePaths.add(logPath + "/" + files[i]);
            }
        }

        return filePaths;
    }

    public static ArrayList<Uri> getLogFileUris(Context context) {
        // Turns logging on before listing, a side effect that lasts beyond this call.
        AppLog.setLogEnabled(true);

        ArrayList<Uri> uris = new ArrayList<>();
        List<String> filePaths = getLogFilePaths(context);
        for (String filePath : filePaths) {
            // Each path is turned into a content URI by the app's FileProvider so the receiving
            // app can read it.
            Uri uri = FileProvider.getUriForFile(context, new File(filePath));
            uris.add(uri);
        }

        return uris;
    }

    public static void logAutoTagsRandom(Context context) {
        // A stored value of -1 skips logging; otherwise the random value and the tags switch are
        // sent as one custom event.
        int rndTags = AppPreferences.getIgTagsAutoRandomInt(context);
        if (rndTags == -1) {
            return;
        }

        boolean setTags = AppPreferences.isTurnOnTags(context);
        AnalyticsLogger.logCustomEvent(context, "AutoTagsRandomInt", "rndTags:" + rndTags, "setTags:" + setTags);
    }

    public static boolean isLocalFilePath(String path) {
        if (path == null)
            return false;

        return path.startsWith("file://") || path.startsWith("/");
    }

    public static void closeCursorSafely(Cursor cursor) {
        // Close failures are logged as warnings instead of being thrown.
        if (cursor == null)
            return;

        try {
            cursor.close();
        } catch (Exception e) {
            AppLog.logWarnWithThrowable("Utils", "close fail ", e);
        }
    }

    public static void reportException(String message) {
        // Wraps the message in a new Exception, so the reported trace points at this method, and
        // sends it with the application context.
        ErrorLogReporter.sendErrorLogAsync(InstashotApplication.getAppContext(), new Exception(message), false, null, false);
    }

    /**
     * Reads the configuration locale, falling back to the JVM default when context is null. A
     * language code holding '-' is cut there: at the last dash when keeping the country, at the
     * first otherwise. A code without a dash is returned bare, or with "-" and the country when
     * dontRemoveCountry is true and a country exists, so pt_BR gives "pt-BR" or "pt".
     */
    public static String getLanguageCode(Context context, boolean dontRemoveCountry) {
        Locale locale = null;
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }

        String language = locale.getLanguage();
        int index = dontRemoveCountry ? language.lastIndexOf('-') : language.indexOf('-');
        if (index != -1) {
            language = language.substring(0, index);
        } else {
            if (dontRemoveCountry && !TextUtils.isEmpty(locale.getCountry())) {
                language = language + "-" + locale.getCountry();
            }
        }

        return language;
    }

    public static void deleteMediaByPath(Context context, String path) {
        // Deletes the MediaStore row in the external video table whose _data equals the file's
        // absolute path. Nothing happens when no row matches, and errors are only printed.
        try {
            File file = new File(path);

            String where = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = {
                file.getAbsolutePath()
            };
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMotionActionName(MotionEvent ev) {
        String onTouchEventType = "";
        // getAction includes pointer index bits, so pointer-down and pointer-up events, and any
        // other action, give an empty string.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchEventType = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                onTouchEventType = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchEventType = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchEventType = "ACTION_CANCEL";
                break;
            default:
                break;
        }

        return onTouchEventType;
    }

    public static Uri getDrawableUri(Context context, String drawableName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.getPackageName())
            .appendPath("drawable")
            .appendPath(drawableName).build();
    }

    public static String getStringResourceByName(Context context, String stringName) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(stringName, "string", packageName);
        return context.getResources().getString(resId);
    }

    /**
     * Check the layout direction of the Context is RTL
     */
    public static boolean isRtlLayout(Context context) {
        // Configuration.getLayoutDirection exists from API 17, so this needs at least that level.
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getCurrentDateString() {
        Date date = new Date();
        // The US locale keeps the digits ASCII whatever the device language, while the local time
        // zone decides the date.
        @SuppressLint("SimpleDateFormat") String result = new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
        return result;
    }

    public static void playLottieAnimation(LottieAnimationView lottieAnimationView, String json) {
        try {
            // Images referenced by the animation load from the anim_res assets folder and the JSON
            // from anim_json. A repeat count of -1 loops forever.
            lottieAnimationView.setImageAssetsFolder("anim_res/");
            lottieAnimationView.setAnimation("anim_json/" + json);
            lottieAnimationView.setRepeatCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addEdgeEffect(RecyclerView recyclerView) {
        // EdgeEffect.setColor exists from API 21, so older devices keep the default edge effect.
        if (!DeviceUtils.isAtLeastLollipop()) {
            return;
        }
        RecyclerView.EdgeEffectFactory edgeEffectFactory = new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction)  {
                EdgeEffect edgeEffect = new EdgeEffect(view.getContext());
                edgeEffect.setColor(ContextCompat.getColor(view.getContext(), R.color.edge_effect_color));
                return edgeEffect;
            }
        };
        recyclerView.setEdgeEffectFactory(edgeEffectFactory);
    }

    public static String getInstallerPackageName2(Context context) {
        try {
            // This may return null when no installer is recorded; "empty" is returned only when
            // the lookup throws.
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
            return "empty";
        }
    }

    public static void replaceUrlSpans(TextView textView) {
        // The text is copied into a SpannableString, and each URLSpan is replaced by a
        // URLSpanNoUnderline over the same range and URL. The view shows the change only once the
        // copy is set back.
        Spannable viewSpannable = new SpannableString(textView.getText());
        URLSpan[] spans = viewSpannable.getSpans(0, viewSpannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = viewSpannable.getSpanStart(span);
            int end = viewSpannable.getSpanEnd(span);
            viewSpannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            viewSpannable.setSpan(span, start, end, 0);
        }
        textView.setText(viewSpannable);
    }

    public static Locale getCurrentLocale(Context context) {
        // From Android N the first entry of the configuration's LocaleList wins; earlier releases
        // use the single locale field.
        Locale currentLocale = context.getResources().getConfiguration().locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            if (locales!= null && locales.size() > 0) {
                currentLocale = locales.get(0);
            }
        }
        return currentLocale;
    }

    public static String getLocalizedHelpUrl(Context context) {
        // Starts from the saved language index, but a device locale of Chinese, Japanese or Korean
        // overrides it, with Chinese split into 8 or 7 by isTraditionalChinese. Indices 7, 8, 10
        // and 11 pick localized help pages, and every other value keeps the default URL. So a
        // saved Japanese choice on an English device still gives the Japanese page, while a saved
        // English choice on a Korean device gives the Korean page.
        String url = AppUrls.getHelpUrl(); // Default
        int language = AppPreferences.getLanguage(context);
        Locale locale = getCurrentLocale(context);
        String languageCode = locale.getLanguage();
        if (StringUtils.isEqual(languageCode, "zh")) {
            // 如果本地也是繁体
            if (AppUtils.isTraditionalChinese(locale)) {
                language = 8;
            } else {
                language = 7;
            }
        }
        if (StringUtils.isEqual(languageCode, "ja")) {
            language = 10;
        }
        if (StringUtils.isEqual(languageCode, "ko")) {
            language = 11;
        }
        switch (language) {
            case 10:
                url = AppUrls.getJapaneseHelpUrl();
                break;
            case 11:
                url = AppUrls.getKoreanHelpUrl();
                break;
            case 7:
                url = AppUrls.getSimplifiedChineseHelpUrl();
                break;
            case 8:
                url = AppUrls.getTraditionalChineseHelpUrl();
                break;
            default:
                break;
        }
        return url;
    }

    public static String getLocalizedAgreementUrl(Context context) {
        // Only Chinese locales get their own agreement page; every other language gets the default
        // URL.
        Locale locale = getCurrentLocale(context);
        String languageCode = locale.getLanguage();
        if (StringUtils.isEqual(languageCode, "zh")) {
            if (AppUtils.isTraditionalChinese(locale)) {
                return AppUrls.getTraditionalChineseAgreementUrl();
            } else {
                return AppUrls.getSimplifiedChineseAgreementUrl();
            }
        } else {
            return AppUrls.getAgreementUrl();
        }
    }

    public static boolean isTraditionalChinese(Locale locale) {
        // True for zh with any country but CN, or with the Hant script, which is read only on API
        // 21+ where getScript exists. zh_CN gives false, zh_TW and bare zh give true, and
        // zh-Hant-CN gives true on 21+.
        String language = locale.getLanguage();

        String country = locale.getCountry();

        String localScript = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localScript = locale.getScript();
        }

        return "zh".equalsIgnoreCase(language) && (!"cn".equalsIgnoreCase(country)
                || "hant".equalsIgnoreCase(localScript));
    }

    public static String formatDurationRange(int duration) {
        // Buckets a whole-second duration into a label. Anything below 15, negatives included, is
        // "0~14s", exactly 15 has its own label, and the later buckets end at 30, 60, 300, 600,
        // 1800, 3600 and 7200, with anything longer giving ">2h". For example, 45 gives "30s~1m"
        // and 600 gives "5~10m".
        if (duration < 15) {
            return "0~14s";
        } else if (duration == 15) {
            return "15s";
        } else if (duration <= 30) {
            return "16~30s";
        } else if (duration <= 60) {
            return "30s~1m";
        } else if (duration <= 300) {
            return "1~5m";
        } else if (duration <= 600) {
            return "5~10m";
        } else if (duration <= 1800) {
            return "10~30m";
        } else if (duration <= 3600) {
            return "30m~1h";
        } else if (duration <= 7200) {
            return "1~2h";
        } else {
            return ">2h";
        }
    }

    /**
     * Both accept any input, null included, and always return true.
     */
    public static boolean isValidPathAlways(String path) {
        return true;
    }

    public static boolean isValidNameAlways(String path) {
        return true;
    }
}
