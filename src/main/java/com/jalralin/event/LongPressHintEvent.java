package com.jalralin.event;

/**
 * Shows (true) or hides (false) the gallery's long-press hint; visible and show are the same value.
 */
public class LongPressHintEvent {
    public final boolean visible;
    public final boolean show;

    public LongPressHintEvent(boolean visible) {
        this.visible = visible;
        this.show = visible;
    }
}
