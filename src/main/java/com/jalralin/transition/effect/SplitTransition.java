/*
 * Produces a split effect from two decoded panel images: each step hands one image to the renderer
 * and moves it, through output bounds in mode 0 or a texture matrix in mode 1. Codes 8 and 9
 * stretch and move along x, and 10 and 11 along y. Entry uses the first image with startOffset,
 * and exit uses the second with endOffset. Images, and in mode 1 the stretch matrix, are prepared
 * on the first step for a code and kept until the code changes. Scale and the Android matrix are
 * left untouched.
 */
package com.jalralin.transition.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;

import com.jalralin.res.Res;
import com.jalralin.transition.BaseTransition;
import com.jalralin.baseutils.utils.GlMatrixUtils;

public class SplitTransition extends BaseTransition{
    private Bitmap bitmapFirst;
    private Bitmap bitmapSecond;

    /**
     * Stretch by 7/3 along the split axis, built by initMatrix and inverted on each mode 1 frame.
     */
    private float[] matrix2=new float[16];
    private float[] sceneMatrix=new float[16];
    /**
     * Handed to setTexture by reference, so each mode 1 frame overwrites the array the renderer
     * already holds.
     */
    private float[] resultMatrix=new float[16];
    /**
     * -1 until the first load; afterwards, the code whose images and stretch matrix are current.
     */
    private int loadedType=-1;
    /**
     * Example: code 8 gives an x scale of 7/3, about 2.333, and a y scale of 1; any other code
     * leaves the identity.
     */
    private void initMatrix(int type){
        GlMatrixUtils.setIdentity(matrix2);

        switch(type){
            case 8:
            case 9:
                GlMatrixUtils.scaleMatrix(matrix2, 7 / 3f, 1, 1);
                break;
            case 10:
            case 11:
                GlMatrixUtils.scaleMatrix(matrix2, 1, 7 / 3f, 1);
        }
    }

    /**
     * Sets both fields at once. After onEnter has loaded a pair, onExit reloads only when its code
     * differs from the loaded one. For 10 and 11, mode 1 swaps top and bottom
     * relative to mode 0. Codes or modes outside these cases leave the fields null.
     */
    private void loadBitmaps(int type){
        switch(type){
            case 8:
                bitmapFirst= BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitLeft);
                bitmapSecond= BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitRight);
                break;
            case 9:
                bitmapFirst= BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitRight);
                bitmapSecond= BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitLeft);
                break;
            case 10:
                if(mode==0) {
                    bitmapFirst = BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitTop);
                    bitmapSecond = BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitBottom);
                }else if(mode==1){
                    bitmapFirst = BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitBottom);
                    bitmapSecond = BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitTop);
                }
                break;
            case 11:
                if(mode==0) {
                    bitmapFirst = BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitBottom);
                    bitmapSecond = BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitTop);
                }else if(mode==1){
                    bitmapFirst = BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitTop);
                    bitmapSecond = BitmapFactory.decodeResource(context.getResources(), Res.ImageIds.splitBottom);
                }
                break;
        }
    }

    private void applyFrame(float progress,int type){

        if(mode==1){
            GlMatrixUtils.setIdentity(sceneMatrix);
            GlMatrixUtils.setIdentity(resultMatrix);
        }
        switch(type){
            case 8:
                if(mode==0) {
                    // Bounds keep a width of 7/3 of the region at any progress. Example with
                    // region width 300: the box extends 400 to the left at progress 0 and 400 to
                    // the right at progress 1, giving a width of 300+400 = 700 in both cases and
                    // sliding 400 overall.
                    setBounds(new RectF(getInputRegion().left-getInputRegion().width()*4/3f*(1-progress), getInputRegion().top,
                            getInputRegion().right+getInputRegion().width()*4/3f*progress,getInputRegion().bottom));
                }else if(mode==1){
                    GlMatrixUtils.translateMatrix(sceneMatrix, 4/3f*(1-progress), 1,1);
                }
                break;
            case 9:
                if(mode==0) {
                    // Code 9 runs the same box the other way: at progress 0 it extends right, and
                    // at 1 it extends left.
                    setBounds(new RectF(getInputRegion().left-getInputRegion().width()*4/3f*progress, getInputRegion().top,
                            getInputRegion().right+getInputRegion().width()*4/3f*(1-progress),getInputRegion().bottom));
                }else if(mode==1){
                    GlMatrixUtils.translateMatrix(sceneMatrix, 4/3f*progress, 1,1);
                }
                break;
            case 10:
                if(mode==0) {
                    // Codes 10 and 11 repeat the same scheme along y, using the region's height.
                    setBounds(new RectF(getInputRegion().left, getInputRegion().top-getInputRegion().height()*4/3f*(1-progress),
                            getInputRegion().right, getInputRegion().bottom+getInputRegion().height()*4/3f*progress));
                }else if(mode==1){
                    GlMatrixUtils.translateMatrix(sceneMatrix, 1, 4/3f*progress,1);
                }
                break;
            case 11:
                if(mode==0) {
                    setBounds(new RectF(getInputRegion().left, getInputRegion().top-getInputRegion().height()*4/3f*progress,
                            getInputRegion().right, getInputRegion().bottom+getInputRegion().height()*4/3f*(1-progress)));
                }else if(mode==1){
                    GlMatrixUtils.translateMatrix(sceneMatrix, 1, 4/3f*(1-progress),1);
                }
                break;
        }
        // Runs only in mode 1; in mode 0 the texture matrix keeps whatever setTexture last
        // received.
        if(mode==1) {
            // texture matrix = inverse(scale) * scene
            Matrix4f matrix4f=new Matrix4f(matrix2);
            matrix4f.inverse();
            float[] inverse=matrix4f.getArray();
            Matrix.multiplyMM(resultMatrix, 0, inverse, 0, sceneMatrix, 0);
            setTexture(resultMatrix);
        }

    }
    @Override
    public void onEnter(float progress) {
        super.onEnter(progress);
        // Reloads when nothing is cached or another code has been loaded since, for instance by an
        // exit step with a different endOffset; matching start and end codes decode only once.
        if(bitmapFirst==null || loadedType!=info.startOffset){
            if(mode==1){
                initMatrix(info.startOffset);
            }
            loadBitmaps(info.startOffset);
            loadedType=info.startOffset;
        }
        // Set after super.onEnter has cleared the bitmap, so getBitmap returns the first panel for
        // this frame.
        setBitmap(bitmapFirst);
        applyFrame(progress,info.startOffset);
    }

    @Override
    public void onExit(float progress) {
        super.onExit(progress);
        if(bitmapSecond==null || loadedType!=info.endOffset){
            if(mode==1){
                initMatrix(info.endOffset);
            }
            loadBitmaps(info.endOffset);
            loadedType=info.endOffset;
        }
        setBitmap(bitmapSecond);
        applyFrame(progress,info.endOffset);
    }

    /**
     * The last step's bounds, texture and bitmap are left in place.
     */
    @Override
    public void finish() {
        super.finish();
    }
}
