/*
 * Draws one clip as a filled bar on a canvas, with an optional trailing part in a second colour
 * and a text label near its bottom-left corner. A caller passes an AnchorInfo, whose targetRect is
 * inset and copied into clipRect. The caller can then drag the left edge outward with
 * moveLeftEdge, capped by maxWidth, and call draw, which paints only while visible is set. reset
 * empties both rects and lifts the cap.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.DimensionUtils;

public class TrackClipRenderer {
    /**
     * Bounds of the main bar; when this rect is empty, draw paints nothing.
     */
    private RectF clipRect = new RectF();
    /**
     * Trailing part drawn in secondaryColor; it starts with zero width at the bar's left edge, so
     * draw skips it until it gains width.
     */
    private RectF trailRect = new RectF();
    private final float inset;
    private final float textLeftMargin;
    private final float padding;
    private final float bottomMargin;
    private final Context context;
    private final Paint textPaint;
    private final Paint fillPaint;


    private AnchorInfo clipItem;

    private String text;
    private int color;
    private int secondaryColor;

    private boolean visible;
    /**
     * Width cap for moveLeftEdge; Integer.MAX_VALUE means no cap.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int mode;

    private TrackClipRenderer(Context context, int color, int mode) {
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.context = context;
        this.color = color;
        this.mode = mode;

        // 3 dp taken off both the top and the bottom of each target rect.
        this.inset = DimensionUtils.dpToPx(context, 3);
        this.padding = DimensionUtils.dpToPx(context, 5);
        this.bottomMargin = DimensionUtils.dpToPx(context, 5);
        this.fillPaint.setColor(color);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textLeftMargin = DimensionUtils.dpToPx(context, 14);
    }

    public TrackClipRenderer(Context context, int color, int secondaryColor, int textColor, int textSize, Typeface typeface, int mode) {
        this(context, color, mode);
        this.secondaryColor = secondaryColor;
        // textSize is given in sp and converted to pixels here.
        this.textPaint.setTextSize(DimensionUtils.spToPx(context, textSize));
        this.textPaint.setTypeface(typeface);
        this.textPaint.setColor(textColor);
    }

    public void setRect(RectF rectF) {
        // A null or empty rect leaves clipRect empty, so draw paints nothing.
        if (rectF == null || rectF.isEmpty()) {
            clipRect.setEmpty();
        } else {
            if (clipRect == null) clipRect = new RectF();
            clipRect.set(rectF);
        }
    }


    /**
     * Changes the AnchorInfo's own targetRect: a zero-width rect gains 1 px and the top and bottom
     * move in by inset.
     */
    public void setClipItem(AnchorInfo clipItem) {
        this.clipItem = clipItem;
        updateRects();
    }

    public void moveLeftEdge(float offset) {
        if (clipRect != null) {
            // A positive offset moves the left edge left and widens the bar; with left 100, right
            // 300, maxWidth 250 and offset 80, left becomes 20 and the width 280, so right is
            // pulled back by 30 to 270.
            clipRect.left -= offset;
            if (clipRect.width() >= maxWidth) {
                float delta = clipRect.width() - maxWidth;
                clipRect.right -= delta;
                trailRect.left = clipRect.right;
            }
        }
    }

    public void draw(Canvas canvas) {
        if (!visible) return;
        if (clipRect == null || clipRect.isEmpty()) return;
        fillPaint.setColor(color);
        canvas.drawRect(clipRect, fillPaint);
        if (!trailRect.isEmpty()) {
            fillPaint.setColor(secondaryColor);
            canvas.drawRect(trailRect, fillPaint);
        }
        if (!TextUtils.isEmpty(text)) {
            // mode 2 draws the text without the extra left margin
            float textX = clipRect.left + padding + (mode == 2 ? 0 : textLeftMargin);
            // The baseline sits 5 dp above the bar's bottom.
            float textY = clipRect.bottom - bottomMargin;
            canvas.drawText(text, textX, textY, textPaint);
        }

    }

    private void updateRects() {

        if (clipItem.targetRect.left == clipItem.targetRect.right) {
            // Gives a zero-width rect 1 px so that setRect does not treat it as empty.
            clipItem.targetRect.right += 1;
        }
        clipItem.targetRect.top += inset;
        clipItem.targetRect.bottom -= inset;
        RectF rect = clipItem.targetRect;
        setRect(rect);
        trailRect.top = clipRect.top;
        trailRect.bottom = clipRect.bottom;
        trailRect.left = trailRect.right = clipRect.left;
    }


    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Visibility and the AnchorInfo are left as they are; only the rects and the cap are cleared.
     */
    public void reset() {
        clipRect.setEmpty();
        trailRect.setEmpty();
        maxWidth = Integer.MAX_VALUE;
    }
}
