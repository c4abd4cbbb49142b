/*
 * Geometry helpers for a RecyclerView track: getItemRect maps a bound item to a float rectangle
 * from its decorated horizontal start, and findViewHolderAt hit-tests a point to find the holder
 * under it.
 */
package com.jalralin.track.utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

public class TrackViewUtils {

    /**
     * Returns null when the holder has no adapter position, the list has no layout manager, or the
     * item view is null; a null rect counts as zero offsets.
     */
    public static RectF getItemRect(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            Rect rect) {
        if (rect == null) {
            rect = new Rect();
            rect.setEmpty();
        }
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        View view = viewHolder.itemView;
        if (view == null) {
            return null;
        }
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        float cellWidth = view.getWidth();
        float cellHeight = view.getHeight();
        // The decorated start includes decoration insets and margins, while the vertical position
        // comes from rect.top alone; for example, start 120, rect offsets (10,5) and a 50x40 view
        // give (130,5,180,45).
        float cellLeft = helper.getDecoratedStart(view);
        float red = cellLeft + rect.left;
        float top = rect.top;
        RectF rectF = new RectF(red, top, red + cellWidth,
                top + cellHeight);
        return rectF;

    }

    /**
     * Returns null for a null list or when no child lies under the point.
     */
    public static RecyclerView.ViewHolder findViewHolderAt(RecyclerView recyclerView, float x, float y) {
        View view = null;
        if (recyclerView != null) {
            view = recyclerView.findChildViewUnder(x, y);
        }
        if (view != null) {
            return recyclerView.getChildViewHolder(view);
        }
        return null;
    }

}
