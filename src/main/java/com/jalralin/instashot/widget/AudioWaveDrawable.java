/*
 * Draws the amplitude bytes as vertical lines spaced two bar widths apart, mapping each x along
 * the span to a byte index in proportion. The setters only store values, and draw reads them all
 * each time, so they must be set before the next draw. The drawable never triggers a redraw
 * itself. The paint's alpha is changed for each bar and restored at the end.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * Waveform of an audio file: one bar per amplitude byte (0..127), centred on the middle line.
 * Either the wave spans waveWidth pixels and only its part from startOffset to endOffset is drawn,
 * from x 0; or (no wave width set) it spans width pixels and the part outside startProgress ..
 * endProgress (fractions of the width) is drawn faded.
 */
public class AudioWaveDrawable {
    private static final int FADED_ALPHA = 0x66;
    private final byte[] data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private int waveWidth;
    private int waveHeight;
    private int startOffset;
    private int endOffset;
    private int width;
    private int height;
    private float startProgress = 0f;
    private float endProgress = 1f;

    public AudioWaveDrawable(Context context, byte[] data, int color) {
        this.data = data != null ? data : new byte[0];
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        barWidth = DimensionUtils.dpToPx(context, 1.0F);
        paint.setStrokeWidth(barWidth);
    }

    public void setWaveWidth(int waveWidth) {
        this.waveWidth = waveWidth;
    }

    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public void draw(Canvas canvas) {
        if (data.length == 0) {
            return;
        }
        // A positive waveWidth selects the cut mode, in which no bar is faded, whatever
        // startProgress and endProgress hold.
        boolean cutMode = waveWidth > 0;
        int span = cutMode ? waveWidth : width;
        int barHeight = cutMode ? waveHeight : height;
        if (span <= 0 || barHeight <= 0) {
            return;
        }
        float from = cutMode ? startOffset : 0;
        // In cut mode, an endOffset of 0 or less means up to the end of the wave.
        float to = cutMode ? (endOffset > 0 ? endOffset : span) : span;
        float selectedFrom = startProgress * span;
        float selectedTo = endProgress * span;
        int alpha = paint.getAlpha();
        float centerY = barHeight / 2f;
        float step = Math.max(barWidth * 2, 1f);
        for (float x = from; x < to; x += step) {
            // The byte index is x's share of the span: with a span of 200 and 400 bytes, x 50
            // gives index 100.
            int index = (int) (x / span * data.length);
            if (index < 0 || index >= data.length) {
                continue;
            }
            // The low seven bits scale the half height, so 127 reaches the top and bottom edges.
            // The 1 px floor keeps a silent sample from vanishing.
            float amplitude = Math.max(1f, (data[index] & 0x7f) / 127f * centerY);
            paint.setAlpha(cutMode || (x >= selectedFrom && x <= selectedTo) ? alpha : FADED_ALPHA);
            // Bars are shifted left by from, so the drawn part starts at x 0 in cut mode.
            float drawX = x - from;
            canvas.drawLine(drawX, centerY - amplitude, drawX, centerY + amplitude, paint);
        }
        paint.setAlpha(alpha);
    }
}
