/*
 * Orders clip items by ascending start time; equal starts compare as 0, so a stable sort keeps
 * their existing order.
 */
package com.jalralin.track.clip;

import com.jalralin.instashot.videoengine.VideoClipInfo;

import java.util.Comparator;

public class ClipItemComparator<T extends VideoClipInfo, K extends BaseClipItem<T>> implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareStartTime((K)o1, (K) o2);
    }

    public int compareStartTime(K mediaClipItem1, K mediaClipItem2) {
        // Compares rather than subtracting, so long start times cannot overflow an int result.
        if (mediaClipItem1.getStartTime() > mediaClipItem2.getStartTime()) {
            return 1;
        } else if (mediaClipItem1.getStartTime() < mediaClipItem2.getStartTime()) {
            return -1;
        } else {
            return 0;
        }
    }
}
