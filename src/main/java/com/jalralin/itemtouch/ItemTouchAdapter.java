package com.jalralin.itemtouch;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter whose items can be swiped away and dragged to new places.
 */
public interface ItemTouchAdapter {
    void removeItem(int position);

    /**
     * Moves the item; true when it moved.
     */
    boolean moveItem(int fromPosition, int toPosition);

    void notifyDragging(RecyclerView.ViewHolder source, int fromPosition, int toPosition);

    void notifyDrop(int fromPosition, int toPosition);
}
