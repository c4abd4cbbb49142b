package com.jalralin.animation.effect;

import com.jalralin.transition.BaseTransition;

/**
 * Makes the item blink: its alpha (the scale the player reads) falls from 1 to MIN_ALPHA and
 * back BLINKS times over the animation. The matrices are left unchanged.
 */
public class ColorTransition extends BaseTransition {
    private static final int BLINKS = 4;
    private static final float MIN_ALPHA = 0.2f;

    @Override
    public void onMove(float factor) {
        super.onMove(factor);
        float phase = (factor * BLINKS) % 1f;
        // Triangle wave: 1 at the start of each blink, MIN_ALPHA in its middle.
        float depth = phase < 0.5f ? phase * 2 : (1 - phase) * 2;
        setScale(1 - (1 - MIN_ALPHA) * depth);
    }

    @Override
    public void finish() {
        super.finish();
        setScale(1.0f);
    }
}
