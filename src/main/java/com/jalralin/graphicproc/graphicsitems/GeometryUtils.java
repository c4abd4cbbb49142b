package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;

public class GeometryUtils {


    /**
     * Return the Euclidean Distance between two points.
     */
    public static double distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;

        // Squares are taken in float before the sqrt. Example: (0,0) to (3,4) gives 5.
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Return the dot product *AB* · *AC*. Its sign tells whether the angle
     * at A between the two vectors is acute.
     */
    public static double dotProduct(PointF a, PointF b, PointF c) {
        return (b.x - a.x) * (c.x - a.x) + (b.y - a.y) * (c.y - a.y);
    }

    /**
     * @return true when the angle BAC is acute, or the dot product is NaN
     */
    public static boolean isAcute(PointF a, PointF b, PointF c) {
        double dotProduct = dotProduct(a, b, c);
        // NaN counts as acute, so a NaN coordinate never rejects a hit.
        return dotProduct > 0 || Double.isNaN(dotProduct);
    }

    /**
     *  判断 数组是否有NaN，也就是空值
     */
    public static boolean hasNaN(float[] array) {
        for (int i = 0; i < array.length; i++) {
            if (Float.isNaN(array[i])) {
                return true;
            }
        }
        return false;
    }
}
