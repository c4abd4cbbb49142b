package com.jalralin.baseutils.utils;

import android.graphics.Matrix;

/**
 * The nine values of a Matrix.
 */
public class MatrixHelper {

    public static float[] getValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
