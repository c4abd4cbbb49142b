/*
 * Supplies transition packs for category 10 from local TransitionManager data only. applyProfile
 * ignores its JSON array and posts the same local list first as the source list and then as the
 * visible list.
 */
package com.jalralin.instashot.store.client;

import android.content.Context;
import android.os.Handler;

import com.jalralin.instashot.common.TransitionManager;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TransitionStore extends AbstractStoreClient {

    TransitionStore(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    void applyProfile(JSONArray category) {
        List<StoreElement> elements = new ArrayList<>();
        List<StoreElement> competitors = new ArrayList<>();

        elements.addAll(loadLocalElements());
        handler.obtainMessage(2, 10, -1, elements).sendToTarget();
        handler.obtainMessage(1, 10, -1, elements).sendToTarget();
    }

    @Override
    List<StoreElement> loadLocalElements() {
        // init runs before getPacks, and the packs are copied into a new list.
        TransitionManager.getInstance().init(context);
        return new ArrayList<>(TransitionManager.getInstance().getPacks());
    }
}
