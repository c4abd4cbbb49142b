package com.jalralin.event;

/**
 * The total duration of the gallery's cart, formatted.
 */
public class TotalDurationEvent {
    public final String totalDuration;

    public TotalDurationEvent(String totalDuration) {
        this.totalDuration = totalDuration;
    }
}
