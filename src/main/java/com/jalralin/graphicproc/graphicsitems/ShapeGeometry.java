/*
 * Touch tests for shapes: isPointInQuad decides, from GeometryUtils dot products, whether a point
 * lies inside four corners given in order, and the two other methods derive a rotation angle and a
 * scale factor from pairs of two-point segments.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;

/**
 *  此类用于处理在Shape里面的点选合法区域判断
 */
class ShapeGeometry {

    /**
     * 判断点是否在矩形区域内
     * @param points 保存矩形各个顶点的数组
     * @param x 点的X坐标
     * @param y 点的Y坐标
     * @return true：在矩形区域内，false：在矩形区域外
     */
    static boolean isPointInQuad(float[] points, float x, float y) {
        // Any NaN coordinate counts as a hit.
        if (GeometryUtils.hasNaN(points)) {
            return true;
        }

        PointF a = new PointF(points[0], points[1]);
        PointF b = new PointF(points[2], points[3]);
        PointF c = new PointF(points[4], points[5]);
        PointF d = new PointF(points[6], points[7]);
        PointF p = new PointF(x, y);

        // Each test asks whether p lies forward along one edge from that edge's start corner: for
        // the square (0,0), (10,0), (10,10), (0,10), p = (5,5) gives 50 at all four corners, while
        // p = (12,5) gives -20 at C and is rejected; a dot product of exactly 0 counts as outside.
        boolean isAcuteAtA = GeometryUtils.isAcute(a, b, p);
        boolean isAcuteAtB = GeometryUtils.isAcute(b, c, p);
        boolean isAcuteAtC = GeometryUtils.isAcute(c, d, p);
        boolean isAcuteAtD = GeometryUtils.isAcute(d, a, p);

        if (isAcuteAtA && isAcuteAtB && isAcuteAtC && isAcuteAtD) {
            return true;
        }

        if (!isAcuteAtA && !isAcuteAtB && !isAcuteAtC && !isAcuteAtD)
            return false;

        return false;
    }

    /**
     * 求 line1 和 line2 直线的夹角角度
     * @param line1 直线1
     * @param line2 直线2
     * @return 角度
     */
    static float angleBetween(float[] line1, float[] line2) {
        PointF line1StartPt = new PointF(line1[0], line1[1]);
        PointF line1EndPt = new PointF(line1[2], line1[3]);
        PointF line2StartPt = new PointF(line2[0], line2[1]);
        PointF line2EndPt = new PointF(line2[2], line2[3]);

        float angle = com.jalralin.baseutils.utils.GeometryUtils.angleBetweenVectors(line1StartPt, line1EndPt,
                line2StartPt, line2EndPt);

        // line2 的 y 方向为负时，换算到 0~360 度的另一侧
        if (line2EndPt.y - line2StartPt.y < 0) {
            // Example: an angle of 90 becomes 270, and 0 becomes 360 % 360 = 0.
            angle = (360 - angle) % 360;
        }

        return angle;
    }

    /**
     * 求 缩放比例
     */
    static float scaleRatio(float[] oldDistRect, float[] newDistRect) {
        float oldDistance = com.jalralin.baseutils.utils.GeometryUtils.distance(oldDistRect[0], oldDistRect[1], oldDistRect[2], oldDistRect[3]);
        float newDistance = com.jalralin.baseutils.utils.GeometryUtils.distance(newDistRect[0], newDistRect[1], newDistRect[2], newDistRect[3]);

        // An old length of 100 and a new length of 150 give 1.5; a zero old length gives a float
        // division by zero.
        return newDistance / oldDistance;
    }
}
