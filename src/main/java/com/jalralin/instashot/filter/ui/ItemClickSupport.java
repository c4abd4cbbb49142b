/*
 * Routes item clicks and long clicks on a RecyclerView to listeners that receive the item's
 * adapter position. get stores one instance as a tag on the RecyclerView and returns that instance
 * on later calls. The instance installs forwarders on each child view as the child is attached to
 * the window. The forwarders look up the child's ViewHolder and report its adapter position.
 * Forwarders are installed only at attach time and only when a listener is already set, so
 * setOnItemClickListener must be called before children attach; views that are already attached
 * get no forwarder until they attach again.
 */
package com.jalralin.instashot.filter.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalralin.instashot.R;

/*
 * 为RecyclerView添加点击支持
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, int position, View view);
    }
    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, int position, View view);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private View.OnClickListener clickForwarder = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an adapter update
                // is pending, so the listener may receive -1.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                itemClickListener.onItemClick(
                        recyclerView,
                        holder.getAdapterPosition(),
                        view
                );
            }
        }
    };

    private View.OnLongClickListener longClickForwarder = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                return itemLongClickListener.onItemLongClick(
                        recyclerView,
                        holder.getAdapterPosition(),
                        view
                );
            }

            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(clickForwarder);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickForwarder);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private ItemClickSupport(RecyclerView view) {
        recyclerView = view;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Because the constructor stores the instance in the tag, repeated calls reuse it and do not
     * register a second attach listener.
     */
    public static ItemClickSupport get(RecyclerView view) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (itemClickSupport == null) {
            itemClickSupport = new ItemClickSupport(view);
        }

        return itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }
}
