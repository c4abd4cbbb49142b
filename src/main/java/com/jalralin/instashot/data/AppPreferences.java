/*
 * Stores the app's settings, counters, flags, catalogue version markers and saved editor state as
 * key/value pairs in one private SharedPreferences file with a fixed name. Every accessor is
 * static and takes a Context. Each first resolves the file through getPreferences, which falls
 * back to the application context when the given one fails, and then either reads a key with its
 * own default or writes it through an editor and apply(). Lists of colours, imported font paths,
 * recent fonts, order lists and points keyed by class name go through Gson, while other JSON
 * strings are stored verbatim for callers to parse. The class keeps no state of its own, and
 * several methods are aliases that read or write another method's key.
 */
package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and no instances. The only shared state is the preference file, which every caller
 * in the process sees, so a value applied by one screen is what the next reader gets.
 */
public class AppPreferences {

    /**
     * Resolves the private preference file for the given context. A null context makes the first
     * call throw NullPointerException, which is caught below. Any other exception from that first
     * call is not caught here and reaches the caller.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = null;
        try {
            preferences = context.getSharedPreferences("Video.Guru", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // Retries with the application-wide context from InstashotApplication. Anything thrown
            // by this retry is only printed, which leaves preferences null.
            try {
                preferences = InstashotApplication.getAppContext().getSharedPreferences("Video.Guru", Context.MODE_PRIVATE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached only after the first lookup failed. The log line carries the original
            // context's string form (for example "null") when the retry also produced nothing, and
            // null is then returned.
            if (preferences == null) {
                AppLog.logError("PreferenceException", "getSharedPreferences return null," + context);
            }
        }
        // Every accessor below calls a method on this result directly, so each one relies on one
        // of the two lookups having returned a file.
        return preferences;
    }

    public static int getSharedCount(Context context) {
        // Zero until setSharedCount stores a value. This class only records what callers write and
        // never increments the count itself.
        return getPreferences(context).getInt("SharedCount", 0);
    }

    public static void setSharedCount(Context context, int count) {
        // apply() updates the in-memory copy at once and writes the file in the background. A
        // getter called right after therefore sees the new value before it reaches disk, and a
        // failed disk write is not reported back to the caller.
        getPreferences(context).edit().putInt("SharedCount", count).apply();
    }

    public static boolean isRated(Context context) {
        return getPreferences(context).getBoolean("isRated", false);
    }

    public static void setRated(Context context, boolean rated) {
        getPreferences(context).edit().putBoolean("isRated", rated).apply();
    }

    public static int getRateCount(Context context) {
        // The stored key is the literal text "getRateCount". Renaming it would leave counts
        // already saved on devices under the old key, and reads would then return the default 0.
        return getPreferences(context).getInt("getRateCount", 0);
    }

    public static void setRateCount(Context context, int count) {
        getPreferences(context).edit().putInt("getRateCount", count).apply();
    }

    public static int getFirstRateAfterSaveCount(Context context) {
        // The default comes from RateDefaults.firstRateAfterSaveCount, not from a literal. It is
        // read on each call while nothing is stored, so a change to that constant affects only
        // users who never had a value written.
        return getPreferences(context).getInt("FirstRateAfterSaveCount", RateDefaults.firstRateAfterSaveCount);
    }

    public static void setFirstRateAfterSaveCount(Context context, int count) {
        getPreferences(context).edit().putInt("FirstRateAfterSaveCount", count).apply();
    }

    public static int getSecondRateAfterSaveCount(Context context) {
        // Same scheme as the first threshold, with RateDefaults.secondRateAfterSaveCount used as
        // the fallback while the key is absent.
        return getPreferences(context).getInt("SecondRateAfterSaveCount", RateDefaults.secondRateAfterSaveCount);
    }

    public static void setSecondRateAfterSaveCount(Context context, int count) {
        getPreferences(context).edit().putInt("SecondRateAfterSaveCount", count).apply();
    }

    public static String getUuid(Context context) {
        // Returns an empty string, not null, when no identifier has been stored. Callers can use
        // TextUtils.isEmpty to detect that case.
        return getPreferences(context).getString("uuid", "");
    }

    public static void setUuid(Context context, String uuid) {
        getPreferences(context).edit().putString("uuid", uuid).apply();
    }

    public static int getNewUserVersion(Context context) {
        // Returns -1 until setNewUserVersion stores a version code, so any stored code can be told
        // apart from the unset state.
        return getPreferences(context).getInt("NewUserVersion", -1);
    }

    public static void setNewUserVersion(Context context, int versionCode) {
        getPreferences(context).edit().putInt("NewUserVersion", versionCode).apply();
    }

    public static boolean isDebugMode(Context context) {
        return getPreferences(context).getBoolean("debugMode", false);
    }

    public static void setDebugMode(Context context, boolean debug) {
        getPreferences(context).edit().putBoolean("debugMode", debug).apply();
    }

    public static int getLanguage(Context context) {
        // Returns -1 while no language choice is stored. Otherwise it returns whatever index the
        // setter was given, which is not range-checked here.
        return getPreferences(context).getInt("language", -1);
    }

    public static void setLanguage(Context context, int which) {
        getPreferences(context).edit().putInt("language", which).apply();
    }

    public static String getSavePath(Context context) {
        // A stored path is returned only when the key exists and the value passes
        // FileUtils.isValidPath. A missing key, a null value or a path that fails the check all
        // fall through to the app root directory.
        if (getPreferences(context).contains("savePath")) {
            String savePath = getPreferences(context).getString("savePath", null);
            if (FileUtils.isValidPath(savePath)) {
                return savePath;
            }
        }
        // The fallback is worked out on every call and never written back, so the key stays absent
        // until setSavePath runs.
        return AppUtils.getAppRootDirectory(context);
    }

    public static void setSavePath(Context context, String path) {
        // Stores the path without checking it. A value that fails FileUtils.isValidPath is kept in
        // the file, but getSavePath keeps returning the root-directory fallback for it.
        getPreferences(context).edit().putString("savePath", path).apply();
    }

    public static int getVideoCodec(Context context) {
        // Returns -1 while no codec has been chosen. Any int passed to setVideoCodec is stored as
        // given.
        return getPreferences(context).getInt("video_codec", -1);
    }

    public static void setVideoCodec(Context context, int videoCodec) {
        getPreferences(context).edit().putInt("video_codec", videoCodec).apply();
    }

    public static String getGpuModel(Context context) {
        return getPreferences(context).getString("gpuModel", "");
    }

    public static void setGpuModel(Context context, String gpuModel) {
        getPreferences(context).edit().putString("gpuModel", gpuModel).apply();
    }

    public static int getVideoPositionMode(Context context) {
        // Returns 0x7 when the key is absent. setVideoPositionMode stores any int unchanged, so
        // the default applies only until the first write.
        return getPreferences(context).getInt("videoPositionMode", 0x7);
    }

    public static void setVideoPositionMode(Context context, int mode) {
        getPreferences(context).edit().putInt("videoPositionMode", mode).apply();
    }

    public static boolean isNewUser(Context context) {
        // Reads true on a fresh install because the key does not exist until setNewUser writes it.
        return getPreferences(context).getBoolean("isNewUser", true);
    }

    public static void setNewUser(Context context, boolean newUser) {
        getPreferences(context).edit().putBoolean("isNewUser", newUser).apply();
    }

    public static boolean isShowNewFeaturePoint(Context context) {
        // Defaults to true, so the marker is shown until a caller stores false.
        return getPreferences(context).getBoolean("isShowNewFeaturePoint", true);
    }

    public static void setShowNewFeaturePoint(Context context, boolean isShowNewFeaturePoint) {
        getPreferences(context).edit().putBoolean("isShowNewFeaturePoint", isShowNewFeaturePoint).apply();
    }

    public static void setLogServerUseJalraLinHost(Context context, boolean logServerUseJalraLinHost) {
        // Uses an explicit editor instead of a chained call. The effect is the same: one boolean
        // put followed by an asynchronous apply.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("logServerUseJalraLinHost", logServerUseJalraLinHost);
        editor.apply();
    }

    public static void setHasFacebook(Context context, boolean has) {
        getPreferences(context).edit().putBoolean("hasFacebook", has).apply();
    }

    public static int getWhatsNewShownVersion(Context context) {
        // Returns -1 until a version is recorded, so the first comparison with any real version
        // code sees it as not yet shown.
        return getPreferences(context).getInt("WhatsNewShownVersion", -1);
    }

    public static void setWhatsNewShownVersion(Context context, int version) {
        getPreferences(context).edit().putInt("WhatsNewShownVersion", version).apply();
    }

    public static long getLastInterstitialAdDisplayTime(Context context) {
        // Returns 0L until a timestamp is stored. The units are whatever the caller passes,
        // because the store does no conversion.
        return getPreferences(context).getLong("LastInterstitialAdDisplayTime", 0L);
    }

    public static void setLastInterstitialAdDisplayTime(Context context, long timestamp) {
        getPreferences(context).edit().putLong("LastInterstitialAdDisplayTime", timestamp).apply();
    }

    public static void setIsSavePathChanged(Context context, boolean isChanged) {
        getPreferences(context).edit().putBoolean("IsSavePathChanged", isChanged).apply();
    }

    public static void setIsClickSave(Context context, boolean isClickSave) {
        getPreferences(context).edit().putBoolean("IsClickSave", isClickSave).apply();
    }

    public static String getLastFootprint(Context context) {
        // Returns an empty string when no footprint is stored.
        return getPreferences(context).getString("lastFootprint", "");
    }

    public static void recordPidAfterCrashCheck(Context context) {
        // Stores the current process id from android.os.Process.myPid(). A later comparison of the
        // stored value with myPid() can show whether the process has changed since this write.
        getPreferences(context).edit().putInt("PidAfterLastCrashCheck", android.os.Process.myPid()).apply();
    }

    public static String getVideoUriSource(Context context) {
        // Returns the literal "Unknown" instead of an empty string while no source is stored.
        return getPreferences(context).getString("VideoUriSource", "Unknown");
    }

    public static void setVideoUriSource(Context context, String source) {
        getPreferences(context).edit().putString("VideoUriSource", source).apply();
    }

    public static long getVideoStartSaveTime(Context context) {
        // Returns -1 when no start time has been stored, so any real millisecond value is
        // distinguishable from the unset case.
        return getPreferences(context).getLong("VideoStartSaveTime", -1);
    }

    public static void setNoGA(Context context, boolean noGA) {
        getPreferences(context).edit().putBoolean("NoGA", noGA).apply();
    }

    public static boolean isNoGA(Context context) {
        return getPreferences(context).getBoolean("NoGA", false);
    }

    public static boolean isTurnOnTags(Context context) {
        // Defaults to true, so tags stay on until setTurnOnTags(false) is applied.
        return getPreferences(context).getBoolean("isTurnOnTags", true);
    }

    public static void setTurnOnTags(Context context, boolean on) {
        getPreferences(context).edit().putBoolean("isTurnOnTags", on).apply();
    }

    public static boolean isTurnOnHWCodec(Context context) {
        // Defaults to true, so the hardware codec stays on until it is explicitly turned off.
        return getPreferences(context).getBoolean("isTurnOnHWCodec", true);
    }

    public static void setTurnOnHWCodec(Context context, boolean on) {
        getPreferences(context).edit().putBoolean("isTurnOnHWCodec", on).apply();
    }

    public static int getIgTagsAutoRandomInt(Context context) {
        // Returns -1 while no random value has been stored.
        return getPreferences(context).getInt("IG_TAGS_AUTO_RANDOM_INT", -1);
    }

    public static boolean isEnabledForKey(Context context, String key) {
        // Any caller-chosen key reads as enabled until it is disabled. These keys share the one
        // preference file with every fixed key here, so a name equal to one of those fixed keys
        // reads that entry instead.
        return getPreferences(context).getBoolean(key, true);
    }

    public static void disableKey(Context context, String toggleKey) {
        // Writes false under the given key. isEnabledForKey then reports it as disabled, while
        // every key never passed here keeps reading true.
        getPreferences(context).edit().putBoolean(toggleKey, false).apply();
    }

    public static void setVideoTransCodeInfo(Context context, VideoProject project) {
        // Saves the project's toString() output, which getVideoTransCodeInfo hands to
        // VideoProject.fromJson, so that string must stay in a form fromJson reads back. A null
        // project stores null, which SharedPreferences.Editor treats as removing the key.
        getPreferences(context).edit().putString("VideoTransCodeInfo", project == null ? null : project.toString()).apply();
    }

    public static VideoProject getVideoTransCodeInfo(Context context) {
        // Passes null to VideoProject.fromJson when the key is absent or was removed. How null or
        // unreadable text is handled is decided by that method.
        return VideoProject.fromJson(getPreferences(context).getString("VideoTransCodeInfo", null));
    }

    public static void setSaveVideoResult(Context context, int result) {
        getPreferences(context).edit().putInt("saveVideoResult", result).apply();
    }

    public static int getSaveVideoResult(Context context) {
        // Returns -100 while no save result has been recorded. Any int the setter receives
        // replaces it.
        return getPreferences(context).getInt("saveVideoResult", -100);
    }

    public static void setLastSavedTimeMs(Context context, long savedTimeMs) {
        getPreferences(context).edit().putLong("LastSavedTimeMs", savedTimeMs).apply();
    }

    public static long getLastSavedTimeMs(Context context) {
        // Returns -1 when no save time is stored.
        return getPreferences(context).getLong("LastSavedTimeMs", -1);
    }

    public static int getSaveVideoAppVersion(Context context) {
        // Returns -1 until setSaveVideoAppVersion records the app version that saved the video.
        return getPreferences(context).getInt("SaveVideoAppVersion", -1);
    }

    public static void setSaveVideoAppVersion(Context context, int appVersion) {
        getPreferences(context).edit().putInt("SaveVideoAppVersion", appVersion).apply();
    }

    public static int getDefaultMusicPager(Context context) {
        // Returns pager index 0 until another index is stored. The index is not range-checked.
        return getPreferences(context).getInt("DefaultMusicPager", 0);
    }

    public static void setDefaultMusicPager(Context context, int selectPager) {
        getPreferences(context).edit().putInt("DefaultMusicPager", selectPager).apply();
    }

    public static int getDefaultMyAudioPager(Context context) {
        // Same scheme as the music pager, under its own key with default 0.
        return getPreferences(context).getInt("DefaultMyAudioPager", 0);
    }

    public static void setDefaultMyAudioPager(Context context, int selectPager) {
        getPreferences(context).edit().putInt("DefaultMyAudioPager", selectPager).apply();
    }

    public static long getLastVideoSavedDate(Context context) {
        // Returns -1 when no save date has been recorded.
        return getPreferences(context).getLong("LastVideoSavedDate", -1);
    }

    public static void setLastVideoSavedDate(Context context, long lastVideoSavedDate) {
        getPreferences(context).edit().putLong("LastVideoSavedDate", lastVideoSavedDate).apply();
    }

    public static boolean isFirstVideoInterstitialFinished(Context context) {
        // Stays false until setFirstVideoInterstitialFinished(true) is applied.
        return getPreferences(context).getBoolean("isFirstVideoInterstitialFinished", false);
    }

    public static void setFirstVideoInterstitialFinished(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean("isFirstVideoInterstitialFinished", flag).apply();
    }

    public static int getVideoSaveTimesSinceLastInterstitial(Context context) {
        // Returns 0 until a count is stored. The counter only changes through the setter below.
        return getPreferences(context).getInt("VideoSaveTimesSinceLastInterstitial", 0);
    }

    public static void setVideoSaveTimesSinceLastInterstitial(Context context, int videoSaveTimesSinceLastInterstitial) {
        getPreferences(context).edit().putInt("VideoSaveTimesSinceLastInterstitial", videoSaveTimesSinceLastInterstitial).apply();
    }

    public static boolean isFirstPhotoInterstitialFinished(Context context) {
        // Photo counterpart of the video flag, under its own key. It defaults to false.
        return getPreferences(context).getBoolean("isFirstPhotoInterstitialFinished", false);
    }

    public static int getPhotoSaveTimesSinceLastInterstitial(Context context) {
        // Returns 0 while no photo count has been stored.
        return getPreferences(context).getInt("PhotoSaveTimesSinceLastInterstitial", 0);
    }

    public static void setShowUpdateDlgVersion(Context context, int version) {
        getPreferences(context).edit().putInt("ShowUpdateDlgVersion", version).apply();
    }

    public static int getShowUpdateDlgVersion(Context context) {
        // Returns -1 until a dialog version has been stored.
        return getPreferences(context).getInt("ShowUpdateDlgVersion", -1);
    }

    public static void setShowCollageHintLayout(Context context, boolean isShowCollageHint) {
        getPreferences(context).edit().putBoolean("isShowCollageHintLayout", isShowCollageHint).apply();

    }

    public static void setSavedVideoClipNumber(Context context, int size) {
        getPreferences(context).edit().putInt("SavedVideoClipNumber", size).apply();
    }

    public static int getLastBlurLevel(Context context) {
        // Returns -1 until a blur level is stored, so callers can tell the unset state from level
        // 0.
        return getPreferences(context).getInt("lastBlurLevel", -1);
    }

    public static void setLastBlurLevel(Context context, int level) {
        getPreferences(context).edit().putInt("lastBlurLevel", level).apply();
    }

    /**
     * This single-colour form uses a key separate from the list form in getLastBackgroundColors.
     * Writing one does not change the other.
     */
    @Deprecated
    public static int getLastBackgroundColor(Context context) {
        // Returns 0xff000000 while unset. getLastBackgroundColors returns this same value for each
        // of its two default entries.
        return getPreferences(context).getInt("lastBackgroundColor", 0xff000000);
    }

