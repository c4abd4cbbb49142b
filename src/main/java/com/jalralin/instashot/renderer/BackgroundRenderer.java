package com.jalralin.instashot.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageGlUtils;

/**
 * Holds the background image of the canvas as a GL texture. The image is decoded once per path,
 * scaled down to about the requested size; its aspect ratio is kept for fitting.
 */
public class BackgroundRenderer {
    private final Context context;
    private String loadedPath;
    private int textureId = GPUImageGlUtils.NO_TEXTURE;
    private float aspectRatio = 1.0f;

    public BackgroundRenderer(Context context) {
        this.context = context;
    }

    /**
     * Returns the texture of the image at path, or -1 when there is no image or it cannot be
     * decoded.
     */
    public int loadTexture(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return GPUImageGlUtils.NO_TEXTURE;
        }
        if (path.equals(loadedPath)) {
            return textureId;
        }
        release();
        loadedPath = path;
        Bitmap bitmap = decode(path, width, height);
        if (bitmap == null) {
            return GPUImageGlUtils.NO_TEXTURE;
        }
        aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        textureId = GPUImageGlUtils.loadTexture(bitmap, GPUImageGlUtils.NO_TEXTURE, true);
        return textureId;
    }

    private Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Width over height of the loaded image; 1 before any image was loaded.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public void release() {
        GPUImageGlUtils.deleteTexture(textureId);
        textureId = GPUImageGlUtils.NO_TEXTURE;
        loadedPath = null;
    }
}
