package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.info.AnimationParams;
import com.jalralin.transition.TransitionPlayer;

/**
 * Runs an item's entry, exit and loop animations on the canvas (TransitionPlayer mode 0) and
 * hands out the result: an extra matrix, an alpha and an optional mask bitmap for the frame drawn.
 * Outside the item's time, and for items without animation, it leaves the item unchanged.
 */
public class AnimationDrawHelper {
    private final TransitionPlayer player = new TransitionPlayer();
    private final Matrix identity = new Matrix();
    private AnimationParams startedParams;
    private RectF bounds = new RectF();
    private boolean active;

    /**
     * The item's own box, in item-local pixels, which the animations move and split.
     */
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
        player.setRegion(bounds);
    }

    /**
     * Moves the animations to timeUs on the timeline for an item starting at startTime and
     * lasting duration.
     */
    public void update(Context context, AnimationParams params, long startTime, long duration,
                       long timeUs) {
        long itemTime = timeUs - startTime;
        active = params != null && itemTime >= 0 && itemTime <= duration
                && (params.animationType != 0 || params.startOffset != 0 || params.endOffset != 0);
        if (!active) {
            return;
        }
        if (params != startedParams) {
            player.start(context, params, 0);
            startedParams = params;
        }
        player.setRegion(bounds);
        player.update(0, duration, itemTime);
    }

    public Matrix getMatrix() {
        return active ? player.getMatrix() : identity;
    }

    /**
     * Opacity of the frame, 0..1.
     */
    public float getAlpha() {
        return active ? player.getScale() : 1.0f;
    }

    /**
     * Mask that erases part of the item (split animations), or null.
     */
    public Bitmap getBitmap() {
        return active ? player.getBitmap() : null;
    }

    /**
     * Where the mask bitmap is drawn, in item-local pixels.
     */
    public RectF getBitmapRect() {
        RectF region = active ? player.getRegion() : null;
        return region != null ? region : bounds;
    }
}
