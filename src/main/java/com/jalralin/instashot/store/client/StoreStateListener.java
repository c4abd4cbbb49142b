/*
 * Receives per-element events from the dispatcher: addition, a status change with the local path,
 * a progress value and an error code.
 */
package com.jalralin.instashot.store.client;

import com.jalralin.instashot.store.element.StoreElement;

public interface StoreStateListener {
    void onElementAdded(StoreElement element);

    void onElementStatus(StoreElement element, String path);

    void onElementProgress(StoreElement element, int progress);

    void onElementError(StoreElement element, int errorCode);
}
