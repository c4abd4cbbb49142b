package com.jalralin.instashot.saver;

import android.content.Context;
import android.os.Handler;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.renderer.WatermarkRenderer;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoEngine;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Feeds the save its frames: one every FRAME_STEP_US of the timeline, from the start timestamp to
 * the end of the clips. A frame is handed out only up to the deadline the save task sets (the
 * task moves it on as it encodes); renderFrame draws the frame of a time, presentFrame hands it
 * to the engine that is current (see VideoEngine.makeCurrent).
 */
public abstract class BaseFrameWriter {
    /**
     * The frame step the save task counts with.
     */
    public static final long FRAME_STEP_US = 33000;

    protected Context context;
    protected Handler handler;
    protected boolean softwareEncode;
    protected List<VideoClip> videoClips;
    protected List<BaseItem> overlayItems;
    protected WatermarkRenderer watermarkRenderer;
    protected int outputWidth;
    protected int outputHeight;
    /**
     * The frame last drawn, outputWidth x outputHeight ARGB.
     */
    protected int[] framePixels;
    private long totalDuration;
    private long nextTimestamp;
    private long processedTimestamp;
    private long deadline;

    public void setSoftwareEncode(boolean softwareEncode) {
        this.softwareEncode = softwareEncode;
    }

    /**
     * The clips to save; the timeline lasts as long as they do together, each transition counted
     * once.
     */
    public void setVideoClips(List<VideoClip> clips) {
        videoClips = clips;
        totalDuration = 0;
        for (int i = 0; i < clips.size(); i++) {
            totalDuration += clips.get(i).getDuration();
            if (i < clips.size() - 1) {
                totalDuration -= clips.get(i).getOverlapInfo().getDuration();
            }
        }
    }

    public void setOverlayItems(List<BaseItem> items) {
        overlayItems = items;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        framePixels = new int[width * height];
    }

    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setWatermarkRenderer(WatermarkRenderer renderer) {
        watermarkRenderer = renderer;
    }

    /**
     * Where the frames start: 0 for a new save, else the last frame already encoded (the next
     * frame comes one step after it).
     */
    public void setStartTimestamp(long timestamp) {
        nextTimestamp = timestamp == 0 ? 0 : timestamp + FRAME_STEP_US;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    /**
     * The clips have no frame left before their end (the task draws the end itself).
     */
    public boolean isFinished() {
        return nextTimestamp >= totalDuration;
    }

    /**
     * Takes the next frame; TimeoutException when it lies beyond the deadline.
     */
    public void waitForFrame() throws InterruptedException, TimeoutException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (nextTimestamp > deadline) {
            throw new TimeoutException("next frame " + nextTimestamp + " is beyond the deadline " + deadline);
        }
        processedTimestamp = nextTimestamp;
        nextTimestamp += FRAME_STEP_US;
    }

    public long getProcessedTimestamp() {
        return processedTimestamp;
    }

    /**
     * The writer draws for itself: no engine is current on this thread.
     */
    public void makeCurrent() {
        VideoEngine.releaseCurrent();
    }

    /**
     * Draws the frame shown at timestampUs into framePixels, then the watermark over it.
     */
    public void renderFrame(long timestampUs) {
        drawFrame(timestampUs);
        if (watermarkRenderer != null) {
            watermarkRenderer.draw();
        }
    }

    /**
     * Hands the frame drawn last to the current engine.
     */
    public void presentFrame(long timestampUs) {
        VideoEngine engine = VideoEngine.getCurrent();
        if (engine != null) {
            engine.presentFrame(framePixels.clone());
        }
    }

    /**
     * No frame follows.
     */
    public void finish() {
        nextTimestamp = totalDuration;
    }

    protected abstract void drawFrame(long timestampUs);

    public abstract void release();
}
