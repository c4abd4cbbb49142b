/*
 * Receives a loaded store list together with its store item type.
 */
package com.jalralin.instashot.store.client;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.List;

public interface StoreListListener {
    void onListLoaded(int storeItemType, List<StoreElement> result);
}
