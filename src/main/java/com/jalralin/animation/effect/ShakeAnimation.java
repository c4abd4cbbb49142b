/*
 * Jitters the target with a new random offset once per 125-unit step of factor*1000, giving 8
 * shakes per pass. lastStep carries the next step boundary between onMove calls, and release and
 * finish clear it, so a new run shakes on its first frame.
 */
package com.jalralin.animation.effect;

import com.jalralin.transition.BaseTransition;
import com.jalralin.baseutils.utils.GlMatrixUtils;

import java.util.Random;

public class ShakeAnimation extends BaseTransition {
    /**
     * One past the step index seen on the last onMove call; 0 before the first call.
     */
    private int lastStep = 0;

    private void shake() {
        float minXY = Math.min(info.scaleX, info.scaleY);
        // Offsets stay within ±0.65*min/2 in x and ±0.4*min/2 in y, where min is the smaller of
        // the two scales.
        float dx = 0.65f * minXY / 2f;
        float dy = 0.4f * minXY / 2f;
        dx *= new Random().nextFloat() * 2 - 1;
        dy *= new Random().nextFloat() * 2 - 1;

        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preTranslate(dx, dy);
        } else if (mode == 1) {
            GlMatrixUtils.setIdentity(getMvpMatrix());
            GlMatrixUtils.translateMatrix(getMvpMatrix(), dx, dy, 0);
        }
    }

    @Override
    public void onMove(float factor) {
        super.onMove(factor);
        float timeNow = factor * 1000f;
        float timePerStep = 125;
        int shakeSteps = 8;

        // shake once each time a new step begins
        if (timeNow < timePerStep && lastStep >= shakeSteps) {
            shake();
        }else {
            int currentStep = (int) timeNow / (int)timePerStep;
            int diffStep = currentStep - lastStep;
            // Example: with lastStep 2 and timeNow 260, currentStep is 2 and 260>=250, so the
            // frame that enters step 2 shakes; later frames in that step fail both checks.
            boolean flag = timeNow >= timePerStep*lastStep;
            if (diffStep >= 1 || flag) {
                shake();
            }
        }
        lastStep = (int) timeNow / (int)timePerStep + 1;
    }

    @Override
    public void release() {
        super.release();
        lastStep = 0;
    }

    @Override
    public void finish() {
        super.finish();
        if (mode == 0) {
            getMatrix().reset();
        } else if (mode == 1) {
            GlMatrixUtils.setIdentity(getMvpMatrix());
        }
        lastStep = 0;
    }
}
