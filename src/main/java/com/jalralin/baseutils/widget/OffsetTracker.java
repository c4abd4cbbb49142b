package com.jalralin.baseutils.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Follows the scroll of a horizontal RecyclerView through its first visible item: that item's
 * adapter position, how far it has scrolled past the left edge, and where a given x lies
 * relative to its (decorated) left side.
 */
public class OffsetTracker {
    private RecyclerView recyclerView;

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void attachTo(RecyclerView recyclerView) {
        attach(recyclerView);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        attach(recyclerView);
    }

    private View firstChild() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null
                || recyclerView.getLayoutManager().getChildCount() == 0) {
            return null;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        View first = null;
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            if (child != null && (first == null || manager.getDecoratedLeft(child) < manager.getDecoratedLeft(first))) {
                first = child;
            }
        }
        return first;
    }

    /**
     * Adapter position of the first visible item, -1 when there is none.
     */
    public int getCurrentIndex() {
        View child = firstChild();
        return child != null ? recyclerView.getChildAdapterPosition(child) : -1;
    }

    public int getPosition() {
        return getCurrentIndex();
    }

    /**
     * x measured from the decorated left side of the first visible item (x itself when there is
     * no item).
     */
    public int computeOffset(int x) {
        View child = firstChild();
        return child != null ? x - recyclerView.getLayoutManager().getDecoratedLeft(child) : x;
    }

    public int getOffset(int x) {
        return computeOffset(x);
    }

    /**
     * {pixels of the first visible item scrolled off the left edge, pixels of it still shown};
     * null when there is no item.
     */
    public int[] getOffsets() {
        View child = firstChild();
        if (child == null) {
            return null;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return new int[]{-manager.getDecoratedLeft(child), manager.getDecoratedRight(child)};
    }
}
