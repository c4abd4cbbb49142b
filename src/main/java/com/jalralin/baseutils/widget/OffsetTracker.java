package com.jalralin.baseutils.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Follows the scroll of a horizontal RecyclerView through the item under its centre (the child
 * whose centre is nearest the list's centre, as a snap helper picks it): that item's adapter
 * position, how far its centre lies from the list's centre, and where a given x lies relative to
 * its (decorated) left side.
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

    private View centreChild() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null
                || recyclerView.getLayoutManager().getChildCount() == 0) {
            return null;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int listCentre = listCentreX(manager);
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            if (child == null) {
                continue;
            }
            int distance = Math.abs(childCentreX(manager, child) - listCentre);
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static int listCentreX(RecyclerView.LayoutManager manager) {
        return manager.getPaddingLeft()
                + (manager.getWidth() - manager.getPaddingLeft() - manager.getPaddingRight()) / 2;
    }

    private static int listCentreY(RecyclerView.LayoutManager manager) {
        return manager.getPaddingTop()
                + (manager.getHeight() - manager.getPaddingTop() - manager.getPaddingBottom()) / 2;
    }

    private static int childCentreX(RecyclerView.LayoutManager manager, View child) {
        return (manager.getDecoratedLeft(child) + manager.getDecoratedRight(child)) / 2;
    }

    private static int childCentreY(RecyclerView.LayoutManager manager, View child) {
        return (manager.getDecoratedTop(child) + manager.getDecoratedBottom(child)) / 2;
    }

    /**
     * Adapter position of the item under the list's centre, -1 when there is none.
     */
    public int getCurrentIndex() {
        View child = centreChild();
        return child != null ? recyclerView.getChildAdapterPosition(child) : -1;
    }

    public int getPosition() {
        return getCurrentIndex();
    }

    /**
     * x measured from the decorated left side of the item under the centre (x itself when there
     * is no item).
     */
    public int computeOffset(int x) {
        View child = centreChild();
        return child != null ? x - recyclerView.getLayoutManager().getDecoratedLeft(child) : x;
    }

    public int getOffset(int x) {
        return computeOffset(x);
    }

    /**
     * {item centre x - list centre x, item centre y - list centre y} for the item under the
     * centre; null when there is no item.
     */
    public int[] getOffsets() {
        View child = centreChild();
        if (child == null) {
            return null;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return new int[]{childCentreX(manager, child) - listCentreX(manager),
                childCentreY(manager, child) - listCentreY(manager)};
    }
}
