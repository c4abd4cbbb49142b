/*
 * Flips the target about its centre by sweeping one scale axis from 1 through 0 to -1 and back to
 * 1 as factor runs from 0 to 1. animationType 17 flips along x, and any other type flips along y.
 * mode 0 applies the scale to the Android matrix pivoted on the input region centre, mode 1
 * applies it to the GL MVP matrix, and finish restores identity.
 */
package com.jalralin.animation.effect;

import com.jalralin.transition.BaseTransition;
import com.jalralin.baseutils.utils.GlMatrixUtils;

public class FlipScaleAnimation extends BaseTransition {

    @Override
    public void onMove(float factor) {
        super.onMove(factor);
        if (mode == 0) {
            getMatrix().reset();
            if (info.animationType == 17) {
                // 1-4*factor gives 1 at 0, 0 at 0.25 (edge-on) and -1 at 0.5 (mirrored).
                if (factor <= 0.5) {
                    getMatrix().preScale(1 - factor * 4, 1,
                            getInputRegion().centerX(), getInputRegion().centerY());
                }
                else {
                    // factor*4-3 continues from -1 at 0.5 through 0 at 0.75 to 1 at 1, so the two
                    // halves meet at 0.5.
                    getMatrix().preScale(factor * 4 - 3, 1,
                            getInputRegion().centerX(), getInputRegion().centerY());
                }
            }
            else {
                if (factor <= 0.5)
                    getMatrix().preScale(1, 1 - factor * 4
                            , getInputRegion().centerX(), getInputRegion().centerY());
                else
                    getMatrix().preScale(1, factor * 4 - 3
                            , getInputRegion().centerX(), getInputRegion().centerY());
            }
        } else if (mode == 1) {
            GlMatrixUtils.setIdentity(getMvpMatrix());
            // Same curves as mode 0, but scaled about the GL origin with no pivot.
            if (info.animationType == 17) {
                if (factor <= 0.5)
                    GlMatrixUtils.scaleMatrix(getMvpMatrix(), 1 - factor * 4, 1, 1);
                else
                    GlMatrixUtils.scaleMatrix(getMvpMatrix(), factor * 4 - 3, 1, 1);

            }
            else {
                if (factor <= 0.5)
                    GlMatrixUtils.scaleMatrix(getMvpMatrix(), 1, 1- factor * 4, 1);
                else
                    GlMatrixUtils.scaleMatrix(getMvpMatrix(), 1, factor * 4 - 3, 1);
            }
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
