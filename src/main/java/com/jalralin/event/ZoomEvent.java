package com.jalralin.event;

/**
 * A pinch on the player: the scale factor of this step.
 */
public class ZoomEvent {
    public final float scale;

    public ZoomEvent(float scale) {
        this.scale = scale;
    }
}
