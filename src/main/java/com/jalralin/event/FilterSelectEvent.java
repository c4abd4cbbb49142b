package com.jalralin.event;

/**
 * Asks the filter screen to drop the chosen filter.
 */
public class FilterSelectEvent {
}
