/*
 * Media helpers. One turns a millisecond duration into a clock string whose width grows with its
 * length. The other tests a path's extension against a fixed set of video extensions, ignoring
 * case.
 */
package com.zenvafen.filepicker.util;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.PathUtils;

public class MediaUtils {
    public static String formatDuration(long duration) {
        // Truncates to whole seconds, so 59,999 ms counts as 59 seconds.
        int total = (int) (duration / 1000);
        int hours = total / (60 * 60);
        int minutes = (total / 60) % 60;
        int seconds = total % 60;
        // Any duration under one second, including zero, is shown as 0:01 rather than 0:00.
        if (hours == 0 && minutes == 0 && seconds == 0) {
            seconds = 1;
        }

        // Each band picks its own width. 75,000 ms gives "1:15", 754,000 gives "12:34", 3,723,000
        // gives "1:02:03", and 36,000,000 or more gives a two-digit hour, as in "10:00:00".
        if (duration < 60000) {
            return String.format("0:%02d", seconds);
        } else if (duration >= 60000 && duration < 600000) {
            return String.format("%d:%02d", minutes, seconds);
        } else if (duration >= 600000 && duration < 3600000) {
            return String.format("%02d:%02d", minutes, seconds);
        } else if (duration >= 3600000 && duration < 36000000) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else if (duration >= 36000000) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static boolean isVideoFile(String path) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one returns false without
        // looking up an extension.
        if (!TextUtils.isEmpty(path)) {
            String ext = PathUtils.getExtension(path);
            return ext.equalsIgnoreCase("mp4")
                    || ext.equalsIgnoreCase("3gp")
                    || ext.equalsIgnoreCase("mov")
                    || ext.equalsIgnoreCase("webm")
                    || ext.equalsIgnoreCase("mkv")
                    || ext.equalsIgnoreCase("wmv")
                    || ext.equalsIgnoreCase("avi")
                    || ext.equalsIgnoreCase("flv")
                    || ext.equalsIgnoreCase("mpg")
                    || ext.equalsIgnoreCase("m4v")
                    || ext.equalsIgnoreCase("mts")
                    || ext.equalsIgnoreCase("ts")
                    || ext.equalsIgnoreCase("3gpp")
                    || ext.equalsIgnoreCase("mkv")
                    || ext.equalsIgnoreCase("mpeg")
                    || ext.equalsIgnoreCase("f4v")
                    || ext.equalsIgnoreCase("asf")
                    || ext.equalsIgnoreCase("rmvb");
        }

        return false;
    }
}
