package com.jalralin.event;

/**
 * Asks the combined gallery wall to reload.
 */
public class RefreshAllWallEvent {
}
