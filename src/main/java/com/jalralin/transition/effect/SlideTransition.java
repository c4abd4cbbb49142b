/*
 * Adds a translation on top of the inherited fade: codes 4 to 7 choose the axis and sign, and
 * info.scaleX or info.scaleY gives the full travel. Entry eases the offset from full travel to
 * zero, and exit eases it from zero to full travel. Mode 0 writes the Android matrix and mode 1
 * the MVP matrix; x offsets keep their sign across modes, while y offsets are negated.
 */
package com.jalralin.transition.effect;

import com.jalralin.baseutils.utils.GlMatrixUtils;

public class SlideTransition extends FadeTransition {

    @Override
    public void onEnter(float progress) {
        super.onEnter(progress);
        float alpha = ease(progress,false);
        // Every step starts from reset or identity, so offsets never build up across frames.
        switch (info.startOffset){
            case 4:
                if(mode==0) {
                    // Example with scaleX 1080 and progress 0.5: ease 0.9375 gives tx =
                    // -1080*0.0625 = -67.5, so the layer starts a full width toward negative x and
                    // settles at 0.
                    float tx = -info.scaleX * (1 - alpha);
                    getMatrix().reset();
                    getMatrix().preTranslate(tx,0);
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.translateMatrix(getMvpMatrix(), -info.scaleX * (1 - alpha), 0,0);
                }
                break;
            case 5:
                if(mode==0) {
                    float tx = info.scaleX * (1 - alpha);
                    getMatrix().reset();
                    getMatrix().preTranslate(tx, 0);
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.translateMatrix(getMvpMatrix(), info.scaleX * (1 - alpha), 0,0);
                }
                break;
            case 6:
                if(mode==0) {
                    float ty = -info.scaleY * (1 - alpha);
                    getMatrix().reset();
                    getMatrix().preTranslate(0, ty);
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.translateMatrix(getMvpMatrix(), 0, info.scaleY * (1 - alpha),0);
                }
                break;
            case 7:
                if(mode==0) {
                    float ty = info.scaleY * (1 - alpha);
                    getMatrix().reset();
                    getMatrix().preTranslate(0, ty);
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.translateMatrix(getMvpMatrix(), 0, -info.scaleY * (1 - alpha),0);
                }
                break;
        }
    }

    @Override
    public void onExit(float progress) {
        super.onExit(progress);
        // Ease-in, so exit starts slowly: progress 0.5 covers 0.0625 of the travel.
        float alpha = ease(progress,true);
        switch (info.endOffset){
            // Each code moves the same way in both phases: code 4 enters from -scaleX to 0 and
            // exits from 0 to +scaleX, and code 5 mirrors it; codes 6 and 7 do the same on y.
            case 4:
                if(mode==0) {
                    float tx = info.scaleX * alpha;
                    getMatrix().reset();
                    getMatrix().preTranslate(tx, 0);
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.translateMatrix(getMvpMatrix(), info.scaleX * alpha, 0,0);
                }
                break;
            case 5:
                if(mode==0) {
                    float tx = info.scaleX * -alpha;
                    getMatrix().reset();
                    getMatrix().preTranslate(tx, 0);
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.translateMatrix(getMvpMatrix(), info.scaleX * -alpha, 0,0);
                }
                break;
            case 6:
                if(mode==0) {
                    float ty = info.scaleY * alpha;
                    getMatrix().reset();
                    getMatrix().preTranslate(0, ty);
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.translateMatrix(getMvpMatrix(), 0, info.scaleY * -alpha,0);
                }
                break;
            case 7:
                if(mode==0) {
                    float ty = info.scaleY * -alpha;
                    getMatrix().reset();
                    getMatrix().preTranslate(0, ty);
                }else if(mode==1){
                    GlMatrixUtils.setIdentity(getMvpMatrix());
                    GlMatrixUtils.translateMatrix(getMvpMatrix(), 0, info.scaleY * alpha,0);
                }
                break;
        }

    }

    /**
     * The inherited finish restores scale to 1; here only the Android matrix is reset, and the MVP
     * matrix keeps its last value.
     */
    @Override
    public void finish() {
        super.finish();
        getMatrix().reset();
    }
}
