package com.jalralin.instashot.common;

/**
 * Converts between a time inside a range and its progress (0 at the start, 1 at the end).
 */
public class ClipTimeUtils {

    /**
     * The time at progress inside start..end.
     */
    public static long timeAtProgress(long startTime, long endTime, double progress) {
        return startTime + (long) ((endTime - startTime) * progress);
    }

    /**
     * The progress of time inside start..end; 0 for an empty range.
     */
    public static float progressAtTime(long time, long startTime, long endTime) {
        if (endTime == startTime) {
            return 0f;
        }
        return (float) ((double) (time - startTime) / (endTime - startTime));
    }

    public static long calculateTime(long startTime, long endTime, double progress) {
        return timeAtProgress(startTime, endTime, progress);
    }

    public static long progressToTime(long startTime, long endTime, double progress) {
        return timeAtProgress(startTime, endTime, progress);
    }

    public static long getTimeByProgress(long startTime, long endTime, double progress) {
        return timeAtProgress(startTime, endTime, progress);
    }

    public static float calculateProgress(long time, long startTime, long endTime) {
        return progressAtTime(time, startTime, endTime);
    }

    public static float timeToProgress(long time, long startTime, long endTime) {
        return progressAtTime(time, startTime, endTime);
    }
}
