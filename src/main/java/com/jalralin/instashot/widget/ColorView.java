/*
 * Draws a color swatch as a filled rectangle, given the color as a hex string through setColorHex.
 * White gets a gray outline so it stays visible on light backgrounds. The rectangle is either
 * centered with verticalPadding above and below, or starts at the top and gives up twice the
 * padding at the bottom.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.jalralin.utils.AppUtils;

public class ColorView extends View {
    private boolean bottomAligned;
    private int borderWidth;
    private Paint borderPaint;
    private Paint fillPaint;
    private Paint highlightPaint;
    private String colorHex;
    private int verticalPadding;

    public ColorView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        colorHex = "#FFFFFF";
        // Flag 3 is anti-aliasing plus bitmap filtering; flag 1 is anti-aliasing alone.
        fillPaint = new Paint(3);
        highlightPaint = new Paint(3);
        borderPaint = new Paint(1);
        initPaints(context);
    }

    public ColorView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        colorHex = "#FFFFFF";
        fillPaint = new Paint(3);
        highlightPaint = new Paint(3);
        borderPaint = new Paint(1);
        initPaints(context);
    }

    public ColorView(Context context) {
        super(context);
        colorHex = "#FFFFFF";
        fillPaint = new Paint(3);
        highlightPaint = new Paint(3);
        borderPaint = new Paint(1);
        initPaints(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectf;
        if (bottomAligned) {
            // Only the exact string "#ffffff", in any case, gets the outline: the gray rectangle
            // is drawn full size, then the fill 1px inside it. With height 100 px and padding 20
            // px, the bottom-aligned rectangle covers 0 to 60.
            if (colorHex.equalsIgnoreCase("#ffffff")) {
                rectf = new RectF(0.0F, 0.0F, getWidth(), getHeight() - verticalPadding * 2);
                canvas.drawRect(rectf, borderPaint);
                rectf = new RectF(1.0F, 1.0F, getWidth() - 1, getHeight() - verticalPadding * 2 - 1);
                canvas.drawRect(rectf, fillPaint);
            } else {
                RectF rectf1 = new RectF(0.0F, 0.0F, getWidth(), getHeight() - verticalPadding * 2);
                canvas.drawRect(rectf1, fillPaint);
            }
        } else if (colorHex.equalsIgnoreCase("#ffffff")) {
            // The centered layout covers verticalPadding to height minus verticalPadding, e.g. 20
            // to 80 for a 100 px view.
            rectf = new RectF(0.0F, verticalPadding, getWidth(), getHeight() - verticalPadding);
            canvas.drawRect(rectf, borderPaint);
            rectf = new RectF(1.0F, (float) verticalPadding + 1.0F, getWidth() - 1, getHeight() - verticalPadding - 1);
            canvas.drawRect(rectf, fillPaint);
        } else {
            RectF rectf2 = new RectF(0.0F, verticalPadding, getWidth(), getHeight() - verticalPadding);
            canvas.drawRect(rectf2, fillPaint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    private void initPaints(Context context) {
        verticalPadding = AppUtils.dpToPx(context, 10F);
        borderWidth = AppUtils.dpToPx(context, 2.0F);
        highlightPaint.setARGB(51, 255, 255, 255);
        // Layer type 1 is software rendering. The later call with fillPaint replaces this paint.
        setLayerType(1, highlightPaint);
        borderPaint.setColor(Color.rgb(85, 85, 85));
        // Parses the default "#FFFFFF" so the view draws white before any setColorHex call.
        fillPaint.setColor(Color.parseColor(colorHex));
        setLayerType(1, fillPaint);
    }

    public void setBottomAligned(boolean flag) {
        bottomAligned = flag;
        invalidate();
    }

    public void setColorHex(String s) {
        // colorHex changes before parsing, so a string Color.parseColor rejects throws and leaves
        // the paint's old color. A redraw is requested once the paint is updated.
        colorHex = s;
        fillPaint.setColor(Color.parseColor(colorHex));
        invalidate();
    }

}
