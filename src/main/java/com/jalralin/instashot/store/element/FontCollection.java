/*
 * Parses a font pack from store JSON. Per-language texts go into a map, and each entry of "items"
 * becomes a FontElement. Fonts can then be looked up by id with findFont. The pack reports its
 * JSON sourceType as its type and its head image as its source URL, and files go to the font store
 * directory.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontCollection extends StoreElement {
    public Map<String, LocalizedText> localizedTexts = new HashMap<>();
    public List<FontElement> fonts = new ArrayList<>();
    public int sourceType;
    public String headImageUrl;

    public FontCollection(Context context, JSONObject json) {
        super(context);

        // Defaults to -1 when absent, and getType returns it as is.
        sourceType = json.optInt("sourceType", -1);
        headImageUrl = json.optString("headImageURL", null);
        // buildTextMap fills and returns this same map, so the assignment keeps the original
        // instance.
        localizedTexts = StoreTextUtils.buildTextMap(context, localizedTexts, json.optJSONObject("textMap"));

        JSONArray itemArray = json.optJSONArray("items");
        // A missing "items" array leaves fonts empty.
        if (itemArray != null) {
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject item = itemArray.optJSONObject(i);
                fonts.add(new FontElement(context, item));
            }
        }
    }

    /**
     * Linear scan that returns the first font whose id matches, or null when none does.
     * TextUtils.equals makes a null fontId match only a font with a null id.
     */
    public FontElement findFont(String fontId) {
        for (StoreElement element : fonts) {
            if (TextUtils.equals(element.getId(), fontId)) {
                return (FontElement) element;
            }
        }
        return null;
    }

    @Override
    String getDefaultDirectory(Context context) {
        return AppUtils.getFontStoreDirectory(context);
    }

    @Override
    public int getType() {
        return sourceType;
    }

    @Override
    public String getSourceUrl() {
        return headImageUrl;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getActiveType() {
        return -1;
    }

    @Override
    public long getUnlockTime() {
        return 0;
    }
}
