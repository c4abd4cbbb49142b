/*
 * Collects free-hand strokes as DoodlePath objects: newPath opens a stroke, addPoint extends the
 * most recent one, and draw strokes every path with one shared 12-pixel, anti-aliased red paint.
 * renderToBitmap paints the same strokes into a new ARGB bitmap through a given matrix. Calls must
 * begin with newPath, since points added before any stroke exists are dropped.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand drawing: strokes added point by point, drawn as red lines.
 */
public class DoodleItem extends BaseItem {
    /**
     * Strokes in the order they were started; the last one is the stroke that addPoint extends.
     */
    private final transient List<DoodlePath> paths = new ArrayList<>();
    private final transient Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleItem(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setColor(Color.RED);
    }

    /**
     * Starts a new stroke at (x, y).
     */
    public void newPath(float x, float y) {
        paths.add(new DoodlePath(x, y));
    }

    /**
     * Adds a point to the current stroke; ignored before the first stroke.
     */
    public void addPoint(PointF point) {
        DoodlePath path = getCurrentPath();
        if (path != null) {
            path.addPoint(point);
        }
    }

    public DoodlePath getCurrentPath() {
        // With three strokes this returns the one at index 2; with none it returns null, which
        // addPoint treats as "no stroke yet".
        return paths.isEmpty() ? null : paths.get(paths.size() - 1);
    }

    @Override
    public void draw(Canvas canvas) {
        for (DoodlePath path : paths) {
            canvas.drawPath(path.getPath(), paint);
        }
    }

    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // setMatrix replaces the canvas matrix, so strokes recorded in item coordinates land
        // wherever the given matrix maps them.
        canvas.setMatrix(matrix);
        draw(canvas);
        return output;
    }

    @Override
    public BaseItem copy() {
        DoodleItem item = new DoodleItem(mContext);
        item.copyFrom(this);
        // The new item holds the same DoodlePath objects as this one, not copies of them.
        item.paths.addAll(paths);
        return item;
    }
}
