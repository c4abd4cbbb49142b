package com.jalralin.instashot.player;

/**
 * Runs a piece of surface work on the thread that owns the surfaces.
 */
public interface TaskDispatcher {

    void dispatch(Runnable runnable);
}
