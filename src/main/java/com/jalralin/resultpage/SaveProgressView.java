package com.jalralin.resultpage;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The result page's save progress: a ring that fills with the percent saved (0..100), or a
 * turning arc while the percent is not known (indeterminate). When the save is done the ring is
 * filled up to the end by an animation.
 */
public class SaveProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private float progress;
    private boolean indeterminate = true;

    public SaveProgressView(Context context) {
        this(context, null);
    }

    public SaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(64, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0xfe, 0x57, 0x22));
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    /**
     * The percent saved, 0..100.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Fills the ring to 100 and then tells the listener. Returns false, without starting, when
     * the view is not on screen or the system's animations are off.
     */
    public boolean startCompleteAnimation(AnimatorListenerAdapter listener) {
        if (!isShown() || (Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled())) {
            return false;
        }
        indeterminate = false;
        ValueAnimator animator = ValueAnimator.ofFloat(progress, 100f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ringRect, trackPaint);
        if (indeterminate) {
            float start = (SystemClock.uptimeMillis() / 4) % 360;
            canvas.drawArc(ringRect, start, 90, false, progressPaint);
            if (isShown()) {
                postInvalidateOnAnimation();
            }
        } else {
            canvas.drawArc(ringRect, -90, 360 * progress / 100f, false, progressPaint);
        }
    }
}
