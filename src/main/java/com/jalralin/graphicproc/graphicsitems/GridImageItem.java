/*
 * A photo item that also carries its cell's outline and a highlight flag. copy passes the bitmap,
 * file path and outline on to the new item.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.RectF;

/**
 * A photo in one cell of a grid (collage), clipped to the cell's outline.
 */
public class GridImageItem extends ImageItem {
    private transient OutlineShape outlineShape;
    private transient boolean highlighted;

    public GridImageItem(Context context) {
        super(context);
    }

    public OutlineShape getOutlineShape() {
        return outlineShape;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * True when the two cells' layout rectangles intersect.
     */
    public boolean overlaps(GridImageItem other) {
        // A cell without an outline overlaps nothing.
        if (outlineShape == null || other.outlineShape == null) {
            return false;
        }
        // RectF.intersects is strict, so rectangles that only touch do not count: a right edge of
        // 100 against a left edge of 100 returns false.
        return RectF.intersects(outlineShape.getLayoutBounds(), other.outlineShape.getLayoutBounds());
    }

    @Override
    public BaseItem copy() {
        GridImageItem item = new GridImageItem(mContext);
        item.copyFrom(this);
        item.bitmap = bitmap;
        item.filePath = filePath;
        item.outlineShape = outlineShape;
        return item;
    }
}
