/*
 * A store element that carries no data. Every override returns null or 0, including the directory,
 * so storeDir stays null and the object holds only the application context.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

public class BackgroundElement extends StoreElement {

    public BackgroundElement(Context context) {
        super(context);
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    String getDefaultDirectory(Context context) {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getActiveType() {
        return 0;
    }

    @Override
    public String getSourceUrl() {
        return null;
    }

    @Override
    public long getUnlockTime() {
        return 0;
    }
}
