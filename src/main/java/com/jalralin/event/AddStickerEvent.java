package com.jalralin.event;

/**
 * Asks the editor to open the sticker picker on the given page.
 */
public class AddStickerEvent {
    public final int page;

    public AddStickerEvent(int page) {
        this.page = page;
    }
}
