package com.jalralin.gallery.presenter;

import android.net.Uri;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * A picked file on its way to becoming a clip: its uri, how to load it, the clip info once loaded
 * (and trimmed on the import screen) and how its examination went.
 */
public class ClipWrapper {
    public static final int STATE_EXAMINED = 0;
    public static final int STATE_FAILED = -1;
    public static final int STATE_PENDING = 1;

    public Uri uri;
    public VideoClip videoClip;
    /**
     * 0 examined, -1 failed, 1 waiting to be examined.
     */
    public int state = STATE_PENDING;
    /**
     * VideoClipLoader's mode: 0 loads a video, 1 a picture.
     */
    public int loaderOption;

    public ClipWrapper(Uri uri, int loaderOption) {
        this.uri = uri;
        this.loaderOption = loaderOption;
    }

    public boolean isPending() {
        return state == STATE_PENDING;
    }

    public boolean isExamined() {
        return state == STATE_EXAMINED;
    }

    /**
     * Not known to be unplayable.
     */
    public boolean isAvailable() {
        return state != STATE_FAILED;
    }

    /**
     * The clip info plays the whole file again: trim and cut cover it from start to end.
     */
    public void resetClipInfo() {
        if (videoClip == null) {
            return;
        }
        long duration = videoClip.getSourceDuration();
        videoClip.setStartTime(0);
        videoClip.setEndTime(duration);
        videoClip.setCutStart(0);
        videoClip.setCutEnd(duration);
        videoClip.setTrimOffset(0);
    }

    @Override
    public String toString() {
        return "ClipWrapper{uri=" + uri + ", state=" + state + ", loaderOption=" + loaderOption
                + ", videoClip=" + (videoClip != null ? videoClip.getStartTime() + ".." + videoClip.getEndTime() : "null") + "}";
    }
}
