/*
 * Static helpers for the media code: switchable logging, encoder bitrate-mode selection, halving
 * counts, even rounding, a filter-name check and the cache directory path. The two flags gate the
 * output of logError and logDebug, which other classes also call.
 */
package com.jalralin.instashot.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.jalralin.baseutils.utils.FileUtils;

import java.io.File;

public class MediaUtils {
    private static boolean debugLogEnabled = true;
    private static boolean errorLogEnabled = true;

    public static void logError(String tag, String message) {
        if (errorLogEnabled) {
            Log.e(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (debugLogEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Returns the encoder's bitrate mode constant, preferring 0, then 2, then 1, which the logs
     * name CQ, CBR and VBR. It returns -1 when no mode can be chosen: below API 21, or when the
     * codec info, capabilities or encoder capabilities are null.
     */
    public static int chooseBitrateMode(MediaCodecInfo mediaCodecInfo, String mimeType) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (mediaCodecInfo == null) {
                return -1;
            }
            MediaCodecInfo.CodecCapabilities capabilitiesForType = mediaCodecInfo.getCapabilitiesForType(mimeType);
            if (capabilitiesForType == null) {
                return -1;
            }
            MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilitiesForType.getEncoderCapabilities();
            if (encoderCapabilities == null) {
                return -1;
            }
            if (encoderCapabilities.isBitrateModeSupported(0)) {
                MediaUtils.logError("Utils", "API-21, Choose bit mode:BITRATE_MODE_CQ");
                return 0;
            } else if (encoderCapabilities.isBitrateModeSupported(2)) {
                MediaUtils.logError("Utils", "API-21, Choose bit mode:BITRATE_MODE_CBR");
                return 2;
            } else if (encoderCapabilities.isBitrateModeSupported(1)) {
                MediaUtils.logError("Utils", "API-21, Choose bit mode:BITRATE_MODE_VBR");
                return 1;
            } else {
                MediaUtils.logError("Utils", "API-21, Choose bit mode:BITRATE_MODE_DISABLE");
                return -1;
            }
        } else {
            MediaUtils.logError("Utils", "API < 21, Choose bit mode:BITRATE_MODE_DISABLE");
            return -1;
        }
    }

    /**
     * Counts how many times size can be halved while the halved value stays at or above a
     * threshold. The threshold is 75% of targetSize when targetSize is above 360, and targetSize
     * itself otherwise. Example: size 4000 and target 1080 give a threshold of 810; 2000 and 1000
     * pass and 500 stops, so the result is 2. A size below twice the threshold returns 0.
     */
    public static int computeInSampleSize(int size, int targetSize) {
        float f;
        int count = 0;
        if (targetSize > 360) {
            f = ((float) targetSize) * 0.75f;
        } else {
            f = (float) targetSize;
        }
        int halved = size / 2;
        while (((float) halved) >= f) {
            count++;
            halved /= 2;
        }
        return count;
    }

    /**
     * True only when filterProperty and its class name are non-null and the name contains "GPUBadTVFilter".
     */
    public static boolean isBadTVFilter(jp.co.cyberagent.android.gpuimage.property.EffectProperty filterProperty) {
        return (filterProperty == null || filterProperty.getClassName() == null || !filterProperty.getClassName().contains("GPUBadTVFilter")) ? false : true;
    }

    public static int roundToEven(double value) {

        // Rounds to the nearest integer, then moves odd values one step away from zero. Examples:
        // 2.6 gives 3, then 4; 4.2 gives 4; -3 gives -4, because Java's remainder keeps the sign.
        int i = (int) Math.round(value);
        return i + (i % 2);
    }

    public static String getSavePath(Context context) {
        // A null context yields an empty string, without the /.cache suffix added below.
        if (context == null) {
            return "";
        }
        String savePaths;
        SharedPreferences sharedPreferences = context.getSharedPreferences("instashot", 0);
        // A stored savePath is used as it is, with no check that it exists.
        if (sharedPreferences.contains("savePath")) {
            savePaths = sharedPreferences.getString("savePath", null);
        } else {
            // Without a stored path, the first directory is used if it exists. Otherwise the
            // second directory is created, after deleting any plain file of that name.
            savePaths = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video zip";
            if (!FileUtils.exists(savePaths)) {
                savePaths = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video.Guru";
                File file = new File(savePaths);
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                }
                if (!file.exists() && !file.mkdirs() && !file.isDirectory() && !file.mkdirs()) {
                    file.isDirectory();
                }
            }
        }
        // For any non-null context the result is a .cache subfolder of the chosen directory; the
        // subfolder itself is not created here.
        return savePaths + "/.cache";
    }
}
