/*
 * Audio clip timeline whose duration begins at maxDuration, the same span placeholder clips use.
 */
package com.jalralin.track.clip;

import com.jalralin.instashot.common.AudioClip;

public abstract class ClipTimeline extends TrackTimeUtils<AudioClip, MediaClipItem> {

    public static int maxDuration = 1000000;

    public ClipTimeline() {
        duration = maxDuration;
    }

}
