package com.jalralin.event;

/**
 * The gallery switched tab; the index is also the picker type (0 video, 1 image, 2 all).
 */
public class TabSelectedEvent {
    public final int index;

    public TabSelectedEvent(int index) {
        this.index = index;
    }
}
