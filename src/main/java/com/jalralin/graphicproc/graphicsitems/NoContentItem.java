package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * An item that shows no content of its own: it draws nothing and renders a blank bitmap.
 */
public abstract class NoContentItem extends BaseItem {
    public NoContentItem(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
