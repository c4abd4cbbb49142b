package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.info.AnimationParams;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * An item with a selection frame: padding and frame width around its content, rounded corners,
 * frame colours, mirroring, and the 4x4 matrix that places it in GL space. The frame is drawn
 * while the item is selected.
 */
public abstract class BorderItem extends BaseItem {
    @SerializedName("BOI_1")
    protected float padding;
    @SerializedName("BOI_2")
    protected float borderWidth;
    @SerializedName("BOI_3")
    protected float cornerRadius;
    @SerializedName("BOI_4")
    protected int borderColor = 0xFFFFFFFF;
    @SerializedName("BOI_5")
    protected int outerBorderColor = 0xFFFFFFFF;
    @SerializedName("BOI_6")
    protected boolean mFlipX;
    @SerializedName("BOI_7")
    protected boolean mFlipY;
    @SerializedName("BOI_8")
    protected float[] mGlMatrix = new float[16];
    @SerializedName("BOI_9")
    protected AnimationParams mAnimationProperty = new AnimationParams();

    /**
     * Longest side, in pixels, that a loaded image is fitted to.
     */
    protected transient int mTargetSize;
    protected transient DrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected transient AnimationDrawHelper mDrawHelper = new AnimationDrawHelper();
    /**
     * Width over height of the video frame the item is placed on; 0 while unknown.
     */
    protected transient double ratio;

    public BorderItem(Context context) {
        super(context);
        padding = getDefaultPadding();
        borderWidth = DimensionUtils.dpToPx(context, 2.0f);
        cornerRadius = DimensionUtils.dpToPx(context, 4.0f);
        mTargetSize = DimensionUtils.dpToPx(context, 150.0f);
        android.opengl.Matrix.setIdentityM(mGlMatrix, 0);
    }

    public int getDefaultPadding() {
        return 0;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public void setItemIndex(int itemIndex) {
        index = itemIndex;
    }

    public void setGroupIndex(int groupIndex) {
        layer = groupIndex;
    }

    /**
     * Scale at which the content is drawn, so scaled-up text stays sharp.
     */
    public float getDrawScale() {
        return (float) Math.max(1.0, currentScale);
    }

    /**
     * Width of the box as shown in the container.
     */
    public float getItemWidth() {
        return GeometryUtils.distance(currentPosition[0], currentPosition[1],
                currentPosition[2], currentPosition[3]);
    }

    public float getItemHeight() {
        return GeometryUtils.distance(currentPosition[2], currentPosition[3],
                currentPosition[4], currentPosition[5]);
    }

    public float getContainerWidth() {
        return layoutWidth;
    }

    public float getContainerHeight() {
        return layoutHeight;
    }

    /**
     * Angle of the box's top edge in degrees, clockwise.
     */
    public float getRotation() {
        return (float) Math.toDegrees(Math.atan2(currentPosition[3] - currentPosition[1],
                currentPosition[2] - currentPosition[0]));
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * Fits the video frame of the set ratio into the container and takes that frame as the
     * container, with the item back at its natural size and place.
     */
    public void resetPosition() {
        if (ratio > 0 && layoutWidth > 0 && layoutHeight > 0) {
            if (layoutWidth / (double) layoutHeight > ratio) {
                layoutWidth = (int) Math.round(layoutHeight * ratio);
            } else {
                layoutHeight = (int) Math.round(layoutWidth / ratio);
            }
        }
        itemMatrix.reset();
        currentScale = 1.0;
        rotation = 0;
        updateMappedPoints();
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setOuterBorderColor(int color) {
        outerBorderColor = color;
    }

    /**
     * Recomputes where the box lies in the container.
     */
    public void updateBorderBounds() {
        updateMappedPoints();
    }

    /**
     * Draws the selection frame; subclasses that show one override it.
     */
    protected void drawBorder(Canvas canvas) {
    }

    public float getScaleX() {
        return (float) currentScale;
    }

    public float getScaleY() {
        return (float) currentScale;
    }

    /**
     * Fills mGlMatrix from the item's place in the container; subclasses that render in GL
     * override it.
     */
    public void updateGlMatrix() {
        android.opengl.Matrix.setIdentityM(mGlMatrix, 0);
    }

    /**
     * Runs the item's entry, exit or loop animation for the timeline position timeUs. Only items
     * with animation codes change; the result is read through mDrawHelper when drawing.
     */
    void updateAnimation(long timeUs) {
        mDrawHelper.update(mContext, mAnimationProperty, startTime, getDuration(), timeUs);
    }

    /**
     * The box in item-local pixels.
     */
    protected RectF getBoundRect() {
        return new RectF(originalPosition[0], originalPosition[1], originalPosition[4],
                originalPosition[5]);
    }

    /**
     * Maps the box through matrix into rectF and moves matrix so the box starts at the origin.
     * False when the mapped box is empty.
     */
    protected boolean computeBounds(Matrix matrix, float width, float height, RectF rectF) {
        RectF mapped = new RectF();
        matrix.mapRect(mapped, getBoundRect());
        matrix.postTranslate(-mapped.left, -mapped.top);
        rectF.set(mapped);
        return mapped.width() > 0 && mapped.height() > 0;
    }

    /**
     * Direction in which a copy is placed away from this item: toward the container centre.
     */
    protected float[] getOffsetDirection() {
        float[] offset = new float[2];
        offset[0] = currentPosition[8] <= getContainerWidth() / 2 ? getItemWidth() / 4 : -getItemWidth() / 4;
        offset[1] = currentPosition[9] <= getContainerHeight() / 2 ? getItemHeight() / 4 : -getItemHeight() / 4;
        return offset;
    }

    public void copyFrom(BorderItem src) {
        super.copyFrom(src);
        padding = src.padding;
        borderWidth = src.borderWidth;
        cornerRadius = src.cornerRadius;
        borderColor = src.borderColor;
        outerBorderColor = src.outerBorderColor;
        mFlipX = src.mFlipX;
        mFlipY = src.mFlipY;
        mGlMatrix = Arrays.copyOf(src.mGlMatrix, src.mGlMatrix.length);
        mTargetSize = src.mTargetSize;
        try {
            mAnimationProperty = (AnimationParams) src.mAnimationProperty.clone();
        } catch (CloneNotSupportedException e) {
            mAnimationProperty = src.mAnimationProperty;
        }
    }
}
