/*
 * Static accessors keep video save progress and status flags in a private SharedPreferences file
 * named "videoserviceonly", separate from the store behind ServicePreferences. Each setter and
 * clearer opens an editor and calls apply(), which updates the in-memory values at once and writes
 * to disk in the background, so a read right after a write in the same process sees the new value.
 * Getters fall back to a fixed default when a key is missing, and clearing a key makes the next
 * read return that default.
 */
package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoServicePreferences {

    /**
     * Looks the file up on every call; Android caches SharedPreferences by name per process, so
     * repeated calls share one object rather than reopening the file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE);
    }

    public static void setLastProgress(Context context, int progress) {
        getPrefs(context).edit().putInt("lastprogress", progress).apply();
    }

    public static void clearLastProgress(Context context) {
        getPrefs(context).edit().remove("lastprogress").apply();
    }

    /**
     * Returns -1 when no progress has been stored or after clearLastProgress.
     */
    public static int getLastProgress(Context context) {
        return getPrefs(context).getInt("lastprogress", -1);
    }

    public static void setMuxFailedHasSent(Context context, boolean sent) {
        getPrefs(context).edit().putBoolean("muxfailedhassent", sent).apply();
    }

    public static void clearMuxFailedHasSent(Context context) {
        getPrefs(context).edit().remove("muxfailedhassent").apply();
    }

    public static boolean isMuxFailedHasSent(Context context) {
        return getPrefs(context).getBoolean("muxfailedhassent", false);
    }

    public static void clearLastEncodeTime(Context context) {
        getPrefs(context).edit().remove("lastencodetime").apply();
    }

    public static void clearLastDecodeTime(Context context) {
        getPrefs(context).edit().remove("lastdecodetime").apply();
    }

    public static void setFfmpegMuxStartSent(Context context, boolean sent) {
        getPrefs(context).edit().putBoolean("ffmpegmuxstartsent", sent).apply();
    }

    public static void setNotifyCount(Context context, int count) {
        getPrefs(context).edit().putInt("notifycount", count).apply();
    }

    public static int getNotifyCount(Context context) {
        return getPrefs(context).getInt("notifycount", 0);
    }


    public static boolean isAudioSaveFinished(Context context) {
        return getPrefs(context).getBoolean("audiosavefinished", false);
    }

    public static void setAudioSaveFinished(Context context, boolean finished) {
        getPrefs(context).edit().putBoolean("audiosavefinished", finished).apply();
    }

    /**
     * Stored as an int rather than a flag, defaulting to 0 when nothing has been written.
     */
    public static int getAudioSaveFailed(Context context) {
        return getPrefs(context).getInt("audiosavefailed", 0);
    }

    public static void setAudioSaveFailed(Context context, int failed) {
        getPrefs(context).edit().putInt("audiosavefailed", failed).apply();
    }

    public static void setSaveRetryTimes(Context context, int retryTimes) {
        getPrefs(context).edit().putInt("saveretrytimes", retryTimes).apply();
    }

    /**
     * Defaults to 0 when no retry count has been stored.
     */
    public static int getSaveRetryTimes(Context context) {
        return getPrefs(context).getInt("saveretrytimes", 0);
    }

    /**
     * The key here is mixed case, unlike most keys in this file; the setter and getter must keep
     * the same spelling.
     */
    public static void setSoftwareEncoderUsed(Context context, boolean used) {
        getPrefs(context).edit().putBoolean("IsSoftwareEncoderUsed", used).apply();
    }

    public static boolean isSoftwareEncoderUsed(Context context) {
        return getPrefs(context).getBoolean("IsSoftwareEncoderUsed", false);
    }

    public static boolean isSaveFinished(Context context) {
        return getPrefs(context).getBoolean("savefinished", false);
    }

    public static void setSaveFinished(Context context, boolean finished) {
        getPrefs(context).edit().putBoolean("savefinished", finished).apply();
    }

    public static boolean isSaveFreezed(Context context) {
        return getPrefs(context).getBoolean("savefreezed", false);
    }

    public static void setSaveFreezed(Context context, boolean freezed) {
        getPrefs(context).edit().putBoolean("savefreezed", freezed).apply();
    }
}
