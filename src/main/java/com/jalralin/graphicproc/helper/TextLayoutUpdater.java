/*
 * Keeps two paints with the same typeface and size, a filled one for the shadow and a stroked one
 * with round joins for the outline, and update builds a StaticLayout for each. draw then paints
 * the shifted, blurred shadow and lays the outline over it. setTypeface and setTextSize must come
 * before update, because the layouts measure with the paints' current settings. After any change
 * to the text or style, update must run again, or draw keeps using the old layouts.
 */
package com.jalralin.graphicproc.helper;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.jalralin.graphicproc.entity.TextStyle;

/**
 * Draws what lies under a text item's glyphs: the shadow (shadow colour, blur radius, offset) and
 * the outline (border colour and size) of the text. It lays the text out exactly like the item.
 */
public class TextLayoutUpdater {
    private final Context context;
    private TextStyle property;
    private final TextPaint shadowPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout shadowLayout;
    private StaticLayout outlineLayout;

    public TextLayoutUpdater(Context context, TextStyle property) {
        this.context = context;
        this.property = property;
        // Stroke style paints only the glyph edges, and round joins keep thick outlines from
        // spiking at sharp corners.
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setTypeface(Typeface typeface) {
        shadowPaint.setTypeface(typeface);
        outlinePaint.setTypeface(typeface);
    }

    public void setTextSize(float textSize) {
        shadowPaint.setTextSize(textSize);
        outlinePaint.setTextSize(textSize);
    }

    public void setProperty(TextStyle property) {
        this.property = property;
    }

    /**
     * Lays text out at the item's width: maxWidth when the width was fitted, else the text width
     * plus the outline, at most maxWidth.
     */
    public void update(String text, boolean widthFitted, Layout.Alignment alignment, int maxWidth) {
        // Null text clears both layouts, so draw paints nothing until the next update.
        if (text == null) {
            shadowLayout = null;
            outlineLayout = null;
            return;
        }
        // Paint.setLetterSpacing exists only from API 21; on older systems the paints keep their
        // default spacing.
        if (Build.VERSION.SDK_INT >= 21) {
            shadowPaint.setLetterSpacing(property.getLetterSpacing());
            outlinePaint.setLetterSpacing(property.getLetterSpacing());
        }
        // Example: text 180 wide, border 4, maxWidth 150 gives round(184) = 184, capped at 150.
        // The border size is added because the outline stroke reaches beyond the glyphs.
        int width = widthFitted ? maxWidth : Math.max(0, Math.min(Math.round(
                TextMeasureUtils.measureTextWidth(shadowPaint, text) + property.getBorderSize()), maxWidth));
        // Both layouts get the same text, width and settings, so the outline lines up with the
        // glyphs the shadow is cast from.
        shadowLayout = new StaticLayout(text, shadowPaint, width, alignment, property.getLineMult(),
                property.getLetterSpacing(), true);
        outlineLayout = new StaticLayout(text, outlinePaint, width, alignment, property.getLineMult(),
                property.getLetterSpacing(), true);
    }

    public void draw(Canvas canvas) {
        if (shadowLayout == null || TextUtils.isEmpty(shadowLayout.getText())) {
            return;
        }
        if (hasShadow()) {
            shadowPaint.setColor(property.getShadowColor());
            // A zero radius clears the mask filter so the shadow is sharp. A new filter is built
            // on every draw.
            shadowPaint.setMaskFilter(property.getShadowRadius() > 0
                    ? new BlurMaskFilter(property.getShadowRadius(), BlurMaskFilter.Blur.NORMAL) : null);
            // save and restore confine the offset to the shadow, so the outline below is drawn
            // unshifted.
            canvas.save();
            canvas.translate(property.getShadowDx(), property.getShadowDy());
            shadowLayout.draw(canvas);
            canvas.restore();
        }
        if (property.getBorderSize() > 0) {
            outlinePaint.setColor(property.getBorderColor());
            outlinePaint.setStrokeWidth(property.getBorderSize());
            // The outline is drawn after the shadow so it lies on top of it.
            outlineLayout.draw(canvas);
        }
    }

    private boolean hasShadow() {
        // A shadow is drawn only with a visible colour that is also blurred or offset. A fully
        // transparent colour (alpha 0), or a zero radius with zero dx and dy, means no shadow.
        return Color.alpha(property.getShadowColor()) > 0
                && (property.getShadowRadius() > 0 || property.getShadowDx() != 0
                || property.getShadowDy() != 0);
    }
}
