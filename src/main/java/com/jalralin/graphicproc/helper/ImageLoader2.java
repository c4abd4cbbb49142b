package com.jalralin.graphicproc.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.jalralin.baseutils.geometry.ImageSize;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the images of stickers. A decoded image is at most MAX_SIZE pixels on its longer side
 * and stays in a memory cache until clearCache, so drawing an item every frame decodes nothing.
 */
public class ImageLoader2 {
    private static final String TAG = "ImageLoader2";
    private static final int MAX_SIZE = 1024;

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /**
     * Decoded size over original size, per uri.
     */
    private static final Map<String, Float> SCALES = new HashMap<>();

    private ImageLoader2() {
    }

    /**
     * The image at uri (content, file or a plain path), or null when it cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String key = uri.toString();
        Bitmap bitmap = CACHE.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        int originalWidth = options.outWidth;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        bitmap = decode(context, uri, options);
        if (bitmap == null) {
            return null;
        }
        synchronized (SCALES) {
            SCALES.put(key, bitmap.getWidth() / (float) originalWidth);
        }
        CACHE.put(key, bitmap);
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = open(context, uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        if (TextUtils.isEmpty(uri.getScheme())) {
            return new FileInputStream(uri.toString());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        return in;
    }

    /**
     * Scale that fits an image of imageSize into targetSize pixels on its longer side.
     */
    public static double loadScaledBitmap(Context context, String path, int targetSize,
                                          ImageSize imageSize) {
        int longer = Math.max(imageSize.getWidth(), imageSize.getHeight());
        if (longer <= 0) {
            return 1.0;
        }
        return targetSize / (double) longer;
    }

    /**
     * Decoded size over original size of the image last loaded from uri; 1 when not loaded.
     */
    public static float getScale(Uri uri) {
        if (uri == null) {
            return 1.0f;
        }
        synchronized (SCALES) {
            Float scale = SCALES.get(uri.toString());
            return scale != null ? scale : 1.0f;
        }
    }

    public static void clearCache() {
        CACHE.evictAll();
        synchronized (SCALES) {
            SCALES.clear();
        }
    }
}
