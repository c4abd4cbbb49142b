/*
 * Wraps a native decoder that pulls thumbnail bitmaps from a video at given microsecond times,
 * then optionally rotates and resizes them in Java. A call to init opens the source and sets the
 * initialized flag. getFrame and getFrameInfo check that flag and call the decoder while holding
 * the object lock, then transform outside it. release clears the flag before freeing native state,
 * and needsTransform and scaleToTarget share the rotation and target-size fields.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.Keep;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.player.LibraryLoader;

/**
 * This class is used to retrieve frame thumbnails from a media source.
 * Optional: change thumbnail size.
 */
public class FfmpegThumbnailUtil {

    /**
     * Guarded by the object lock; true only after native_init returned a non-negative value and
     * until release runs.
     */
    private boolean initialized;

    /**
     * Rotation in degrees that scaleToTarget applies about the centre; any non-zero value makes
     * needsTransform true even with resizing off.
     */
    @Keep
    private int mRotation;
    private int targetWidth;
    private int targetHeight;
    private boolean resizeEnabled;

    static {
        // Runs once when the class is first used, so the native methods are linked before any
        // instance calls them.
        LibraryLoader.loadLibraries();
    }

    @Keep
    private long mNativeContext; // accessed by native methods.

    @Keep
    public Bitmap createBitmap(int width,int height) {
        return Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
    }

    @Keep
    public FfmpegThumbnailInfo createThumbnailInfo(Bitmap bitmap,long timestamp) {
        return new FfmpegThumbnailInfo(bitmap,timestamp);
    }

    /**
     * Target size and resize flag are written before the lock on every call; a second call while
     * initialized returns -1 without reopening the source, yet the new size applies to later
     * transforms.
     */
    public int init(String videoFilePath, int width, int height, boolean resizeEnabled) {
        targetWidth = width;
        targetHeight = height;
        this.resizeEnabled = resizeEnabled;

        synchronized (this) {
            if(initialized) {
                return -1;
            }
            int iRet = native_init(videoFilePath, width, height);
            if (iRet >= 0) {
                initialized = true;
            }
            return iRet;
        }
    }

    public Bitmap getFrame(long usec, boolean needKeyFrame) {
        Bitmap bitmap = null;
        synchronized (this) {
            if (!initialized) return null;

            FfmpegThumbnailInfo thumbnailInfo = native_getFrameAtTime(usec, needKeyFrame);
            if (thumbnailInfo != null) {
                bitmap = thumbnailInfo.bitmap;
            }
        }

        // Transforming runs after the lock is released, so scaling does not block other decoder
        // calls; a null frame is returned as null.
        if(!needsTransform(bitmap)) return bitmap;
        return scaleToTarget(bitmap);
    }

    /**
     * Calls the native side without checking initialized, always asking for the key-frame time
     * near targetTime.
     */
    @Keep
    public long getFrameTimeAtTime(long targetTime) {
        return native_getFrameTimeAtTime(targetTime,true);
    }

    public FfmpegThumbnailInfo getFrameInfo(long usec, boolean needKeyFrame) {
        FfmpegThumbnailInfo ffmpegThumbnailInfo;
        synchronized (this) {
            if (!initialized) return null;
            ffmpegThumbnailInfo = native_getFrameAtTime(usec,needKeyFrame);
        }
        // A null from the decoder becomes an empty info object, so once initialized this method
        // never returns null.
        if(ffmpegThumbnailInfo == null) {
            ffmpegThumbnailInfo = new FfmpegThumbnailInfo();
        }

        if(!needsTransform(ffmpegThumbnailInfo.bitmap)) return ffmpegThumbnailInfo;
        else {
            ffmpegThumbnailInfo.bitmap = scaleToTarget(ffmpegThumbnailInfo.bitmap);
            return ffmpegThumbnailInfo;
        }
    }

    public boolean needsTransform(Bitmap sourceBmp) {
        if(sourceBmp == null) return false;

        // rotate
        if(mRotation != 0) return true;

        if(!resizeEnabled) return false;

        // resize
        return (sourceBmp.getWidth() != targetWidth || sourceBmp.getHeight() != targetHeight);
    }

