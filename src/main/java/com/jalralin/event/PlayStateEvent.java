package com.jalralin.event;

/**
 * The editor's timeline can (true) or cannot (false) be used.
 */
public class PlayStateEvent {
    public final boolean enabled;

    public PlayStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
