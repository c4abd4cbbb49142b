package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's names for its settings in the {@link AppPreferences} file, plus the few that only
 * the editor keeps (audio hint shown, audio bit rate, forced ffmpeg muxing).
 */
public class Preferences {

    public static SharedPreferences getPreferences(Context context) {
        return AppPreferences.getPreferences(context);
    }

    public static String getSaveRootPath(Context context) {
        return AppPreferences.getSavePath(context);
    }

    public static void setSaveVersionCode(Context context, int versionCode) {
        AppPreferences.setSaveVideoAppVersion(context, versionCode);
    }

    public static void setLastSaveTime(Context context, long timeMs) {
        AppPreferences.setLastSavedTimeMs(context, timeMs);
    }

    /**
     * True until a save has finished (no last save time is stored).
     */
    public static boolean isFirstSave(Context context) {
        return AppPreferences.getLastSavedTimeMs(context) < 0;
    }

    @SuppressWarnings("deprecation")
    public static int getBackgroundColor(Context context) {
        return AppPreferences.getLastBackgroundColor(context);
    }

    /**
     * The sticker page to open when adding a sticker: the one chosen last.
     */
    public static int getStickerAddType(Context context) {
        return AppPreferences.getLastStickerSelectedPageIndex(context);
    }

    /**
     * The audio bit rate for saving, in bits per second (128000 unless set).
     */
    public static int getAudioBitRate(Context context) {
        return getPreferences(context).getInt("AudioBitRate", 128000);
    }

    public static boolean hasShownAudioHint(Context context) {
        return getPreferences(context).getBoolean("ShownAudioHint", false);
    }

    public static void setShownAudioHint(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("ShownAudioHint", shown).apply();
    }

    public static boolean isForceFfmpegMux(Context context) {
        return getPreferences(context).getBoolean("ForceFfmpegMux", false);
    }
}
