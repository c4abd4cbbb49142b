package com.jalralin.event;

/**
 * Asks the gallery's preview to give up its surface.
 */
public class ResetNativeWindowEvent {
}
