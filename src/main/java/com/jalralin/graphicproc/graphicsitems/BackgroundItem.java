/*
 * Fills the whole canvas, or a new bitmap for export, with one colour, ignoring the item's matrix
 * and box.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * The plain colour behind the cells of a grid.
 */
public class BackgroundItem extends BaseItem {
    private int color;

    public BackgroundItem(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(color);
    }

    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The export matrix is not used here: every pixel of the output gets the colour.
        output.eraseColor(color);
        return output;
    }

    @Override
    public BaseItem copy() {
        BackgroundItem item = new BackgroundItem(mContext);
        item.copyFrom(this);
        item.color = color;
        return item;
    }
}
