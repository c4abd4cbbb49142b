package com.jalralin.event;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

/**
 * An item to put on its track; selectedItem (may be null) is the one to show in the track panel.
 */
public class ItemTrackEvent {
    public final BaseItem item;
    public final BaseItem selectedItem;
    public final boolean isSticker;
    public final boolean delayed;

    public ItemTrackEvent(BaseItem item, BaseItem selectedItem, boolean isSticker, boolean delayed) {
        this.item = item;
        this.selectedItem = selectedItem;
        this.isSticker = isSticker;
        this.delayed = delayed;
    }
}
