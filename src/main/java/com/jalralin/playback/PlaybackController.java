/*
 * Plays a single audio clip through an editable media player and reports its progress and
 * completion. init must run first: it creates the player, registers this class for state callbacks
 * and creates a main-thread handler. Until then, and after release, the public controls do
 * nothing. Player state callbacks start and stop a 100 ms position ticker, handle the end of
 * playback, and then notify the state listener.
 */
package com.jalralin.playback;

import android.os.Handler;
import android.os.Looper;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.MediaPlayer;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo2;

public class PlaybackController implements MediaPlayer.PlayerListener {
    /**
     * A clipAudioEnd equal to this value means "play to the end of the file". The long parameter
     * is compared with this int after widening.
     */
    public static int NO_END_TIME = Integer.MAX_VALUE;
    private MediaPlayer player;
    private Handler handler;
    private int state;
    private boolean playing;
    private CompletionListener completionListener;
    private StateListener stateListener;
    /**
     * Once posted, it reposts itself every 100 ms until removeCallbacks stops it. The position it
     * reads is discarded.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            getCurrentPosition();
            handler.postDelayed(progressTicker, 100L);
        }
    };
    private boolean resumeOnComplete;

    private void createPlayer() {
        player = new EditablePlayer(1, null);
        player.setPlayerListener(this);
    }

    public void play() {
        if (player == null) {
            return;
        }
        player.start();
    }

    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    public void seekTo(long ms) {
        if (player == null) {
            return;
        }
        player.seekTo(0, ms, false);
    }

    public void setSpeed(float speed) {
        if (player == null) {
            return;
        }
        player.setSpeed(speed);
    }

    /**
     * Returns 0 before init or after release.
     */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    /**
     * The ticker is removed before the player is released, so no pending tick reads a released
     * player. Nulling the player turns later calls into no-ops until init runs again.
     */
    public void release() {
        if (player == null) {
            return;
        }
        handler.removeCallbacks(progressTicker);
        player.release();
        player = null;
    }

    /**
     * State 3 is also the state that starts the position ticker.
     */
    public boolean isPlaying() {
        return (state == 3);
    }

    public void setAudioSource(String path, long clipAudioStart, long clipAudioEnd) {
        setAudioSource(path, clipAudioStart, clipAudioEnd, 0L);
    }

    /**
     * Any clip already at slot 0 is removed before the new one is added, so only one clip is
     * present. Example: start 0, end NO_END_TIME, file duration 30000 gives endTime 30000. If no
     * audio info is found, endTime stays at NO_END_TIME.
     */
    public void setAudioSource(String path, long clipAudioStart, long clipAudioEnd, long seekTime) {
        if (player == null) {
            return;
        }

        long audioEnd = clipAudioEnd;
        // Without an explicit end time, play up to the duration of the file
        if (clipAudioEnd == NO_END_TIME) {
            VideoFileInfo2 audioInfo = VideoEditor.getAudioInfo(InstashotApplication.getAppContext(), path);
            if (audioInfo != null) {
                audioEnd = audioInfo.getDuration();
            }
        }
        player.removeClip(0, 0);
        final AudioClipProperty property = new AudioClipProperty();
        property.startTime = clipAudioStart;
        property.endTime = audioEnd;

        player.addAudioClip(0, path, property);
        player.seekTo(0, seekTime, false);
    }

    public void init() {
        createPlayer();
        player.setPlayerListener(this);
        // Using the main looper makes ticker runs happen on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public interface CompletionListener {
        void onPlaybackCompleted();
    }

    public interface StateListener{
        void onStateChanged(int state);
    }

    @Override
    public void onPlayerStateChanged(int state, int arg) {
        // The state is stored before the switch, so isPlaying already reflects it when the
        // listeners run.
        this.state = state;

        switch (state) {
            case 1:
                playing = true;
                break;
            case 2:
                handler.removeCallbacks(progressTicker);
                playing = false;
                break;
            case 3:
                // playing: keep polling the position
                handler.postDelayed(progressTicker, 100L);
                playing = false;
                break;
            case 4:
                // When arg is 1, the ticker keeps running and no completion action runs, but the
                // state listener is still notified.
                if (arg == 1) {
                    break;
                }
                // On real completion the ticker stops. Playback then either restarts from 0 or the
                // completion listener is called, if one is set.
                handler.removeCallbacks(progressTicker);
                if (resumeOnComplete) {
                    player.seekTo(0, 0L, true);
                    player.start();
                } else if (completionListener != null) {
                    completionListener.onPlaybackCompleted();
                }
                playing = false;
                break;
            case 5:
                handler.removeCallbacks(progressTicker);
                playing = false;
                break;
            default:
                break;
        }
        // The listener runs for every state, including unknown ones.
        if(stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }
}
