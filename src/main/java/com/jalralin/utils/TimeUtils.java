package com.jalralin.utils;

/**
 * The editor's names for {@link TimeFormatter}'s formats.
 */
public class TimeUtils {

    /**
     * A play time in microseconds, like "1:24.6".
     */
    public static String formatTime(long us) {
        return TimeFormatter.formatWithTenths(us);
    }

    /**
     * A duration in microseconds, like "1:24".
     */
    public static String formatDuration(long us) {
        return TimeFormatter.formatMicros(us);
    }
}
