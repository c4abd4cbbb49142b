package com.jalralin.utils;

/**
 * The app's one event bus: every name the code uses for it (EventBus, EventBusHelper, AppBus,
 * AppEventBus, EventPoster) reaches greenrobot's default bus through here.
 */
public class EventBusUtils {

    public static org.greenrobot.eventbus.EventBus getDefault() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }

    public static org.greenrobot.eventbus.EventBus getInstance() {
        return getDefault();
    }
}
