/*
 * Scales the target along a bounce curve as factor runs from 0 to 1: it shrinks a little, swells
 * to 1.6 times at the midpoint, then shrinks a little again. mode 0 writes the Android-style
 * matrix pivoted on the input region centre, mode 1 the GL MVP matrix, and finish returns either
 * one to identity.
 */
package com.jalralin.animation.effect;

import com.jalralin.transition.BaseTransition;
import com.jalralin.baseutils.utils.GlMatrixUtils;

public class BounceScaleAnimation extends BaseTransition {
    @Override
    public void onMove(float factor) {
        super.onMove(factor);
        if (mode == 0) {
            getMatrix().reset();
            // A curve value v becomes scale 0.6*v+1; for example v=1 at factor 0.5 gives 1.6.
            getMatrix().preScale(0.6f * computeBounceScale(factor) + 1,
                    0.6f * computeBounceScale(factor) + 1, getInputRegion().centerX(), getInputRegion().centerY());
        } else if (mode == 1) {
            GlMatrixUtils.setIdentity(getMvpMatrix());
            GlMatrixUtils.scaleMatrix(getMvpMatrix(), 0.6f * computeBounceScale(factor) + 1,
                    0.6f * computeBounceScale(factor) + 1, 1);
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

    /**
     * Piecewise parabolas: about 0 at factor 0, -0.1 at 0.0875, 1 at 0.5, about 0 at 0.835 and
     * -0.1 at 0.9125.
     */
    public float computeBounceScale(float factor) {
        if (factor < 0.0875F)
            return  -(0.1F - (0.0875F - factor) * (0.0875F - factor) * 13.0612F);
        else if (factor < 0.165F)
            return  -(0.1F - (0.0875F - factor) * (0.0875F - factor) * 14.7059F);
        else if (factor < 0.835F)
            return 1.0F - (0.5F - factor) * (0.5F - factor) * 8.9107F;
        else
            return -(0.1F - (0.9125F - factor) * (0.9125F - factor) * 16.6667F);
    }
}
