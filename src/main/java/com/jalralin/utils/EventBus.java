package com.jalralin.utils;

/**
 * Another name of the app's event bus; {@link EventBusUtils} does the work.
 */
public class EventBus extends EventBusUtils {
}
