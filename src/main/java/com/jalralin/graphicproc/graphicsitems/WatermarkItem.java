package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * The app's watermark over the video: which of its parts (the text on the left, the logo) are
 * drawn. The drawing itself is done by the video renderer.
 */
public class WatermarkItem extends BaseItem {
    private boolean enabledDrawWatermarkLeft = true;
    private boolean enabledDrawWatermarkLogo = true;

    public WatermarkItem(Context context) {
        super(context);
    }

    public boolean isEnabledDrawWatermarkLeft() {
        return enabledDrawWatermarkLeft;
    }

    public boolean isEnabledDrawWatermarkLogo() {
        return enabledDrawWatermarkLogo;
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
        WatermarkItem item = new WatermarkItem(mContext);
        item.copyFrom(this);
        item.enabledDrawWatermarkLeft = enabledDrawWatermarkLeft;
        item.enabledDrawWatermarkLogo = enabledDrawWatermarkLogo;
        return item;
    }
}
