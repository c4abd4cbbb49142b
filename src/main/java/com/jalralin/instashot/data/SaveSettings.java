package com.jalralin.instashot.data;

import android.content.Context;

/**
 * The editor's save bookkeeping over the save service's settings ({@link ServicePreferences},
 * {@link VideoServicePreferences}): progress, parameters, the saving flag, and whether muxing goes
 * through ffmpeg.
 */
public class SaveSettings {

    public static void resetProgress(Context context) {
        VideoServicePreferences.clearLastProgress(context);
    }

    public static void clearSaveInfo(Context context) {
        ServicePreferences.clearSaveParamInfo(context);
    }

    public static void setSavingFlag(Context context, boolean saving) {
        ServicePreferences.setSaveStarted(context, saving);
    }

    public static void setUseFfmpeg(Context context, boolean useFfmpeg) {
        VideoServicePreferences.getPrefs(context).edit().putBoolean("useffmpegmux", useFfmpeg).apply();
    }

    public static boolean isFfmpegMuxEnabled(Context context) {
        return VideoServicePreferences.getPrefs(context).getBoolean("useffmpegmux", false);
    }

    public static void onSaveFinished(Context context) {
        VideoServicePreferences.setSaveFinished(context, true);
    }
}
