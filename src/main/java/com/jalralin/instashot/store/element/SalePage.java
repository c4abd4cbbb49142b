package com.jalralin.instashot.store.element;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The sale page of a store font: its title and its texts keyed by language code. Null JSON gives
 * a page with no title and no texts.
 */
public class SalePage {
    public Map<String, LocalizedText> localizedTexts = new HashMap<>();
    private String title;

    public SalePage(Context context, JSONObject json) {
        if (json != null) {
            title = json.optString("title", null);
            localizedTexts = StoreTextUtils.buildTextMap(context, localizedTexts, json.optJSONObject("textMap"));
        }
    }

    public String getTitle() {
        return title;
    }
}
