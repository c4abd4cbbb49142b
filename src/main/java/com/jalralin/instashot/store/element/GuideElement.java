/*
 * Holds one guide entry from JSON: a type (default -1), a title and the raw "guides" array. The
 * array is null when the key is absent. Every base override returns null or 0, so storeDir is
 * null.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideElement extends StoreElement {
    public int type;
    public String title;
    public JSONArray guides;

    public GuideElement(Context context, JSONObject json) {
        super(context);
        type = json.optInt("type", -1);
        title = json.optString("title");
        guides = json.optJSONArray("guides");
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
