package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A decorative frame over the whole canvas; GraphicItemManager keeps it topmost. It shows no
 * content of its own.
 */
public class FrameItem extends BaseItem {
    public FrameItem(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public BaseItem copy() {
        FrameItem item = new FrameItem(mContext);
        item.copyFrom(this);
        return item;
    }
}
