package com.jalralin.event;

/**
 * The clip import screen was closed by the user.
 */
public class ImportFragmentClosedEvent {
}
