package com.jalralin.event;

/**
 * Asks the audio screen to go back one page.
 */
public class PopBackStackEvent {
}
