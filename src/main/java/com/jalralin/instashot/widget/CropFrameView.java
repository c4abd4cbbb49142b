package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.instashot.data.CropInfo;

/**
 * The crop screen's box: the clip's frame (fitted into the view) with the crop box over it. The
 * box is dragged by its inside and resized by its corners; with a fixed ratio it keeps that
 * width-to-height ratio (in frame pixels). getCropInfo gives the box as fractions of the frame.
 */
public class CropFrameView extends View {
    private static final float MIN_FRACTION = 0.1f;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerSlop;

    private int frameWidth = 1;
    private int frameHeight = 1;
    // The crop box as fractions of the frame.
    private final RectF box = new RectF(0, 0, 1, 1);
    // Width over height of the box in frame pixels; -1 is a free box.
    private float ratio = -1;
    // The frame as drawn in this view.
    private final RectF frameRect = new RectF();
    private int dragCorner = -1;
    private float lastX;
    private float lastY;

    public CropFrameView(Context context) {
        this(context, null);
    }

    public CropFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornerSlop = 24 * density;
        framePaint.setColor(Color.DKGRAY);
        dimPaint.setColor(0x99000000);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * density);
    }

    /**
     * The clip's frame size in pixels and the box on it (frame pixels) with the ratio it was made
     * with. Without a box (null) the ratio's largest box is taken, or the whole frame when free.
     */
    public void setCropRect(RectF cropRect, int width, int height, float ratio) {
        frameWidth = Math.max(1, width);
        frameHeight = Math.max(1, height);
        if (cropRect == null) {
            box.set(0, 0, 1, 1);
            setRatio(ratio);
        } else {
            this.ratio = ratio;
            box.set(cropRect.left / frameWidth, cropRect.top / frameHeight,
                    cropRect.right / frameWidth, cropRect.bottom / frameHeight);
        }
        invalidate();
    }

    /**
     * A fixed ratio (width over height) puts the largest box of that shape in the middle of the
     * frame; -1 frees the box and keeps it as it is.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        if (ratio > 0) {
            float frameRatio = (float) frameWidth / frameHeight;
            float w = 1f;
            float h = 1f;
            if (ratio > frameRatio) {
                h = frameRatio / ratio;
            } else {
                w = ratio / frameRatio;
            }
            box.set((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2);
        }
        invalidate();
    }

    /**
     * The box as fractions of the frame, with the chosen ratio.
     */
    public CropInfo getCropInfo() {
        CropInfo info = new CropInfo();
        info.mMinX = box.left;
        info.mMinY = box.top;
        info.mMaxX = box.right;
        info.mMaxY = box.bottom;
        info.mCropRatio = ratio;
        return info;
    }

    private void layoutFrame() {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availableWidth / frameWidth, availableHeight / frameHeight);
        float w = frameWidth * scale;
        float h = frameHeight * scale;
        float left = getPaddingLeft() + (availableWidth - w) / 2;
        float top = getPaddingTop() + (availableHeight - h) / 2;
        frameRect.set(left, top, left + w, top + h);
    }

    private RectF boxInView() {
        return new RectF(frameRect.left + box.left * frameRect.width(),
                frameRect.top + box.top * frameRect.height(),
                frameRect.left + box.right * frameRect.width(),
                frameRect.top + box.bottom * frameRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutFrame();
        canvas.drawRect(frameRect, framePaint);
        RectF r = boxInView();
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.right, r.top, dimPaint);
        canvas.drawRect(frameRect.left, r.bottom, frameRect.right, frameRect.bottom, dimPaint);
        canvas.drawRect(frameRect.left, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, frameRect.right, r.bottom, dimPaint);
        canvas.drawRect(r, boxPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutFrame();
        if (frameRect.width() <= 0 || frameRect.height() <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = findCorner(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - lastX) / frameRect.width();
                float dy = (y - lastY) / frameRect.height();
                lastX = x;
                lastY = y;
                if (dragCorner == -1) {
                    moveBox(dx, dy);
                } else {
                    resizeBox(dragCorner, dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                return true;
            default:
                return true;
        }
    }

    /**
     * 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 none (the box is moved).
     */
    private int findCorner(float x, float y) {
        RectF r = boxInView();
        float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.left, r.bottom}, {r.right, r.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) <= cornerSlop && Math.abs(corners[i][1] - y) <= cornerSlop) {
                return i;
            }
        }
        return -1;
    }

    private void moveBox(float dx, float dy) {
        dx = Math.max(-box.left, Math.min(dx, 1 - box.right));
        dy = Math.max(-box.top, Math.min(dy, 1 - box.bottom));
        box.offset(dx, dy);
    }

    private void resizeBox(int corner, float dx, float dy) {
        boolean left = corner == 0 || corner == 2;
        boolean top = corner == 0 || corner == 1;
        float newWidth = box.width() + (left ? -dx : dx);
        float newHeight = box.height() + (top ? -dy : dy);
        if (ratio > 0) {
            // The height follows the width so that the box keeps its shape in frame pixels.
            newHeight = newWidth * frameWidth / ratio / frameHeight;
        }
        float maxWidth = left ? box.right : 1 - box.left;
        float maxHeight = top ? box.bottom : 1 - box.top;
        if (newWidth < MIN_FRACTION || newHeight < MIN_FRACTION
                || newWidth > maxWidth || newHeight > maxHeight) {
            return;
        }
        if (left) {
            box.left = box.right - newWidth;
        } else {
            box.right = box.left + newWidth;
        }
        if (top) {
            box.top = box.bottom - newHeight;
        } else {
            box.bottom = box.top + newHeight;
        }
    }
}
