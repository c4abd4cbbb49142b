/*
 * Draws its bitmap through the item matrix with a filtering, anti-aliased paint, and skips a null
 * or recycled bitmap. renderToBitmap instead draws the bitmap through the given matrix into a new
 * transparent bitmap of the given size, which stays blank when there is no usable bitmap. copy
 * shares the same bitmap object.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A photo placed on the canvas: its bitmap drawn through the item matrix.
 */
public class ImageItem extends BaseItem {
    protected transient Bitmap bitmap;
    protected String filePath;
    private final transient Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public ImageItem(Context context) {
        super(context);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so in that case the item is simply not drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, itemMatrix, paint);
        }
    }

    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Only the given matrix positions the bitmap here; itemMatrix is not applied.
            new Canvas(output).drawBitmap(bitmap, matrix, paint);
        }
        return output;
    }

    @Override
    public BaseItem copy() {
        ImageItem item = new ImageItem(mContext);
        item.copyFrom(this);
        item.bitmap = bitmap;
        item.filePath = filePath;
        return item;
    }
}
