/*
 * A store element with no fields. Only its directory, the sticker directory from AppUtils, carries
 * data; the id and source URL are null and activeType is -1.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.utils.AppUtils;

public class StickerCollection extends StoreElement {

    public StickerCollection(Context context) {
        super(context);
    }

    @Override
    String getDefaultDirectory(Context context) {
        return AppUtils.getStickerDirectory(context);
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getActiveType() {
        return -1;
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
