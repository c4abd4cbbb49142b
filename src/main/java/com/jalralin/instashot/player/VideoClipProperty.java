package com.jalralin.instashot.player;

/**
 * What the player needs of one main-track clip. Times are in microseconds; startTime and endTime
 * bound the played part of the source, overlapDuration is the transition shared with the next clip.
 */
public class VideoClipProperty {
    public long startTime;
    public long endTime;
    public long overlapDuration;
    public boolean noTrackCross;
    public boolean isImage;
    public boolean hasAudio;
    public float volume;
    public float speed;
    public String path;
    /**
     * The clip this property was made from.
     */
    public Object mData;
}
