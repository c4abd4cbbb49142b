/*
 * Custom-drawn horizontal slider with a bitmap thumb that grows while pressed and a percentage
 * bubble that fades in with it. In normal mode progress runs from min at the left to max at the
 * right. In reverse mode zero sits at the center and progress goes negative to the left. onDraw
 * turns progress into a thumb x position and records the width that progressFromX later uses.
 * onTouchEvent converts finger x back into progress, animates the thumb radius and reports moves
 * and releases to the listeners.
 */
package com.jalralin.instashot.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.jalralin.instashot.R;

public class CenterSeekBar extends View {
    /**
     * Pixel gap used around and inside the bubble.
     */
    private final int thumbPadding;
    private final Paint trackPaint;
    private Context appContext;

    private final int defaultGrayColor;
    private float bubbleRadius;
    private float bubbleTextSize;
    /**
     * Starts at 800 and is replaced by the real width on each draw; progressFromX reads it, so
     * mappings use 800 until the first draw.
     */
    private float viewWidth;
    private float progressStrokeWidth;
    private float fillStrokeWidth;
    private float labelSize;
    private float thumbRadius;
    private float thumbRadiusMin;
    private float thumbRadiusLarge;
    /**
     * Thumb center computed in onDraw; touches are hit-tested against it, so it reflects the last
     * drawn frame.
     */
    private float thumbX;
    private float trackHeight;
    private int initialColor;
    private int progress;
    private int max;
    private int min;
    private int progressColor;
    private int labelColor;
    private int defaultColor;
    private int textColor;
    private int bubbleColor;
    private int thumbBorderColor;
    private int fillColor;
    private int trackColor;
    private String labelText;
    /**
     * Set only by a down event near the thumb; moves and releases are acted on only while it is
     * true.
     */
    private boolean isTouchingThumb;
    private boolean isReverse;
    private boolean isLabelVisible;
    private boolean showBubble;
    private Bitmap thumbBitmap;
    private RectF trackRect;
    private RectF fillRect;
    private RectF bubbleRect;
    /**
     * Value 1 draws a rounded bubble above the thumb with text, 2 draws only the text on the track
     * line, and other values draw nothing.
     */
    private float bubbleStyle;
    private ObjectAnimator radiusAnimator;
    private long lastInvalidateTime;
    private OnSeekBarListener listener;
    private OnSeekMoveListener moveListener;
    private OnSeekReleaseListener releaseListener;
    private Paint bitmapPaint;
    private PaintFlagsDrawFilter drawFilter;

    public interface OnSeekBarListener extends OnSeekReleaseListener, OnSeekMoveListener {
    }

    public interface OnSeekMoveListener {
        void onMove(CenterSeekBar seekBar, int progress);
    }

    public interface OnSeekReleaseListener {
        void onRelease(CenterSeekBar seekBar, int progress);
    }

    public CenterSeekBar(Context context) {
        this(context, null);
    }

    public CenterSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbPadding = 10;
        defaultGrayColor = Color.GRAY;
        viewWidth = 800;
        min = 0;
        max = 100;
        trackColor = Color.BLACK;
        trackHeight = 10;
        progressColor = Color.WHITE;
        progressStrokeWidth = 3;
        fillColor = Color.GREEN;
        fillStrokeWidth = 20;
        thumbBorderColor = Color.RED;
        progress = 0;
        thumbRadiusMin = 14;
        thumbRadiusLarge = 24;
        defaultColor = defaultGrayColor;
        bubbleColor = 0x7dd2d3d4;
        bubbleTextSize = 40;
        bubbleRadius = 10;
        textColor = Color.WHITE;
        bubbleStyle = 1;
        labelColor = Color.WHITE;
        labelText = "";
        labelSize = 40;
        isLabelVisible = false;
        showBubble = true;
        isReverse = false;
        thumbRadius = thumbRadiusMin;
        isTouchingThumb = false;
        initialColor = defaultColor;
        this.appContext = context;

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setFilterBitmap(true);
        trackPaint.setAntiAlias(true);
        // Attributes are read by position in the styleable array, so these indexes must follow its
        // declared order.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.B, 0, 0);
            max = ta.getInteger(5, 100);
            min = ta.getInteger(6, 0);
            isReverse = ta.getBoolean(4, false);
            trackColor = ta.getColor(0, Color.BLACK);
            trackHeight = ta.getDimension(3, 10);
            progressColor = ta.getColor(1, Color.WHITE);
            progressStrokeWidth = ta.getDimension(2, 3);
            fillColor = ta.getColor(8, Color.GREEN);
            showBubble = ta.getBoolean(11, true);
            // Without its own attribute, the fill height follows the track height.
            fillStrokeWidth = ta.getDimension(9, trackHeight);
            thumbBorderColor = ta.getColor(10, Color.RED);
            progress = ta.getInteger(7, 0);
            thumbRadiusMin = ta.getDimension(20, 14);
            thumbRadiusLarge = ta.getDimension(21, 24);
            defaultColor = ta.getColor(19, Color.BLUE);
            isLabelVisible = ta.getBoolean(12, false);
            labelText = ta.getString(22);
            labelColor = ta.getColor(23, Color.WHITE);
            labelSize = ta.getDimension(24, 40);
            fillColor = ta.getColor(8, Color.BLUE);
            bubbleStyle = ta.getInteger(16, 1);
            textColor = ta.getColor(15, Color.WHITE);
            bubbleTextSize = ta.getDimension(17, 40);

