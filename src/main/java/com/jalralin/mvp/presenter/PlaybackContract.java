/*
 * Declares what a playback presenter exposes to callers: setting the mode and position, seeking
 * with two view flags, and reading the player, view, clips and overlap properties. It also covers
 * total duration, toggling play and rewinding to the start; implementers supply all behaviour.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.VideoPropertyView;

public interface PlaybackContract {
    void setPlaybackMode(int mode);
    void seekPlayback(long timeUs, boolean hideMessageLayout, boolean isSeekTimeline);
    void setPlaybackPosition(long timestamp);
    VideoPlayer getPlayer();
    MediaClip getClipAtPosition();
    MediaClip getCurrentClip();
    VideoPropertyView getView();
    void setClip(MediaClip clip);
    boolean isPlaying();
    void setVideoClip(VideoClip position);
    VideoClip getVideoClip();
    long getSeekPosition();
    OverlapInfo getCurrentProperty();
    OverlapInfo getMediaProperty();
    long getTotalDuration();
    void togglePlay();
    void rewindToStart();
}
