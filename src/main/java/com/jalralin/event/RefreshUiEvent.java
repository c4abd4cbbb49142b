package com.jalralin.event;

/**
 * Asks the editor screen to refresh after a failed save.
 */
public class RefreshUiEvent {
}
