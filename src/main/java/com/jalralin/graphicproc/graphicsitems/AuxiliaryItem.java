package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A helper item that takes the current selection while present (see GraphicItemManager). It
 * shows no content of its own.
 */
public class AuxiliaryItem extends BaseItem {
    public AuxiliaryItem(Context context) {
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
        AuxiliaryItem item = new AuxiliaryItem(mContext);
        item.copyFrom(this);
        return item;
    }
}
