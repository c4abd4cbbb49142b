/*
 * Adjusts an audio clip around a cut time cur: it removes the clip from the player while any fade
 * is set, and it shrinks fades that no longer fit.
 */
package com.jalralin.instashot.common;

import com.jalralin.mvp.presenter.VideoPlayer;

public class ClipTrimUtils {

    /**
     * With a fade set and the clip still running past cur, trimEnd is cut for the removal so the
     * clip ends at cur, then restored. For example, start 1000, trimStart 0 and cur 3000 give
     * trimEnd 2000 during the call.
     */
    public static boolean deleteOrRestoreClip(VideoPlayer mPlayer, AudioClip clip, long cur) {
        // pending
        if (clip.getEndTime() > cur && (clip.fadeInDuration != -1 || clip.fadeOutDuration != -1)) {
            long trimEnd = clip.trimEnd;
            long pendingTime = cur - clip.getStartTime();
            clip.trimEnd = clip.trimStart + pendingTime;
            mPlayer.removeAudioClip(clip);
            clip.trimEnd = trimEnd;
            return true;
        }

        mPlayer.removeAudioClip(clip);
        return false;
    }

    public static boolean clampClipDuration(boolean leftTrim, AudioClip clip, long cur) {
        long duration = clip.getDuration() - Math.max(0, clip.getEndTime() - cur);

        // duration is the part of the clip up to cur. With 1000 left, fadeIn 800 and fadeOut 600,
        // a left trim keeps fadeIn at 800 and sets fadeOut to 200. A fade sum equal to duration
        // also returns true.
        if (clip.fadeInDuration + clip.fadeOutDuration >= duration) {
            if (leftTrim) {
                if (clip.fadeInDuration > duration) {
                    clip.fadeInDuration = (int) duration;
                }
                clip.fadeOutDuration = (int) (duration - clip.fadeInDuration);
            } else {
                if (clip.fadeOutDuration > duration) {
                    clip.fadeOutDuration = (int) duration;
                }
                clip.fadeInDuration = (int) (duration - clip.fadeOutDuration);
            }
            return true;
        }

        return false;
    }
}
