/*
 * Draws a circle filled with the current color, centered in the view, into an offscreen bitmap and
 * then draws that bitmap onto the view's canvas. When checked, it adds a selection ring with a
 * thinner border just inside it. When the color is exactly 0xffe3e3e3, it draws a red diagonal
 * line across the circle instead of the ring. The paints are static and are built only by the
 * first instance, so all instances share their stroke widths and colors, taken from that first
 * instance's resources.
 */
package com.jalralin.instashot.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.jalralin.instashot.R;
import com.cc.promote.utils.DensityUtils;

public class RadioButton extends View {
    private int color = 0xff888888;
    private int size = DensityUtils.dpToPx(getContext(), 24f); //大小

    private static Paint backgroundPaint;
    private static Paint selectedRingPaint;
    private static Paint borderPaint;
    private static Paint crossPaint;
    private boolean attached;
    private boolean selected;

    private Bitmap bitmap;
    private Canvas canvas;

    public RadioButton(Context context) {
        super(context);
        if (backgroundPaint == null) {
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectedRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectedRingPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 4f));
            selectedRingPaint.setStyle(Paint.Style.STROKE);
            selectedRingPaint.setColor(getContext().getResources().getColor(R.color.tint_selected_color));

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2f));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(getContext().getResources().getColor(R.color.edit_layout_bg));

            crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            crossPaint.setColor(0xffff0000);
            crossPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2f));
            crossPaint.setStyle(Paint.Style.STROKE);
        }
        try {
            // Allocation failures are ignored here; onDraw replaces this bitmap whenever its size
            // differs from the measured size.
            bitmap = Bitmap.createBitmap(DensityUtils.dpToPx(getContext(), size), DensityUtils.dpToPx(getContext(), size), Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
        } catch (Throwable ignore) {

        }
    }

    /**
     * The size is the circle's diameter in pixels; an unchanged size causes no redraw.
     */
    public void setSize(int size) {
        if (this.size == size) {
            return;
        }
        this.size = size;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void setChecked(boolean value, boolean animated) {
        // Only a real change of state triggers a redraw.
        if (value == selected) {
            return;
        }
        selected = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is reallocated when the measured width or height changes.
        if (bitmap == null || bitmap.getWidth() != getMeasuredWidth() || bitmap.getHeight() != getMeasuredHeight()) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            try {
                bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(bitmap);
            } catch (Throwable ignore) {

            }
        }

        // The fill color is set on the shared paint on every draw because another instance may
        // have changed it since.
        backgroundPaint.setColor(color);

        // If the bitmap could not be allocated, nothing is drawn.
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, size / 2, backgroundPaint);
            if (color == 0xffe3e3e3) {
                float midX = getMeasuredWidth() / 2;
                float midY = getMeasuredHeight() / 2;
                // The line's ends lie at 45 degrees on a circle 5px inside the edge. For size 72,
                // r = 31 × 0.7071 ≈ 21.9, so the line runs from (midX−21.9, midY−21.9) to
                // (midX+21.9, midY+21.9).
                float r = (float) ((size / 2 - 5) * Math.sin(Math.toRadians(45.0)));
                this.canvas.drawLine(midX - r, midY - r, midX + r, midY + r, crossPaint);
            } else if (selected) {
                // A stroke is centered on its radius, so subtracting the stroke widths keeps both
                // rings inside the filled circle. For size 72 with a 12px ring and a 6px border,
                // the ring has radius 30 and covers 24–36, and the border has radius 27 and covers
                // 24–30, just inside the ring.
                this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, (size - selectedRingPaint.getStrokeWidth()) / 2f, selectedRingPaint);
                this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, (size - selectedRingPaint.getStrokeWidth() - borderPaint.getStrokeWidth()) / 2f, borderPaint);
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
