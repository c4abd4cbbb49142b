/*
 * Works in place on 16-element column-major OpenGL matrices. Each transform is built on a fresh
 * identity matrix and multiplied on the left of the caller's matrix. The transformPoint and
 * transformQuad helpers then map 2D points through such a matrix.
 */
package com.jalralin.baseutils.utils;

import android.opengl.Matrix;

import java.util.Arrays;
import java.util.List;

public class GlMatrixUtils {
    /** 全局单位矩阵 **/
    public static float[] identityMatrix = new float[16];

    static {
        setIdentity(identityMatrix);
    }

    public static void scaleMatrix(float[] matrix, float sx, float sy, float sz) {
        float[] temp = new float[16];
        float[] result = new float[16];

        setIdentity(temp);

        Matrix.scaleM(temp, 0, sx, sy, sz);
        // Multiplying on the left means the new scale applies after the transforms already in
        // matrix. The product goes to a separate array because multiplyMM's result may not overlap
        // its inputs, and it is then copied back. matrix is expected to have 16 elements.
        Matrix.multiplyMM(result, 0, temp, 0, matrix, 0);
        System.arraycopy(result, 0, matrix, 0, matrix.length);
    }

    public static void translateMatrix(float[] matrix, float x, float y, float z) {
        float[] temp = new float[16];
        float[] result = new float[16];

        setIdentity(temp);
        Matrix.translateM(temp, 0, x, y, z);

        Matrix.multiplyMM(result, 0, temp, 0, matrix, 0);
        System.arraycopy(result, 0, matrix, 0, matrix.length);
    }

    public static void rotateMatrix(float[] matrix, float a, float x, float y, float z) {
        float[] temp = new float[16];
        float[] result = new float[16];

        setIdentity(temp);

        // The angle a is in degrees, about the axis (x, y, z).
        Matrix.rotateM(temp, 0, a, x, y, z);
        Matrix.multiplyMM(result, 0, temp, 0, matrix, 0);
        System.arraycopy(result, 0, matrix, 0, matrix.length);
    }

    public static void transformPoint(float[] matrix, float[] from, float[] to) {
        // The 2D point is lifted to (x, y, 0, 1). Only x and y of the product are kept, with no
        // division by w.
        float[] a = new float[]{from[0], from[1], 0.f, 1.f};
        float[] b = new float[4];
        Matrix.multiplyMV(b, 0, matrix, 0, a, 0);

        to[0] = b[0];
        to[1] = b[1];
    }

    public static float[] transformQuad(List<float[]> vertexCoords, float[] matrix) {
        float[] point = new float[2];
        float[] quad = new float[8];

        if (vertexCoords == null) {
            // The default corners are top-left, top-right, bottom-left and bottom-right in
            // normalized device coordinates.
            vertexCoords = Arrays.asList(new float[]{-1, 1}, new float[]{1, 1},
                    new float[]{-1, -1}, new float[]{1, -1});
        }

        // Each vertex fills slots 2i and 2i+1 of an 8-float array, so a list longer than four
        // vertices throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < vertexCoords.size(); i++) {
            GlMatrixUtils.transformPoint(matrix, vertexCoords.get(i), point);
            quad[2 * i] = point[0];
            quad[2 * i + 1] = point[1];
        }
        return quad;
    }

    public static void setIdentity(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }
}
