/*
 * Callback for updates to a posted store list or to a single store element.
 */
package com.jalralin.instashot.store.client;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.List;

public interface StoreElementListener {
    void onListUpdated(int storeItemType, List<StoreElement> result);

    void onElementUpdated(StoreElement result);
}
