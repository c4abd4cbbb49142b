package com.jalralin.itemtouch;

import android.support.v7.widget.RecyclerView;

/**
 * Told about dragging list items to reorder them: the drag start, each move, and the drop.
 */
public interface DragListener {
    void startDrag(RecyclerView.ViewHolder holder);

    void onDragging(RecyclerView.ViewHolder holder, int fromPosition, int toPosition);

    void onDrop(int fromPosition, int toPosition);
}