    public boolean sizeMismatch(Bitmap bitmap) {
        if(bitmap == null) return false;

        if(!resizeEnabled) return false;

        return (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight);
    }

    /**
     * Centres the source on a target-sized canvas, rotates it about the centre, then scales by the
     * larger axis ratio so the image covers the canvas and overflow is clipped. Example: 1920x1080
     * at rotation 90 into 320x320 swaps to 1080x1920, ratios 0.296 and 0.167; 0.296 wins, giving
     * 320x569 cut top and bottom. Exceptions are logged and yield null.
     */
    public Bitmap scaleToTarget(Bitmap sourceBmp) {
        try {
            Bitmap.Config config = sourceBmp.getConfig() != null ? sourceBmp.getConfig() : Bitmap.Config.RGB_565;
            Bitmap dstBmp = Bitmap.createBitmap(targetWidth, targetHeight, config);
            Canvas canvas = new Canvas(dstBmp);
            float srcW = sourceBmp.getWidth();
            float srcH = sourceBmp.getHeight();
            float dstW = canvas.getWidth();
            float dstH = canvas.getHeight();

            Matrix matrix = new Matrix();
            matrix.postTranslate(dstW / 2 - srcW / 2, dstH / 2 - srcH / 2);

            // At 90 or 270 degrees the drawn width and height trade places, so the ratios must use
            // the swapped sizes.
            if (mRotation % 180 != 0) {
                float tmp = srcW;
                srcW = srcH;
                srcH = tmp;
            }
            matrix.postRotate(mRotation, dstW / 2, dstH / 2);

            float sx = targetWidth / srcW;
            float sy = targetHeight / srcH;

            float maxScale = sx > sy ? sx : sy;
            matrix.postScale(maxScale, maxScale, dstW / 2, dstH / 2);
            canvas.drawBitmap(sourceBmp, matrix, null);
            return dstBmp;
        } catch (Exception e) {
            AppLog.logError("FfmpegThumbnailUtil",e.getMessage());
            return null;
        }
    }

    /**
     * Same centring and larger-ratio scaling as scaleToTarget but without rotation: 1920x1080 into
     * 320x320 is drawn 569x320 and clipped at the sides.
     */
    public Bitmap scaleToFit(Bitmap sourceBmp) {
        try {
            Bitmap.Config config = sourceBmp.getConfig() != null ? sourceBmp.getConfig() : Bitmap.Config.RGB_565;
            Bitmap dstBmp = Bitmap.createBitmap(targetWidth, targetHeight, config);
            Canvas canvas = new Canvas(dstBmp);
            float srcW = sourceBmp.getWidth();
            float srcH = sourceBmp.getHeight();
            float dstW = canvas.getWidth();
            float dstH = canvas.getHeight();

            Matrix matrix = new Matrix();
            matrix.postTranslate(dstW / 2 - srcW / 2, dstH / 2 - srcH / 2);

            float sx = targetWidth / srcW;
            float sy = targetHeight / srcH;
            float maxScale = sx > sy ? sx : sy;
            matrix.postScale(maxScale, maxScale, dstW / 2, dstH / 2);

            canvas.drawBitmap(sourceBmp, matrix, null);
            return dstBmp;
        } catch (Exception e) {
            AppLog.logError("FfmpegThumbnailUtil",e.getMessage());
            return null;
        }
    }

    /**
     * Call it when one is done with the object. This method releases all the resources
     * and it should be called when the processing is complete.
     */
    public void release() {
        // Frame calls that take the lock after the flag is cleared return null before reaching the
        // decoder.
        synchronized (this) {
            initialized = false;
        }
        native_release();
    }

    @Keep
    native int native_init(String videoFilePath, int width, int height);

    @Keep
    native FfmpegThumbnailInfo native_getFrameAtTime(long usec, boolean needKeyFrame);

    @Keep
    native long native_getFrameTimeAtTime(long usec, boolean needKeyFrame);

    @Keep
    native void native_release();
}
