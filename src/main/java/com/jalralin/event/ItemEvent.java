package com.jalralin.event;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

/**
 * A sticker or text item was added or changed; index is its position among the items.
 */
public class ItemEvent {
    public final int index;
    public final BaseItem item;
    public final boolean isSticker;
    public final boolean restored;

    public ItemEvent(int index, BaseItem item, boolean isSticker, boolean restored) {
        this.index = index;
        this.item = item;
        this.isSticker = isSticker;
        this.restored = restored;
    }
}
