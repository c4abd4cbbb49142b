/*
 * Chooses and drives transitions along a clip's timeline. start builds either one whole-clip
 * transition from animationType, or entry and exit transitions from startOffset and endOffset.
 * Each update picks the active one by time, pushes in the region and matrix stored by setRegion
 * and setMatrix, and advances it. Render code then reads the results through the getters, which
 * fall back to neutral values when nothing is current.
 */
package com.jalralin.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.info.AnimationParams;
import com.jalralin.baseutils.utils.GlMatrixUtils;

public class TransitionPlayer {
    private AnimationParams info;
    private boolean playing=true;

    private Transition current;

    private Transition first;
    private Transition second;
    private Transition third;

    private RectF region;
    public float[] matrix;

    public AnimationParams getInfo() {
        return info;
    }

    /**
     * Ignores null info and keeps the old transitions. A nonzero animationType wins over the
     * offsets and builds one whole-clip transition; otherwise entry and exit transitions are
     * built, and either is null when its code is 0.
     */
    public void start(Context context, AnimationParams info, int mode){
        if(info==null)
            return;
        updateInfo(info);
        if(info.animationType!=0){
            first=null;
            second=null;

            third= TransitionFactory.create(context,info,info.animationType,mode);
            setCurrent(third);
        }else {
            first = TransitionFactory.create(context, info, info.startOffset,mode);
            second = TransitionFactory.create(context, info, info.endOffset,mode);
            third=null;
            setCurrent(first);
        }
    }

    public void release(){
        if(first!=null)
            first.release();
        if(second!=null)
            second.release();
        if(third!=null)
            third.release();
    }

    public void setRegion(RectF region){
        this.region=region;
    }

    public void setMatrix(float[] matrix){
        this.matrix=matrix;
    }

    /**
     * Replaces info only when one of the four compared fields differs, so params that differ only
     * in other fields, such as timeOffset, are not adopted for the timing in update.
     */
    private void updateInfo(AnimationParams aniInfo){
        if(info==null||info.startOffset!=aniInfo.startOffset||info.endOffset!=aniInfo.endOffset||
                info.animationType!=aniInfo.animationType||info.durationMicros!=aniInfo.durationMicros){
            info=aniInfo;
        }
    }

    public Matrix getMatrix(){
        if(current!=null)
            return current.getMatrix();
        return new Matrix();
    }

    public float getScale(){
        if(current!=null)
            return current.getScale();
        return 1;
    }

    public RectF getRegion() {
        if(current!=null)
            return current.getRegion();
        return null;
    }

    public Bitmap getBitmap(){
        if(current!=null)
            return current.getBitmap();
        return null;
    }

    public float[] getTextureMatrix(){
        if(current!=null)
            return current.getTextureMatrix();
        return null;
    }

    /**
     * With nothing current, a fresh identity array is returned on each call, so writes to it are
     * lost.
     */
    public float[] getMvpMatrix(){
        if(current!=null)
            return current.getMvpMatrix();
        float[] mvpMatrix=new float[16];
        GlMatrixUtils.setIdentity(mvpMatrix);
        return mvpMatrix;

    }


    public void setCurrent(Transition current) {
        this.current=current;

    }

    /**
     * startTime, clipDuration and timeUs share one clock. Example with startTime 0, clipDuration
     * 5,000,000 and durationMicros 1,000,000: timeUs 500,000 gives entry progress 0.5, 4,500,000
     * gives exit progress 0.5, and 2,000,000 releases all transitions.
     */
    public void update(long startTime,long clipDuration,long timeUs){
        if(info!=null&&(info.animationType!=0||info.startOffset!=0||info.endOffset!=0)&&playing) {
            if(timeUs>clipDuration){
                return;
            }
            if(info.animationType==0){
                if(timeUs<=info.durationMicros+startTime){
                    if(info.startOffset!=0 && first!=null){
                        setCurrent(first);
                        current.setRegion(region);
                        current.setMatrix(matrix);
                        first.onEnter(progress(startTime ,timeUs,info.durationMicros));
                        return;
                    }
                    // Without an entry effect, early frames reset the held transitions to scale 1
                    // and identity matrices.
                    release();
                } else if(timeUs>=clipDuration-info.durationMicros){
                    if(info.endOffset!=0 && second!=null) {
                        setCurrent(second);
                        current.setRegion(region);
                        current.setMatrix(matrix);
                        second.onExit(progress(clipDuration-info.durationMicros,timeUs,info.durationMicros));
                    }
                }else {
                    release();
                }
            }else if(third!=null){
                setCurrent(third);
                current.setRegion(region);
                current.setMatrix(matrix);
                // The whole-clip effect measures time from 0, not from startTime. Between
                // durationMicros and durationMicros+timeOffset, finish is called; after that
                // nothing changes.
                if(timeUs<=info.durationMicros){
                    third.onMove(progress(0,timeUs,info.durationMicros));
                }else if(timeUs<=info.durationMicros+info.timeOffset){
                    third.finish();
                }
            }
        }
    }
    /**
     * Linear, unclamped fraction of durationUs elapsed since startUs; a zero duration yields 1
     * instead of an infinite or NaN float. Example: start 1,000, now 1,500 and duration 1,000 give
     * 0.5.
     */
    private float progress(long startUs,long nowUs,long durationUs){
        if(durationUs==0){
            return 1.0F;
        }
        return (float) (nowUs- startUs)/durationUs;
    }

}
