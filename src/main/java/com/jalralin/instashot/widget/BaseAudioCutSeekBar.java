/*
 * Maps between progress and pixels on a track inset by pressedRadius on both sides, and draws the
 * waveform translated into that track. The handle drag runs as a small state machine over
 * startPressed and endPressed. A down grabs the nearer handle if it is within touchSlop, moves
 * update only that handle through the listener, and an up or cancel releases it. Each move copies
 * the range into the waveform, and each step posts a redraw. onTouch returns false for any touch
 * it does not take, which lets a subclass handle those after calling it.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * A waveform with a start and an end handle that cut a range out of it (progress 0..1 of the
 * width) and a line at the play position. Dragging a handle asks the OnCutChangeListener for the
 * value to keep (it may clamp it). The waveform is drawn pressedRadius in from each side, so the
 * handles' circles stay inside the view.
 */
public class BaseAudioCutSeekBar extends View implements View.OnTouchListener {
    protected Context viewContext;
    protected int handleWidth;
    protected int handleWidthDefault;
    protected int handleHeight;
    protected int trackHeight;
    protected int normalRadius;
    protected int pressedRadius;
    protected int defaultRadius;
    protected float startProgress = 0f;
    protected float endProgress = 1f;
    /**
     * Starts at -1, so no play line is drawn until a seek value is set.
     */
    protected float seekProgress = -1f;
    protected boolean startPressed;
    protected boolean endPressed;
    protected Paint paint;
    protected RectF rect;
    protected AudioWaveDrawable waveform;
    protected OnCutChangeListener cutChangeListener;
    /**
     * Set to 16 dp in init: how far from a handle's centre a down may land and still grab it.
     */
    private int touchSlop;

    public interface OnCutChangeListener {
        float onStartValueChange(BaseAudioCutSeekBar seekBar, float progress);

        float onEndValueChange(BaseAudioCutSeekBar seekBar, float progress);

        void onStartTouch(BaseAudioCutSeekBar seekBar, boolean touch);

        void onEndTouch(BaseAudioCutSeekBar seekBar, boolean touch);
    }

    public BaseAudioCutSeekBar(Context context) {
        this(context, null);
    }

