/*
 * Ramps the value passed to setScale from startAlpha up to 1 over the first quarter, holds it at
 * 1, and ramps it back over the last quarter; finish sets it to 0.
 */
package com.jalralin.animation.effect;

import com.jalralin.transition.effect.FadeTransition;

public class FadeAnimation extends FadeTransition {
    @Override
    public void onMove(float factor) {
        super.onMove(factor);
        if (factor < 0.25F) {
            // For example startAlpha 0.2 and factor 0.125 give 0.2+0.8*0.5=0.6.
            float alpha = startAlpha + (1-startAlpha)*factor * 4;
            setScale(alpha);
        }
        else if (factor < 0.75F) {
            setScale(1.0f);
        }
        else {
            float alpha = startAlpha + (1-startAlpha)*(1 - factor) * 4;
            setScale(alpha);
        }
    }

    @Override
    public void finish() {
        super.finish();
        setScale(0.0F);
    }
}
