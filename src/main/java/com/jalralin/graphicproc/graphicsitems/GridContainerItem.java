/*
 * Keeps the grid's cell items in a list, together with a background item and the index of the
 * selected cell. draw paints the background first and then each cell in list order, so later cells
 * cover earlier ones. renderToBitmap does the same into a new bitmap through a matrix. Removing a
 * cell looks the selected cell up again by identity, so the selection stays on the same item.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid (collage) of photos over a background: it holds the cell items and knows which one is
 * selected.
 */
public class GridContainerItem extends BaseItem {
    private final transient List<GridImageItem> imageItems = new ArrayList<>();
    private transient BackgroundItem backgroundItem;
    /**
     * -1 means no selection. An index past the end of the list also reads as none in
     * getSelectedGridImageItem.
     */
    private transient int selectedIndex = -1;

    public GridContainerItem(Context context) {
        super(context);
    }

    public int getGridCount() {
        return imageItems.size();
    }

    public void removeImageItem(GridImageItem item) {
        // The selected cell is fetched before the removal because removal shifts indices. With
        // cells A, B, C and B selected at 1, removing A leaves B at 0. Removing the selected cell
        // itself yields -1.
        GridImageItem selected = getSelectedGridImageItem();
        imageItems.remove(item);
        selectedIndex = selected != null ? imageItems.indexOf(selected) : -1;
    }

    public GridImageItem getSelectedGridImageItem() {
        return selectedIndex >= 0 && selectedIndex < imageItems.size() ? imageItems.get(selectedIndex) : null;
    }

    public void resetSelection() {
        // Besides dropping the index, this clears the selected and highlighted flags on every
        // cell.
        selectedIndex = -1;
        for (GridImageItem item : imageItems) {
            item.setSelected(false);
            item.setHighlighted(false);
        }
    }

    public BackgroundItem getBackgroundItem() {
        return backgroundItem;
    }

    @Override
    public void draw(Canvas canvas) {
        if (backgroundItem != null) {
            backgroundItem.draw(canvas);
        }
        for (GridImageItem item : imageItems) {
            item.draw(canvas);
        }
    }

    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setMatrix(matrix);
        draw(canvas);
        return output;
    }

    @Override
    public BaseItem copy() {
        GridContainerItem item = new GridContainerItem(mContext);
        item.copyFrom(this);
        // The copy shares the cell item objects and the background item with this one.
        item.imageItems.addAll(imageItems);
        item.backgroundItem = backgroundItem;
        return item;
    }
}
