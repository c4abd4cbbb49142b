/*
 * Holds a clip's overlap settings for Gson: a duration in the units of VideoClip.minDuration, an
 * int mode and a no-track-cross flag. The stored duration only counts when the mode is non-zero
 * and it reaches VideoClip.minDuration, so isOverlapValid is true only for such overlaps.
 */
package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

public class OverlapInfo {

    @SerializedName(value = "TI_1")
    private long duration;
    @SerializedName(value = "TI_2")
    private int mode = 0;
    @SerializedName(value = "TI_3")
    private boolean noTrackCross = false;

    public long getDuration() {
        // Example: mode 1 with a stored 150000 is below the 200000 minimum, so 0 is returned; mode
        // 0 always gives 0.
        if (this.mode != 0 && this.duration >= VideoClip.minDuration) {
            return this.duration;
        }
        return 0;
    }

    public boolean isOverlapValid() {
        return getDuration() >= VideoClip.minDuration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMode() {
        return this.mode;
    }

    public void setModeAndNoTrackCross(int mode, boolean noTrackCross) {
        this.mode = mode;
        this.noTrackCross = noTrackCross;
    }

    public boolean isNoTrackCross() {
        return this.noTrackCross;
    }

    public OverlapInfo copy() {
        OverlapInfo copy = new OverlapInfo();
        copy.duration = this.duration;
        copy.mode = this.mode;
        copy.noTrackCross = this.noTrackCross;
        return copy;
    }

    public void reset() {
        this.duration = 0;
        this.mode = 0;
        this.noTrackCross = false;
    }
}
