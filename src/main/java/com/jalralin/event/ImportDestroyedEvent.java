package com.jalralin.event;

/**
 * The clip import screen went away.
 */
public class ImportDestroyedEvent {
}
