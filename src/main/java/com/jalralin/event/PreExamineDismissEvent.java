package com.jalralin.event;

/**
 * Asks the gallery to close its examine progress dialog.
 */
public class PreExamineDismissEvent {
}