            bubbleColor = ta.getColor(13, 0x7dd2d3d4);
            bubbleRadius = ta.getDimension(14, 10);
            // The thumb bitmap is decoded here from the attribute. Without attributes the default
            // is decoded below.
            thumbBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                    ta.getResourceId(18, R.drawable.ic_x));
            thumbRadius = thumbRadiusMin;
            initialColor = defaultColor;
            ta.recycle();
        } else {
            thumbBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_x);
        }
        // Created once up front so that the touch handlers can always cancel an existing animator.
        radiusAnimator = createRadiusAnimator(false);
        bubbleRect = new RectF();
        trackRect = new RectF();
        fillRect = new RectF();
    }

    public CenterSeekBar setProgress(int progress) {
        // Reverse mode accepts min - max up to max, which is -100 to 100 with the defaults.
        // Out-of-range values reset to min rather than being clamped, so setProgress(150) gives 0.
        if (isReverse) {
            if (progress <= max && progress >= min - max) {
                this.progress = progress;
            } else {
                this.progress = min;
            }
        } else {
            if (progress <= max && progress >= min) {
                this.progress = progress;
            } else {
                this.progress = min;
            }
        }
        invalidate();
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public CenterSeekBar setOnSeekListener(OnSeekBarListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshing viewWidth here keeps the touch mapping in step with the real size after
        // layout changes.
        viewWidth = getWidth();
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        float xCoordinateOfLeftSide = centerX - viewWidth / 2;

        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(trackHeight);
        trackPaint.setStyle(Paint.Style.FILL);
        // The track is inset by the large thumb radius on each side so the fully grown thumb stays
        // inside the view; with width 800 and radius 24 it spans 24 to 776.
        trackRect.left = xCoordinateOfLeftSide + thumbRadiusLarge;
        trackRect.top = centerY - trackHeight;
        trackRect.right = viewWidth + xCoordinateOfLeftSide - thumbRadiusLarge;
        trackRect.bottom = centerY;
        canvas.drawRoundRect(trackRect, bubbleRadius, bubbleRadius, trackPaint);

        // The second pass paints progressColor over the same rectangle, and its stroke widens it
        // by half the stroke width on each side.
        trackPaint.setColor(progressColor);
        trackPaint.setStrokeWidth(progressStrokeWidth);
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRoundRect(trackRect, bubbleRadius, bubbleRadius, trackPaint);

        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(fillColor);
        trackPaint.setStrokeWidth(fillStrokeWidth);
        float beginX = xCoordinateOfLeftSide;

        trackPaint.setColor(fillColor);
        if (isReverse) {
            //逆向拖动
            thumbX = (int) (progress * ((viewWidth - thumbRadiusLarge * 2) / 2) / (max - min)) + centerX;
            beginX = centerX;
        } else {
            // Same numbers going forward: progress 50 gives 50 * 752 / 100 + 24 = 400.
            thumbX = (progress - min) * (viewWidth - thumbRadiusLarge * 2) / (max - min) + xCoordinateOfLeftSide + thumbRadiusLarge;
        }

        fillRect.top = centerY - trackHeight;
        fillRect.bottom = centerY;
        // The fill runs between the start point and the thumb, with the ends swapped for
        // non-positive progress so that left stays below right in reverse mode.
        if (progress > 0) {
            fillRect.left = beginX;
            fillRect.right = thumbX;
        } else {
            fillRect.left = thumbX;
            fillRect.right = beginX;
        }

        canvas.drawRect(fillRect, trackPaint);
        canvas.setDrawFilter(drawFilter);
        RectF dst = new RectF(thumbX - thumbRadius, centerY - trackHeight / 2 - thumbRadius,
                thumbX + thumbRadius, centerY - trackHeight / 2 + thumbRadius);
        canvas.drawBitmap(thumbBitmap, null, dst, bitmapPaint);
        // Alpha tracks how far the thumb has grown: with the defaults, radius 14 gives 0, 19 gives
        // 127 and 24 gives 255, so the bubble is invisible at rest.
        int alpha = (int) (255 * (thumbRadius - thumbRadiusMin) / (thumbRadiusLarge - thumbRadiusMin));

        if (showBubble) {
            if (bubbleStyle == 1) {
                trackPaint.setColor(bubbleColor);
                trackPaint.setAlpha(alpha);

                // With the defaults the bubble is 100 px wide and 70 px tall, centered on the
                // thumb, with its bottom 34 px above the center line; the text baseline is 20 px
                // above that bottom.
                bubbleRect.bottom = centerY - thumbRadiusLarge - thumbPadding;
                bubbleRect.right = thumbX + bubbleTextSize + thumbPadding;
                bubbleRect.top = bubbleRect.bottom - bubbleTextSize - thumbPadding * 3;
                bubbleRect.left = thumbX - bubbleTextSize - thumbPadding;

                canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, trackPaint);
                trackPaint.setTextSize(bubbleTextSize);
                trackPaint.setColor(textColor);

                trackPaint.setAlpha(alpha);

                trackPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(progress + "%", thumbX, bubbleRect.bottom - thumbPadding * 2, trackPaint);
            } else if (bubbleStyle == 2) {
                trackPaint.setTextSize(bubbleTextSize);
                trackPaint.setColor(textColor);

                trackPaint.setAlpha(alpha);

                trackPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(progress + "%", thumbX, centerY, trackPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch fall through to the parent.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onThumbPressed(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchingThumb) {
                    // The view-local x gives the position.
                    // Progress updates on every move, so release reports the latest value.
                    progress = (int) progressFromX((int) event.getX());
                    // Redraws and move callbacks run at most once per 50 ms; a move inside that
                    // window returns early without reporting.
                    long now = System.currentTimeMillis();
                    if ((now - lastInvalidateTime) < 50) {
                        break;
                    }
                    lastInvalidateTime = now;
                    invalidate();
                    // A combined listener takes precedence, and the separate move listener is used
                    // only when none is set.
                    if (listener != null) {
                        listener.onMove(this, progress);
                    } else if (moveListener != null) {
                        moveListener.onMove(this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                invalidate();
                // The thumb shrinks back from whatever radius it reached, and the release is
                // reported only if the gesture started on the thumb.
                if (isTouchingThumb) {
                    radiusAnimator.cancel();
                    radiusAnimator = createRadiusAnimator(false);
                    radiusAnimator.start();
                    if (listener != null) {
                        listener.onRelease(this, progress);
                    } else if (releaseListener != null) {
                        releaseListener.onRelease(this, progress);
                    }
                }
                break;
        }
        // Consuming every event keeps the move and up events coming to this view after the down.
        return true;
    }

    private void onThumbPressed(MotionEvent event) {
        // A down away from the thumb clears isTouchingThumb, so dragging works only from a press
        // on the thumb.
        if (isThumbHit(event)) {
            radiusAnimator.cancel();
            radiusAnimator = createRadiusAnimator(true);
            radiusAnimator.start();
        }
    }

    private boolean isThumbHit(MotionEvent event) {
        float coordinate = thumbX;
        // The hit zone is 40 px either side of the thumb, in view-local x.
        isTouchingThumb = event.getX() > (coordinate - 40) && event.getX() < (coordinate + 40);
        return isTouchingThumb;
    }

    /**
     * Setter of the animated "mThumbRadius" property.
     */
    public void setMThumbRadius(float radius) {
        // ObjectAnimator finds this setter by reflection from the property name, so renaming it
        // breaks the grow and shrink animation.
        thumbRadius = radius;
    }

    private ObjectAnimator createRadiusAnimator(boolean pushedIn) {
        // Starting from the current radius lets a reversed animation continue smoothly from
        // partway through.
        ObjectAnimator radiusAnimator = ObjectAnimator.ofFloat(this, "mThumbRadius", thumbRadius,
                pushedIn ? thumbRadiusLarge : thumbRadiusMin);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame only changes a field, so a redraw is requested to show it.
                postInvalidate();
            }
        });
        radiusAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The local animator clears its own listeners when it finishes.
                radiusAnimator.removeAllListeners();
            }
        });
        radiusAnimator.setInterpolator(new AccelerateInterpolator());
        return radiusAnimator;
    }

    private float progressFromX(int x) {
        if (isReverse) {
            //逆向拖动
            int centerX = getWidth() / 2;
            float leftSide = centerX - viewWidth / 2;
            float rightSide = centerX + viewWidth / 2;
            // Example with width 800 and range 0..100: x 600 gives 100 * 200 / 400 = 50 and x 200
            // gives -50. The edges clamp to max and -max, and the exact center returns min.
            if (x > centerX) {
                if (x >= rightSide) {
                    return max;
                }
                return (int) (((max - min) * (x - centerX)) / (viewWidth / 2));

            } else if (x < centerX) {
                if (x <= leftSide) {
                    return -max;
                }
                return (int) (((max - min) * (x - centerX)) / (viewWidth / 2));
            } else {
                return min;
            }
        } else {
            float centerX = getWidth() / 2;
            float leftSide = centerX - viewWidth / 2 + thumbRadiusLarge;
            float rightSide = centerX + viewWidth / 2 - thumbRadiusLarge;
            // Touches past the ends of the inset track clamp to max or min.
            if (x >= rightSide) {
                return max;
            }
            if (x <= leftSide) {
                return min;
            }
            // Maps across the inset track. Example: x 400 with width 800 gives
            // 50. The caller truncates to int.
            return min + (((float) max - min) * (x - leftSide)) / (rightSide - leftSide);
        }
    }
}
