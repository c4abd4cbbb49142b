package com.jalralin.event;

/**
 * Asks the editor to show its sub toolbar again.
 */
public class SubToolbarEvent {
}
