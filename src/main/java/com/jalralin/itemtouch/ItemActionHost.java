package com.jalralin.itemtouch;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The callbacks a reorderable list hands to its host.
 */
public interface ItemActionHost {

    /**
     * A tap on an item: the list (may be null), the item's holder and position, the tapped view.
     */
    interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position, View view);
    }
}
