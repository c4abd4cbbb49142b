package com.jalralin.stackblur;

import android.graphics.Bitmap;

/**
 * Stack blur in plain Java, used when the native blur library is not available. Each pixel
 * becomes the average of its neighbours within the radius, weighted by closeness (a triangle
 * kernel); rows are blurred first, then columns. Edge pixels repeat beyond the border.
 */
class JavaBlurProcess implements BlurProcess {

    /**
     * Returns a blurred ARGB_8888 copy; the original is left unchanged. The radius is truncated to
     * a whole number, and below 1 the copy comes back unblurred.
     */
    @Override
    public Bitmap blur(Bitmap original, float radius) {
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        int r = (int) radius;
        if (r < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] line = new int[Math.max(width, height)];
        int[] blurred = new int[line.length];
        for (int y = 0; y < height; y++) {
            System.arraycopy(pixels, y * width, line, 0, width);
            blurLine(line, blurred, width, r);
            System.arraycopy(blurred, 0, pixels, y * width, width);
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                line[y] = pixels[y * width + x];
            }
            blurLine(line, blurred, height, r);
            for (int y = 0; y < height; y++) {
                pixels[y * width + x] = blurred[y];
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs the first length colours of in into out. The weighted window sum is kept up to date
     * as it slides: the left half (up to the centre) loses one weight step, the right half gains
     * one.
     */
    private static void blurLine(int[] in, int[] out, int length, int radius) {
        int divisor = (radius + 1) * (radius + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            long sum = 0;
            long sumOut = 0;
            long sumIn = 0;
            for (int i = -radius; i <= radius; i++) {
                int value = channel(in, i, length, shift);
                sum += (long) value * (radius + 1 - Math.abs(i));
                if (i > 0) {
                    sumIn += value;
                } else {
                    sumOut += value;
                }
            }
            for (int x = 0; x < length; x++) {
                int value = (int) (sum / divisor);
                if (shift == 0) {
                    out[x] = value;
                } else {
                    out[x] |= value << shift;
                }
                sum -= sumOut;
                sumOut -= channel(in, x - radius, length, shift);
                sumIn += channel(in, x + radius + 1, length, shift);
                sum += sumIn;
                int next = channel(in, x + 1, length, shift);
                sumOut += next;
                sumIn -= next;
            }
        }
    }

    private static int channel(int[] colors, int index, int length, int shift) {
        int clamped = index < 0 ? 0 : (index >= length ? length - 1 : index);
        return (colors[clamped] >>> shift) & 0xFF;
    }
}
