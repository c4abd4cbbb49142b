/*
 * Declares the per-frame contract a player drives: push the region and matrix, advance with one
 * step hook, then read scale, matrices, bitmap and region back.
 */
package com.jalralin.transition;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface Transition {
        void setRegion(RectF rectF);
        void setMatrix(float[] matrix);
        void onEnter(float progress);
        void onExit(float progress);
        void onMove(float progress);
        RectF getRegion();
        Matrix getMatrix();
        Bitmap getBitmap();
        float[] getTextureMatrix();
        float[] getMvpMatrix();
        float getScale();
        void finish();
        void release();
}
