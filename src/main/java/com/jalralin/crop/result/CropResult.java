/*
 * Holds a cropped bitmap with a width and height the caller passes separately; nothing checks them
 * against the bitmap's own size.
 */
package com.jalralin.crop.result;

import android.graphics.Bitmap;

public class CropResult {

    private Bitmap bitmap;
    private int width;
    private int height;

    public CropResult(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
