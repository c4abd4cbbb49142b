package com.jalralin.event;

/**
 * The record track changed: 1 its clips changed, 2 it was attached, 3 it was detached.
 */
public class TrackEvent {
    public final int type;

    public TrackEvent(int type) {
        this.type = type;
    }
}
