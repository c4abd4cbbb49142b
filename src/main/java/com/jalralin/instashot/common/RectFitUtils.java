/*
 * Fits the largest rectangle of a given width-over-height ratio inside bounds, placed at the
 * origin rather than at the bounds' position.
 */
package com.jalralin.instashot.common;

import android.graphics.Rect;

/**
 * Utility methods for computing scaled placement of rectangles.
 */
public class RectFitUtils {

    /**
     * 在给定<var>边界</ var>内调整最大矩形的大小以匹配给定的<var>宽高比</var>。
     */
    public static Rect fitToAspect(Rect bounds, float aspectRatio) {
        Rect result = new Rect();
        float boundsAspectRatio = bounds.width() / (float) bounds.height();
        int width = bounds.width();
        int height = bounds.height();
        // A ratio wider than the bounds keeps the full width. Example: 1000x500 bounds (2.0) with
        // ratio 4 give 1000x250, and ratio 1 gives 500x500.
        if (aspectRatio > boundsAspectRatio) {
            width = bounds.width();
            height = (int) (width / aspectRatio);
        } else {
            height = bounds.height();
            width = (int) (height * aspectRatio);
        }
        result.set(0, 0, width, height);
        return result;
    }
}
