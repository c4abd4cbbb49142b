/*
 * Base for the store clients: each subclass builds StoreElement lists in applyProfile and
 * loadLocalElements and posts them through the shared Handler. The source list, the visible list
 * and the unlock-time comparator are kept here for subclasses to use.
 */
package com.jalralin.instashot.store.client;

import android.content.Context;
import android.os.Handler;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public abstract class AbstractStoreClient {
    Context context;
    Handler handler;
    String cachePath;
    List<StoreElement> sourceElements = new ArrayList<>();
    List<StoreElement> visibleElements = new ArrayList<>();
    Comparator<StoreElement> orderComparator = new StoreElementOrderComparator();

    AbstractStoreClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * True for a null list as well as an empty one.
     */
    boolean isVisibleEmpty() {
        return visibleElements == null || visibleElements.size() <= 0;
    }

    List<StoreElement> getVisibleElements() {
        return visibleElements;
    }

    List<StoreElement> getElements() {
        return sourceElements;
    }

    abstract void applyProfile(JSONArray array);

    abstract List<StoreElement> loadLocalElements();
}
