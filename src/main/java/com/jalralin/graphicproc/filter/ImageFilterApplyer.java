package com.jalralin.graphicproc.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

/**
 * Renders filter thumbnails on the CPU: the source bitmap through a FilterProperty's lookup table
 * (mixed in by its alpha) and its colour adjustments (exposure, brightness, contrast, saturation,
 * warmth, green, hue, fade) as a colour matrix. Other adjustments (sharpen, grain, vignette,
 * tints, curves) are preview-only and left out.
 */
public class ImageFilterApplyer {
    private static final int LUT_SIZE = 512;

    private final Context context;
    private Bitmap source;
    private FilterProperty property;
    private String lookupPath;
    private int[] lookupPixels;

    public ImageFilterApplyer(Context context) {
        this.context = context;
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setProperty(FilterProperty property) {
        this.property = property;
    }

    /**
     * A new bitmap with the filter applied, or null without a usable source.
     */
    public Bitmap getResultBitmap() {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (property == null) {
            return result;
        }
        applyLookup(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(buildColorMatrix(property)));
        Bitmap adjusted = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(adjusted).drawBitmap(result, 0, 0, paint);
        result.recycle();
        return adjusted;
    }

    static ColorMatrix buildColorMatrix(FilterProperty property) {
        ColorMatrix matrix = new ColorMatrix();
        float exposure = property.getExposure();
        matrix.setScale(exposure, exposure * property.getGreen(), exposure, 1);
        float brightness = property.getBrightness() * 0.25f * 255;
        float contrast = property.getContrast();
        float offset = (1 - contrast) * 127.5f + brightness;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(property.getSaturation());
        matrix.postConcat(saturation);
        float warmth = property.getWarmth() * 0.1f * 255;
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, warmth,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, -warmth,
                0, 0, 0, 1, 0}));
        if (property.getHue() != 0) {
            ColorMatrix hue = new ColorMatrix();
            hue.setRotate(0, property.getHue() * 10f);
            matrix.postConcat(hue);
        }
        float fade = property.getFade() * 0.3f;
        matrix.postConcat(new ColorMatrix(new float[]{
                1 - fade, 0, 0, 0, fade * 127.5f,
                0, 1 - fade, 0, 0, fade * 127.5f,
                0, 0, 1 - fade, 0, fade * 127.5f,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    /**
     * Maps every pixel through the 512x512 lookup table (8x8 cells of 64 blue levels) and mixes
     * the result in by the property's alpha.
     */
    private void applyLookup(Bitmap bitmap) {
        int[] lut = loadLookup(property.getLookupPath());
        float alpha = property.getAlpha();
        if (lut == null || alpha <= 0) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            int blue = b * 63 / 255;
            int x = (blue % 8) * 64 + r * 63 / 255;
            int y = (blue / 8) * 64 + g * 63 / 255;
            int mapped = lut[y * LUT_SIZE + x];
            int nr = (int) (r + (((mapped >> 16) & 0xFF) - r) * alpha);
            int ng = (int) (g + (((mapped >> 8) & 0xFF) - g) * alpha);
            int nb = (int) (b + ((mapped & 0xFF) - b) * alpha);
            pixels[i] = (color & 0xFF000000) | (nr << 16) | (ng << 8) | nb;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * The table at path (a file, or else an app asset), kept while the path stays the same; null
     * when there is none or it is not 512x512.
     */
    private int[] loadLookup(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.equals(lookupPath)) {
            return lookupPixels;
        }
        lookupPath = path;
        lookupPixels = null;
        Bitmap lut = BitmapFactory.decodeFile(path);
        if (lut == null) {
            try (InputStream in = context.getAssets().open(path)) {
                lut = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        if (lut == null || lut.getWidth() != LUT_SIZE || lut.getHeight() != LUT_SIZE) {
            return null;
        }
        lookupPixels = new int[LUT_SIZE * LUT_SIZE];
        lut.getPixels(lookupPixels, 0, LUT_SIZE, 0, 0, LUT_SIZE, LUT_SIZE);
        lut.recycle();
        return lookupPixels;
    }

    public void release() {
        source = null;
        lookupPath = null;
        lookupPixels = null;
    }
}
