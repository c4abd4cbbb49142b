/*
 * Helpers for the save step: naming the output video, formatting byte sizes as megabytes, writing
 * bitmaps as PNG files under the image directory, redrawing a bitmap through a matrix, and
 * clipping a rectangle to output bounds while shifting a matrix to match. The methods are static
 * and independent, and computeClipRect is the only one that changes its arguments.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.ExceptionUtils;
import com.jalralin.baseutils.utils.StorageInfo;
import com.jalralin.instashot.data.AppPreferences;

import java.io.File;
import java.text.DecimalFormat;

public class SaveUtils {

    /**
     * Candidate output sizes, in descending order.
     */
    public static final int[] RESOLUTIONS = new int[]{1920, 1660, 1024, 960, 720, 640, 480, 320};

    public static String createVideoFileName(Context context) {
        AppLog.logError("SaveUtils", "createNewVideoFileName");
        String path = AppPreferences.getSavePath(context) + "/Video.Guru_";
        // The save directory plus a fixed stem is passed as a prefix to
        // AppUtils.makeTimestampName, along with the .mp4 extension.
        return AppUtils.makeTimestampName(path, ".mp4");
    }

    /**
     * 格式化文件大小（MB）
     */
    public static String formatSize(long b) {
        // Below 10 MiB one decimal is shown, so 1572864 bytes gives "1.5M"; from 10 MiB up,
        // integer division truncates, so 16252928 bytes (15.5 MiB) gives "15M".
        if (b < 10485760L) {
            return new DecimalFormat("0.0").format(b / 1048576.0d) + "M";
        } else {
            return (b / 1048576L) + "M";
        }

    }

    public static String formatSizeDifference(long b, long delta) {
        // The format is chosen by b alone, so b of 12 MiB with delta of 3 MiB gives "9M" with no
        // decimal, and a delta larger than b gives a negative size.
        if (b < 10485760L) {
            return new DecimalFormat("0.0").format((b - delta) / 1048576.0d) + "M";
        } else {
            return ((b - delta) / 1048576L) + "M";
        }

    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, int index) {

        // Returns false without writing when storage is not mounted or there is no bitmap;
        // otherwise the result is whether BitmapUtils wrote the PNG to getPngPath for this index.
        if (!StorageInfo.isStorageMounted()) {
            return false;
        }

        if (bitmap == null) {
            return false;
        }
        String path = getPngPath(context, index);
        AppLog.logError("prepareBmpForSave", "SaveBorderItemWithNativeAPIFailed");
        if (BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, path)) {
            return true;
        }

        AppLog.logError("prepareBmpForSave", "SaveBorderItemWithJaveAPIFailed");
        return false;
    }

    public static Bitmap renderBitmap(Bitmap origin, Matrix matrix, int destWidth, int destHeight) {
        if (origin == null) {
            return null;
        }
        Bitmap output = null;

        try {
            output = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Canvas canvas = new Canvas(output);
            // The draw filter adds anti-aliasing, bitmap filtering and dithering to every draw on
            // this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            canvas.drawBitmap(origin, matrix, paint);
        } catch (Throwable e) {
            // Failures, including OutOfMemoryError, are only logged; the result is null if
            // allocation failed, or a possibly blank bitmap if drawing failed.
            AppLog.logError("SaveUtils", ExceptionUtils.getStackTraceString(e));
        }

        return output;
    }

    /**
     * Clamps clipMBRect into the box from 0 to maxX and 0 to maxY, writes it to outputRect and
     * translates productMatrix by minus the clamped top-left. For example, rect (-20,10,100,300)
     * with maxima 80 and 200 gives width 80, height 190, output (0,10,80,200) and a shift of
     * (0,-10).
     */
    public static boolean computeClipRect(Matrix productMatrix, float maxX, float maxY, RectF clipMBRect, RectF outputRect) {
        float mLeft = clipMBRect.left;
        float mTop = clipMBRect.top;
        float dstWidth = clipMBRect.width();
        float dstHeight = clipMBRect.height();
        AppLog.logError("SaveUtils", "dstSize1=" + dstWidth + "," + dstHeight);
        if (clipMBRect.left < 0) {
            dstWidth += clipMBRect.left;
            AppLog.logError("SaveUtils", "dstSize2=" + dstWidth + "," + dstHeight);
            mLeft = 0.0f;
        }
        if (clipMBRect.top < 0) {
            dstHeight += clipMBRect.top;
            AppLog.logError("SaveUtils", "dstSize3=" + dstWidth + "," + dstHeight);
            mTop = 0.0f;
        }
        if (clipMBRect.right > maxX) {
            dstWidth -= clipMBRect.right - maxX;
            AppLog.logError("SaveUtils", "dstSize4=" + dstWidth + "," + dstHeight);
        }
        if (clipMBRect.bottom > maxY) {
            dstHeight -= clipMBRect.bottom - maxY;
            AppLog.logError("SaveUtils", "dstSize5=" + dstWidth + "," + dstHeight);
        }
        // The matrix is shifted before the emptiness check, so it changes even when false is
        // returned.
        productMatrix.postTranslate(-mLeft, -mTop);
        AppLog.logError("SaveUtils", "dstSize=" + dstWidth + "," + dstHeight);
        if (dstWidth <= 0.0f || dstHeight <= 0.0f) {
            // A fully clipped rect gets -10000 on every side.
            outputRect.left = -10000;
            outputRect.top = -10000;
            outputRect.right = -10000;
            outputRect.bottom = -10000;
            return false;
        }
        outputRect.left = mLeft;
        outputRect.top = mTop;
        outputRect.right = mLeft + dstWidth;
        outputRect.bottom = mTop + dstHeight;
        return true;
    }

    public static String getPngPath(Context context, int itemId) {
        return AppUtils.getImageDirectory(context) + File.separator + itemId + ".png";
    }

}
