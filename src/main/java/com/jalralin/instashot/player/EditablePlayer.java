package com.jalralin.instashot.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the engine's editing player: it decodes nothing and makes no sound. It lays the
 * main-track sources end to end on a timeline (each clip starts where the one before it ends, less
 * their transition overlap) and runs a clock over it on a Handler of the given looper, or of the
 * main looper. Listeners hear there: state 1 while a seek settles, then 2 (paused) or 3 (playing),
 * and 4 when the clock reaches the end; in video mode every step of the clock (about 30 a second)
 * and every settled seek is a FrameInfo with the holders of the clips shown.
 */
public class EditablePlayer implements MediaPlayer {
    private static final long TICK_MS = 33;

    /**
     * One source of the main track.
     */
    private static class Source {
        SurfaceHolder holder;
        long startTime;
        long endTime;
        long overlapDuration;
        float speed = 1f;

        long duration() {
            return (long) ((endTime - startTime) / (double) speed);
        }
    }

    private final boolean videoMode;
    private final Handler handler;
    private final TreeMap<Integer, Source> sources = new TreeMap<>();
    private final Runnable tick = this::onTick;
    private final Runnable seekDone = this::onSeekDone;

    private volatile PlayerListener playerListener;
    private volatile OnStateChangedListener stateListener;
    private boolean playing;
    private boolean seekPending;
    private boolean released;
    private long position;
    private long clockMs;
    private float speed = 1f;

    /**
     * Mode 0 plays video clips and reports frames; mode 1 plays audio clips only.
     */
    public EditablePlayer(int mode, Looper looper) {
        videoMode = mode == 0;
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public synchronized void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public synchronized void setStateListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * Nothing is decoded, so images need no loader.
     */
    @Override
    public void setImageLoader(DefaultImageLoader imageLoader) {
    }

    @Override
    public synchronized void start() {
        if (playing || released) {
            return;
        }
        playing = true;
        clockMs = SystemClock.uptimeMillis();
        // A pending seek reports the playing state itself once it settles.
        if (!seekPending) {
            handler.post(() -> notifyState(3));
            handler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    public synchronized void pause() {
        if (!playing) {
            return;
        }
        advance();
        playing = false;
        handler.removeCallbacks(tick);
        if (!seekPending) {
            handler.post(() -> notifyState(2));
        }
    }

    /**
     * The clock has nothing to tear down: stopping halts it where it is, as pause does.
     */
    @Override
    public void stop() {
        pause();
    }

    @Override
    public synchronized void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        sources.clear();
        playerListener = null;
        stateListener = null;
    }

    @Override
    public synchronized void prepareAsync() {
        handler.post(() -> {
            FrameInfo frame;
            synchronized (this) {
                frame = currentFrame();
            }
            deliver(frame);
        });
    }

    /**
     * The clock keeps no buffers, so flush changes nothing.
     */
    @Override
    public synchronized void seek(int index, long time, boolean flush) {
        if (released) {
            return;
        }
        position = Math.max(0, Math.min(index < 0 ? time : clipStart(index) + time, totalDuration()));
        clockMs = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.removeCallbacks(seekDone);
        seekPending = true;
        handler.post(() -> notifyState(1));
        handler.post(seekDone);
    }

    @Override
    public synchronized void setSpeed(float speed) {
        advance();
        this.speed = speed;
    }

    @Override
    public synchronized long getCurrentPosition() {
        advance();
        return position;
    }

    /**
     * The clock has no per-clip decoder to switch to, so nothing changes.
     */
    @Override
    public void setCurrentClip(int index) {
    }

    @Override
    public synchronized void setClipProperty(int index, VideoClipProperty property) {
        Source source = sources.get(index);
        if (source == null) {
            return;
        }
        apply(source, property);
        if (source.holder != null) {
            source.holder.setProperty(property);
        }
    }

    @Override
    public synchronized void setClipSource(int index, String path, SurfaceHolder holder, VideoClipProperty property) {
        Source source = new Source();
        source.holder = holder;
        apply(source, property);
        sources.put(index, source);
    }

    /**
     * Music makes no sound on this host and does not change the timeline, so the music sources
     * change nothing the player reports.
     */
    @Override
    public void setAudioSource(String path, long startTime, long duration) {
    }

    @Override
    public void setAudioTrim(String path, long endTime) {
    }

    @Override
    public void setAudioRange(int start, int end, String path, float volume) {
    }

    @Override
    public void updateAudioSource(String path, long endTime, long duration) {
    }

    @Override
    public synchronized void addAudioClip(int index, String path, AudioClipProperty property) {
        Source source = new Source();
        source.startTime = property.startTime;
        source.endTime = property.endTime;
        sources.put(index, source);
    }

    /**
     * The player keeps one track of sources, so only the index matters.
     */
    @Override
    public synchronized void removeClip(int index, int track) {
        // Index -10000 stands for every source (VideoPlayerPresenter.removeAllClips).
        if (index == -10000) {
            sources.clear();
        } else if (sources.remove(index) != null) {
            moveSlots(index + 1, -1);
        }
    }

    @Override
    public synchronized void insertSlot(int index) {
        moveSlots(index, 1);
    }

    /**
     * Moves the sources from slot from on by step slots.
     */
    private void moveSlots(int from, int step) {
        Map<Integer, Source> moved = new TreeMap<>(sources.tailMap(from));
        sources.keySet().removeAll(moved.keySet());
        for (Map.Entry<Integer, Source> entry : moved.entrySet()) {
            sources.put(entry.getKey() + step, entry.getValue());
        }
    }

    private static void apply(Source source, VideoClipProperty property) {
        source.startTime = property.startTime;
        source.endTime = property.endTime;
        source.overlapDuration = property.overlapDuration;
        source.speed = property.speed;
    }

    /**
     * Brings the position up to the clock while playing, stopping at the end.
     */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing && !seekPending) {
            position = Math.min(position + (long) ((now - clockMs) * 1000L * speed), totalDuration());
        }
        clockMs = now;
    }

