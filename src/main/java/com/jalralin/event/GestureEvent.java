package com.jalralin.event;

/**
 * A touch gesture on the player: either a scroll step (dx, dy) or the end of the gesture (released).
 */
public class GestureEvent {
    public final boolean released;
    public final float dx;
    public final float dy;

    public GestureEvent(boolean released) {
        this.released = released;
        this.dx = 0;
        this.dy = 0;
    }

    public GestureEvent(float dx, float dy) {
        this.released = false;
        this.dx = dx;
        this.dy = dy;
    }
}
