/*
 * Turns an image path into a native frame handle returned as a long, where 0 means failure.
 * loadImage first looks for a cache file named by the MD5 hex of the path and asks native code to
 * load it. Otherwise it decodes a bitmap scaled to width and height, makes its dimensions even,
 * and passes it with the same cache path to native conversion. Every native call on nativeContext
 * runs inside synchronized(this), and nothing is done while nativeContext is 0.
 */
package com.jalralin.instashot.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Md5Utils;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.player.IImageLoader;

public class ImageLoader implements IImageLoader {
    private String cacheDirectory;
    private Context context;
    private int width;
    private int height;
    private Md5Utils cacheKeyGenerator;
    private long nativeContext;

    private native long convertBitmapToAVFrame(long nativeContext, Bitmap bitmap, String cachePath);

    private native long initNativeContext();

    private native long loadAVFrameFromCache(long nativeContext, String cachePath);

    private native void releaseAVFrame(long nativeContext, long frame);

    private native void releaseContext(long nativeContext);

    @Override
    public long loadImage(String imagePath) {
        if (this.nativeContext == 0) {
            return 0;
        }
        long start = System.currentTimeMillis();
        // The same path always maps to the same cache file name, so a repeat load of one image can
        // take the cache route.
        String cachePath = this.cacheDirectory + "/" + this.cacheKeyGenerator.md5Hex(imagePath) + ".nic";
        if (FileUtils.exists(cachePath)) {
            synchronized (this) {
                long avFrame = loadAVFrameFromCache(this.nativeContext, cachePath);
                // A zero result from the cache falls through to decoding the image again.
                if (avFrame != 0) {
                    AppLog.logError("", "loadImage time:" + (System.currentTimeMillis() - start));
                    return avFrame;
                }
            }
        }
        long avFrame2 = 0;
        try {
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(this.context, this.width, this.height, imagePath);
            if (bitmap != null) {
                // The native side needs a known config and even dimensions
                if (bitmap.getConfig() == null || bitmap.getWidth() % 2 != 0 || bitmap.getHeight() % 2 != 0) {
                    // Both dimensions are rounded down to even, so 1081x721 becomes 1080x720, and
                    // the scaled copy is requested as RGB_565.
                    Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, bitmap.getWidth() - bitmap.getWidth() % 2, bitmap.getHeight() - bitmap.getHeight() % 2, Bitmap.Config.RGB_565);
                    if (scaledBitmap != null) {
                        // The original is recycled only when scaling succeeded; otherwise the
                        // unscaled bitmap is passed on.
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                }
                synchronized (this) {
                    // Checked again under the lock because decoding ran outside it.
                    if (this.nativeContext == 0) {
                        return 0;
                    }
                    avFrame2 = convertBitmapToAVFrame(this.nativeContext, bitmap, cachePath);
                }
                return avFrame2;
            }
        } catch (Throwable e) {
            AppLog.logError("", "loadImage failed: " + imagePath + ", " + e);
        }
        // Reached when decoding returns null or anything is thrown, since every Throwable is
        // caught and logged.
        return 0;
    }
}
