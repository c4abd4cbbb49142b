package com.jalralin.instashot.renderer;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageGlUtils;

/**
 * Uploads clip frames that arrive as bitmaps into one GL texture, reused while the bitmap size
 * stays the same.
 */
public class OverlayRenderer {
    private int textureId = GPUImageGlUtils.NO_TEXTURE;
    private int width;
    private int height;

    public OverlayRenderer() {
    }

    /**
     * Returns the texture holding the bitmap. The bitmap is not recycled.
     */
    public int uploadBitmap(Bitmap bitmap) {
        if (textureId != GPUImageGlUtils.NO_TEXTURE
                && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            GPUImageGlUtils.deleteTexture(textureId);
            textureId = GPUImageGlUtils.NO_TEXTURE;
        }
        textureId = GPUImageGlUtils.loadTexture(bitmap, textureId, false);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        return textureId;
    }

    public void release() {
        GPUImageGlUtils.deleteTexture(textureId);
        textureId = GPUImageGlUtils.NO_TEXTURE;
    }
}
