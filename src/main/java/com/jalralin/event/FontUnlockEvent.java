package com.jalralin.event;

/**
 * The choice made in the font unlock dialog for the font at index.
 */
public class FontUnlockEvent {
    public final int index;
    public final boolean cancel;

    public FontUnlockEvent(int index, boolean cancel) {
        this.index = index;
        this.cancel = cancel;
    }
}
