package com.jalralin.event;

/**
 * Asks the editor to close the text panel.
 */
public class CloseTextEvent {
}
