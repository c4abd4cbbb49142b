package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Playback over a list of video clips with audio clips alongside them.
 */
public interface VideoPlayer {

    void setProgressListener(ProgressListener progressListener);

    void setRenderListener(RenderListener renderListener);

    long getCurrentPosition();

    boolean isPlaying();

    boolean isPrepared();

    void addVideoClip(VideoClip videoClip, int position);

    void updateVideoClip(VideoClip videoClip, int position);

    void updateAudioClip(AudioClipInfo audioClip);

    void addAudioClip(AudioClipInfo audioClip);

    void removeAudioClip(AudioClipInfo audioClip);

    /**
     * Takes one position on the whole timeline. seek instead takes a clip index and a time within
     * that clip.
     */
    void seekTo(long seekPosition);

    void seek(int clipIndex, long clipSeekTime, boolean clear);

    void resume();

    void stop();

    void play();

    /**
     * The clip index picks which clip's property is replaced.
     */
    void setClipProperty(int clipIndex, VideoClipProperty property);

    void setSurfaceSize(int width, int height);

    void setCurrentClip(int index);

    void release();

    /**
     * Receives the current playback time as it advances.
     */
    interface ProgressListener {

        void onProgress(long time);
    }

    /**
     * Receives the display size and offset whenever the layout changes.
     */
    interface RenderListener {

        void onLayoutChanged(int displayWidth, int displayHeight, int x, int y);
    }
}
