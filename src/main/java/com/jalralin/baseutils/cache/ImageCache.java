package com.jalralin.baseutils.cache;

/**
 * The image workers' name for {@link BitmapCache}.
 */
public class ImageCache extends BitmapCache {

    /**
     * The image workers' name for {@link BitmapCache.CacheParams}.
     */
    public static class ImageCacheParams extends CacheParams {
        public ImageCacheParams(String diskCacheDir) {
            super(diskCacheDir);
        }

        public ImageCacheParams(android.content.Context context, String uniqueName) {
            super(context, uniqueName);
        }
    }

    public ImageCache(CacheParams params) {
        super(params);
    }
}
