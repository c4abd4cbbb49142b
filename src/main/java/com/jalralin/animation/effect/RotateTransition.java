package com.jalralin.animation.effect;

import com.jalralin.transition.BaseTransition;
import com.jalralin.baseutils.utils.GlMatrixUtils;

/**
 * Spins the item one full turn about its centre over the animation: type 15 clockwise, any other
 * type counter-clockwise.
 */
public class RotateTransition extends BaseTransition {

    @Override
    public void onMove(float factor) {
        super.onMove(factor);
        float degrees = 360f * factor;
        if (info.animationType != 15) {
            degrees = -degrees;
        }
        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preRotate(degrees, getInputRegion().centerX(), getInputRegion().centerY());
        } else if (mode == 1) {
            // GL's y axis points up, so a clockwise turn on screen is a negative angle about z.
            GlMatrixUtils.setIdentity(getMvpMatrix());
            GlMatrixUtils.rotateMatrix(getMvpMatrix(), -degrees, 0, 0, 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mode == 0) {
            getMatrix().reset();
        } else if (mode == 1) {
            GlMatrixUtils.setIdentity(getMvpMatrix());
        }
    }
}
