package com.jalralin.animation.effect;

import android.graphics.Camera;
import android.graphics.Matrix;

import com.jalralin.transition.BaseTransition;
import com.jalralin.baseutils.utils.GlMatrixUtils;

/**
 * Turns the item once around its vertical axis, in perspective, over the animation.
 */
public class FlipTransition extends BaseTransition {
    private final Camera camera = new Camera();
    private final Matrix cameraMatrix = new Matrix();

    @Override
    public void onMove(float factor) {
        super.onMove(factor);
        float degrees = 360f * factor;
        if (mode == 0) {
            float centerX = getInputRegion().centerX();
            float centerY = getInputRegion().centerY();
            camera.save();
            camera.rotateY(degrees);
            camera.getMatrix(cameraMatrix);
            camera.restore();
            // The camera turns about the origin, so the item centre is moved there and back.
            cameraMatrix.preTranslate(-centerX, -centerY);
            cameraMatrix.postTranslate(centerX, centerY);
            getMatrix().set(cameraMatrix);
        } else if (mode == 1) {
            GlMatrixUtils.setIdentity(getMvpMatrix());
            GlMatrixUtils.rotateMatrix(getMvpMatrix(), degrees, 0, 1, 0);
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
