package com.jalralin.event;

/**
 * A sticker or text item was selected; index is its position among the stickers or the texts.
 */
public class SelectItemEvent {
    public final int index;
    public final boolean isSticker;

    public SelectItemEvent(int index, boolean isSticker) {
        this.index = index;
        this.isSticker = isSticker;
    }
}
