package com.jalralin.graphicproc.helper;

import android.content.Context;
import android.text.TextPaint;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * Text measuring and the largest sizes the text style panels offer.
 */
public class TextMeasureUtils {
    private TextMeasureUtils() {
    }

    /**
     * Width of the widest line of text drawn with paint; 0 for no text.
     */
    public static float measureTextWidth(TextPaint paint, String text) {
        if (text == null) {
            return 0;
        }
        float width = 0;
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, paint.measureText(line));
        }
        return width;
    }

    /**
     * Thickest text outline, in pixels.
     */
    public static float getMaxBorderSize(Context context) {
        return DimensionUtils.dpToPx(context, 6.0f);
    }

    /**
     * Outline thickness a label gives its text, in pixels.
     */
    public static float getLabelBorderSize(Context context) {
        return DimensionUtils.dpToPx(context, 2.0f);
    }

    public static float getMaxShadowRadius(Context context) {
        return DimensionUtils.dpToPx(context, 16.0f);
    }

    /**
     * Farthest a shadow is offset from its text, in pixels.
     */
    public static float getMaxShadowOffset(Context context) {
        return DimensionUtils.dpToPx(context, 8.0f);
    }
}
