package com.jalralin.instashot.saver;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

/**
 * The save's view of the clips for drawing: the clips, the output size and the preview area the
 * editor laid them out in (left, top, right, bottom), kept from prepare until release.
 */
public class WaveformDrawable {
    private static final WaveformDrawable INSTANCE = new WaveformDrawable();

    private List<VideoClip> clips;
    private int width;
    private int height;
    private int[] displayRect;

    public static WaveformDrawable getInstance() {
        return INSTANCE;
    }

    public synchronized void prepare(List<VideoClip> clips, Context context, int width, int height, int[] displayRect) {
        this.clips = clips;
        this.width = width;
        this.height = height;
        this.displayRect = displayRect;
    }

    public synchronized void release() {
        clips = null;
        displayRect = null;
    }
}
