package com.jalralin.mvp.presenter;

import com.jalralin.instashot.store.client.OnlineStoreClient;

/**
 * Supplies the shared OnlineStoreClient instance when the presenter asks for its store client.
 */
final class StoreClientProvider extends a.b.b.j implements a.b.a.a_2 {

    public static final StoreClientProvider INSTANCE = new StoreClientProvider();

    public final OnlineStoreClient createOnlineStoreClient() {
        return OnlineStoreClient.getInstance();
    }

    StoreClientProvider() {
        super(0);
    }

    @Override
    public Object a() {
        return createOnlineStoreClient();
    }
}
