package com.jalralin.event;

/**
 * A change on the effect or record track; type tells which.
 */
public class EffectEvent {
    public final int type;

    public EffectEvent(int type) {
        this.type = type;
    }
}
