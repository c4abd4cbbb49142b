package com.jalralin.utils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Snapping while a clip is moved on the canvas: its centre sticks to the canvas centre lines and
 * its edges to the canvas edges once within a short distance, and lets go only after the finger
 * has pulled it a longer distance away. Positions are pixels from the canvas centre.
 */
public class CropRectHelper {
    private final int centerAttach;
    private final int centerDetach;
    private final int edgeAttach;
    private final int edgeDetach;

    private final Axis horizontal = new Axis();
    private final Axis vertical = new Axis();

    /**
     * One direction: whether it is held by a snap, at which position, and how far the finger has
     * pulled since.
     */
    private class Axis {
        boolean attached;
        boolean attachedToCenter;
        float pull;

        /**
         * The new position for a move of delta from position; low and high are the clip's edges
         * and min and max the canvas edges, all relative to the canvas centre.
         */
        float move(float position, float delta, float low, float high, float min, float max) {
            if (attached) {
                pull += delta;
                if (Math.abs(pull) <= (attachedToCenter ? centerDetach : edgeDetach)) {
                    return position;
                }
                attached = false;
                attachedToCenter = false;
                delta = pull;
                pull = 0;
            }
            float target = position + delta;
            float shift = target - position;
            if (Math.abs(target) <= centerAttach) {
                attach(true);
                return 0;
            }
            float newLow = low + shift;
            float newHigh = high + shift;
            if (Math.abs(newLow - min) <= edgeAttach) {
                attach(false);
                return target + (min - newLow);
            }
            if (Math.abs(newHigh - max) <= edgeAttach) {
                attach(false);
                return target + (max - newHigh);
            }
            return target;
        }

        void attach(boolean center) {
            attached = true;
            attachedToCenter = center;
            pull = 0;
        }

        void reset() {
            attached = false;
            attachedToCenter = false;
            pull = 0;
        }
    }

    public CropRectHelper(int centerAttach, int centerDetach, int edgeAttach, int edgeDetach) {
        this.centerAttach = centerAttach;
        this.centerDetach = centerDetach;
        this.edgeAttach = edgeAttach;
        this.edgeDetach = edgeDetach;
    }

    /**
     * The clip's new centre (relative to the canvas centre) after a move of (dx, dy) from
     * (centerX, centerY); bounds are the clip's bounds and screen the canvas, in pixels.
     */
    public PointF calculateTranslation(float dx, float dy, float centerX, float centerY, RectF bounds, Rect screen) {
        float halfWidth = screen.width() / 2f;
        float halfHeight = screen.height() / 2f;
        float x = horizontal.move(centerX, dx, bounds.left - halfWidth, bounds.right - halfWidth, -halfWidth, halfWidth);
        float y = vertical.move(centerY, dy, bounds.top - halfHeight, bounds.bottom - halfHeight, -halfHeight, halfHeight);
        return new PointF(x, y);
    }

    /**
     * The clip's centre is held on the vertical centre line.
     */
    public boolean isHorizontalAttached() {
        return horizontal.attached && horizontal.attachedToCenter;
    }

    /**
     * The clip's centre is held on the horizontal centre line.
     */
    public boolean isVerticalAttached() {
        return vertical.attached && vertical.attachedToCenter;
    }

    public void reset() {
        horizontal.reset();
        vertical.reset();
    }
}
