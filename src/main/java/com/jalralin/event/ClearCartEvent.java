package com.jalralin.event;

/**
 * The gallery's cart was emptied; -1 means every item.
 */
public class ClearCartEvent {
    public final int index;

    public ClearCartEvent(int index) {
        this.index = index;
    }
}
