package com.jalralin.event;

/**
 * A track of the editor changed: 1 its list changed, 2 a drag started, 3 a drag ended.
 */
public class TrackDragEvent {
    public final int type;

    public TrackDragEvent(int type) {
        this.type = type;
    }
}
