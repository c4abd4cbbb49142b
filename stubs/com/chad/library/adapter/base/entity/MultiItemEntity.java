/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.MultiItemEntity):
   an item that names its row type, which BaseMultiItemQuickAdapter maps to a layout. */
package com.chad.library.adapter.base.entity;

/** An item of a BaseMultiItemQuickAdapter. */
public interface MultiItemEntity {
    int getItemType();
}
