package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.AudioClip;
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

    void updateAudioClip(AudioClip audioClip);

    void addAudioClip(AudioClip audioClip);

    void removeAudioClip(AudioClip audioClip);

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

    void setVideoClip(VideoClip videoClip, int index);

    void setNextVideoClip(VideoClip videoClip, int index);

    void setAudioClip(AudioClip audioClip);

    void setAudioTrim(AudioClip audioClip);

    /**
     * The editing screens' names: pause and start the playback, put a clip into slot index (insertClip
     * moves the clips from there on one slot later), push a clip's property, remove slot index (-10000: every
     * slot), draw the current frame again, drop the shown frame, seek back to the position
     * saveState kept.
     */
    void pause();

    void start();

    void addClip(VideoClip videoClip, int index);

    void setClip(VideoClip videoClip, int index);

    void insertClip(VideoClip videoClip, int index);

    void updateClip(int index, VideoClipProperty property);

    void removeClip(int index);

    void refresh();

    void reset();

    void restoreState();

    void seekTo(int clipIndex, long clipSeekTime, boolean clear);

    /**
     * The one player of the editor.
     */
    static VideoPlayerPresenter getInstance() {
        return VideoPlayerPresenter.getInstance();
    }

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
