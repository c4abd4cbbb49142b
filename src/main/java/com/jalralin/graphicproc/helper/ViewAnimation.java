/*
 * Base for view animations posted as Runnables. The start time is fixed at construction, and
 * getProgress turns elapsed time over the subclass's getDuration into an eased fraction.
 * Subclasses supply run and the duration, and use startX, startY, targetX and targetY for the end
 * points.
 */
package com.jalralin.graphicproc.helper;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class ViewAnimation implements Runnable {
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    protected final View view;
    protected final float targetX;
    protected final float targetY;
    protected final long startTime;
    protected final float startX;
    protected final float startY;

    public ViewAnimation(View v, float startx, float starty, float endx, float endy) {
        this.view = v;
        this.targetX = endx;
        this.targetY = endy;
        this.startTime = System.currentTimeMillis();
        this.startX = startx;
        this.startY = starty;
    }

    protected float getProgress() {
        // The elapsed fraction is capped at 1 and then eased; with a duration of 300 and 150 ms
        // elapsed, t is 0.5, and the accelerate-decelerate curve returns 0.5.
        float t = Math.min(1.0f, 1.0f * (System.currentTimeMillis() - startTime) / getDuration());
        return interpolator.getInterpolation(t);
    }

    protected abstract int getDuration();
}
