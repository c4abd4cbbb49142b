/*
 * Combines a seek bar with a text label that follows the thumb and shows the current value. Values
 * are shifted by the absolute offset into the seek bar's non-negative progress range, and getValue
 * shifts them back. During a drag, the label fades in, updates on each user change and fades out
 * when tracking stops, unless it is set to stay visible. The same drag events are reported to the
 * listener. The label's x position and the seek bar's bottom padding depend on laid-out sizes, so
 * both are recomputed on every global layout while the view is attached.
 */
package com.jalralin.instashot.filter.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalralin.instashot.R;

public class SeekBarWithTextView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private boolean textAlwaysVisible;
    private int offset;
    private int maxValue;

    private OnSeekBarActionListener listener;
    private AppCompatSeekBar seekBar;
    private AppCompatTextView label;
    private ProgressTextFormatter textFormatter;
    /**
     * Target bottom padding in pixels from the styled attributes; -1 or any non-positive value
     * leaves the padding alone.
     */
    private int bottomPadding = -1;
    private boolean touchEnabled = true;

    public SeekBarWithTextView(Context context) {
        super(context);
        init(context);
    }

    public SeekBarWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyAttributes(attrs, 0);
    }

    public SeekBarWithTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        applyAttributes(attrs, defStyleAttr);
    }

    /**
     * Attributes are read by raw index into the styleable array. The index 4 drawable is applied
     * after the index 3 color, so the drawable wins when both are set. The thumb color here
     * overrides the tint set in init.
     */
    private void applyAttributes(AttributeSet attrs, int defStyle) {
        if (seekBar == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarWithTextView, defStyle, 0);

        textAlwaysVisible = a.getBoolean(0, false);
        if (label != null) {
            if (textAlwaysVisible) {
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.INVISIBLE);
            }
        }

        Drawable progress = a.getDrawable(1);
        if (progress != null) {
            seekBar.setProgressDrawable(progress);
        }

        if (a.hasValue(6)) {
            int thumbColor = a.getColor(6, 0xffffffff);
            setThumbColor(thumbColor);
        }

        if (a.hasValue(5)) {
            int textColor = a.getColor(5, 0xffffffff);
            label.setTextColor(textColor);
        }

        if (a.hasValue(3)) {
            int backgroundColor = a.getColor(3, 0xff000000);
            label.setBackgroundColor(backgroundColor);
        }

        if (a.hasValue(4)) {
            Drawable background = a.getDrawable(4);
            if (background != null) {
                label.setBackground(background);
            }
        }

        if (a.hasValue(2)) {
            bottomPadding = a.getDimensionPixelSize(2, -1);
        }

        a.recycle();
    }

    public void setThumbColor(int color) {
        seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.seekbar_textview, this, true);

        seekBar = (AppCompatSeekBar) findViewById(R.id.seekbar);
        label = (AppCompatTextView) findViewById(R.id.seekbar_textview);

        // Returning true for events with more than one pointer consumes them, so the seek bar
        // ignores multi-finger touches while single-pointer events pass through.
        seekBar.setOnTouchListener((view1, motionEvent) -> isMultiTouch(view1, motionEvent));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTracking(SeekBarWithTextView.this, seekBar);
                }
                updateLabel();
                hideLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTracking(SeekBarWithTextView.this, seekBar);
                }
                showLabel();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes stop here; setValue and setRange update the label
                // themselves and never notify the listener.
                if (!fromUser) return;

                updateLabel();
                if (listener != null) {
                    listener.onProgressChanged2(SeekBarWithTextView.this, seekBar, getValue(), fromUser);
                }
            }
        });
        if (null != seekBar) {
            Drawable thumb = seekBar.getThumb();
            if (null != thumb) {
                thumb.setColorFilter(context.getResources().getColor(R.color.app_main_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private static boolean isMultiTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() > 1) {
            return true;
        }
        return false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With touch disabled, this layout intercepts every touch, so the seek bar receives none.
        if(touchEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is added on attach and removed on detach, so layout callbacks stop once the
        // view leaves the window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void showLabel() {
        // Alpha is reset to 1 first because setValue and setRange set it to 0; fill-before makes
        // the fade start fully transparent.
        if (!textAlwaysVisible) {
            label.setAlpha(1f);
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(100);
            animation.setFillBefore(true);
            animation.setFillAfter(true);
            label.startAnimation(animation);
            label.setVisibility(View.VISIBLE);
        }
    }

    private void hideLabel() {
        if (!textAlwaysVisible) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(100);
            animation.setFillAfter(true);
            label.startAnimation(animation);
            label.setVisibility(View.INVISIBLE);
        }
    }

    private void updateLabel() {
        if (textFormatter == null) {
            label.setText(String.valueOf(getValue()));
        } else {
            label.setText(textFormatter.textOfProgress(getValue()));
        }
        updateThumbPosition();
    }

    /**
     * Example: after setRange(-50, 50) the seek bar max is 100, so progress 0 reads as -50 and
     * progress 100 as 50. The sign of offset is ignored, so setRange(50, 50) behaves the same.
     */
    public int getValue() {
        return seekBar.getProgress() - Math.abs(offset);
    }

    public void setOnActionListener(OnSeekBarActionListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        // When the label is not always visible, it is filled and positioned but kept transparent
        // until the next drag shows it.
        seekBar.setProgress(value + Math.abs(offset));
        updateLabel();
        if (!textAlwaysVisible) label.setAlpha(0);
    }

    public void setRange(int offset, int maxValue) {
        this.offset = offset;
        this.maxValue = maxValue;
        seekBar.setMax(maxValue + Math.abs(offset));
        updateLabel();
        if (!textAlwaysVisible) label.setAlpha(0);
    }

    private void updateThumbPosition() {
        // Guards the division below against a zero max.
        if (seekBar.getMax() == 0) return;

        int thumbX = 0;
        int left = seekBar.getLeft() + seekBar.getPaddingLeft();
        int right = seekBar.getRight() - seekBar.getPaddingRight();

        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            // Example: a track from 20 to 220px, progress 25 of 100 and a 40px label give 20 +
            // 200×25/100 − 20 = 50, which centers the label over the thumb. In right-to-left
            // layouts the same fraction is measured from the right end.
            thumbX = left + (right - left) * seekBar.getProgress() / seekBar.getMax();
            thumbX -= label.getWidth() / 2;
        } else {
            thumbX = right + (left - right) * seekBar.getProgress() / seekBar.getMax();
            thumbX -= label.getWidth() / 2;
        }
        label.setX(thumbX);
    }

    public void setSeekBarEnabled(boolean enable){
        seekBar.setEnabled(enable);
    }

    public interface OnSeekBarActionListener {
        void onStartTracking(SeekBarWithTextView sbv, SeekBar seekBar);

        void onProgressChanged2(SeekBarWithTextView sbv, SeekBar seekBar, int value, boolean fromUser);

        void onStopTracking(SeekBarWithTextView sbv, SeekBar seekBar);
    }

    public interface ProgressTextFormatter {
        String textOfProgress(int value);
    }

    @Override
    public void onGlobalLayout() {
        // Both steps need the laid-out sizes of the seek bar and the label, which are known only
        // after layout.
        adjustPadding();
        updateThumbPosition();
    }

    /**
     * 调整SeekBar底部的Padding使Layout为规定的高度
     */
    private void adjustPadding() {
        // Skipped until the seek bar has a height, because the content height below would be
        // meaningless.
        if (bottomPadding <= 0 || seekBar.getHeight() <= 0) {
            return;
        }

        // Example: a height of 60 with top and bottom padding of 10 gives a content height of 40,
        // so with a target of 48 the new bottom padding is 48 − 20 = 28.
        int seekBarHeight = seekBar.getHeight() - seekBar.getPaddingBottom() - seekBar.getPaddingTop();
        seekBar.setPadding(
                seekBar.getPaddingLeft(),
                seekBar.getPaddingTop(),
                seekBar.getPaddingRight(),
                bottomPadding - seekBarHeight/2
        );
    }

    public void setTextAlwaysVisible(boolean textAlwaysVisible) {
        // Only turning this on changes the label now; turning it off leaves the label as it is
        // until the next drag hides it.
        this.textAlwaysVisible = textAlwaysVisible;

        if (this.textAlwaysVisible) {
            label.setVisibility(View.VISIBLE);
            label.setAlpha(1f);
        }
    }

    public void setTextFormatter(ProgressTextFormatter textFormatter) {
        this.textFormatter = textFormatter;
    }
}
