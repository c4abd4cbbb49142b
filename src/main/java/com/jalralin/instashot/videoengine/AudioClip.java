package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio clip on the tracks: a part of an audio file (trimStart..trimEnd, µs inside the file)
 * placed at startTime on the timeline. The inherited duration is the whole length of the file.
 */
public class AudioClip extends VideoClipInfo {

    @SerializedName("ACI_1")
    public String path;

    @SerializedName("ACI_2")
    public String displayName;

    @SerializedName("ACI_3")
    public float volume = 1f;

    @SerializedName("ACI_4")
    public float speed = 1f;

    /**
     * Where the audio came from: 0 music, 1 sound effect, 2 recording, 3 extracted from a video.
     */
    @SerializedName("ACI_7")
    public int sourceType;

    @SerializedName("ACI_8")
    public long fadeInDuration;

    @SerializedName("ACI_9")
    public long fadeOutDuration;

    /**
     * 2 lets the volume go up to 200%.
     */
    @SerializedName("ACI_10")
    public int volumeMode;

    /**
     * Beat marks, in µs from the start of the file.
     */
    @SerializedName("ACI_11")
    public List<Long> marks = new ArrayList<>();

    public transient float volumeLeft = 1f;

    public transient float volumeRight = 1f;

    public transient int requestId;

    /**
     * A null clip gives an empty one.
     */
    public AudioClip(AudioClip clip) {
        if (clip != null) {
            copyFields(clip);
        }
    }

    private void copyFields(AudioClip that) {
        clipType = that.clipType;
        row = that.row;
        column = that.column;
        startTime = that.startTime;
        duration = that.duration;
        trimStart = that.trimStart;
        trimEnd = that.trimEnd;
        path = that.path;
        displayName = that.displayName;
        volume = that.volume;
        speed = that.speed;
        sourceType = that.sourceType;
        fadeInDuration = that.fadeInDuration;
        fadeOutDuration = that.fadeOutDuration;
        volumeMode = that.volumeMode;
        marks = that.marks != null ? new ArrayList<>(that.marks) : new ArrayList<Long>();
    }

    /**
     * Length on the timeline: the played part of the file at the clip's speed.
     */
    @Override
    public long getDuration() {
        return (long) (getCutDuration() / speed);
    }

    public long getTimelineStart() {
        return getStartTime();
    }

    public long getTimelineEnd() {
        return getEndTime();
    }

    public long getStartOnTimeline() {
        return getStartTime();
    }

    public long getEndOnTimeline() {
        return getEndTime();
    }

    public long getTimelineDuration() {
        return getDuration();
    }
}
