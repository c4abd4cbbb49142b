/*
 * Keeps one fixed table of quad texture coordinates for each of 0, 90, 180 and 270 degrees and
 * hands out a possibly mirrored copy. getCoordinates picks the table by rotation, clones it and
 * mirrors the x or y of each pair in the copy.
 */
package jp.co.cyberagent.android.gpuimage.util;

import jp.co.cyberagent.android.gpuimage.GPUImageRotation;

/**
 * Texture coordinates of the full-screen quad (bottom-left, bottom-right, top-left, top-right) for
 * each rotation, optionally mirrored.
 */
public class TextureCoordinates {
    /**
     * Pairs are (x, y), one per vertex; the bottom vertices take y = 1 and the top ones take y =
     * 0.
     */
    public static final float[] DEFAULT_COORDINATES = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final float[] ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private static final float[] ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    private static final float[] ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureCoordinates() {
    }

    /**
     * Returns a new array; flipHorizontal mirrors x (x becomes 1 - x), flipVertical mirrors y.
     */
    public static float[] getCoordinates(GPUImageRotation rotation, boolean flipHorizontal,
                                         boolean flipVertical) {
        float[] source;
        switch (rotation) {
            case ROTATION_90:
                source = ROTATED_90;
                break;
            case ROTATION_180:
                source = ROTATED_180;
                break;
            case ROTATION_270:
                source = ROTATED_270;
                break;
            // NORMAL and any other rotation value fall back to the unrotated table.
            case NORMAL:
            default:
                source = DEFAULT_COORDINATES;
                break;
        }
        // The flips below write into the array, so without this clone they would change the shared
        // static tables for every later call.
        float[] coordinates = source.clone();
        // Even indexes hold x and odd ones hold y, so a step of 2 visits one vertex at a time;
        // with ROTATED_90 and flipHorizontal, the first pair (1, 1) becomes (0, 1).
        for (int i = 0; i < coordinates.length; i += 2) {
            if (flipHorizontal) {
                coordinates[i] = 1.0f - coordinates[i];
            }
            if (flipVertical) {
                coordinates[i + 1] = 1.0f - coordinates[i + 1];
            }
        }
        return coordinates;
    }
}
