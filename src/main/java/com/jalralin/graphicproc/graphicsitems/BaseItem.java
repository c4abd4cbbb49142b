package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;

import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * An item drawn over the preview (text, sticker, emoji ...) and placed on a track of the timeline.
 * Its box is kept in item-local points (originalPosition: four corners clockwise from top-left,
 * then the centre) mapped by itemMatrix into the container (currentPosition). The container is
 * layoutWidth x layoutHeight pixels.
 */
public abstract class BaseItem extends VideoClipInfo {
    protected transient Context mContext;

    /**
     * End on the timeline as last set by a caller; getEndTime() is startTime + duration.
     */
    @SerializedName("BI_1")
    public long endTime;
    @SerializedName("BI_2")
    public long startOffset;
    /**
     * Place of the item in its list and its group, -1 when not placed.
     */
    @SerializedName("BI_3")
    public int index = -1;
    @SerializedName("BI_4")
    public int layer = -1;
    @SerializedName("BI_5")
    public int layoutX;
    @SerializedName("BI_6")
    public int layoutY;
    @SerializedName("BI_7")
    public int xOffset;
    @SerializedName("BI_8")
    public int yOffset;

    @SerializedName("BI_9")
    protected int layoutWidth;
    @SerializedName("BI_10")
    protected int layoutHeight;
    @SerializedName("BI_11")
    protected Matrix itemMatrix = new Matrix();
    /**
     * Scale that itemMatrix applies, 1 for the natural size.
     */
    @SerializedName("BI_12")
    protected double currentScale = 1.0;
    /**
     * Rotation that itemMatrix applies, in degrees clockwise.
     */
    @SerializedName("BI_13")
    protected float rotation;
    @SerializedName("BI_14")
    protected float[] originalPosition = new float[10];
    @SerializedName("BI_15")
    protected float[] currentPosition = new float[10];
    @SerializedName("BI_16")
    protected boolean deletable = true;

    protected transient boolean selected;
    protected transient boolean enabled = true;
    protected transient boolean visible = true;
    protected transient RectF tempRect = new RectF();
    protected transient Bundle stateBundle = new Bundle();
    /**
     * Between beginAnimation and endAnimation: the matrix, points and scale the item had when the
     * animation began. The frame stays there while the item itself moves.
     */
    protected transient boolean animating;
    protected transient Matrix animationMatrix = new Matrix();
    protected transient float[] animationPoints = new float[10];
    protected transient double animationScale = 1.0;

    public BaseItem(Context context) {
        mContext = context;
    }

    public abstract void draw(Canvas canvas);

    public abstract BaseItem copy();

    public void release() {
    }

    public void setLayoutWidth(int width) {
        layoutWidth = width;
    }

