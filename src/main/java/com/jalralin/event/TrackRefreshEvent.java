package com.jalralin.event;

/**
 * Asks the editor to refresh its tracks.
 */
public class TrackRefreshEvent {
    public final boolean refresh;

    public TrackRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
