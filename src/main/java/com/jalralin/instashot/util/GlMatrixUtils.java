/*
 * Wraps android.opengl.Matrix for 4x4 column-major float[16] transforms and for two-dimensional
 * vertex work. The scale, translate and rotate helpers build a fresh transform and multiply it
 * onto the left of the given matrix in place, so each call takes effect after the transforms
 * already in it. transformVector and buildVertexCoords push 2D points through such a matrix to
 * produce quad vertex coordinates. toPixelX and toPixelY map normalised device coordinates to
 * pixels.
 */
package com.jalralin.instashot.util;

import android.opengl.Matrix;

import java.util.Arrays;
import java.util.List;

public class GlMatrixUtils {
    public static float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Computes secondTransform * firstTransform * matrix, so a point is transformed by matrix
     * first, then firstTransform, then secondTransform.
     */
    public static float[] multiplyMatrices(float[] matrix, float[] firstTransform, float[] secondTransform) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, firstTransform, 0, matrix, 0);
        Matrix.multiplyMM(result, 0, secondTransform, 0, result, 0);
        return result;
    }

    public static float toPixelX(float x, float width) {
        // Maps -1..1 onto 0..width. Example: x = 0 with width 1080 gives 540.
        return ((x + 1.0f) / 2.0f) * width;
    }

    public static float toPixelY(float y, float height) {
        // The y axis is flipped for top-down pixel rows: y = 1 gives 0 and y = -1 gives height.
        return ((1.0f - y) / 2.0f) * height;
    }

    public static void scaleMatrix(float[] matrix, float x, float y, float z) {
        float[] transform = new float[16];
        float[] result = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.scaleM(transform, 0, x, y, z);
        // With transform on the left, the scale acts on the result of matrix. matrix must be
        // exactly 16 floats long, because its length is the copy count taken from the 16-element
        // result.
        Matrix.multiplyMM(result, 0, transform, 0, matrix, 0);
        System.arraycopy(result, 0, matrix, 0, matrix.length);
    }

    public static void translateMatrix(float[] matrix, float x, float y, float z) {
        float[] transform = new float[16];
        float[] result = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.translateM(transform, 0, x, y, z);
        Matrix.multiplyMM(result, 0, transform, 0, matrix, 0);
        System.arraycopy(result, 0, matrix, 0, matrix.length);
    }

    public static void rotateMatrix(float[] matrix, float angle, float x, float y, float z) {
        float[] transform = new float[16];
        float[] result = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.rotateM(transform, 0, angle, x, y, z);
        Matrix.multiplyMM(result, 0, transform, 0, matrix, 0);
        System.arraycopy(result, 0, matrix, 0, matrix.length);
    }

    public static void transformVector(float[] matrix, float[] point, float[] out) {

        // The point is placed at z = 0 with w = 1 so that translations apply. The result's w is
        // dropped without a divide.
        float[] vector = {point[0], point[1], 0.0f, 1.0f};
        float[] result = new float[4];
        Matrix.multiplyMV(result, 0, matrix, 0, vector, 0);
        out[0] = result[0];
        out[1] = result[1];
    }

    public static float[] buildVertexCoords(List<float[]> list, float[] matrix) {
        float[] point = new float[2];
        float[] coords = new float[8];
        if (list == null) {
            // The default is the full-screen quad in strip order: top-left, top-right,
            // bottom-left, bottom-right.
            list = Arrays.asList(new float[][]{new float[]{-1.0f, 1.0f}, new float[]{1.0f, 1.0f}, new float[]{-1.0f, -1.0f}, new float[]{1.0f, -1.0f}});
        }
        // coords holds eight floats, so the list may have at most four points; fewer points leave
        // trailing zeros.
        for (int i = 0; i < list.size(); i++) {
            transformVector(matrix, list.get(i), point);
            int index = i * 2;
            coords[index] = point[0];
            coords[index + 1] = point[1];
        }
        return coords;
    }

    public static void setIdentity(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }

    public static void copyMatrix(float[] target, float[] source) {
        System.arraycopy(source, 0, target, 0, source.length);
    }
}
