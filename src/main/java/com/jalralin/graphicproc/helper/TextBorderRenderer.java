package com.jalralin.graphicproc.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.jalralin.graphicproc.entity.TextStyle;

/**
 * Draws the frame line of a text item's label: a rounded rectangle of the label border width in
 * the border colour, around the text area (the item box less its padding). Nothing is drawn
 * without a label or with a zero width.
 */
public class TextBorderRenderer {
    private TextStyle property;
    private final TextPaint textPaint;
    private float[] box;
    private final float padding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public TextBorderRenderer(TextStyle property, TextPaint textPaint, float[] box, float padding) {
        this.property = property;
        this.textPaint = textPaint;
        this.box = box;
        this.padding = padding;
        paint.setStyle(Paint.Style.STROKE);
        refresh();
    }

    public void update(TextStyle property, float[] box) {
        this.property = property;
        this.box = box;
        refresh();
    }

    /**
     * Recomputes the frame after the text was laid out again. The frame keeps a gap of a quarter
     * of the text size from the glyphs.
     */
    public void refresh() {
        float gap = Math.max(0, padding - textPaint.getTextSize() / 4f);
        rect.set(box[0] + gap, box[1] + gap, box[4] - gap, box[5] - gap);
    }

    public void draw(Canvas canvas) {
        if (property.getLabelType() == -1 || property.getLabelBorder() <= 0) {
            return;
        }
        paint.setColor(property.getBorderColor());
        paint.setStrokeWidth(property.getLabelBorder());
        canvas.drawRoundRect(rect, property.getLabelRadius(), property.getLabelRadius(), paint);
    }
}
