package com.jalralin.graphicproc.helper;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.jalralin.graphicproc.entity.TextStyle;

/**
 * Draws the label behind a text item: its box filled with the label colour (a vertical gradient
 * when it has several), with rounded corners, at the label opacity. Label type -1 means no label.
 * The box may be drawn enlarged by the draw scale; the radius follows it.
 */
public class TextRenderer {
    private TextStyle property;
    private float[] box;
    private int lineCount;
    private float scale = 1.0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public TextRenderer(TextStyle property, float[] box) {
        this.property = property;
        this.box = box;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * box holds the four corners clockwise from top-left, then the centre.
     */
    public void update(TextStyle property, float[] box) {
        this.property = property;
        this.box = box;
    }

    public void draw(Canvas canvas) {
        int[] colors = property.getLabelColor();
        if (property.getLabelType() == -1 || colors == null || colors.length == 0 || lineCount == 0) {
            return;
        }
        rect.set(box[0], box[1], box[4], box[5]);
        float[] labelPadding = property.getLabelPadding();
        if (labelPadding != null && labelPadding.length >= 2) {
            rect.inset(-labelPadding[0] * scale, -labelPadding[1] * scale);
        }
        if (colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom, colors, null,
                    Shader.TileMode.CLAMP));
        }
        paint.setAlpha(property.getOpacityLabel());
        float radius = property.getLabelRadius() * scale;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
