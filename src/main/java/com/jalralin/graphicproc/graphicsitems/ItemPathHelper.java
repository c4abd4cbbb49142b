package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

class ItemPathHelper {

    /**
     * 获取图片的边框path
     *
     * @return 图片的边框path
     */
    static Path getImageOutline(ImageItem imageItem) {
        // Needs at least 8 floats: four corners in drawing order.
        float[] pads = imageItem.getBoundPoints();

        Path cPath = new Path();
        cPath.moveTo(pads[0], pads[1]);
        cPath.lineTo(pads[2], pads[3]);
        cPath.lineTo(pads[4], pads[5]);
        cPath.lineTo(pads[6], pads[7]);
        cPath.close();

        return cPath;
    }

    /**
     * 图片进行矩阵变换后的路径
     *
     * @param matrix 矩阵变换
     * @return 变换后的路径
     */
    static Path getTransformedImageOutline(ImageItem imageItem, Matrix matrix) {
        float[] pointXY = new float[10];
        float[] dstPointXY = new float[10];

        int w = imageItem.getBitmap().getWidth();
        int h = imageItem.getBitmap().getHeight();

        // Corners (0,0), (w,0), (w,h) and (0,h), with the centre in slots 8 and 9. w / 2 is
        // integer division, so width 101 gives 50.
        pointXY[0] = pointXY[1] = pointXY[3] = pointXY[6] = 0;
        pointXY[2] = pointXY[4] = w;
        pointXY[5] = pointXY[7] = h;
        pointXY[8] = w / 2;
        pointXY[9] = h / 2;

        matrix.mapPoints(dstPointXY, pointXY);

        Path cPath = new Path();
        cPath.moveTo(dstPointXY[0], dstPointXY[1]);
        cPath.lineTo(dstPointXY[2], dstPointXY[3]);
        cPath.lineTo(dstPointXY[4], dstPointXY[5]);
        cPath.lineTo(dstPointXY[6], dstPointXY[7]);
        cPath.close();

        return cPath;
    }

    /**
     * 判断这个点是否在 Shape 里面
     * @param width which belong to GraphicView
     * @param height which belong to GraphicView
     * @param scale which belong to GraphicView
     * @return 返回这个点是否在 Shape 里面
     */
    static boolean isPointInItem(OutlineShape shape, float width, float height, float scale,
                                 float x, float y){
        Matrix matrix = new Matrix();
        // Undoes the view zoom about the view centre so the touch is tested in the shape's
        // unscaled space. A null shape gives false.
        matrix.postScale(1.0f / scale, 1.0f / scale, width / 2, height / 2);
        float[] src = new float[2];
        float[] result = new float[2];
        src[0] = x;
        src[1] = y;
        matrix.mapPoints(result, src);

        return shape != null && shape.contains(new PointF(result[0], result[1]));
    }

    /**
     * 根据the Shape to generate the path
     * @param shape 很多地方用到Shape和相关边框
     * @param width which belong to GraphicView
     * @param height which belong to GraphicView
     * @param strokeWidthPX which belong to GraphicView
     * @param scale which belong to GraphicView
     * @return 返回生成的Path，用于需要这个路径的相关
     */
    static Path getItemOutlinePath(OutlineShape shape, float width, float height, float strokeWidthPX, float scale) {
        Path outlinePath = new Path(shape.getPath());

        Matrix matrix = new Matrix();
        RectF oldRectF = shape.getBounds();
        float oldWidth = oldRectF.width();
        float oldHeight = oldRectF.height();

        RectF newRectF = new RectF(oldRectF);
        // Insets by half the stroke on each side so the stroke stays inside the bounds. For
        // example, 100x50 with stroke 10 gives 90x40, scaled 0.9 by 0.8. Zero-size bounds divide
        // by zero.
        newRectF.inset(strokeWidthPX / 2, strokeWidthPX / 2);
        float newWidth = newRectF.width();
        float newHeight = newRectF.height();

        matrix.postScale(newWidth / oldWidth, newHeight / oldHeight, newRectF.centerX(), newRectF.centerY());
        // The view scale is applied last, about the view centre, matching isPointInItem's inverse.
        matrix.postScale(scale, scale, width/ 2, height / 2);

        outlinePath.transform(matrix);

        return outlinePath;
    }

    /**
     * 计算经过放大之后的RectF，根据当前GraphicView的Size
     */
    static RectF getScaledRect(OutlineShape shape, float width, float height, float scale) {
        RectF resRect = shape.getBounds();
        RectF scaledRect = new RectF();
        Matrix matrix = new Matrix();
        // Uses the same pivot as getItemOutlinePath so the rect lines up with the outline.
        matrix.postScale(scale, scale, width / 2, height / 2);
        matrix.mapRect(scaledRect, resRect);

        return scaledRect;
    }
}