    @Deprecated
    public static void setLastBackgroundColor(Context context, int backgroundColor) {
        getPreferences(context).edit().putInt("lastBackgroundColor", backgroundColor).apply();
    }

    public static int[] getLastBackgroundColors(Context context) {
        // The empty default makes Gson return null, which the check below handles. Text that is
        // not a JSON integer list makes Gson throw, and nothing here catches that.
        String colorString = getPreferences(context).getString("lastBackgroundColors", "");
        List<Integer> colors = new Gson().fromJson(colorString, new TypeToken<List<Integer>>() {
        }.getType());
        // A missing or empty list gives a new two-element array with both entries 0xff000000. A
        // stored list of any other length gives an array of that length: "[1,2,3]" becomes {1, 2,
        // 3}.
        if (colors == null || colors.size() == 0) {
            return new int[] {0xff000000, 0xff000000};
        } else {
            int[] retColor = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                // Each boxed Integer is copied into the primitive array in stored order.
                retColor[i] = colors.get(i);
            }
            return retColor;
        }
    }

    public static void setLastBackgroundColors(Context context, int[] colors) {
        // Boxes the array into a List<Integer> so Gson writes a JSON array: {5, 7} becomes
        // "[5,7]", the form getLastBackgroundColors parses. A null array throws at the loop. An
        // empty array stores "[]", which reads back as the two-entry default.
        List<Integer> colorsList = new ArrayList<>();
        for (int color : colors) {
            colorsList.add(color);
        }
        String stringColor = new Gson().toJson(colorsList);
        getPreferences(context).edit().putString("lastBackgroundColors", stringColor).apply();
    }

    public static void setLastBackgroundOrientation(Context context, int orientation) {
        // Any int is stored as given, with no range check.
        getPreferences(context).edit().putInt("LastBackgroundOrientation", orientation).apply();
    }

    public static void setMediaClipMgr(Context context, String json) {
        // The JSON text is stored verbatim. This class neither checks nor parses it.
        getPreferences(context).edit().putString("MediaClipMgr", json).apply();
    }

    public static String getMediaClipMgr(Context context) {
        // Returns null rather than an empty string, so callers can tell "nothing saved" from saved
        // but empty text.
        return getPreferences(context).getString("MediaClipMgr", null);
    }

    public static void setAudioClipMgr(Context context, String json) {
        // Audio clip state is stored verbatim, in the same way as the media clip state.
        getPreferences(context).edit().putString("AudioClipMgr", json).apply();
    }

    public static String getAudioClipMgr(Context context) {
        // Returns null when no audio clip state was saved.
        return getPreferences(context).getString("AudioClipMgr", null);
    }

    public static void setVideoWorkspace(Context context, String json) {
        getPreferences(context).edit().putString("VideoWorkspace", json).apply();
    }

    public static String getVideoWorkspace(Context context) {
        // Returns null when no workspace has been saved.
        return getPreferences(context).getString("VideoWorkspace", null);
    }

    public static void setHasRemoveWatermark(Context context, boolean hasRemoveWatermark) {
        getPreferences(context).edit().putBoolean("hasRemoveWatermark", hasRemoveWatermark).apply();
    }

    public static void setImageRatio(Context context, float ratio) {
        // Stored as a float, so it must be read back with getFloat. Reading this key as another
        // type throws ClassCastException.
        getPreferences(context).edit().putFloat("ImageRatio", ratio).apply();
    }

    public static void setVideoRatio(Context context, float ratio) {
        getPreferences(context).edit().putFloat("VideoRatio", ratio).apply();
    }

    public static String getCrashFootprint(Context context) {
        // Returns an empty string when no crash footprint is stored.
        return getPreferences(context).getString("CrashFootprint", "");
    }

    public static void setCrashFootprint(Context context, String footprint) {
        getPreferences(context).edit().putString("CrashFootprint", footprint).apply();
    }

    public static int getRemoteHotStickerVersion(Context context) {
        // Returns Integer.MAX_VALUE while unset, which is at least as large as any int it is
        // compared with.
        return getPreferences(context).getInt("RemoteHotStickerVersion", Integer.MAX_VALUE);
    }

    public static int getLocalHotStickerVersion(Context context) {
        // Also defaults to Integer.MAX_VALUE while unset, so before any write the local and remote
        // defaults are equal.
        return getPreferences(context).getInt("LocalHotStickerVersion", Integer.MAX_VALUE);
    }

    public static void setLocalHotStickerVersion(Context context, int version) {
        getPreferences(context).edit().putInt("LocalHotStickerVersion", version).apply();
    }

    public static int getVideoQuality(Context context) {
        // Returns quality index 0 until another value is stored.
        return getPreferences(context).getInt("videoQuality", 0);
    }

    public static void setVideoQuality(Context context, int videoQuality) {
        getPreferences(context).edit().putInt("videoQuality", videoQuality).apply();
    }

    public static long getDeleteTipDisplayTime(Context context) {
        // Returns 0 when the tip has never been recorded as shown.
        return getPreferences(context).getLong("deleteTipDisplayTime", 0);
    }

    public static void setDeleteTipDisplayTime(Context context, long deleteTipDisplayTime) {
        getPreferences(context).edit().putLong("deleteTipDisplayTime", deleteTipDisplayTime).apply();
    }

    public static boolean isSupportResultCard(Context context) {
        // Defaults to false until support has been recorded.
        return getPreferences(context).getBoolean("supportResultCard", false);
    }

    public static void setSupportResultCard(Context context, boolean isSupportResultCard) {
        getPreferences(context).edit().putBoolean("supportResultCard", isSupportResultCard).apply();
    }

    public static void setShowCropHint(Context context, boolean showCropHint) {
        getPreferences(context).edit().putBoolean("showCropHint", showCropHint).apply();
    }

    public static void setEmojiSelectedPosition(Context context, int position) {
        getPreferences(context).edit().putInt("emojiSelectedPosition", position).apply();
    }

    public static int getEmojiSelectedPosition(Context context) {
        // Returns position 1, not 0, while nothing is stored.
        return getPreferences(context).getInt("emojiSelectedPosition", 1);
    }

    public static String getProfilePath(Context context) {
        // Returns null when no profile path has been stored.
        return getPreferences(context).getString("ProfilePath", null);
    }

    public static void setProfilePath(Context context, String path) {
        getPreferences(context).edit().putString("ProfilePath", path).apply();
    }

    public static void setItemCountForVideoGc(Context context, int count) {
        getPreferences(context).edit().putInt("ItemCountForVideoGc", count).apply();
    }

    public static int getItemCountForVideoGc(Context context) {
        // Returns -1 until a count is stored, so a stored 0 stays distinct from the unset state.
        return getPreferences(context).getInt("ItemCountForVideoGc", -1);
    }


    public static void setShowGDPRDialogCount(Context context, int count) {
        getPreferences(context).edit().putInt("ShowGDPRDialogCount", count).apply();
    }

    public static int getShowGDPRDialogCount(Context context) {
        // Returns -1 while the dialog count has never been written.
        return getPreferences(context).getInt("ShowGDPRDialogCount", -1);
    }

    public static void setFirstShowGDPRDialogState(Context context, boolean state) {
        getPreferences(context).edit().putBoolean("FirstShowGDPRDialogState", state).apply();

    }

    public static boolean isFirstShowGDPRDialogState(Context context) {
        // Defaults to false until the setter above stores true.
        return getPreferences(context).getBoolean("FirstShowGDPRDialogState", false);

    }

    public static void setShowQAHint(Context context, boolean showQAHint) {
        getPreferences(context).edit().putBoolean("showQAHint", showQAHint).apply();
    }

    public static boolean isNewFeatureQa(Context context) {
        // The key uses snake case, unlike most keys here. It defaults to true.
        return getPreferences(context).getBoolean("new_feature_qa", true);
    }

    public static void setLongPressHintShown(Context context, boolean shown) {
        // Alias that writes the same "ShowGalleryLongPressHint" key, so it and
        // setShowGalleryLongPressHint are interchangeable.
        setShowGalleryLongPressHint(context, shown);
    }

    public static void setShowGalleryLongPressHint(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("ShowGalleryLongPressHint", shown).apply();
    }

    public static boolean isShowGalleryLongPressHint(Context context) {
        // Defaults to true, so the hint stays on until a caller stores false through either
        // setter.
        return getPreferences(context).getBoolean("ShowGalleryLongPressHint", true);
    }

    public static void setEmojiFontInitSuccess(Context context, boolean success) {
        getPreferences(context).edit().putBoolean("EmojiFontInitSuccess", success).apply();
    }

    public static boolean isEmojiFontInitSuccess(Context context) {
        // Reads true until a failure is recorded with setEmojiFontInitSuccess(false).
        return getPreferences(context).getBoolean("EmojiFontInitSuccess", true);
    }

    public static boolean isNeedDelete(Context context) {
        // Defaults to true while the key is absent.
        return getPreferences(context).getBoolean("needDelete", true);
    }

    public static void setNeedDelete(Context context, boolean isDelete) {
        getPreferences(context).edit().putBoolean("needDelete", isDelete).apply();
    }

    public static void setMaxTextureSize(Context context, int maxTextureSize) {
        getPreferences(context).edit().putInt("MaxTextureSize", maxTextureSize).apply();
    }

    public static int getMaxTextureSize(Context context) {
        // Returns -1 when the size has not been recorded.
        return getPreferences(context).getInt("MaxTextureSize", -1) ;
    }

    public static long getLastUpdateConfigTime(Context context) {
        // Returns 0 when no update time has been stored.
        return getPreferences(context).getLong("LastUpdateConfigTime", 0);
    }

    public static void setLastUpdateConfigTime(Context context, long lastUpdateConfigTime) {
        getPreferences(context).edit().putLong("LastUpdateConfigTime", lastUpdateConfigTime).apply();
    }

    public static long getLastUpdateStoreTime(Context context) {
        // Same as the config time, under its own key, returning 0 when unset.
        return getPreferences(context).getLong("LastUpdateStoreTime", 0);
    }

    public static void setLastUpdateStoreTime(Context context, long lastUpdateStoreTime) {
        getPreferences(context).edit().putLong("LastUpdateStoreTime", lastUpdateStoreTime).apply();
    }

    public static long getDownloadStoreTime(Context context, String fileName) {
        // Uses one entry per file: the key is "DownloadStore_" plus the file name, so "a.zip"
        // gives "DownloadStore_a.zip". A null fileName produces the key "DownloadStore_null". The
        // value is 0 when that file has no stored time.
        return getPreferences(context).getLong("DownloadStore_" + fileName, 0);
    }

    public static void setDownloadStoreTime(Context context, String fileName, long time) {
        // Must be given the same fileName string as the getter so that both build the identical
        // key.
        getPreferences(context).edit().putLong("DownloadStore_" + fileName, time).apply();
    }

    public static int getServerStoreVersion(Context context) {
        // Returns Integer.MAX_VALUE while no server version is stored.
        return getPreferences(context).getInt("ServerStoreVersion", Integer.MAX_VALUE);
    }

    public static void setServerStoreVersion(Context context, int serverStoreVersion) {
        getPreferences(context).edit().putInt("ServerStoreVersion", serverStoreVersion).apply();
    }

    public static int getLocalStoreVersion(Context context) {
        // Returns Integer.MIN_VALUE while unset. With nothing stored, the local value is therefore
        // below every server value, including the MAX_VALUE default above.
        return getPreferences(context).getInt("LocalStoreVersion", Integer.MIN_VALUE);
    }

    public static void setLocalStoreVersion(Context context, int serverStoreVersion) {
        // Writes LocalStoreVersion whatever the parameter is called, storing the value as passed.
        getPreferences(context).edit().putInt("LocalStoreVersion", serverStoreVersion).apply();
    }

    public static int getLocalFontVersion(Context context) {
        // Returns 0 while no local font version is stored.
        return getPreferences(context).getInt("LocalFontVersion", 0);
    }

    public static void setLocalFontVersion(Context context, int serverFontVersion) {
        getPreferences(context).edit().putInt("LocalFontVersion", serverFontVersion).apply();
    }

    public static void setServerFontNew(Context context, boolean isNew) {
        getPreferences(context).edit().putBoolean("ServerFontNew", isNew).apply();
    }

    public static boolean isServerFontNew(Context context) {
        return getPreferences(context).getBoolean("ServerFontNew", false);
    }

    public static int getLocalMusicVersion(Context context) {
        // Returns 2, not 0, while no local music version is stored.
        return getPreferences(context).getInt("LocalMusicVersion", 2);
    }

    public static void setLocalMusicVersion(Context context, int serverMusicVersion) {
        getPreferences(context).edit().putInt("LocalMusicVersion", serverMusicVersion).apply();
    }

    public static void setServerMusicNew(Context context, boolean isNew) {
        getPreferences(context).edit().putBoolean("ServerMusicNew", isNew).apply();
    }

    public static List<String> getImportFontPaths(Context context) {
        try {
            // Returns a list parsed from stored JSON. Missing or empty text gives a new empty
            // list, and any parse failure is printed and also gives a new empty list.
            String jsonString = getPreferences(context).getString("ImportFontPath", null);
            if (TextUtils.isEmpty(jsonString)) {
                return new ArrayList<>();
            }
            return new Gson().fromJson(jsonString, new TypeToken<List<String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static void setImportFontPaths(Context context, List<String> paths) {
        // A null context or list returns without writing, so the previously stored list stays. An
        // empty list is stored as "[]" and reads back as an empty list.
        if (context == null || paths == null) {
            return;
        }
        try {
            // Serialises the paths in list order, which the getter restores.
            String jsonString = new Gson().toJson(paths);
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            getPreferences(context).edit().putString("ImportFontPath", jsonString).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定类保存的点信息
     */
    public static Point getPointForClass(Context context, Class<?> cls) {
        try {
            // The key is the class's fully qualified name, so each class gets its own slot. A null
            // cls throws inside the try and yields (0, 0).
            String jsonString = getPreferences(context).getString(cls.getName(), null);
            if (TextUtils.isEmpty(jsonString)) {
                return new Point(0, 0);
            }
            // Gson fills Point's x and y fields from the stored object, so {"x":10,"y":20} gives
            // Point(10, 20). Unparsable text is caught below and also yields (0, 0).
            return new Gson().fromJson(jsonString, new TypeToken<Point>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Point(0, 0);
    }

    /**
     * 保存指定类的点信息
     */
    public static void setPointForClass(Context context, Class<?> cls, Point point) {
        // Any null argument returns without writing, so the previous point for that class stays.
        if (context == null || cls == null || point == null) {
            return;
        }
        try {
            // Point's fields are written as {"x":..,"y":..}, the form getPointForClass reads back
            // under the same class-name key.
            String jsonString = new Gson().toJson(point);
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            getPreferences(context).edit().putString(cls.getName(), jsonString).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAlbumUpdate(Context context, boolean isAlbumUpdate) {
        getPreferences(context).edit().putBoolean("isAlbumUpdate", isAlbumUpdate).apply();
    }

    public static boolean isAlbumUpdate(Context context) {
        // Defaults to true until setAlbumUpdate(false) is applied.
        return getPreferences(context).getBoolean("isAlbumUpdate", true);
    }

    public static void setShowMusicTrackHelp(Context context, boolean isShowMusicTrackHelp) {
        getPreferences(context).edit().putBoolean("isShowMusicTrackHelp", isShowMusicTrackHelp).apply();
    }

    public static boolean isShowMusicTrackHelp(Context context) {
        // Defaults to false, unlike most of the show flags here.
        return getPreferences(context).getBoolean("isShowMusicTrackHelp", false);
    }

    public static void setMusicRemoveAdCount(Context context, int position) {
        getPreferences(context).edit().putInt("MusicRemoveAdCount", position).apply();
    }

    public static int getMusicRemoveAdCount(Context context) {
        // Returns 0 until a count is stored.
        return getPreferences(context).getInt("MusicRemoveAdCount", 0);
    }

    public static boolean isScrollEnabled(int key, Context context) {
        // Uses one flag per int: the key is "Scroll" plus the number, so 3 gives "Scroll3". Any
        // index not yet disabled reads true.
        return getPreferences(context).getBoolean("Scroll" + key, true);
    }

    public static void disableScroll(int position, Context context) {
        // Writes false under "Scroll" plus position, the same key isScrollEnabled builds for that
        // int.
        getPreferences(context).edit().putBoolean("Scroll" + position, false).apply();
    }

    public static boolean isKeepDraft(Context context) {
        // Defaults to true, so drafts are kept unless a caller stores false.
        return getPreferences(context).getBoolean("KeepDraft", true);
    }

    public static void setKeepDraft(Context context, boolean isKeepDraft) {
        getPreferences(context).edit().putBoolean("KeepDraft", isKeepDraft).apply();
    }

    public static int getFontSelectedTab(Context context) {
        // Returns tab 1, not 0, while nothing is stored.
        return getPreferences(context).getInt("FontSelectedTab", 1);
    }
    /**
     * 获取最近使用字体列表
     */
    public static List<FontElement.ReferenceFile> getRecentFonts(Context context) {
        // Follows the same scheme as getImportFontPaths, but Gson builds FontElement.ReferenceFile
        // objects from their stored fields. Missing, empty or unparsable text gives a new empty
        // list.
        try {
            String jsonString = getPreferences(context).getString("RecentFontPath", null);
            if (TextUtils.isEmpty(jsonString)) {
                return new ArrayList<>();
            }
            return new Gson().fromJson(jsonString, new TypeToken<List<FontElement.ReferenceFile>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * 设置最近使用字体列表
     */
    public static void setRecentFonts(Context context, List<FontElement.ReferenceFile> paths) {
        // A null context or list leaves the stored list unchanged. The list is written in its
        // current order, which getRecentFonts returns as stored.
        if (context == null || paths == null) {
            return;
        }
        try {
            String jsonString = new Gson().toJson(paths);
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            getPreferences(context).edit().putString("RecentFontPath", jsonString).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setSelectedFontPath(Context context, String selectedFontPath) {
        getPreferences(context).edit().putString("SelectedFontPath", selectedFontPath).apply();
    }

    public static String getSelectedFontPath(Context context) {
        // Returns an empty string when no font path has been chosen.
        return getPreferences(context).getString("SelectedFontPath", "");
    }

    public static void setSelectedFontName(Context context, String selectedFontName) {
        getPreferences(context).edit().putString("SelectedFontName", selectedFontName).apply();
    }

    public static String getSelectedFontName(Context context) {
        // Returns an empty string when no font name has been stored.
        return getPreferences(context).getString("SelectedFontName", "");
    }

    public static String getSelectedNormalColor(Context context) {
        // Falls back to a fixed colour identifier string while none is stored. Any string the
        // setter receives is kept as given.
        return getPreferences(context).getString("SelectedNormalColor", "com.jalralin.instashot.color.0");
    }

    public static void setSelectedNormalColor(Context context, String color) {
        getPreferences(context).edit().putString("SelectedNormalColor", color).apply();
    }

    public static void setHasDeniedStorageAccess(Context context, boolean isRefuse) {
        getPreferences(context).edit().putBoolean("HasDeniedStorageAccess", isRefuse).apply();
    }

    public static boolean isHasDeniedStorageAccess(Context context) {
        // Stays false until a denial is recorded.
        return getPreferences(context).getBoolean("HasDeniedStorageAccess", false);
    }

    public static void setHasDeniedRecordAccess(Context context, boolean isRefuse) {
        getPreferences(context).edit().putBoolean("HasDeniedRecordAccess", isRefuse).apply();
    }

    public static boolean isHasDeniedRecordAccess(Context context) {
        // Record-access counterpart, with a separate key and the same false default.
        return getPreferences(context).getBoolean("HasDeniedRecordAccess", false);
    }

    public static void setScrapClipsJson(Context context, String json) {
        // Stored verbatim, with no parsing or checks here.
        getPreferences(context).edit().putString("ScrapClipsJson", json).apply();
    }

    public static String getScrapClipsJson(Context context) {
        // Returns null when no scrap clips have been saved.
        return getPreferences(context).getString("ScrapClipsJson", null);
    }

    public static void setSelectedClipsJson(Context context, String json) {
        getPreferences(context).edit().putString("SelectedClipsJson", json).apply();
    }

    public static String getSelectedClipsJson(Context context) {
        // Returns null when no selected clips have been saved.
        return getPreferences(context).getString("SelectedClipsJson", null);
    }

    public static int getLastFontClassSelectedPosition(Context context) {
        // Returns position 0 until another value is stored.
        return getPreferences(context).getInt("LastFontClassSelectedPosition", 0);
    }

    public static void setLastFontClassSelectedPosition(Context context, int position) {
        getPreferences(context).edit().putInt("LastFontClassSelectedPosition", position).apply();
    }

    public static void setUserVideoEffectStartVersion(Context context, int version) {
        getPreferences(context).edit().putInt("UserVideoEffectStartVersion", version).apply();
    }

    public static int getUserVideoEffectStartVersion(Context context) {
        // Returns 0 while no start version is stored.
        return getPreferences(context).getInt("UserVideoEffectStartVersion", 0);
    }

    public static void setUserVideoTransitionStartVersion(Context context, int version) {
        getPreferences(context).edit().putInt("UserVideoTransitionStartVersion", version).apply();
    }

    public static int getUserVideoTransitionStartVersion(Context context) {
        // Returns 0 while unset. getInitialTransitionVersion reads this same key but falls back to
        // -1.
        return getPreferences(context).getInt("UserVideoTransitionStartVersion", 0);
    }

    /**
     * The transition catalogue's names: the initial version is the user's start version (-1
     * until one is stored), the current one the local version.
     */
    public static int getInitialTransitionVersion(Context context) {
        // Reads the key used by getUserVideoTransitionStartVersion, which falls back to 0 where
        // this method falls back to -1. Only this method can tell an unset value from a stored 0.
        return getPreferences(context).getInt("UserVideoTransitionStartVersion", -1);
    }

    public static void setInitialTransitionVersion(Context context, int version) {
        // Delegates, so it writes "UserVideoTransitionStartVersion" exactly as
        // setUserVideoTransitionStartVersion does.
        setUserVideoTransitionStartVersion(context, version);
    }

    public static void setCurrentTransitionVersion(Context context, int version) {
        // Delegates to setLocalVideoTransitionVersion. getLocalVideoTransitionVersion reads the
        // value back and returns 0 when it is unset.
        setLocalVideoTransitionVersion(context, version);
    }

    public static void setLocalVideoTransitionVersion(Context context, int version) {
        getPreferences(context).edit().putInt("LocalVideoTransitionVersion", version).apply();
    }

    public static int getLocalVideoTransitionVersion(Context context) {
        return getPreferences(context).getInt("LocalVideoTransitionVersion", 0);
    }

    public static void setLocalVideoEffectVersion(Context context, int version) {
        getPreferences(context).edit().putInt("LocalVideoEffectVersion", version).apply();
    }

    public static int getLocalVideoEffectVersion(Context context) {
        // Returns 0 until a local effect version is stored.
        return getPreferences(context).getInt("LocalVideoEffectVersion", 0);
    }

    public static void setUserFilterStartVersion(Context context, int version) {
        getPreferences(context).edit().putInt("UserFilterStartVersion", version).apply();
    }

    public static int getUserFilterStartVersion(Context context) {
        // Returns 0 until a filter start version is stored.
        return getPreferences(context).getInt("UserFilterStartVersion", 0);
    }

    public static void setLocalFilterVersion(Context context, int version) {
        getPreferences(context).edit().putInt("LocalFilterVersion", version).apply();
    }

    public static int getLocalFilterVersion(Context context) {
        // Returns 0 when no local filter version is stored.
        return getPreferences(context).getInt("LocalFilterVersion", 0);
    }

    public static int getUserFontStartVersion(Context context) {
        // Returns 0 until a font start version is stored.
        return getPreferences(context).getInt("UserFontStartVersion", 0);
    }

    public static void setUserFontStartVersion(Context context, int version) {
        getPreferences(context).edit().putInt("UserFontStartVersion", version).apply();
    }

    public static int getUserTopAlbumStartVersion(Context context) {
        // Returns 1, not 0, while nothing is stored.
        return getPreferences(context).getInt("UserTopAlbumStartVersion", 1);
    }

    public static void setUserTopAlbumStartVersion(Context context, int version) {
        getPreferences(context).edit().putInt("UserTopAlbumStartVersion", version).apply();
    }

    public static int getLocalTopMusicVersion(Context context) {
        // Returns -1 until a top-music version is recorded.
        return getPreferences(context).getInt("LocalTopMusicVersion", -1);
    }

    public static void setLocalTopMusicVersion(Context context, int version) {
        getPreferences(context).edit().putInt("LocalTopMusicVersion", version).apply();
    }

    public static int getUserAudioEffectStartVersion(Context context) {
        // Returns 0 while no audio-effect start version is stored.
        return getPreferences(context).getInt("UserAudioEffectStartVersion", 0);
    }

    public static void setUserAudioEffectStartVersion(Context context, int version) {
        getPreferences(context).edit().putInt("UserAudioEffectStartVersion", version).apply();
    }

    public static void setLocalAudioEffectVersion(Context context, int version) {
        getPreferences(context).edit().putInt("LocalAudioEffectVersion", version).apply();
    }

    public static void setSelectedMaterialJson(Context context, String json) {
        getPreferences(context).edit().putString("SelectedMaterialJson", json).apply();
    }

    public static String getSelectedMaterialJson(Context context) {
        // Returns null when no material selection was saved.
        return getPreferences(context).getString("SelectedMaterialJson", null);
    }

    public static void setLastStickerSelectedPageIndex(Context context, int position) {
        getPreferences(context).edit().putInt("LastStickerSelectedPageIndex", position).apply();
    }

    public static int getLastStickerSelectedPageIndex(Context context) {
        // Returns page index 1 while nothing is stored.
        return getPreferences(context).getInt("LastStickerSelectedPageIndex", 1);
    }

    public static void setLastAddEffect(Context context, String lastActionJson) {
        getPreferences(context).edit().putString("LastAddEffect", lastActionJson).apply();
    }

    public static String getLastAddEffect(Context context) {
        // Returns null when no last effect was saved.
        return getPreferences(context).getString("LastAddEffect", null);
    }

    public static void setEffectActionStack(Context context, String json) {
        // The forward and back stacks use separate keys, and writing one leaves the other
        // unchanged. Callers must update both to keep them in step.
        getPreferences(context).edit().putString("EffectActionStack", json).apply();
    }

    public static String getEffectActionStack(Context context) {
        // Returns null when no forward stack was saved.
        return getPreferences(context).getString("EffectActionStack", null);
    }

    public static void setEffectActionBackStack(Context context, String json) {
        getPreferences(context).edit().putString("EffectActionBackStack", json).apply();
    }

    public static String getEffectActionBackStack(Context context) {
        // Returns null when no back stack was saved.
        return getPreferences(context).getString("EffectActionBackStack", null);
    }

    public static String getLastPickerImageDirectoryPath(Context context) {
        // Returns an empty string when no image folder has been stored.
        return getPreferences(context).getString("LastPickerImageDirectoryPath", "");
    }

    public static void setLastPickerImageDirectoryPath(Context context, String directoryPath) {
        getPreferences(context).edit().putString("LastPickerImageDirectoryPath", directoryPath).apply();
    }

    /**
     * The folder chosen last in the video file picker, under that picker's names.
     */
    public static String getSelectedVideoDirectory(Context context) {
        // Reads "LastPickerVideoFileDirectoryPath", a different key from the one
        // getLastPickerVideoDirectoryPath reads, so the two paths are stored independently.
        return getLastPickerVideoFileDirectoryPath(context);
    }

    public static void setSelectedVideoDirectory(Context context, String directoryPath) {
        // Delegates, so the path lands in the same key that getSelectedVideoDirectory reads.
        setLastPickerVideoFileDirectoryPath(context, directoryPath);
    }

    public static String getLastPickerVideoFileDirectoryPath(Context context) {
        return getPreferences(context).getString("LastPickerVideoFileDirectoryPath", "");
    }

    public static void setLastPickerVideoFileDirectoryPath(Context context, String directoryPath) {
        getPreferences(context).edit().putString("LastPickerVideoFileDirectoryPath", directoryPath).apply();
    }

    public static String getLastPickerVideoDirectoryPath(Context context) {
        // Uses a key of its own, which the getSelectedVideoDirectory aliases do not touch.
        return getPreferences(context).getString("LastPickerVideoDirectoryPath", "");
    }

    public static void setLastPickerVideoDirectoryPath(Context context, String directoryPath) {
        getPreferences(context).edit().putString("LastPickerVideoDirectoryPath", directoryPath).apply();
    }

    public static int getLastPickerVideoDirectoryType(Context context) {
        // Returns 0 while no type has been stored.
        return getPreferences(context).getInt("LastPickerVideoDirectoryType", 0);
    }

    /**
     * The gallery tab (video, image, both) is what getLastPickerVideoDirectoryType gives back.
     */
    public static void setWallTabPosition(Context context, int position) {
        // Delegates, so the position is written to "LastPickerVideoDirectoryType".
        setLastPickerVideoDirectoryType(context, position);
    }

    public static void setLastPickerVideoDirectoryType(Context context, int type) {
        getPreferences(context).edit().putInt("LastPickerVideoDirectoryType", type).apply();
    }

    public static List<Integer> getTopMusicOrderList(Context context) {
        // Unlike getLastBackgroundColors, this has no fallback. With the empty default Gson
        // returns null, and malformed text throws out of this method. Stored "[3,1,2]" reads back
        // as [3, 1, 2].
        String stringColor = getPreferences(context).getString("TopMusicOrderList", "");
        return new Gson().fromJson(stringColor, new TypeToken<List<Integer>>(){}.getType());
    }

    public static void setTopMusicOrderList(Context context, String ids) {
        // Stores the ids text verbatim. It must be a JSON integer array, such as "[3,1,2]", for
        // the getter to parse it.
        getPreferences(context).edit().putString("TopMusicOrderList", ids).apply();
    }

    public static List<Integer> getMusicAlbumOrderList(Context context) {
        String stringColor = getPreferences(context).getString("MusicAlbumOrderList", "");
        // Same parsing as getTopMusicOrderList: returns null when unset and throws on malformed
        // text.
        return new Gson().fromJson(stringColor, new TypeToken<List<Integer>>(){}.getType());
    }

    public static void setMusicAlbumOrderList(Context context, String ids) {
        // Stores verbatim text that must be a JSON integer array.
        getPreferences(context).edit().putString("MusicAlbumOrderList", ids).apply();
    }

    public static List<Integer> getFilterOrderList(Context context) {
        String stringColor = getPreferences(context).getString("FilterOrderList", "");
        // Same parsing as the other order lists, returning null when nothing has been stored.
        return new Gson().fromJson(stringColor, new TypeToken<List<Integer>>(){}.getType());
    }

    public static void setFilterOrderList(Context context, String ids) {
        // Stores verbatim text that must be a JSON integer array.
        getPreferences(context).edit().putString("FilterOrderList", ids).apply();
    }

    public static void setUnlockDefaultAudio(Context context, boolean isUnlock) {
        getPreferences(context).edit().putBoolean("isUnlockDefaultAudio", isUnlock).apply();
    }

    public static boolean isUnlockDefaultAudio(Context context) {
        // Defaults to false until the audio is marked unlocked.
        return getPreferences(context).getBoolean("isUnlockDefaultAudio", false);
    }

    public static boolean isEnterMyMusicLogEvent(Context context) {
        // Defaults to true while the key is absent.
        return getPreferences(context).getBoolean("isEnterMyMusicLogEvent", true);
    }

    public static void setEnterMyMusicLogEvent(Context context, boolean isEnterMyMusicLogEvent) {
        getPreferences(context).edit().putBoolean("isEnterMyMusicLogEvent", isEnterMyMusicLogEvent).apply();
    }

    public static boolean isEnterConvertMusicLogEvent(Context context) {
        // Defaults to true while unset, as the my-music flag does.
        return getPreferences(context).getBoolean("isEnterConvertMusicLogEvent", true);
    }

    public static void setEnterConvertMusicLogEvent(Context context, boolean isEnterConvertMusicLogEvent) {
        getPreferences(context).edit().putBoolean("isEnterConvertMusicLogEvent", isEnterConvertMusicLogEvent).apply();
    }

    public static boolean isClickConvertLogEvent(Context context) {
        // Defaults to true until a caller stores false.
        return getPreferences(context).getBoolean("isClickConvertLogEvent", true);
    }

    public static void setClickConvertLogEvent(Context context, boolean isClickConvertLogEvent) {
        getPreferences(context).edit().putBoolean("isClickConvertLogEvent", isClickConvertLogEvent).apply();
    }

    public static int getCountBeforeProPoppedUp(Context context) {
        // Returns 0 until a count is stored.
        return getPreferences(context).getInt("CountBeforeProPoppedUp", 0);
    }

    public static void setCountBeforeProPoppedUp(Context context, int countBeforeProPoppedUp) {
        getPreferences(context).edit().putInt("CountBeforeProPoppedUp", countBeforeProPoppedUp).apply();
    }

    public static void setOpenAppUniqueTime(Context context, int openAppTime) {
        getPreferences(context).edit().putInt("OpenAppUniqueTime", openAppTime).apply();
    }

    public static int getOpenAppUniqueTime(Context context) {
        // Returns 0 while nothing is stored.
        return getPreferences(context).getInt("OpenAppUniqueTime", 0);
    }

    public static void setShowSubscribePageTime(Context context, int showSubscribePageTime) {
        getPreferences(context).edit().putInt("ShowSubscribePageTime", showSubscribePageTime).apply();
    }

    public static int getShowSubscribePageTime(Context context) {
        // Returns 2 while no value has been stored.
        return getPreferences(context).getInt("ShowSubscribePageTime", 2);
    }

    public static boolean isFireBaseInitFailed(Context context) {
        // Stays false until a failure is recorded.
        return getPreferences(context).getBoolean("isFireBaseInitFailed", false);
    }

    public static void setFireBaseInitFailed(Context context, boolean isFirebaseInitFailed) {
        getPreferences(context).edit().putBoolean("isFireBaseInitFailed", isFirebaseInitFailed).apply();
    }

    public static boolean isShowMusicPoint(Context context) {
        // Defaults to true, so the marker shows until cleared.
        return getPreferences(context).getBoolean("isShowMusicPoint", true);
    }

    public static void setShowMusicPoint(Context context, boolean isShowMusicPoint) {
        getPreferences(context).edit().putBoolean("isShowMusicPoint", isShowMusicPoint).apply();
    }

    public static void setGoogleApiAvailability(Context context, boolean isAvailability) {
        getPreferences(context).edit().putBoolean("isGoogleApiAvailability", isAvailability).apply();
    }
    
    public static boolean isAddFavoriteMusician(Context context) {
        // Defaults to false until the setter stores true.
        return getPreferences(context).getBoolean("isAddFavoriteMusician", false);
    }

    public static void setAddFavoriteMusician(Context context, boolean isAddFavoriteMusician) {
        getPreferences(context).edit().putBoolean("isAddFavoriteMusician", isAddFavoriteMusician).apply();
    }

    public static boolean isAddRecentMusician(Context context) {
        // Defaults to false, with a key separate from the favourite flag.
        return getPreferences(context).getBoolean("isAddRecentMusician", false);
    }

    public static void setAddRecentMusician(Context context, boolean isAddRecentMusician) {
        getPreferences(context).edit().putBoolean("isAddRecentMusician", isAddRecentMusician).apply();
    }

    public static boolean isSendSaveRedoEvent(Context context) {
        // The key has no "is" prefix, unlike the method name. It defaults to false.
        return getPreferences(context).getBoolean("SendSaveRedoEvent", false);
    }

    public static void setSendSaveRedoEvent(Context context, boolean isSendSaveRedoEvent) {
        getPreferences(context).edit().putBoolean("SendSaveRedoEvent", isSendSaveRedoEvent).apply();
    }

    public static void setLoopPopupProPage(Context context, boolean isLoopPopupProPage) {
        // The stored key is the literal text "setLoopPopupProPage", shared by this setter and
        // isLoopPopupProPage. Changing the literal in one of them alone would separate them.
        getPreferences(context).edit().putBoolean("setLoopPopupProPage", isLoopPopupProPage).apply();
    }

    public static boolean isLoopPopupProPage(Context context) {
        // Defaults to true while the key is absent.
        return getPreferences(context).getBoolean("setLoopPopupProPage", true);
    }

    public static long getInstallApp(Context context) {
        // Returns 0 when no install time has been recorded.
        return getPreferences(context).getLong("InstallApp", 0);
    }

    public static void setInstallApp(Context context, long installTime) {
        // Stores the long as given, with no unit conversion.
        getPreferences(context).edit().putLong("InstallApp", installTime).apply();
    }
}