    public void setLayoutHeight(int height) {
        layoutHeight = height;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public Matrix getMatrix() {
        return itemMatrix;
    }

    public float getScale() {
        return (float) currentScale;
    }

    public float getRotateAngle() {
        return rotation;
    }

    /**
     * Width of the box in item-local pixels.
     */
    public float getWidth() {
        return originalPosition[2] - originalPosition[0];
    }

    /**
     * Centre of the box in the container.
     */
    public float[] getCenter() {
        return new float[]{currentPosition[8], currentPosition[9]};
    }

    /**
     * Moves the item so its centre lands on (x, y).
     */
    public void setCenter(float x, float y) {
        postTranslate(x - currentPosition[8], y - currentPosition[9]);
    }

    /**
     * The four corners in the container, clockwise from top-left, as x,y pairs.
     */
    public float[] getBoundPoints() {
        return Arrays.copyOf(currentPosition, 8);
    }

    public void postTranslate(float dx, float dy) {
        itemMatrix.postTranslate(dx, dy);
        updateMappedPoints();
    }

    public void postRotate(float degrees, float pivotX, float pivotY) {
        itemMatrix.postRotate(degrees, pivotX, pivotY);
        rotation = (rotation + degrees) % 360f;
        updateMappedPoints();
    }

    /**
     * Scales by factor about (pivotX, pivotY). While an animation runs, the scale is absolute: it
     * replaces the scale the item had at beginAnimation, so repeated calls do not add up.
     */
    public void postScale(float scale, float pivotX, float pivotY) {
        if (animating) {
            itemMatrix.set(animationMatrix);
            currentScale = animationScale;
            scaleBy((float) (scale / animationScale), pivotX, pivotY);
        } else {
            scaleBy(scale, pivotX, pivotY);
        }
    }

    public void scaleBy(float scaleFactor, float anchorX, float anchorY) {
        itemMatrix.postScale(scaleFactor, scaleFactor, anchorX, anchorY);
        currentScale *= scaleFactor;
        updateMappedPoints();
    }

    public void beginAnimation() {
        animationMatrix.set(itemMatrix);
        animationPoints = Arrays.copyOf(originalPosition, originalPosition.length);
        animationScale = currentScale;
        animating = true;
    }

    /**
     * Puts the item back where it was at beginAnimation.
     */
    public void endAnimation() {
        if (!animating) {
            return;
        }
        itemMatrix.set(animationMatrix);
        currentScale = animationScale;
        animating = false;
        updateMappedPoints();
    }

    protected void updateMappedPoints() {
        itemMatrix.mapPoints(currentPosition, originalPosition);
    }

    /**
     * True when (x, y) lies inside the box as drawn in the container (rotation included).
     */
    public boolean contains(float x, float y) {
        boolean hasPositive = false;
        boolean hasNegative = false;
        for (int i = 0; i < 4; i++) {
            float x1 = currentPosition[i * 2];
            float y1 = currentPosition[i * 2 + 1];
            float x2 = currentPosition[((i + 1) % 4) * 2];
            float y2 = currentPosition[((i + 1) % 4) * 2 + 1];
            float cross = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
            if (cross > 0) {
                hasPositive = true;
            } else if (cross < 0) {
                hasNegative = true;
            }
        }
        return !(hasPositive && hasNegative) && getWidth() > 0;
    }

    /**
     * Writes the geometry into stateBundle; restoreState reads it back.
     */
    public void saveState() {
        float[] values = new float[9];
        itemMatrix.getValues(values);
        stateBundle.putFloatArray("Matrix", values);
        stateBundle.putDouble("Scale", currentScale);
        stateBundle.putFloat("Rotation", rotation);
        stateBundle.putInt("LayoutWidth", layoutWidth);
        stateBundle.putInt("LayoutHeight", layoutHeight);
    }

    public void restoreState() {
        float[] values = stateBundle.getFloatArray("Matrix");
        if (values == null) {
            return;
        }
        itemMatrix.setValues(values);
        currentScale = stateBundle.getDouble("Scale", 1.0);
        rotation = stateBundle.getFloat("Rotation");
        layoutWidth = stateBundle.getInt("LayoutWidth");
        layoutHeight = stateBundle.getInt("LayoutHeight");
        updateMappedPoints();
    }

    /**
     * Draws the item alone through matrix into a new width x height bitmap, for export.
     */
    public abstract Bitmap renderToBitmap(Matrix matrix, int width, int height);

    /**
     * Copies what every item shares: timing, track place and geometry.
     */
    protected void copyFrom(BaseItem src) {
        clipType = src.clipType;
        row = src.row;
        column = src.column;
        startTime = src.startTime;
        duration = src.duration;
        trimStart = src.trimStart;
        trimEnd = src.trimEnd;
        endTime = src.endTime;
        startOffset = src.startOffset;
        index = src.index;
        layer = src.layer;
        layoutX = src.layoutX;
        layoutY = src.layoutY;
        xOffset = src.xOffset;
        yOffset = src.yOffset;
        layoutWidth = src.layoutWidth;
        layoutHeight = src.layoutHeight;
        itemMatrix.set(src.itemMatrix);
        currentScale = src.currentScale;
        rotation = src.rotation;
        originalPosition = Arrays.copyOf(src.originalPosition, src.originalPosition.length);
        currentPosition = Arrays.copyOf(src.currentPosition, src.currentPosition.length);
        deletable = src.deletable;
    }
}
