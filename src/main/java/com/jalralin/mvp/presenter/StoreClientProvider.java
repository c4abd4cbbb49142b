/*
 * Hands out the shared OnlineStoreClient instance through get(), which returns it as an Object
 * that callers cast back, using one shared INSTANCE.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.store.client.OnlineStoreClient;

final class StoreClientProvider {

    public static final StoreClientProvider INSTANCE = new StoreClientProvider();

    public final OnlineStoreClient createOnlineStoreClient() {
        return OnlineStoreClient.getInstance();
    }

    StoreClientProvider() {
    }

    public Object get() {
        return createOnlineStoreClient();
    }
}
