/*
 * Draws a faint full ring with a white arc over it, both inset by half the stroke so the stroke
 * stays inside the padded bounds. In determinate mode the arc grows clockwise from 12 o'clock by
 * 3.6 degrees per progress point. In indeterminate mode a quarter arc is turned by a looping
 * animator. The animator is stopped on detach and restarted on attach while the view is still
 * indeterminate.
 */
package com.jalralin.instashot.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * A ring showing a download's progress (0..100), or, while indeterminate, a turning arc.
 */
public class CircularProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private float progress;
    /**
     * The rotation in degrees, 0..360, written by the spin animator.
     */
    private float startAngle;
    private ValueAnimator spinAnimator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = DimensionUtils.dpToPx(context, 2.0F);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (indeterminate) {
            startSpin();
        } else {
            stopSpin();
        }
        invalidate();
    }

    public void setProgress(float progress) {
        // Values outside 0..100 are clamped, so 150 draws a full ring.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    private void startSpin() {
        // Created on the first spin and kept, so repeated toggling reuses one animator and one
        // update listener.
        if (spinAnimator == null) {
            spinAnimator = ValueAnimator.ofFloat(0f, 360f);
            spinAnimator.setDuration(1000);
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.addUpdateListener(animation -> {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        // The isStarted check keeps a running spin from restarting at 0 when
        // setIndeterminate(true) and attach both call this.
        if (!spinAnimator.isStarted()) {
            spinAnimator.start();
        }
    }

    private void stopSpin() {
        if (spinAnimator != null) {
            // Cancelling leaves startAngle where it stopped, and the next start runs from 0 again.
            spinAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indeterminate) {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detach keeps an endlessly repeating animator from invalidating a view
        // that is off screen.
        stopSpin();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2f;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        if (indeterminate) {
            // The -90 moves the start from 3 o'clock to 12 o'clock, and the arc is a quarter turn
            // long.
            canvas.drawArc(bounds, startAngle - 90f, 90f, false, progressPaint);
        } else {
            // For example, progress 25 sweeps 90 degrees, ending at 3 o'clock.
            canvas.drawArc(bounds, -90f, progress * 3.6f, false, progressPaint);
        }
    }
}
