/*
 * Returns the first clip, in list order, whose inclusive range from startTime to getEndTime()
 * contains the given time, or null.
 */
package com.jalralin.instashot.util;

import com.jalralin.instashot.videoengine.MediaClip;

import java.util.List;

public class ClipFinder {
    public static MediaClip findClipAtTime(List<MediaClip> clips, long time) {
        for (MediaClip clip : clips) {
            if (clip.startTime <= time && time <= clip.getEndTime()) {
                return clip;
            }
        }
        return null;
    }

}