    public BaseAudioCutSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAudioCutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        setOnTouchListener(this);
    }

    protected void init(Context context) {
        viewContext = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        handleWidth = DimensionUtils.dpToPx(context, 3.0F);
        handleWidthDefault = handleWidth;
        handleHeight = DimensionUtils.dpToPx(context, 28.0F);
        trackHeight = DimensionUtils.dpToPx(context, 28.0F);
        normalRadius = DimensionUtils.dpToPx(context, 6.0F);
        pressedRadius = DimensionUtils.dpToPx(context, 8.0F);
        defaultRadius = normalRadius;
        touchSlop = DimensionUtils.dpToPx(context, 16.0F);
    }

    public void setWaveform(AudioWaveDrawable waveform) {
        this.waveform = waveform;
        if (waveform != null) {
            // The measured width is 0 before layout, so a waveform set that early gets a negative
            // width. draw treats that as nothing to draw until onSizeChanged sets the real width.
            waveform.setWidth(getMeasuredWidth() - pressedRadius * 2);
            waveform.setHeight(trackHeight);
            waveform.setStartProgress(startProgress);
            waveform.setEndProgress(endProgress);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setOnCutChangeListener(OnCutChangeListener listener) {
        this.cutChangeListener = listener;
    }

    /**
     * Play position as a fraction of the width; a negative one hides the line.
     */
    public void setSeekValue(float progress) {
        seekProgress = progress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float clamp(float progress) {
        return Math.max(0f, Math.min(1f, progress));
    }

    /**
     * x of a handle's left side for a progress.
     */
    public float progressToX(float progress) {
        // The track runs from pressedRadius to width - pressedRadius, and subtracting half the
        // handle width centres the handle on the point. For example, width 300, pressedRadius 16,
        // handleWidth 6 and progress 0.5 give 16 + 134 - 3 = 147.
        return pressedRadius + progress * (getWidth() - pressedRadius * 2) - handleWidth / 2f;
    }

    protected float xToProgress(float x) {
        int width = getWidth() - pressedRadius * 2;
        // The inverse of progressToX without the handle offset. It is unclamped, so an x left of
        // the track gives a negative value. A track width of zero or less yields 0 instead of
        // dividing by it.
        return width > 0 ? (x - pressedRadius) / width : 0f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (waveform != null) {
            waveform.setWidth(w - pressedRadius * 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform != null) {
            canvas.save();
            // Moves the origin to the track's left edge and centres the trackHeight band
            // vertically, matching the inset that progressToX uses.
            canvas.translate(pressedRadius, (getHeight() - trackHeight) / 2f);
            waveform.draw(canvas);
            canvas.restore();
        }
        onDrawOverlay(canvas);
        onDrawWaveform(canvas);
        if (seekProgress >= 0) {
            // Adds back half the handle width so the 2 px line sits on the point itself. The clamp
            // pins values above 1 to the track's end.
            float x = progressToX(clamp(seekProgress)) + handleWidth / 2f;
            paint.setColor(Color.WHITE);
            canvas.drawRect(x - 1, 0, x + 1, getHeight(), paint);
        }
    }

    /**
     * Drawn over the waveform, before the handles.
     */
    protected void onDrawOverlay(Canvas canvas) {
    }

    /**
     * Draws the handles.
     */
    protected void onDrawWaveform(Canvas canvas) {
        paint.setColor(Color.WHITE);
        float startX = progressToX(clamp(startProgress));
        rect.set(startX, 0, startX + handleWidth, handleHeight);
        canvas.drawRect(rect, paint);
        float endX = progressToX(clamp(endProgress));
        rect.set(endX, 0, endX + handleWidth, handleHeight);
        canvas.drawRect(rect, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float progress = clamp(xToProgress(event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Distances are measured to each handle's centre from the stored progress. When
                // both handles are equally near, as when they share one point, the start handle is
                // grabbed.
                float startDistance = Math.abs(event.getX() - progressToX(startProgress) - handleWidth / 2f);
                float endDistance = Math.abs(event.getX() - progressToX(endProgress) - handleWidth / 2f);
                if (Math.min(startDistance, endDistance) > touchSlop) {
                    return false;
                }
                if (startDistance <= endDistance) {
                    startPressed = true;
                    if (cutChangeListener != null) {
                        cutChangeListener.onStartTouch(this, true);
                    }
                } else {
                    endPressed = true;
                    if (cutChangeListener != null) {
                        cutChangeListener.onEndTouch(this, true);
                    }
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while a handle is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (startPressed) {
                    // The start handle cannot pass the end handle, and the branch below stops the
                    // end from passing the start. Whatever the listener returns is stored as it
                    // is.
                    progress = Math.min(progress, endProgress);
                    startProgress = cutChangeListener != null
                            ? cutChangeListener.onStartValueChange(this, progress) : progress;
                } else if (endPressed) {
                    progress = Math.max(progress, startProgress);
                    endProgress = cutChangeListener != null
                            ? cutChangeListener.onEndValueChange(this, progress) : progress;
                } else {
                    // Moves with no handle grabbed are declined, which leaves them to a subclass.
                    return false;
                }
                if (waveform != null) {
                    waveform.setStartProgress(startProgress);
                    waveform.setEndProgress(endProgress);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the handle grabbed at down is released and reported. An up or cancel with
                // no handle grabbed is declined.
                if (startPressed) {
                    startPressed = false;
                    if (cutChangeListener != null) {
                        cutChangeListener.onStartTouch(this, false);
                    }
                } else if (endPressed) {
                    endPressed = false;
                    if (cutChangeListener != null) {
                        cutChangeListener.onEndTouch(this, false);
                    }
                } else {
                    return false;
                }
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            default:
                return false;
        }
    }
}
