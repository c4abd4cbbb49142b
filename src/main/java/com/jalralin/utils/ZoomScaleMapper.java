/*
 * Maps a slider index to a zoom scale and back. Index 0 to 45 rises linearly from lowFactor (2/3),
 * index 45 to 55 stays at 1.0, and index 55 to 100 climbs to highFactor. Progress is the index
 * minus 50.
 */
package com.jalralin.utils;

/**
 * Convert  zoom progress to scale if the value is 1.5, 2 or other.
 */
public class ZoomScaleMapper {

    private float lowFactor;
    private float highFactor;
    private float target;
    private float current = 1.0f;

    /**
     * A target of about 1 would make the upper range flat, so 1.5 is used as the top scale
     * instead.
     */
    public void configure(float currentScale, float tar) {
        target = tar;
        if (Math.abs(target - 1.0f) < 0.01f) {
            highFactor = 1.5f;
        } else {
            highFactor = target;
        }
        lowFactor = 2.0f / 3.0f;
        current = currentScale;
    }

    public float progressToScale(int progress) {
        return indexToScale(progress + 50);
    }

    /**
     * With highFactor 2, index 77 gives shift 27 and a zoom of 1 + 1 × 22 / 45 ≈ 1.49; index 100
     * gives exactly 2. Values within 0.02 of target snap to it.
     */
    public float indexToScale(int index) {
        float zoom = 1.0f;
        if (index < 45) {
            final float DENOM = 45.0f;
            zoom = lowFactor + (1.f - lowFactor) * index / DENOM;
        } else {
            int shift = index - 50;
            if (Math.abs(shift) > 5) {
                zoom = 1.0f + (highFactor - 1.0f) * (shift - 5) / 45.0f;
                if (Math.abs(zoom - target) < 0.02f) {
                    zoom = target;
                }
            }
        }
        current = zoom;
        return zoom;
    }

    public int scaleToProgress(float scale) {
        return scaleToIndex(scale) - 50;
    }

    public int scaleToIndex(float scale) {
        final float DENOM = 45.0f;
        if (scale < 0.99f) {
            return (int) (DENOM * (scale - lowFactor) / (1.f - lowFactor));
        } else if (scale > 1.01f) {
            return (int) (55 + DENOM * (scale - 1.0f) / (highFactor - 1.0f));
        } else {
            return 50;
        }
    }
}
