/*
 * A process-wide presenter that drives an EditablePlayer for the editing screens and draws its
 * decoded frames through a GL render thread. Editing calls arrive under many alias names and reach
 * the player as clip, audio, seek and property updates, and every guarded call does nothing once
 * release has cleared the player. The player reports back on two paths. onStateChanged records the
 * state and the seeking flag. onFrameAvailable filters each frame against the seek window and
 * stores it under the object lock. The draw path in setSurfaceSize takes that frame, picks an
 * effect for its timestamp, composes it through RealCompositor, draws it with TextureDrawer and
 * keeps the result for redraws.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Consumer;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.compositor.FrameBufferCache;
import com.jalralin.instashot.compositor.FrameRequestBuilder;
import com.jalralin.instashot.compositor.RealCompositor;
import com.jalralin.instashot.compositor.RenderRequest;
import com.jalralin.instashot.compositor.RenderTarget;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.MediaPlayer;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.TaskDispatcher;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.renderer.TextureDrawer;
import com.jalralin.instashot.util.ClipFinder;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.utils.AppUtils;
import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

public class VideoPlayerPresenter implements
        MediaPlayer.OnStateChangedListener,
        VideoPlayer,
        MediaPlayer.PlayerListener {
    /**
     * Created lazily by getInstance. release sets it back to null, so the next getInstance builds
     * a fresh presenter with a new player and render thread.
     */
    private static VideoPlayerPresenter instance = null;

    /**
     * Each SurfaceHolder built in setVideoClip gets one of these, so every Runnable it dispatches
     * is queued on the render thread instead of running on the caller's thread.
     */
    static class GlDispatcher implements TaskDispatcher {
        private GLThreadRenderer renderer;

        GlDispatcher(GLThreadRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void dispatch(Runnable runnable) {
            renderer.queueEvent(runnable);
        }
    }

    private Context context;
    private MediaPlayer player;
    private GLThreadRenderer renderThread;

    /**
     * Player state code taken from onStateChanged: 0 idle, 1 seeking, 2 paused, 3 playing, 4
     * playback completed, 5 error, as stateName lists them.
     */
    private int state = 0;

    private RenderListener stateListener;
    private ProgressListener progressListener;
    private Handler mainHandler;
    /**
     * Timeline target in microseconds, set by setPosition, mapSeekPosition and resetPosition.
     * getCurrentPosition returns it while a RenderRequest is pending, and shouldRender uses it
     * with lastTimestamp as the window of accepted frames.
     */
    private long position;
    /**
     * Set by seek, by state 1 and by a looping restart, and cleared by states 2, 3 and 5 and by a
     * completion that does not loop. isPrepared, isSeeking and isPreparing all read it.
     */
    private boolean seeking;

    /**
     * Latest FrameInfo from the player. onFrameAvailable keeps this field and pendingFrame
     * exclusive: setting one clears the other, and both are read and written under the object
     * lock.
     */
    private FrameInfo frameInfo;

    /**
     * Converts a PositionRequest (clip index plus offset, or clip index -2 plus a clip in
     * computeClipEnd) into a timeline time.
     */
    private io.reactivex.functions.Function<PositionRequest, Long> timeMapper;

    private TextureDrawer frameRenderer;
    /**
     * Timestamp of the last frame offered to shouldRender, whether it was accepted or not.
     */
    private long lastTimestamp;
    /**
     * Makes releaseHolders undo only an acquireHolders that really ran, since the release sits in
     * a finally block that also runs on early returns.
     */
    private boolean holdersAcquired;
    private boolean looping;

    public static VideoPlayerPresenter getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerPresenter.class) {
                if (instance == null) {
                    instance = new VideoPlayerPresenter();
                    AppLog.logError("MediaPlayer", "MediaPlayer-new Instance");
                }
            }
        }
        return instance;
    }

    /**
     * The render thread gets EGL 2 with 8-bit RGBA, a 16-bit depth buffer, no stencil and a
     * preserved context. Example for the sizes: if getMinScreenSize gives 1440, the compositor
     * gets min(720, 1080) = 720 square and the image loader max(1440, 480) = 1440 square.
     */
    private VideoPlayerPresenter() {
        context = InstashotApplication.getAppContext();
        renderThread = new GLThreadRenderer(context);

        renderThread.setEglVersion(2);
        renderThread.setEglConfig(8, 8, 8, 8, 16, 0);
        renderThread.setRenderer(new TextureRenderer(this));
        renderThread.setRenderMode(0);
        renderThread.setPreserveContext(true);

        compositeContext = new FrameBufferCache();
        dispatcher = new GlDispatcher(renderThread);
        int screenSize = AppUtils.getMinScreenSize(context);
        int size = Math.min(screenSize / 2, 1080);
        frameCompositor = new FrameRequestBuilder(size, size, compositeContext);
        filterCompositor = new RealCompositor(context, compositeContext);

        player = new EditablePlayer(0, null);
        // The presenter listens to the player twice: as PlayerListener for onFrameAvailable and as
        // state listener for onStateChanged.
        player.setPlayerListener(this);
        player.setStateListener(this);
        size = Math.max(screenSize, 480);
        imageLoader = new DefaultImageLoader(context, size, size, AppUtils.getCacheDirectory(context));
        player.setImageLoader(imageLoader);
        // Used only to post progress callbacks from onFrameAvailable onto the main looper.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void play() {
        if (player == null) {
            return;
        }
        // 4: playback completed
        if (!seeking && getState() == 4 && getCurrentPosition() != 0) {
            restartPlayback();
        } else {
            player.start();
        }
    }

    @Override
    public void resume() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    @Override
    public void release() {
        if (player == null) {
            return;
        }

        synchronized (VideoPlayerPresenter.class) {
            instance = null;
        }
        if (filterCompositor != null) {
            renderThread.queueEvent(this::releaseRenderers);
        }
        releasePlayerAsync();

        state = 0;
        timeMapper = null;
        stateListener = null;
        progressListener = null;

        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }
        if (frameCompositor != null) {
            frameCompositor.release();
            frameCompositor = null;
        }
    }

    /**
     * Runs as an event on the render thread, because recycling GL targets and evicting the
     * FrameBufferCache need that thread's context.
     */
    private void releaseRenderers() {
        filterCompositor.release();
        filterCompositor = null;

        if (lastRender != null) {
            lastRender.recycle();
            lastRender = null;
        }

        compositeContext.evictAll();
    }

    public void setTimeMapper(io.reactivex.functions.Function<PositionRequest, Long> mapper) {
        timeMapper = mapper;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * With both values at 0, shouldRender's window has max equal to min, so the next frame is
     * accepted whatever its timestamp.
     */
    public void resetPosition() {
        position = 0;
        lastTimestamp = 0;
    }

    /**
     * Flushes buffers on the seek to clip 0, time 0, so playback starts from the first frame.
     */
    public void restartPlayback() {
        if (player == null) {
            return;
        }
        player.pause();
        player.seek(0, 0, true);
        player.start();
    }

    @Override
    public boolean isPrepared() {
        return seeking;
    }

    @Override
    public boolean isPlaying() {
        return state == 3;
    }

    @Override
    public void seek(int index, long time, boolean flushBuffer) {
        if (player == null) {
            return;
        }

        seeking = true;
        player.seek(index, time, flushBuffer);
        mapSeekPosition(index, time);
    }

    public void setSpeed(float speed) {
        if (player == null) {
            return;
        }
        player.setSpeed(speed);
    }

    public void refreshPlayer() {
        if (player == null) {
            return;
        }
        player.prepareAsync();
    }

    @Override
    public void stop() {
        if (player == null) {
            return;
        }
        player.stop();
    }

    /**
     * A negative index means time is already a timeline time. Example: index -1, time 2000000
     * gives a position of 2000000. Otherwise timeMapper converts the clip-relative time. If there
     * is no mapper, or it throws, position keeps its old value.
     */
    private void mapSeekPosition(int index, long time) {
        if (index < 0) {
            position = time;
        } else if (timeMapper != null) {
            PositionRequest request = new PositionRequest();
            request.clipIndex = index;
            request.offsetUs = time;
            try {
                position = timeMapper.apply(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLooping(boolean value) {
        looping = value;
    }

    public boolean isLooping() {
        return looping;
    }

    private void releasePlayerAsync() {
        // The player and renderer are captured in locals because the fields are nulled just below.
        // The release itself runs on the io scheduler and completes on the main thread, so the
        // caller never blocks on it.
        final MediaPlayer p = player;
        final GLThreadRenderer renderer = renderThread;
        io.reactivex.Observable.fromCallable(() ->
                releasePlayerSafely(p, renderer))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> logReleaseStart(disposable))
                .doOnComplete(() -> logReleaseComplete())
                .subscribe();
        player = null;
        renderThread = null;
    }

    /**
     * Exceptions are logged and swallowed, and true is always returned, so the Observable emits
     * one item and completes normally.
     */
    private static Boolean releasePlayerSafely(MediaPlayer player, GLThreadRenderer renderer) throws Exception {
        try {
            AppLog.logError(LOG_TAG, "releasing player...");
            player.release();
            if (renderer != null) {
                renderer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(LOG_TAG, "releaseMediaPlayerAsync: " + e.getMessage());
        }
        return true;
    }

    private static void logReleaseStart(io.reactivex.disposables.Disposable disposable) throws Exception {
        AppLog.logError(LOG_TAG, "start releasing the player");
    }

    private static void logReleaseComplete() throws Exception {
        AppLog.logError(LOG_TAG, "player release completed");
    }

    @Override
    public long getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        if (pendingFrame != null) {
            return position;
        }
        return player.getCurrentPosition();
    }

    @Override
    public void setRenderListener(RenderListener listener) {
        stateListener = listener;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setVideoClip(VideoClip source, int index) {
        if (player == null) {
            return;
        }

        VideoClipProperty videoClipProperty = source.toVideoClipProperty();
        SurfaceHolder holder = new SurfaceHolder(dispatcher);
        holder.setProperty(videoClipProperty);
        player.setClipSource(index, source.getFileInfo().getPath(), holder, videoClipProperty);
    }

    @Override
    public void setNextVideoClip(VideoClip source, int index) {
        if (player == null) {
            return;
        }
        setVideoClip(source, index + 1);
    }

    @Override
    public void setCurrentClip(int index) {
        if (player == null) {
            return;
        }
        player.setCurrentClip(index);
    }

    @Override
    public void setClipProperty(int index, VideoClipProperty property) {
        if (player == null) {
            return;
        }
        player.setClipProperty(index, property);
    }

    @Override
    public void setAudioClip(AudioClip source) {
        if (player == null) {
            return;
        }
        player.setAudioSource(source.path, source.startTime, source.getDuration());
    }

    @Override
    public void setAudioTrim(AudioClip clip) {
        if (player == null) {
            return;
        }
        player.setAudioTrim(clip.path, clip.trimEnd);
    }

    public void setAudioClipRange(AudioClip source, int start, int end) {
        if (player == null) {
            return;
        }
        // The range bounds and the clip's volume go to the player with the path.
        player.setAudioRange(start, end, source.path, source.volume);
    }

    @Override
    public void updateAudioClip(AudioClip source) {
        if (player == null) {
            return;
        }
        player.updateAudioSource(source.path, source.trimEnd, source.getDuration());
    }

    /**
     * A ready RenderRequest from the player. It takes precedence over frameInfo and is consumed by
     * a single draw.
     */
    private RenderRequest pendingFrame;

    @Override
    public void setSurfaceSize(int width, int height) {
        if (frameRenderer == null) {
            frameRenderer = new TextureDrawer();
            frameRenderer.init();
        }
        frameRenderer.setSize(width, height);
        if (filterCompositor != null) {
            filterCompositor.setOutputSize(width, height);
        }

        synchronized (this) {
            try {
                RenderRequest request = buildCurrentFrame();
                RenderTarget target;
                // No new frame: the last composed target is redrawn. If there is none, the surface
                // is cleared to opaque black.
                if (request == null || request.sourceFrame == null) {
                    if (lastRender == null) {
                        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        return;
                    }
                    target = lastRender;
                } else {
                    // The effect is chosen by the frame's own timestamp, which buildFilterAt
                    // shifts by timeOffset.
                    request.blendFilter = buildFilterAt(request.timestamp);
                    target = renderFrame(request);
                }

                if (target != null) {
                    drawFrame(target);
                    // Kept so later draws without a new frame can show it again. The previous
                    // target is recycled.
                    replaceLastRender(target);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseHolders();
            }
        }
    }

    /**
     * Asks timeMapper for a clip's time with the request index -2 and the clip itself. A null
     * clip, a missing mapper (the NullPointerException is caught) or a failing mapper all give 0.
     */
    private long computeClipEnd(MediaClip clip) {
        if (clip == null) {
            return 0;
        }
        try {
            PositionRequest request = new PositionRequest();
            request.clipIndex = -2;
            request.clip = clip;
            request.offsetUs = 0;
            return timeMapper.apply(request);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A pending request is cleared once taken, so it is drawn once. For a FrameInfo, textures are
     * latched and holders acquired before the validity check, and setSurfaceSize's finally block
     * releases them even when no request is built.
     */
    private RenderRequest buildCurrentFrame() {
        RenderRequest result = null;
        if (pendingFrame != null) {
            result = pendingFrame;
            pendingFrame = null;
        } else if (frameInfo != null) {
            updateTextures();
            acquireHolders();

            if (frameInfo.getFirstSurfaceHolder().getSurfaceTexture() != null
                    && frameInfo.getFirstSurfaceHolder().isValid()) {
                deliverFirstFrame(frameInfo);
                result = frameCompositor.buildRequest(
                        frameInfo.getFirstSurfaceHolder(),
                        frameInfo.getSecondSurfaceHolder(),
                        frameInfo.getTimestamp(),
                        0.0f);
            }
        }
        return result;
    }

    private void drawFrame(RenderTarget target) {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        frameRenderer.drawTexture(target.getTextureId());
    }

    /**
     * Returns null once releaseRenderers has dropped the compositor. The source and overlay input
     * targets are recycled after composing because only the returned output target is kept.
     */
    private RenderTarget renderFrame(RenderRequest request) {
        if (filterCompositor == null) {
            return null;
        }

        RenderTarget target = filterCompositor.render(request);

        if (request.sourceFrame.target != null) {
            request.sourceFrame.target.recycle();
        }
        if (request.overlayFrame != null && request.overlayFrame.target != null) {
            request.overlayFrame.target.recycle();
        }
        return target;
    }

    private RenderTarget lastRender;

    private void replaceLastRender(RenderTarget target) {
        // The identity check stops the target being kept from being recycled when it is drawn
        // again.
        if (lastRender != null && lastRender != target) {
            lastRender.recycle();
        }
        lastRender = target;
    }

    private void acquireHolders() {
        if (frameInfo == null) {
            return;
        }

        holdersAcquired = true;
        if (frameInfo.getFirstSurfaceHolder() != null) {
            frameInfo.getFirstSurfaceHolder().acquire();
        }
        if (frameInfo.getSecondSurfaceHolder() != null) {
            frameInfo.getSecondSurfaceHolder().acquire();
        }
    }

    private void releaseHolders() {
        if (frameInfo == null || !holdersAcquired) {
            return;
        }
        holdersAcquired = false;
        if (frameInfo.getFirstSurfaceHolder() != null) {
            frameInfo.getFirstSurfaceHolder().release();
        }
        if (frameInfo.getSecondSurfaceHolder() != null) {
            frameInfo.getSecondSurfaceHolder().release();
        }
    }

    private void updateTextures() {
        // Only changeSurfaceSize sets texturePending in this class, so surface textures are
        // latched once after each size change.
        if (!texturePending) {
            return;
        }
        if (frameInfo.getFirstSurfaceHolder() != null) {
            frameInfo.getFirstSurfaceHolder().updateTexImage();
        }
        if (frameInfo.getSecondSurfaceHolder() != null) {
            frameInfo.getSecondSurfaceHolder().updateTexImage();
        }
        texturePending = false;
    }

    /**
     * Delivers one Bitmap to frameCallback and then clears it. With a second holder, its clip's
     * time from computeClipEnd decides the source. Example: 5000000 with a frame timestamp of
     * 5200000 picks the second holder. Without a second holder the threshold stays -1 and the
     * first holder is read. A second holder without a property returns early and keeps the
     * callback for a later frame.
     */
    private void deliverFirstFrame(FrameInfo frame) {
        if (frameCallback == null || frame == null || frame.getFirstSurfaceHolder() == null) {
            return;
        }
        long timestamp = frame.getTimestamp();
        long nextClipStart = -1;
        if (frame.getSecondSurfaceHolder() != null) {
            VideoClipProperty property = frame.getSecondSurfaceHolder().getProperty();
            if (property == null) {
                return;
            }
            nextClipStart = computeClipEnd((MediaClip) property.mData);
        }

        try {
            SurfaceHolder frameSurface;
            if (nextClipStart >= 0 && timestamp >= nextClipStart) {
                frameSurface = frame.getSecondSurfaceHolder();
            } else {
                frameSurface = frame.getFirstSurfaceHolder();
            }

            if (frameSurface != null) {
                FrameRenderer renderer = new FrameRenderer();
                Bitmap bitmap = renderer.renderFrame(frameSurface);
                frameCallback.accept(bitmap);
                frameCallback = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private RealCompositor filterCompositor;
    private FrameRequestBuilder frameCompositor;
    private FrameBufferCache compositeContext;

    private boolean texturePending;

    public int getState() {
        return state;
    }

    public void resetFrame() {
        // Both frame fields are cleared under the lock. The last target is recycled on the render
        // thread, so a draw that then finds no frame and no last render clears to black.
        synchronized (this) {
            frameInfo = null;
            pendingFrame = null;
            if (renderThread != null) {
                renderThread.queueEvent(this::clearLastRender);
            }
        }
        requestRender();
    }

    public void setSurface(Object surface) {
        if (renderThread == null) {
            return;
        }
        // The surface is swapped between onPause and onResume, so the render thread never draws
        // while it is being changed.
        renderThread.onPause();
        renderThread.setSurface(surface);
        renderThread.onResume();
    }

    public void changeSurfaceSize(int width, int height) {
        if (renderThread == null) {
            return;
        }
        renderThread.setSize(width, height);
        // Marks the textures for latching on the next draw, then asks for that draw.
        texturePending = true;
        requestRender();
    }

    public void pauseRender() {
        if (renderThread == null) {
            return;
        }
        renderThread.onPause();
    }

    public void postRunnable(Runnable task) {
        if (renderThread == null) {
            return;
        }
        renderThread.queueEvent(task);
    }

    public void requestRender() {
        if (renderThread == null) {
            return;
        }
        renderThread.requestRender();
    }

    // While not playing, only frames between the last shown timestamp and the seek target are accepted.
    private boolean shouldRender(Object source) {
        if (source == null) {
            return false;
        }
        if (state == 3) {
            return true;
        }
        long timestamp = 0;
        if (source instanceof FrameInfo) {
            timestamp = ((FrameInfo) source).getTimestamp();
        } else if (source instanceof RenderRequest) {
            timestamp = ((RenderRequest) source).timestamp;
        }
        // Example while not playing: with lastTimestamp 1000000 and position 3000000, a frame at
        // 2000000 is accepted, but one at 4000000 is rejected. It still moves lastTimestamp to
        // 4000000, so the next window is 3000000 to 4000000. Objects that are neither type count
        // as timestamp 0.
        long max = Math.max(lastTimestamp, position);
        long min = Math.min(lastTimestamp, position);
        // An empty window, as after resetPosition or a seek to the last shown time, accepts any
        // frame.
        if (max == min) {
            lastTimestamp = timestamp;
            return true;
        }
        if (timestamp <= max && timestamp >= min) {
            lastTimestamp = timestamp;
            return true;
        }
        lastTimestamp = timestamp;
        return false;
    }

    @Override
    public void onFrameAvailable(Object newFrame, boolean asRequest) {
        synchronized (this) {
            if (!shouldRender(newFrame)) {
                return;
            }
            if (asRequest) {
                pendingFrame = (RenderRequest) newFrame;
                frameInfo = null;
            } else {
                frameInfo = (FrameInfo) newFrame;
                pendingFrame = null;
            }
            requestRender();
        }
        if (progressListener != null) {
            mainHandler.post(() -> notifyProgress(asRequest));
        }
    }

    private void notifyProgress(boolean asRequest) {
        if (progressListener != null && !asRequest) {
            progressListener.onProgress(getCurrentPosition());
        }
    }

    /**
     * Queued from resetFrame so the recycle runs on the render thread.
     */
    private void clearLastRender() {
        replaceLastRender(null);
    }

    @Override
    public void onStateChanged(int newState, int updateFrequency) {
        state = newState;
        switch (newState) {
            case 2:
            case 3:
            case 5:
                seeking = false;
                break;
            case 1:
                seeking = true;
                break;
            case 4:
                if (looping && player != null) {
                    seeking = true;
                    player.seek(0, 0, true);
                    player.start();
                } else {
                    seeking = false;
                }
                if (progressListener != null && pendingFrame == null) {
                    progressListener.onProgress(getCurrentPosition());
                }
                break;
            default:
                break;
        }
        notifyState(newState);
    }

    private void notifyState(int newState) {
        if (stateListener != null) {
            // The listener receives only the state. The remaining three arguments are always 0
            // here.
            stateListener.onLayoutChanged(newState, 0, 0, 0);
            AppLog.logError(LOG_TAG, "state = " + stateName(newState));
        }
    }

    private String stateName(int state) {
        switch (state) {
            case 0:
                return "STATE_IDLE";
            case 1:
                return "STATE_SEEKING";
            case 2:
                return "STATE_PAUSED";
            case 3:
                return "STATE_PLAYING";
            case 4:
                return "STATE_PLAYBACK_COMPLETED";
            case 5:
                return "STATE_ERROR";
        }
        // A code outside 0 to 5 is logged as its number.
        return "" + state;
    }

    private boolean filterEnabled;

    public void setFilterEnabled(boolean value) {
        filterEnabled = value;
    }

    /**
     * A disabled filter or no clip found gives an empty EffectProperty. The time is shifted by
     * timeOffset and capped at the total duration: 9000000 plus 2000000 with a total of 10000000
     * gives 10000000. An effect clip set through setEffectClip wins. Otherwise the cached history
     * clip is reused while the time lies within its start and end, and looked up again when it
     * does not.
     */
    private EffectProperty buildFilterAt(long time) {
        if (!filterEnabled) {
            return new EffectProperty();
        }
        MediaClipManager manager = MediaClipManager.getInstance(context);
        long totalDuration = manager.getTotalDuration();
        time = Math.min(time + timeOffset, totalDuration);
        if (currentClip != null) {
            // Frame time is passed in seconds: 2500000 becomes 2.5f.
            currentClip.effectProperty.setFrameTime(time / 1e6f);
            return currentClip.effectProperty;
        }
        if (cachedClip == null || cachedClip.startTime > time || time > cachedClip.getEndTime()) {
            ClipHistoryManager historyManager = ClipHistoryManager.getInstance(context);
            cachedClip = ClipFinder.findClipAtTime(historyManager.getClips(), time);
        }
        EffectProperty property;
        if (cachedClip != null && cachedClip.effectProperty != null) {
            cachedClip.effectProperty.setFrameTime(time / 1e6f);
            property = cachedClip.effectProperty;
        } else {
            property = new EffectProperty();
        }
        return property;
    }

    /**
     * Set by setEffectClip or addEffectClip. While set, it supplies the effect for every frame.
     */
    private com.jalralin.instashot.videoengine.MediaClip currentClip;
    /**
     * Last clip that ClipFinder found in the history. clearClips drops it so the next frame looks
     * it up again.
     */
    private com.jalralin.instashot.videoengine.MediaClip cachedClip;

    public void setEffectClip(com.jalralin.instashot.videoengine.MediaClip value) {
        currentClip = value;
    }

    public void clearClips() {
        currentClip = null;
        cachedClip = null;
    }

    /**
     * Timeline start of a clip played on its own. buildFilterAt adds it to each frame timestamp.
     */
    private long timeOffset;

    @Override
    public void seekTo(long time) {
        if (time != timeOffset) {
            if (time != 0) {
                if (frameInfo != null) {
                    frameInfo.setTimestamp(0);
                }
            } else {
                if (frameInfo != null) {
                    frameInfo.setTimestamp(frameInfo.getTimestamp() + timeOffset);
                }
            }
            timeOffset = time;
        }
    }

    /*
     * The names the editing screens call the player's steps by. Each hands on to the member that
     * does the work.
     */

    /**
     * resume() is the first name of this step: it pauses the player.
     */
    @Override
    public void pause() {
        resume();
    }

    public void pausePlayer() {
        pause();
    }

    @Override
    public void start() {
        play();
    }

    /**
     * true starts the clock as it stands (no restart from a completed end), false pauses it.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player == null) {
            return;
        }
        if (playWhenReady) {
            player.start();
        } else {
            player.pause();
        }
    }

    public void stopPlayer() {
        stop();
    }

    public boolean isPaused() {
        return state == 2;
    }

    public int getPlaybackState() {
        return getState();
    }

    /**
     * isPrepared is the first name of this flag: true while a seek has not settled.
     */
    public boolean isSeeking() {
        return isPrepared();
    }

    public boolean isPreparing() {
        return isPrepared();
    }

    public long getPosition() {
        return getCurrentPosition();
    }

    /**
     * Brings the seek target in line with the player's own position.
     */
    public void syncPosition() {
        setPosition(getCurrentPosition());
    }

    @Override
    public void seekTo(int clipIndex, long clipTime, boolean flush) {
        seek(clipIndex, clipTime, flush);
    }

    /**
     * The timeline time of the first frame when the player holds one clip on its own (the time
     * offset of seekTo(long)).
     */
    public void setStartPosition(long startUs) {
        seekTo(startUs);
    }

    public void prepare() {
        refreshPlayer();
    }

    public void setLoopEnabled(boolean loop) {
        setLooping(loop);
    }

    /**
     * -1 means nothing is saved, and restoreState then does nothing.
     */
    private long savedPosition = -1;

    public void saveState() {
        savedPosition = getCurrentPosition();
    }

    @Override
    public void restoreState() {
        // Index -1 makes mapSeekPosition take savedPosition as a timeline time without the mapper.
        if (savedPosition >= 0) {
            seek(-1, savedPosition, true);
        }
    }

    /**
     * Drops the frame shown (the screen is cleared until the next frame comes).
     */
    @Override
    public void reset() {
        resetFrame();
    }

    public void resetPlayer() {
        reset();
    }

    @Override
    public void refresh() {
        requestRender();
    }

    public void refreshFrame() {
        refresh();
    }

    public void updateFrame() {
        refresh();
    }

    public void prepareSurface() {
        refresh();
    }

    public void resizeRenderSurface(int width, int height) {
        changeSurfaceSize(width, height);
    }

    /**
     * Frames keep coming but are not drawn while updates are off.
     */
    public void setUpdateEnabled(boolean enabled) {
        if (renderThread == null) {
            return;
        }
        if (enabled) {
            renderThread.onResume();
            requestRender();
        } else {
            pauseRender();
        }
    }

    public void suspendUpdates() {
        setUpdateEnabled(false);
    }

    /**
     * A screen that switches playback off pauses the player.
     */
    public void setPlaybackEnabled(boolean enabled) {
        if (!enabled) {
            pause();
        }
    }

    public void setControlsVisible(boolean visible) {
        setPlaybackEnabled(visible);
    }

    private boolean autoRefresh = true;

    /**
     * With auto refresh on, the frame at the position is shown again after a clip is added or
     * removed.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Has the player prepare again, through prepareAsync, only while auto refresh is on.
     */
    private void refreshIfAuto() {
        if (autoRefresh) {
            refreshPlayer();
        }
    }

    /**
     * A null listener stops both the progress and the state callbacks.
     */
    public void setPlayerListener(VideoPlayerListener listener) {
        setProgressListener(listener);
        setRenderListener(listener);
    }

    @Override
    public void addClip(VideoClip clip, int index) {
        setVideoClip(clip, index);
        refreshIfAuto();
    }

    @Override
    public void setClip(VideoClip clip, int index) {
        addClip(clip, index);
    }

    /**
     * Puts a new clip into slot index, the clips from there on one slot later (a split's second
     * part, a copy).
     */
    @Override
    public void insertClip(VideoClip clip, int index) {
        // The slot is opened before addClip fills it, so the clips already from index on move one
        // later instead of being overwritten.
        if (player != null) {
            player.insertSlot(index);
        }
        addClip(clip, index);
    }

    public void loadClip(VideoClip clip, int index) {
        insertClip(clip, index);
    }

    public void setClipAt(VideoClip clip, int index) {
        addClip(clip, index);
    }

    public void updateClipMeta(VideoClip clip, int index) {
        insertClip(clip, index);
    }

    @Override
    public void addVideoClip(VideoClip clip, int index) {
        addClip(clip, index);
    }

    @Override
    public void updateVideoClip(VideoClip clip, int index) {
        setClipProperty(index, clip.toVideoClipProperty());
    }

    @Override
    public void updateClip(int index, VideoClipProperty property) {
        setClipProperty(index, property);
    }

    public void updateClipProperty(int index, VideoClipProperty property) {
        setClipProperty(index, property);
    }

    /**
     * The clip menu's name for removeClip: a deleted clip leaves the player's timeline too.
     */
    public void setClipIndex(int index) {
        removeClip(index);
    }

    /**
     * Index -10000 removes every clip of the main track.
     */
    @Override
    public void removeClip(int index) {
        if (player == null) {
            return;
        }
        player.removeClip(index, 0);
        refreshIfAuto();
    }

    public void deleteClip(int index) {
        removeClip(index);
    }

    public void removeAllClips() {
        // -10000 is the all-clips index that removeClip documents.
        removeClip(-10000);
    }

    public void clearAll() {
        removeAllClips();
    }

    /**
     * The clip of the main track at the player's position.
     */
    public MediaClip getCurrentClip() {
        return MediaClipManager.getInstance(context).getClipAtTime(getCurrentPosition());
    }

    /**
     * A music clip goes to the player as its source at its timeline start and its trimmed end.
     */
    @Override
    public void addAudioClip(AudioClip clip) {
        setAudioClip(clip);
        setAudioTrim(clip);
    }

    public void addAudio(AudioClip clip) {
        addAudioClip(clip);
    }

    /**
     * The player takes no removal of a music source: its played part is cut to nothing.
     */
    @Override
    public void removeAudioClip(AudioClip clip) {
        if (player == null) {
            return;
        }
        // trimStart goes where updateAudioClip passes trimEnd, with a duration of 0.
        player.updateAudioSource(clip.path, clip.trimStart, 0);
    }

    public void removeAudio(AudioClip clip) {
        removeAudioClip(clip);
    }

    /**
     * While a voice-over is recorded the project makes no sound of its own: the music clips go to
     * the player silent (their own volume is kept) and the main-track clips at setVolume's share of
     * their volume; unmuteAudioTracks and setVolume(1) give them their own volume back.
     */
    public void muteAudioTracks() {
        for (com.jalralin.instashot.common.AudioClip clip : com.jalralin.instashot.common.AudioClipManager.getInstance(context).getAudioClips()) {
            float volume = clip.volume;
            clip.volume = 0f;
            updateClip(clip);
            clip.volume = volume;
        }
    }

    public void unmuteAudioTracks() {
        for (com.jalralin.instashot.common.AudioClip clip : com.jalralin.instashot.common.AudioClipManager.getInstance(context).getAudioClips()) {
            updateClip(clip);
        }
    }

    public void setVolume(float volume) {
        // Each main-track clip's own volume is scaled, not the current property value, so repeated
        // calls do not compound. Example: a clip volume of 0.8 with volume 0.5 gives 0.4, and
        // setVolume(1) gives 0.8 back.
        MediaClipManager clipManager = MediaClipManager.getInstance(context);
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            MediaClip clip = clipManager.getClip(i);
            VideoClipProperty property = clip.getProperty();
            property.volume = clip.getVolume() * volume;
            setClipProperty(i, property);
        }
    }

    /**
     * A clip moved to another row or column keeps its source: its new start is handed on.
     */
    public void moveAudioClip(AudioClip clip, int row, int column) {
        addAudioClip(clip);
    }

    public void updateClip(AudioClip clip) {
        updateAudioClip(clip);
    }

    /**
     * Effect clips: syncEffects drops the effect found last (the list changed), addEffectClip
     * shows one clip's effect, rebuildPlayer and applyEffects show the frame again with them.
     */
    public void syncEffects() {
        clearClips();
    }

    public void addEffectClip(com.jalralin.instashot.videoengine.MediaClip clip) {
        setEffectClip(clip);
    }

    public void rebuildPlayer() {
        refreshPlayer();
    }

    public void applyEffects() {
        refreshPlayer();
    }

    /**
     * One-shot consumer of a Bitmap of the first frame drawn. deliverFirstFrame clears it after a
     * delivery.
     */
    private Consumer<Bitmap> frameCallback;
    /**
     * Created in the constructor and handed to the player. release releases it and clears it.
     */
    private DefaultImageLoader imageLoader;
    /**
     * The GlDispatcher given to every SurfaceHolder built in setVideoClip.
     */
    private TaskDispatcher dispatcher;
    private static final String LOG_TAG = "VideoPlayer";
}
