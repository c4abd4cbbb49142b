/*
 * Provides stateless 2D geometry helpers: vector angles, point distance, a bounded random integer
 * and reading values out of an android.graphics.Matrix.
 */
package com.jalralin.baseutils.utils;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Random;

public class GeometryUtils {

    /**
     * 获取方向向量的角度（与 Y 轴垂直线夹角）
     */
    public static float getVectorAngle(PointF start, PointF end) {
        // The vector points from end to start. For example, start (0,0) and end (1,0) give x=-1
        // and y=0, so sin is -1 and asin gives -90 degrees. The second branch then returns 90.
        float x = start.x - end.x;
        float y = start.y - end.y;
        double sinValue = x / Math.sqrt(x * x + y * y);
        // The clamp keeps rounding from pushing the ratio past asin's domain. When start equals
        // end the ratio is NaN, which the clamp leaves alone, so the result is NaN.
        if (sinValue > 1) {
            sinValue = 1;
        } else if (sinValue < -1) {
            sinValue = -1;
        }

        double degree = Math.asin(sinValue) * 180 / Math.PI;
        float norDegree = 0;

        if (x >= 0 && y <= 0) {
            // 第一象限
            norDegree = 360 - (float) degree;
        } else if (x <= 0 && y <= 0) {
            // 第二象限
            norDegree = -(float) degree;
        } else if (x <= 0 && y >= 0) {
            // 第三象限
            norDegree = (180 + (float) degree);
        } else if (x >= 0 && y >= 0) {
            // 第四象限
            norDegree = (180 + (float) degree);
        }
        return norDegree;

    }

    //获得两点之间的距离
    public static float distance(float x1, float y1, float x2, float y2) {
        float diffX = x1 - x2;

        float diffY = y1 - y2;

        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    public  static int randomInt(int begin, int end) {
        Random rand = new Random();
        // The result lies in [begin, end). end must be greater than begin, or nextInt throws
        // IllegalArgumentException.
        return rand.nextInt(end - begin)+begin;
    }

    //取出矩阵值
    public static float getMatrixValue(Matrix matrix, int valueIndex) {
        float[] mValues = new float[9];
        // getValues fills nine entries, so valueIndex must be 0 to 8, as with the Matrix.M*
        // constants.
        matrix.getValues(mValues);
        return mValues[valueIndex];
    }

    public static float getMatrixScaleX(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    //两个向量的夹角（角度制）
    public static float angleBetweenVectors(PointF start1, PointF end1, PointF start2, PointF end2){
        PointF v1 = new PointF(end1.x-start1.x,end1.y-start1.y);
        PointF v2 = new PointF(end2.x-start2.x,end2.y-start2.y);
        double cosValue = (v1.x * v2.x + v1.y * v2.y)/(v1.length()*v2.length());
        // Clamping the cosine guards acos against rounding just past ±1. The result is 0 to 180
        // degrees, and a zero-length vector yields NaN.
        return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosValue))));
    }
}
