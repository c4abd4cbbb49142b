/*
 * Geometry helpers for a grid image item's outline shape. The side-anchor lookups take the
 * midpoint of one side of the shape's frame bounds and search the shape's anchor list for an
 * anchor at that point. The edge tests instead round one side of the layout bounds and check
 * whether it lies strictly between 0 and 100. Any item that is not a grid image item, or that has
 * no shape or no anchors, yields null or false.
 */
package com.jalralin.graphicproc.helper;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.baseutils.geometry.Anchor;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.OutlineShape;

import java.util.List;

class AnchorUtils {
    /**
     * Scales the point by 1/scaleX on both axes about the center (w/2, h/2), using x' = c + (x -
     * c) / scaleX. For example, w 200, h 100, scaleX 2 and point (200, 50) give (150, 50). A
     * scaleX of 0 gives an infinite scale factor.
     */
    static float[] mapScaledPoint(float w, float h, float scaleX, float targetX, float targetY) {
        Matrix matrix = new Matrix();
        float sx = 1.0f / scaleX;
        matrix.postScale(sx, sx, w / 2.0f, h / 2.0f);

        float[] pt = new float[]{targetX, targetY};
        float[] mapped = new float[2];
        matrix.mapPoints(mapped, pt);
        return mapped;
    }

    /**
     * Uses the midpoint of the frame's left side; the top, right and bottom lookups below follow
     * the same pattern with their own side midpoints.
     */
    static Anchor getLeftAnchor(BaseItem currentItem) {
        RectF bounds = getBounds(currentItem);
        if (bounds == null) {
            return null;
        }
        return findAnchorAt(currentItem, bounds.left, bounds.centerY());
    }

    static Anchor getTopAnchor(BaseItem currentItem) {
        RectF bounds = getBounds(currentItem);
        if (bounds == null) {
            return null;
        }
        return findAnchorAt(currentItem, bounds.centerX(), bounds.top);
    }

    static Anchor getRightAnchor(BaseItem currentItem) {
        RectF bounds = getBounds(currentItem);
        if (bounds == null) {
            return null;
        }
        return findAnchorAt(currentItem, bounds.right, bounds.centerY());
    }

    static Anchor getBottomAnchor(BaseItem currentItem) {
        RectF bounds = getBounds(currentItem);
        if (bounds == null) {
            return null;
        }
        return findAnchorAt(currentItem, bounds.centerX(), bounds.bottom);
    }

    /**
     * Rounding comes first, so a left edge of 0.4 rounds to 0 and fails, 99.6 rounds to 100 and
     * fails, and 50.2 passes.
     */
    static boolean isLeftEdgeNear(BaseItem currentItem) {
        RectF bounds = getRectBounds(currentItem);
        if (bounds == null) {
            return false;
        }
        float edge = Math.round(bounds.left);
        return edge > 0 && edge < 100;
    }

    static boolean isTopEdgeNear(BaseItem currentItem) {
        RectF bounds = getRectBounds(currentItem);
        if (bounds == null) {
            return false;
        }
        float edge = Math.round(bounds.top);
        return edge > 0 && edge < 100;
    }

    static boolean isRightEdgeNear(BaseItem currentItem) {
        RectF bounds = getRectBounds(currentItem);
        if (bounds == null) {
            return false;
        }
        float edge = Math.round(bounds.right);
        return edge > 0 && edge < 100;
    }

    static boolean isBottomEdgeNear(BaseItem currentItem) {
        RectF bounds = getRectBounds(currentItem);
        if (bounds == null) {
            return false;
        }
        float edge = Math.round(bounds.bottom);
        return edge > 0 && edge < 100;
    }

    /**
     * Frame bounds serve the anchor lookups, while getRectBounds below supplies layout bounds for
     * the edge tests.
     */
    private static RectF getBounds(BaseItem currentItem) {
        if (!ItemTypes.isGridImageItem(currentItem)) {
            return null;
        }

        OutlineShape shape = ((GridImageItem) currentItem).getOutlineShape();
        if (shape == null) {
            return null;
        }

        return shape.getFrameBounds();
    }

    private static RectF getRectBounds(BaseItem currentItem) {
        if (!ItemTypes.isGridImageItem(currentItem)) {
            return null;
        }

        OutlineShape shape = ((GridImageItem) currentItem).getOutlineShape();
        if (shape == null) {
            return null;
        }

        return shape.getLayoutBounds();
    }

    // Finds the anchor at the given point; anchors with an extent match within half their size, others within one pixel
    private static Anchor findAnchorAt(BaseItem currentItem, float cx, float cy) {
        List<Anchor> list = getAnchorList(currentItem);
        if (list == null || list.size() <= 0) {
            return null;
        }

        // The list is scanned in order and the first anchor within tolerance wins, even if a later
        // anchor is closer.
        for (int i = 0; i < list.size(); ++i) {
            Anchor anchor = list.get(i);
            float anchorX = anchor.getCenter().x;
            float anchorY = anchor.getCenter().y;
            float anchorH = anchor.getHeight();
            float anchorW = anchor.getWidth();

            if (anchor.getLength() == 0.0f || anchor.isFixed() || Float.isNaN(anchor.getLength()) || anchor.isEmpty()) {
                if (Math.abs(cx - anchorX) <= 1 && Math.abs(cy - anchorY) <= 1) {
                    return anchor;
                }
            } else {
                // The hit box is the anchor's own size plus one pixel of slack on each side; an
                // anchor 20 wide and 10 high matches within 11 horizontally and 6 vertically of
                // its center.
                if (Math.abs(cx - anchorX) <= anchorW / 2.0f + 1 && Math.abs(cy - anchorY) <= anchorH / 2.0f + 1) {
                    return anchor;
                }
            }
        }

        return null;
    }

    private static List<Anchor> getAnchorList(BaseItem currentItem) {
        if (!ItemTypes.isGridImageItem(currentItem)) {
            return null;
        }
        OutlineShape shape = ((GridImageItem) currentItem).getOutlineShape();
        if (shape == null) {
            return null;
        }

        // An empty list is turned into null, so callers have a single null check for "no anchors".
        List<Anchor> list = shape.getAnchors();
        if (list == null || list.size() <= 0) {
            return null;
        }

        return list;
    }
}
