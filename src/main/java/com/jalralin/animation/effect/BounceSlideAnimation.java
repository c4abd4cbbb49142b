/*
 * Moves the target vertically along a bounce curve scaled by 0.7 of info.scaleY, with the largest
 * shift at the midpoint. mode 0 uses the Android matrix and mode 1 the GL MVP matrix, and finish
 * resets both to identity.
 */
package com.jalralin.animation.effect;

import com.jalralin.transition.BaseTransition;
import com.jalralin.baseutils.utils.GlMatrixUtils;

public class BounceSlideAnimation extends BaseTransition {
    @Override
    public void onMove(float factor) {
        super.onMove(factor);
        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preTranslate(0, 0.7f* info.scaleY * computeBounceOffset(factor));
        } else if (mode == 1) {
            GlMatrixUtils.setIdentity(getMvpMatrix());
            // The sign is flipped relative to mode 0 because GL's y axis points up while the
            // Android matrix's y axis points down.
            GlMatrixUtils.translateMatrix(getMvpMatrix(), 0, -0.7f* info.scaleY*computeBounceOffset(factor), 0);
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
     * Negated form of BounceScaleAnimation's curve: 0.1 at factor 0.0875 and -1 at 0.5, so at the
     * midpoint mode 0 shifts by -0.7*scaleY.
     */
    public float computeBounceOffset(float factor) {
        if (factor < 0.0875F)
            return 0.1F - (0.0875F - factor) * (0.0875F - factor) * 13.0612F;

        if (factor < 0.165F)
            return 0.1F - (0.0875F - factor) * (0.0875F - factor) * 14.7059F;

        if (factor < 0.835F) {
            return -(1.0F - (0.5F - factor) * (0.5F - factor) * 8.9107F);
        }
        return 0.1F - (0.9125F - factor) * (0.9125F - factor) * 16.6667F;
    }
}
