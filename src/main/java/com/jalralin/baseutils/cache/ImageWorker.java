package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The {@link ImageLoader} under the name the album-art and sticker caches use: subclasses make
 * bitmaps in loadBitmap or createBitmap.
 */
public abstract class ImageWorker extends ImageLoader {

    /**
     * Handed to loadBitmap along with the request.
     */
    public interface LoadListener extends LoadCallback {
    }

    protected Context mContext;

    protected ImageWorker(Context context) {
        super(context);
        mContext = context;
    }

    public void initImageCache(Context context, ImageCache.ImageCacheParams params) {
        addImageCache(context, params);
    }

    @Override
    protected final Bitmap loadBitmap(Object data, int width, int height, LoadCallback callback) {
        return loadBitmap(data, width, height, (LoadListener) null);
    }

    protected Bitmap loadBitmap(Object data, int width, int height, LoadListener listener) {
        return createBitmap(data, width, height);
    }

    protected Bitmap createBitmap(Object data, int width, int height) {
        return null;
    }
}
