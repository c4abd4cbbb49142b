/*
 * Draws a dashed crosshair centered on a point, with the dashed Paint set up once at construction.
 * draw resets and reuses the same two Path objects on each call. Instances come only from create,
 * because the constructor is private.
 */
package com.jalralin.graphicproc.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

public class GuideLineDrawer {
    /**
     * A null context is rejected here with IllegalArgumentException.
     */
    private GuideLineDrawer(Context context, float lineWidth, int lineColor) {
        if (context == null) {
            throw new IllegalArgumentException("mContext may not be null");
        }
        mContext = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        // The dashes are 5 units on and 5 off, starting 1 unit into the pattern.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
    }

    public static GuideLineDrawer create(Context context, float lineWidth, int lineColor) {
        return new GuideLineDrawer(context, lineWidth, lineColor);
    }

    private Path verticalPath = new Path();
    private Path horizontalPath = new Path();

    private Context mContext;
    private Paint paint;

    /**
     * Each arm reaches len from the center, so cx 100, cy 50 and len 20 draw a vertical line from
     * (100, 30) to (100, 70) and a horizontal line from (80, 50) to (120, 50).
     */
    public void draw(Canvas canvas, float cx, float cy, float len) {
        verticalPath.reset();
        verticalPath.moveTo(cx, cy - len);
        verticalPath.lineTo(cx, cy + len);

        horizontalPath.reset();
        horizontalPath.moveTo(cx - len, cy);
        horizontalPath.lineTo(cx + len, cy);

        canvas.drawPath(verticalPath, paint);
        canvas.drawPath(horizontalPath, paint);
    }
}
