package com.jalralin.instashot.store.element;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The texts of one language from a store "textMap" entry, kept by key. A null entry gives no
 * texts.
 */
public class LocalizedText {
    private final Map<String, String> texts = new HashMap<>();

    public LocalizedText(Context context, JSONObject json) {
        if (json != null) {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                texts.put(key, json.optString(key));
            }
        }
    }
}
