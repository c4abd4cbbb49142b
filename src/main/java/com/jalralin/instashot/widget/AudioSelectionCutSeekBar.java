/*
 * Adapts the base audio cut seek bar for the music selection panel. init sets the handle, track
 * and knob sizes in dp, and setWaveform sizes the waveform and resets the selection to the whole
 * clip. The draw hooks paint only the two handles and leave the overlay empty.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;

public class AudioSelectionCutSeekBar extends BaseAudioCutSeekBar implements View.OnTouchListener {
    private int selectedColor;

    public AudioSelectionCutSeekBar(Context context) {
        this(context, null);
    }

    public AudioSelectionCutSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSelectionCutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Handles are 3 dp wide and as tall as the 28 dp track. Both knob radii are 6 dp, so
        // pressing a handle does not enlarge its knob.
        handleWidth = DimensionUtils.dpToPx(viewContext, 3.0F);
        handleWidthDefault = handleWidth;
        handleHeight = DimensionUtils.dpToPx(viewContext, 28.0F);
        trackHeight = DimensionUtils.dpToPx(viewContext, 28.0F);
        normalRadius = DimensionUtils.dpToPx(viewContext, 6.0F);
        pressedRadius = DimensionUtils.dpToPx(viewContext, 6.0F);
        defaultRadius = pressedRadius;
        // The one colour used for both handles and both knobs.
        selectedColor = 0xfff42f56;
    }

    @Override
    public void setWaveform(AudioWaveDrawable waveform) {
        // A null drawable is ignored and the previous one is kept. The width is the measured width
        // minus one pressed radius on each side, taken at the time of the call; for example, a 600
        // px bar with an 18 px radius gives 564 px. The selection is reset to 0..1, the whole
        // clip, and a redraw is posted for the next frame.
        if (waveform != null) {
            this.waveform = waveform;
            this.waveform.setWidth(getMeasuredWidth() - pressedRadius * 2);
            this.waveform.setHeight(trackHeight);

            startProgress = 0;
            endProgress = 1;
            this.waveform.setStartProgress(startProgress);
            this.waveform.setEndProgress(endProgress);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onDrawOverlay(Canvas canvas) {

    }

    // Draws the start and end handles
    @Override
    protected void onDrawWaveform(Canvas canvas) {
        // Each handle is a rounded bar at its clamped progress, plus a knob centred on the track
        // that uses the pressed radius while that handle is held.
        float startX = progressToX(clamp(startProgress));
        paint.setColor(selectedColor);
        rect.set(startX, 0, startX + handleWidth, handleHeight);
        canvas.drawRoundRect(rect, handleWidth / 2.0F, handleWidth / 2.0F, paint);
        canvas.drawCircle(startX + handleWidth / 2.0F, trackHeight / 2, startPressed ? pressedRadius : normalRadius, paint);

        float endX = progressToX(clamp(endProgress));
        rect.set(endX, 0, endX + handleWidth, handleHeight);
        canvas.drawRoundRect(rect, handleWidth / 2.0F, handleWidth / 2.0F, paint);
        canvas.drawCircle(endX + handleWidth / 2.0F, trackHeight / 2, endPressed ? pressedRadius : normalRadius, paint);
    }
}
