/*
 * Adds a zoom on top of the inherited fade: mode 0 scales the Android matrix about the input
 * region's center, and mode 1 scales the MVP matrix. Code 2 grows from half size to full on entry
 * and from full to 1.5 on exit; code 3 shrinks from 1.5 to full on entry and from full to half on
 * exit.
 */
package com.jalralin.transition.effect;

import com.jalralin.baseutils.utils.GlMatrixUtils;

public class ScaleTransition extends FadeTransition {
    @Override
    public void onEnter(float progress) {
        super.onEnter(progress);
        float alpha = ease(progress,false);
        // The factor uses the same eased value as the fade. Example, code 2 at progress 0.5: ease
        // 0.9375 gives 1-0.0625*0.5 = 0.96875. Each step resets the matrix first, so factors never
        // accumulate.
        switch (info.startOffset){
            case 2:
                if(mode==0) {
                    getMatrix().reset();
                    // Mode 0 needs setRegion to have received a non-null rectangle before any
                    // step.
                    getMatrix().preScale(1 - (1 - alpha) * 0.5f, 1 - (1 - alpha) * 0.5f, getInputRegion().centerX(), getInputRegion().centerY());
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.scaleMatrix(getMvpMatrix(), 1 - (1 - alpha) * 0.5f, 1 - (1 - alpha) * 0.5f, 0);
                }
                break;
            case 3:
                if(mode==0) {
                    getMatrix().reset();
                    getMatrix().preScale(1 + (1 - alpha) * 0.5f, 1 + (1 - alpha) * 0.5f, getInputRegion().centerX(), getInputRegion().centerY());
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.scaleMatrix(getMvpMatrix(), 1 + (1 - alpha) * 0.5f, 1 + (1 - alpha) * 0.5f, 0);
                }
                break;
        }
    }

    @Override
    public void onExit(float progress) {
        super.onExit(progress);
        float alpha = ease(progress,true);
        switch (info.endOffset){
            case 2:
                if(mode==0) {
                    getMatrix().reset();
                    getMatrix().preScale(1 + alpha * 0.5f, 1 + alpha * 0.5f, getInputRegion().centerX(), getInputRegion().centerY());
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.scaleMatrix(getMvpMatrix(), 1 + alpha * 0.5f, 1 + alpha * 0.5f, 0);
                }
                break;
            case 3:
                if(mode==0) {
                    getMatrix().reset();
                    getMatrix().preScale(1 - alpha * 0.5f, 1 - alpha * 0.5f, getInputRegion().centerX(), getInputRegion().centerY());
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.scaleMatrix(getMvpMatrix(), 1 - alpha * 0.5f, 1 - alpha * 0.5f, 0);
                }
                break;
        }

    }


}
