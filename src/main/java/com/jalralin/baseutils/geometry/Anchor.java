package com.jalralin.baseutils.geometry;

import android.graphics.PointF;

/**
 * A handle on an outline shape: its centre, the size of the area that catches a touch, and the
 * length of the edge it moves. A fixed anchor, or one with no length or no area, only matches at
 * its centre.
 */
public class Anchor {
    private final PointF center;
    private final float width;
    private final float height;
    private final float length;
    private final boolean fixed;

    public Anchor(PointF center, float width, float height, float length, boolean fixed) {
        this.center = center;
        this.width = width;
        this.height = height;
        this.length = length;
        this.fixed = fixed;
    }

    public PointF getCenter() {
        return center;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getLength() {
        return length;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }
}
