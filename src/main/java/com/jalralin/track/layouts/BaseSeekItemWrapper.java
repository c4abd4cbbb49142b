/*
 * Base for the drawable that marks the selected clip on a track. It holds the clip bar rect, the
 * limitRect its edges may be dragged to, the paints, handle images and label text, and draws them
 * onto a canvas. The constructor computes dimensions and calls the subclass hooks for color, text
 * size, typeface, minimum duration and handle images, so those hooks run before any subclass
 * fields are initialized. refreshLayout copies the anchor's targetRect into rect and widens
 * limitRect by the anchor's startActiveOffset and dragRange; trimEdge, scrollBy and the hit tests
 * then work on those two rects in the same coordinate space.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.widget.ClipDecoration;
import com.jalralin.track.utils.TrackClipManager;

public abstract class BaseSeekItemWrapper {
    final Context context;
    ClipDecoration overlay;

    /**
     * Current bar bounds; an empty rect means nothing is drawn.
     */
    RectF rect = new RectF();
    /**
     * Outer bounds that the bar's edges may reach during a trim.
     */
    RectF limitRect = new RectF();

    final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Drawable leftIcon;
    Drawable rightIcon;
    Drawable trackIcon;
    Bitmap trackBitmap;
    Bitmap leftBitmap;
    Bitmap rightBitmap;
    Rect leftRect;
    Rect rightRect;


    int iconWidth;
    int itemHeight;
    int verticalPadding;

    final float trackPadding;
    final float textStartX;
    final float textBottomPadding;
    final float handleOffset;

    /**
     * Smallest width in pixels that trimEdge lets the bar keep.
     */
    int minWidth;
    /**
     * Anchor of the selected clip, whose targetRect, startActiveOffset and dragRange feed
     * refreshLayout; it stays null until setSeekItem is called, and refreshLayout and
     * getEdgeOffset need it set.
     */
    AnchorInfo seekItem;
    String text;

    public BaseSeekItemWrapper(Context context) {
        // Assigned before the hooks below are called, because they may read this field.
        this.context = context;
        trackPadding = DimensionUtils.dpToPx(context, 5.0F);

        textStartX = DimensionUtils.dpToPx(context, 5.0F);
        textBottomPadding = DimensionUtils.dpToPx(context, 5.0F);
        verticalPadding = DimensionUtils.dpToPx(context, 2.0F);

        minWidth = (int) TrackClipManager.timeToPixels(getMinDuration());
        fillPaint.setColor(getBgColor(context));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(getTextSize(context));
        textPaint.setTypeface(getTypeface(context));

        handleOffset = DimensionUtils.dpToPx(context, 14.0F);
        iconWidth = DimensionUtils.dpToPx(context, 13.0F);
        itemHeight = DimensionUtils.dpToPx(context, 29.0F);

        // Passes -1 because no clip is known at construction time.
        loadDrawables(context, -1);
    }

    public void setText(String text) {
        this.text = text;
    }

    protected abstract long getMinDuration();

    protected abstract int getBgColor(Context context);

    protected abstract Typeface getTypeface(Context context);

    protected abstract float getTextSize(Context context);

    protected abstract void loadDrawables(Context context, int recordCount);

    protected abstract void drawText(Canvas canvas);

    protected abstract void drawHandles(Canvas canvas);

    void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    void setRect(RectF rect) {
        // A null or empty source empties this rect instead of copying it, so draw skips the item.
        if (rect == null || rect.isEmpty()) {
            this.rect.setEmpty();
        } else {
            if (this.rect == null) {
                this.rect = new RectF();
            }
            this.rect.set(rect);
        }
    }

    void setLimitRect(RectF rect) {
        if (rect == null || rect.isEmpty()) {
            limitRect.setEmpty();
        } else {
            if (limitRect == null) {
                limitRect = new RectF();
            }
            limitRect.set(rect);
        }
    }

    /**
     * Widens the given rect in place, by l on the left and r on the right, and copies the result
     * into limitRect.
     */
    private void expandRect(RectF rect, float l, float r) {
        if (rect == null || rect.isEmpty()) {
            limitRect.setEmpty();
        } else {
            if (limitRect == null) {
                limitRect = new RectF();
            }
            rect.left -= l;
            rect.right += r;
            limitRect.set(rect);
        }
    }

    RectF getRect() {
        return rect;
    }

    public void setSeekItem(AnchorInfo seekItem) {
        this.seekItem = seekItem;
    }

    /**
     * Moves one edge by dx, clamps it between limitRect and minWidth from the other edge, and
     * returns how far the edge actually moved. For example, left 100, limit left 90 and dx -15
     * give 85, which is clamped to 90, so -10 is returned.
     */
    public float trimEdge(boolean isLeft, float dx) {
        if (rect != null) {
            if (isLeft) {
                rect.left += dx;
                if (rect.left <= limitRect.left) {
                    dx = dx + limitRect.left - rect.left;
                    rect.left = limitRect.left;
                    return dx;
                }
                // Keeps at least minWidth: with right 200, minWidth 50 and left 140, a dx of 20
                // gives 160, which is clamped to 150, so 10 is returned.
                if (rect.left >= rect.right - minWidth) {
                    dx = dx + rect.right - minWidth - rect.left;
                    rect.left = rect.right - minWidth;
                    return dx;
                }
            } else {
                rect.right += dx;
                if (rect.right >= limitRect.right) {
                    dx  = limitRect.right - rect.right + dx;
                    rect.right = limitRect.right;
                    return dx;
                }
                if (rect.right <= rect.left + minWidth) {
                    dx = dx + rect.left + minWidth - rect.right;
                    rect.right = rect.left + minWidth;
                    return dx;
                }
            }
        }
        return dx;
    }


    public void draw(Canvas canvas) {
        if (rect != null && !rect.isEmpty()) {
            // The clip region is widened by iconWidth on each side and verticalPadding above and
            // below, so handles drawn outside the bar are not cut off.
            canvas.clipRect(rect.left - iconWidth, rect.top - verticalPadding,
                    rect.right + iconWidth, rect.bottom + verticalPadding);

            // The order sets the layering: background first, then overlay and text, and handles
            // last so they sit on top.
            drawBackground(canvas);
            drawOverlay(canvas);
            drawText(canvas);
            drawHandles(canvas);
        }
    }

    protected void drawOverlay(Canvas canvas) {
        if (overlay != null) {
            canvas.save();
            canvas.translate(rect.left, rect.top);
            overlay.draw(canvas);
            canvas.restore();
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(rect, fillPaint);
    }



    private float getLeftHitLimit() {
        // The left hit zone runs from 1.5 icon widths outside the bar to half an icon width inside
        // it; with iconWidth 26 px and left 100, that is 61 to 113.
        return rect == null ? 0 : rect.left - 1.5f * iconWidth;
    }

    private float getLeftHandleX() {
        return rect == null ? 0 : rect.left + 0.5f * iconWidth;
    }

    private float getRightHandleX() {
        return rect == null ? 0 : rect.right - 0.5f * iconWidth;
    }

    private float getRightHitLimit() {
        return rect == null ? 0 : rect.right + 1.5f * iconWidth;
    }

    public void scrollBy(float dx) {
        if (limitRect != null && rect != null) {
            // Both rects move by -dx, so a scroll of dx shifts the bar and its limits left by dx.
            limitRect.offset(-dx, 0);
            rect.offset(-dx, 0);
        }
    }

    public float getEdgeOffset(boolean isStartEdge) {
        if (isStartEdge) {
            // Distance from the end holder's item view left edge to the bar's left edge.
            return rect.left - seekItem.endHolder.itemView.getLeft();
        } else {
            // Difference between the bar's width and the end holder's item view width.
            return rect.right - rect.left - seekItem.endHolder.itemView.getWidth();
        }
    }

    public void refreshLayout() {
        // rect is copied before expandRect widens targetRect, so rect keeps the unexpanded bounds
        // while limitRect gets the widened ones.
        setRect(seekItem.targetRect);
        expandRect(seekItem.targetRect, seekItem.startActiveOffset, seekItem.dragRange);
    }

    boolean isHitLeft(float rawTouchX, float rawTouchY) {
        if (rect != null) {
            float leftHitLimitX = getLeftHitLimit();
            float leftHandleX = getLeftHandleX();
            // The touch must fall within the bar's vertical span and inside the left hit zone, in
            // the same coordinates as rect.
            return rect.top <= rawTouchY && rawTouchY <= rect.bottom &&
                    leftHitLimitX <= rawTouchX && rawTouchX <= leftHandleX;
        }
        return false;
    }

    boolean isHitRight(float rawTouchX, float rawTouchY) {
        if (rect != null) {
            float rightHandleX = getRightHandleX();
            float rightHitLimitX = getRightHitLimit();
            return rect.top <= rawTouchY && rawTouchY <= rect.bottom &&
                    rightHandleX <= rawTouchX && rawTouchX <= rightHitLimitX;
        }
        return false;
    }

    public void setOverlay(ClipDecoration clip) {
        overlay = clip;
    }
}
