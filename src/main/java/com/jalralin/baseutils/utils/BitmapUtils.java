/*
 * Decoding goes in two passes: a bounds-only decode reads the stored size, sampleSizeFor picks a
 * power-of-two inSampleSize from it, and a second decode produces the smaller bitmap. decode can
 * then turn the result upright through readRotation and processBitmap. Uris without a scheme or
 * with the file scheme go to the path decoder; other Uris are opened twice through the
 * ContentResolver. isValid is the shared check behind the alias predicates, resize, processBitmap
 * and saveBitmap.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;

import com.jalralin.baseutils.geometry.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: validity checks, sampled decoding from files, Uris and resources, EXIF
 * rotation, resizing into a new bitmap, and saving to a file. Decoders return null on failure.
 */
public class BitmapUtils {

    public static boolean isValid(Bitmap bitmap) {
        // A recycled bitmap cannot be drawn, so it is rejected before its size is read; width and
        // height must both be at least 1.
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isValid(BitmapDrawable drawable) {
        // A drawable without a bitmap, or with a recycled one, is invalid as well.
        return drawable != null && isValid(drawable.getBitmap());
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        // Same check as isValid(Bitmap), as is isAvailable below.
        return isValid(bitmap);
    }

    public static boolean isAvailable(Bitmap bitmap) {
        return isValid(bitmap);
    }

    public static boolean isInvalid(Bitmap bitmap) {
        // Exact negation of isValid, so null counts as invalid.
        return !isValid(bitmap);
    }

    public static Bitmap toBitmap(BitmapDrawable drawable) {
        // Returns the drawable's bitmap unchecked; pair it with isValid before drawing it.
        return drawable != null ? drawable.getBitmap() : null;
    }

    public static void recycle(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice on the same bitmap is
        // harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A new bitmap, or null when memory runs out.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            // A zero or negative size raises IllegalArgumentException and a huge one can raise
            // OutOfMemoryError; both are logged and become null.
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            AppLog.logError("BitmapUtils", "createBitmap failed " + width + "x" + height + ", " + e);
            return null;
        }
    }

    /**
     * The source drawn scaled into a new width x height bitmap of the given config; null on
     * failure.
     */
    public static Bitmap resize(Bitmap source, int width, int height, Bitmap.Config config) {
        // Checked first so no target bitmap is allocated for an unusable source or size.
        if (!isValid(source) || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = createBitmap(width, height, config);
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        // The whole source is stretched onto the whole target, so the aspect ratio is not kept: a
        // 400x200 source resized to 100x100 shrinks four times across but only twice down. The
        // filter flag smooths the scaling.
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap source, int width, int height, Bitmap.Config config) {
        // Same as resize.
        return resize(source, width, height, config);
    }

    /**
     * Rotates by rotation degrees and shrinks by sampleSize; the source itself when neither
     * changes it.
     */
    public static Bitmap processBitmap(Bitmap source, float rotation, int sampleSize) {
        // An invalid source, or one needing no change, is handed back as the very same object, so
        // callers must not recycle the source when the result equals it. A float rotation of 360
        // or -360 also leaves a remainder of 0.
        if (!isValid(source) || (rotation % 360 == 0 && sampleSize <= 1)) {
            return source;
        }
        Matrix matrix = new Matrix();
        if (sampleSize > 1) {
            // Scaling goes into the matrix before rotation: with sampleSize 2 and rotation 90, a
            // 1000x800 source becomes 400x500.
            matrix.postScale(1f / sampleSize, 1f / sampleSize);
        }
        matrix.postRotate(rotation);
        // The filter flag smooths the transform; the result is a new bitmap and the source is left
        // as it was.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The EXIF rotation of an image file in degrees (0, 90, 180 or 270).
     */
    public static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag reads as ORIENTATION_NORMAL.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also land here, so only the three plain
                // rotations are reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as upright.
            return 0;
        }
    }

    /**
     * The stored pixel size of an image file (-1 x -1 when it is not an image).
     */
    public static ImageSize readImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: no pixels are allocated and only the out fields of the options are
        // filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new ImageSize(options.outWidth, options.outHeight);
    }

    public static boolean isValidImage(String path) {
        ImageSize size = readImageSize(path);
        // Both sides must be positive, which fails for the -1 sizes of a missing or non-image
        // file.
        return size.getWidth() > 0 && size.getHeight() > 0;
    }

    /**
     * The largest power of two that keeps the decoded image at least width x height.
     */
    private static int sampleSizeFor(int srcWidth, int srcHeight, int width, int height) {
        int sampleSize = 1;
        // Without a usable target size, the image is decoded at full size.
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        // Doubles while both halved sides still meet the target: 4000x3000 towards 1000x700 goes
        // from 1 to 2 (2000x1500), then to 4 (1000x750), and stops before 8 because 500 is below
        // 1000.
        while (srcWidth / (sampleSize * 2) >= width && srcHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes an image file, sampled down towards width x height.
     */
    public static Bitmap decodeScaledBitmap(Context context, int width, int height, String path) {
        // A missing path or an empty string ends here, before BitmapFactory is asked.
        if (!FileUtils.exists(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that exists but cannot be decoded leaves the bounds at -1 and gives null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Must be reset, or the second pass would again return only bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSizeFor(options.outWidth, options.outHeight, width, height);
        try {
            // Running out of memory on a large image yields null rather than a crash.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * As decodeScaledBitmap; when applyRotation is set the result is turned upright by its EXIF
     * rotation.
     */
    public static Bitmap decode(Context context, int width, int height, String path, boolean applyRotation) {
        // The sampled decode comes first; the rotation is read only for a decoded bitmap, and only
        // when asked for.
        Bitmap bitmap = decodeScaledBitmap(context, width, height, path);
        if (bitmap == null || !applyRotation) {
            return bitmap;
        }
        int rotation = readRotation(path);
        // With sample size 1, processBitmap only rotates; a turn of 90 or 270 degrees swaps width
        // and height.
        return rotation == 0 ? bitmap : processBitmap(bitmap, rotation, 1);
    }

    /**
     * Decodes an image Uri (content, file, or a bare path), sampled down towards width x height.
     */
    public static Bitmap decodeSampledBitmap(Context context, int width, int height, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is taken as a plain path; its path part is used for both file
        // Uris and bare paths.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return decodeScaledBitmap(context, width, height, uri.getPath());
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            // A provider may give no stream; that is treated like an image that cannot be decoded.
            if (in == null) {
                return null;
            }
            // This first pass reads only the bounds and consumes the stream, so the stream is
            // closed and a fresh one is opened for the pixels.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            // The same power-of-two choice as for files.
            options.inSampleSize = sampleSizeFor(options.outWidth, options.outHeight, width, height);
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Null when the stream's data cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            // IO errors, a permission denied by the provider and running out of memory all end as
            // null, with the Uri logged.
            AppLog.logError("BitmapUtils", "decode " + uri + " failed, " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        try {
            // An unknown id or running out of memory yields null.
            return BitmapFactory.decodeResource(resources, id);
        } catch (OutOfMemoryError | Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Compresses the bitmap into the file at path (quality 100); true when it was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        if (!isValid(bitmap) || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing folders are created first so that the output stream can be opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the best setting for lossy formats and is ignored for PNG; the result
            // is compress's own success flag.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