    private long clipStart(int index) {
        long start = 0;
        for (Map.Entry<Integer, Source> entry : sources.headMap(index).entrySet()) {
            start += entry.getValue().duration() - entry.getValue().overlapDuration;
        }
        return start;
    }

    private long totalDuration() {
        if (sources.isEmpty()) {
            return 0;
        }
        return clipStart(sources.lastKey()) + sources.lastEntry().getValue().duration();
    }

    /**
     * The clip shown at the position, and the next clip while the two overlap. Null in audio mode
     * or without a holder to show.
     */
    private FrameInfo currentFrame() {
        if (!videoMode) {
            return null;
        }
        Source first = null;
        Source second = null;
        long start = 0;
        for (Source source : sources.values()) {
            if (first != null) {
                second = position >= start ? source : null;
                break;
            }
            if (position < start + source.duration() || source == sources.lastEntry().getValue()) {
                first = source;
            }
            start += source.duration() - source.overlapDuration;
        }
        if (first == null || first.holder == null) {
            return null;
        }
        return new FrameInfo(position, first.holder, second != null ? second.holder : null);
    }

    private void onSeekDone() {
        FrameInfo frame;
        int state;
        synchronized (this) {
            seekPending = false;
            clockMs = SystemClock.uptimeMillis();
            frame = currentFrame();
            state = playing ? 3 : 2;
            if (playing) {
                handler.postDelayed(tick, TICK_MS);
            }
        }
        deliver(frame);
        notifyState(state);
    }

    private void onTick() {
        FrameInfo frame;
        boolean completed;
        synchronized (this) {
            if (!playing) {
                return;
            }
            advance();
            completed = position >= totalDuration();
            if (completed) {
                playing = false;
            } else {
                handler.postDelayed(tick, TICK_MS);
            }
            frame = currentFrame();
        }
        deliver(frame);
        if (completed) {
            notifyState(4);
        }
    }

    private void deliver(FrameInfo frame) {
        PlayerListener listener = playerListener;
        if (frame != null && listener != null) {
            listener.onFrameAvailable(frame, false);
        }
    }

    private void notifyState(int state) {
        OnStateChangedListener states = stateListener;
        PlayerListener listener = playerListener;
        if (states != null) {
            states.onStateChanged(state, 0);
        }
        if (listener != null) {
            listener.onPlayerStateChanged(state, 0);
        }
    }
}
