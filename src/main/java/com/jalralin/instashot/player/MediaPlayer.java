package com.jalralin.instashot.player;

/**
 * The editing player: clip sources on a main track (video clips, or audio clips in audio-only
 * mode), music sources beside them, and transport over the whole timeline. Times are in
 * microseconds. States: 0 idle, 1 seeking, 2 paused, 3 playing, 4 completed, 5 error.
 */
public interface MediaPlayer {

    /**
     * Frames and states of the player. Each user overrides the callback it needs.
     */
    interface PlayerListener {

        /**
         * A FrameInfo for the timeline position shown; asRequest marks a prepared render request
         * instead.
         */
        default void onFrameAvailable(Object frame, boolean asRequest) {
        }

        default void onPlayerStateChanged(int state, int arg) {
        }
    }

    interface OnStateChangedListener {

        void onStateChanged(int state, int arg);
    }

    void setPlayerListener(PlayerListener listener);

    void setStateListener(OnStateChangedListener listener);

    void setImageLoader(DefaultImageLoader imageLoader);

    void start();

    void pause();

    void stop();

    void release();

    /**
     * Shows the frame at the current position again.
     */
    void prepareAsync();

    /**
     * A negative index makes time a position on the whole timeline; otherwise it is a time within
     * that clip.
     */
    void seek(int index, long time, boolean flush);

    /**
     * The same as seek.
     */
    default void seekTo(int index, long time, boolean flush) {
        seek(index, time, flush);
    }

    void setSpeed(float speed);

    long getCurrentPosition();

    void setCurrentClip(int index);

    void setClipProperty(int index, VideoClipProperty property);

    void setClipSource(int index, String path, SurfaceHolder holder, VideoClipProperty property);

    void setAudioSource(String path, long startTime, long duration);

    void setAudioTrim(String path, long endTime);

    void setAudioRange(int start, int end, String path, float volume);

    void updateAudioSource(String path, long endTime, long duration);

    void addAudioClip(int index, String path, AudioClipProperty property);

    /**
     * Removes slot index (-10000: every slot); the slots after it move one place earlier.
     */
    void removeClip(int index, int track);

    /**
     * Opens slot index for a new clip: the slots from it on move one place later.
     */
    void insertSlot(int index);
}
