/*
 * Holds the per-frame output shared by the transition subclasses: a scale value, an Android Matrix
 * for mode 0, a 16-float MVP matrix for mode 1, and an optional bitmap, texture matrix and output
 * bounds. Subclasses write this state in their step hooks and finish, and a player reads it back
 * through the Transition getters. The base step hooks only clear the bitmap, so subclasses call
 * super first and set the bitmap again afterwards. The nested Builder instantiates a subclass
 * reflectively and copies context, params and mode into it before first use.
 */
package com.jalralin.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.info.AnimationParams;
import com.jalralin.baseutils.utils.GlMatrixUtils;

public abstract class BaseTransition implements Transition {
    protected Context context;
    protected int mode=0;//0 for comp,1 for gl
    /**
     * Starts at 1 and returns to 1 on release; fade-based subclasses ease it between their start
     * value and 1.
     */
    private float scale=1;
    private Matrix matrix=new Matrix();
    private float[] mvpMatrix=new float[16];

    protected float[] texture;

    protected AnimationParams info;
    private Bitmap bitmap;
    private RectF bounds;
    /**
     * Input rectangle from setRegion, read through getInputRegion; it is kept apart from bounds,
     * which is output.
     */
    private RectF region;
    public void resetMvpMatrix(){
        GlMatrixUtils.setIdentity(mvpMatrix);
    }
    /**
     * Returns scale, the Android matrix and the MVP matrix to their neutral values and drops the
     * bitmap; texture, bounds, region and matrixValues keep their values.
     */
    public void release(){
        scale=1;
        matrix.reset();
        bitmap=null;
        GlMatrixUtils.setIdentity(mvpMatrix);
    }
    @Override
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    @Override
    public void setRegion(RectF region) {
        this.region=region;
    }
    public RectF getInputRegion(){
        return region;
    }

    /**
     * Returns the bounds a subclass stored with setBounds, not the rectangle given to setRegion.
     */
    @Override
    public RectF getRegion() {
        return bounds;
    }


    public float[] matrixValues;

    public float[] getMatrixValues() {
        return matrixValues;
    }

    @Override
    public void setMatrix(float[] matrixValues) {
        this.matrixValues=matrixValues;
    }

    public void setBounds(RectF bounds){
        this.bounds=bounds;
    }
    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap=bitmap;
    }

    @Override
    public void finish(){

    }

    public float[] getTextureMatrix() {
        return texture;
    }

    public void setTexture(float[] texture){
        this.texture=texture;
    }

    public void setInfo(AnimationParams info) {
        this.info = info;
    }

    @Override
    public void onEnter(float progress) {
        bitmap=null;
    }


    @Override
    public void onExit(float progress) {
        bitmap=null;
    }

    @Override
    public void onMove(float progress) {
        bitmap=null;
    }
    /**
     * Quartic easing with no clamping: in=true gives progress^4, which starts slowly, and in=false
     * gives 1-(progress-1)^4, which ends slowly. Example at 0.5: in gives 0.0625 and out gives
     * 0.9375; both map 0 to 0 and 1 to 1.
     */
    public float ease(float progress,boolean in){
        float value;
        if(in) {
            value = (progress * progress * progress * progress) ;
        }else{
            float f=progress-1;
            value=1-(f*f*f*f);
        }

        return value;
    }
    public static class Builder {
        protected Context context;
        protected AnimationParams info;
        protected int mode=0;
        public Builder setInfo(AnimationParams info) {
            this.info = info;
            return this;
        }
        public Builder setMode(int mode){
            this.mode=mode;
            return this;
        }


        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * The class needs an accessible no-argument constructor. If instantiation fails, the
         * exception is printed and null is returned without the context check. A null context
         * throws only after info and mode have been copied into the new instance.
         */
        public BaseTransition create(Class mclass){
            BaseTransition instance = null;
            try {
                instance = (BaseTransition) mclass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(instance!=null){
                if(info!=null)
                    instance.setInfo(info);
                instance.mode=mode;
                if(context==null){
                    throw new IllegalStateException("mContext is null,with(Context context) should be called before create() called!");
                }
                instance.context=context;
                instance.resetMvpMatrix();
            }

            return instance;
        }
    }
}
