/*
 * Static accessors store and read save and encoding state through one shared
 * TrayServicePreferences instance, each method pairing a fixed key with a put, get or remove.
 * Every call first goes through getInstance, which creates the instance on the first call and
 * returns it afterwards. Getters return a fixed default when a key is absent, so a clear call
 * makes the next read return that default rather than the last value. Keys are string literals
 * repeated in each setter, getter and clearer, so renaming one side alone breaks the pair.
 */
package com.jalralin.instashot.data;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoProject;

public class ServicePreferences {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed instance once
     * another thread has published it.
     */
    public static volatile TrayServicePreferences instance;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two racing first callers from each creating one.
     * The context only matters on the first call; later calls ignore it.
     */
    public static TrayServicePreferences getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (ServicePreferences.class) {
            if (instance == null) {
                instance = new TrayServicePreferences(context);
            }
        }
        return instance;
    }

    public static void setConvertResult(Context context, int code) {
        getInstance(context).putInt("convertresult", code);
    }

    public static void clearConvertResult(Context context) {
        getInstance(context).remove("convertresult");
    }

    /**
     * Returns -100 when no result has been stored or after clearConvertResult, so callers can tell
     * that case apart from a stored code.
     */
    public static int getConvertResult(Context context) {
        return getInstance(context).getInt("convertresult", -100);
    }

    public static void setConvertEndTime(Context context, long time) {
        getInstance(context).putLong("convertendtime", time);
    }

    public static void clearConvertEndTime(Context context) {
        getInstance(context).remove("convertendtime");
    }

    /**
     * Returns -1 when no end time is stored or after clearConvertEndTime.
     */
    public static long getConvertEndTime(Context context) {
        return getInstance(context).getLong("convertendtime", -1L);
    }

    public static void clearCrashInfo(Context context) {
        getInstance(context).remove("crashinfo");
    }

    public static String getCrashInfo(Context context) {
        return getInstance(context).getString("crashinfo", null);
    }

    public static void setServicePid(Context context, int pid) {
        getInstance(context).putInt("servicepid", pid);
    }

    public static void clearServicePid(Context context) {
        getInstance(context).remove("servicepid");
    }

    public static int getServicePid(Context context) {
        return getInstance(context).getInt("servicepid", -1);
    }

    public static void setCollectLog(Context context, boolean collect) {
        getInstance(context).putBoolean("collectlog", collect);
    }

    public static void setSavingWithHardware(Context context, boolean enable) {
        getInstance(context).putBoolean("issavingwithhardware", enable);
    }

    /**
     * Defaults to true, so hardware saving is on until setSavingWithHardware(false) is called;
     * isEnableHwEncoder below has the same default.
     */
    public static boolean isSavingWithHardware(Context context) {
        return getInstance(context).getBoolean("issavingwithhardware", true);
    }

    /**
     * Stores project.toString(), so getSaveParamInfo can only rebuild the project if that text is
     * in a form VideoProject.fromJson reads; a null project throws NullPointerException here.
     */
    public static void setSaveParamInfo(Context context, VideoProject project) {
        getInstance(context).putString("saveparaminfo", project.toString());
    }

    public static VideoProject getSaveParamInfo(Context context) {
        return VideoProject.fromJson(getInstance(context).getString("saveparaminfo", null));
    }

    public static void clearSaveParamInfo(Context context) {
        getInstance(context).remove("saveparaminfo");
    }

    public static boolean isFinishedEncoding(Context context) {
        return getInstance(context).getBoolean("finishedencoding", false);
    }

    public static void setFinishedEncoding(Context context, boolean enable) {
        getInstance(context).putBoolean("finishedencoding", enable);
    }

    public static void setEnableHwEncoder(Context context, boolean enable) {
        getInstance(context).putBoolean("enablehwencoder", enable);
    }

    public static boolean isEnableHwEncoder(Context context) {
        return getInstance(context).getBoolean("enablehwencoder", true);
    }

    public static void setSaveStarted(Context context, boolean start) {
        getInstance(context).putBoolean("save_started", start);
    }

    public static boolean isSaveStarted(Context context) {
        return getInstance(context).getBoolean("save_started", false);
    }

    public static void setEncodeWithMultiple(Context context, int size) {
        getInstance(context).putInt("EncodeWithMultiple", size);
    }

    public static void setEncodeHeightMultiple(Context context, int height) {
        getInstance(context).putInt("EncodeHeightMultiple", height);
    }

    /**
     * Defaults are 512 for the width multiple and 16 for the height multiple when nothing has been
     * stored.
     */
    public static int getEncodeWithMultiple(Context context) {
        return getInstance(context).getInt("EncodeWithMultiple", 512);
    }

    public static int getEncodeHeightMultiple(Context context) {
        return getInstance(context).getInt("EncodeHeightMultiple", 16);
    }

    public static void setEncode8SuccessFix(Context context, boolean success) {
        getInstance(context).putBoolean("Encode8SuccessFix", success);
    }

    public static boolean isEncode8SuccessFix(Context context) {
        return getInstance(context).getBoolean("Encode8SuccessFix", false);
    }

    public static void setEncode8CheckedTimeOutCount(Context context, int count) {
        getInstance(context).putInt("Encode8CheckedTimeOutCount", count);
    }

    public static int getEncode8CheckedTimeOutCount(Context context) {
        return getInstance(context).getInt("Encode8CheckedTimeOutCount", 0);
    }
}
