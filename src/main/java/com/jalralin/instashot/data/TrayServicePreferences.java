/*
 * Typed get, put and remove calls over one preferences file, each call fetching the file afresh
 * through prefs() and writing with commit(), so a put has reached the file by the time it returns.
 * The static methods keep no state of their own: each forwards to the ServicePreferences call of
 * the same meaning, so the save screens and the service read one set of values. A read of a key
 * that was never written, or was removed, gives the default the caller passes.
 */
package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.instashot.videoengine.VideoProject;

/**
 * The save state shared by the editor and the save service, which runs in another process.
 * As an object it is the key-value store under {@link ServicePreferences}: every read reloads the
 * file and every write is committed at once, so each process sees the other's values. Its static
 * methods are the save screens' names for ServicePreferences' settings.
 */
public class TrayServicePreferences {
    /**
     * Every instance reads and writes this one file, so a value put through one instance is seen
     * by any other.
     */
    private static final String PREFS_NAME = "trayservicepreferences";

    private final Context context;

    public TrayServicePreferences(Context context) {
        // The application context is kept where there is one, so an instance held for a long time
        // does not keep an activity alive; a context without one is used as given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * MODE_MULTI_PROCESS is deprecated, hence the suppression; in this mode getSharedPreferences
     * reloads the file when another process has changed it, which is why it is fetched on every
     * call rather than cached.
     */
    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public void putInt(String key, int value) {
        // commit() writes synchronously on the calling thread; apply() would only queue the disk
        // write, and a read from the other process straight after could miss the value.
        prefs().edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void remove(String key) {
        // After this, the getters give the caller's default for the key again.
        prefs().edit().remove(key).commit();
    }

    public static void setEncodeFinished(Context context, boolean finished) {
        ServicePreferences.setFinishedEncoding(context, finished);
    }

    /**
     * Same result as isFinishedEncoding below; both read ServicePreferences.isFinishedEncoding.
     */
    public static boolean isEncodeFinished(Context context) {
        return ServicePreferences.isFinishedEncoding(context);
    }

    public static boolean isFinishedEncoding(Context context) {
        return ServicePreferences.isFinishedEncoding(context);
    }

    /**
     * Records whether muxing the last save succeeded.
     */
    public static void setMuxSucceeded(Context context, boolean succeeded) {
        // Written straight into ServicePreferences' store under "muxsucceeded"; no getter here
        // reads it, so a reader must use that same key.
        ServicePreferences.getInstance(context).putBoolean("muxsucceeded", succeeded);
    }

    public static boolean isHardwareEncodeEnabled(Context context) {
        return ServicePreferences.isEnableHwEncoder(context);
    }

    public static void setEnableHwEncoder(Context context, boolean enable) {
        ServicePreferences.setEnableHwEncoder(context, enable);
    }

    /**
     * The encoder's width alignment (ServicePreferences' "EncodeWithMultiple").
     */
    public static void setEncodeFpsMode(Context context, int mode) {
        ServicePreferences.setEncodeWithMultiple(context, mode);
    }

    /**
     * The encoder's height alignment (ServicePreferences' "EncodeHeightMultiple").
     */
    public static void setEncodeDimenMode(Context context, int mode) {
        ServicePreferences.setEncodeHeightMultiple(context, mode);
    }

    public static boolean isEncode8SuccessFix(Context context) {
        return ServicePreferences.isEncode8SuccessFix(context);
    }

    public static void setEncode8SuccessFix(Context context, boolean success) {
        ServicePreferences.setEncode8SuccessFix(context, success);
    }

    public static int getEncode8CheckedTimeOutCount(Context context) {
        return ServicePreferences.getEncode8CheckedTimeOutCount(context);
    }

    public static void setEncode8CheckedTimeOutCount(Context context, int count) {
        ServicePreferences.setEncode8CheckedTimeOutCount(context, count);
    }

    public static void setSaveParamInfo(Context context, VideoProject project) {
        // The project's save parameters go into ServicePreferences; clearSaveParamInfo removes
        // them again.
        ServicePreferences.setSaveParamInfo(context, project);
    }

    public static void clearSaveParamInfo(Context context) {
        ServicePreferences.clearSaveParamInfo(context);
    }

    public static int getConvertResult(Context context) {
        return ServicePreferences.getConvertResult(context);
    }

    public static void clearConvertResult(Context context) {
        ServicePreferences.clearConvertResult(context);
    }

    public static long getConvertEndTime(Context context) {
        return ServicePreferences.getConvertEndTime(context);
    }

    public static void clearConvertEndTime(Context context) {
        ServicePreferences.clearConvertEndTime(context);
    }

    public static String getCrashInfo(Context context) {
        return ServicePreferences.getCrashInfo(context);
    }

    public static void clearCrashInfo(Context context) {
        ServicePreferences.clearCrashInfo(context);
    }

    public static void setSaveStarted(Context context, boolean started) {
        // The same setting that SaveSettings.setSavingFlag writes.
        ServicePreferences.setSaveStarted(context, started);
    }
}
