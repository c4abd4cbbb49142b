package com.jalralin.event;

/**
 * The number of favourite audio items changed.
 */
public class FavoriteCountEvent {
    public final int count;

    public FavoriteCountEvent(Integer count) {
        this.count = count;
    }
}
