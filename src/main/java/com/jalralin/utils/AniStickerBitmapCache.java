/*
 * Memory-only bitmap cache, created once per process, that serves decoded images to animation
 * items through AnimationItem.BitmapProvider. getBitmap looks a path up in the in-memory cache and
 * falls back to loadBitmapDrawable from the ImageWorker base.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageWorker;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.UriUtils;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;

public class AniStickerBitmapCache extends ImageWorker implements AnimationItem.BitmapProvider {

    private static AniStickerBitmapCache instance;

    private AniStickerBitmapCache(Context context) {
        super(context);
        ImageCache.ImageCacheParams builder;
        // Both branches only choose where the cache parameters point; disk caching is turned off
        // either way, so only the memory cache holds bitmaps, sized at a quarter.
        if (!AppUtils.isVersionSuffixValid(context)) {
            String cachePath = AppUtils.getDiskCacheDirectory(context);
            builder = new ImageCache.ImageCacheParams(cachePath);
        } else {
            builder = new ImageCache.ImageCacheParams(context, "aniStickerCacge");
        }
        builder.diskCacheEnabled = false;
        builder.setMemCacheSizePercent(0.25f);
        initImageCache(context, builder);
    }

    public static AniStickerBitmapCache getInstance(Context context) {
        // Created lazily with the first context passed in; later contexts are ignored.
        if (instance == null) {
            instance = new AniStickerBitmapCache(context);
        }
        return instance;
    }

    @Override
    protected Bitmap createBitmap(Object resId, int reqWidth, int reqHeight) {
        // The key is turned into a string and parsed as a URI, then decoded down-sampled toward
        // the requested size.
        return BitmapUtils.decodeSampledBitmap(mContext, reqWidth, reqHeight, UriUtils.parse(resId + ""));
    }

    @Override
    public Bitmap getBitmap(String path) {
        if (imageCache == null) {
            return null;
        }

        BitmapDrawable drawable = imageCache.getBitmapFromCache(path);
        if (!BitmapUtils.isValid(drawable)) {
            // A missing or invalid cached drawable is reloaded at a fixed 500x500 request.
            drawable = loadBitmapDrawable(path, 500, 500);
        }
        return drawable != null ? drawable.getBitmap() : null;
    }
}
