package com.jalralin.instashot.filter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.instashot.filter.info.ImageFilterInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds filter and effect items from the store JSON.
 * <p>A filter item: {"id": int, "name": text, "type": int (the filter type), "lookup": path of the
 * lookup table (a file, or an asset of the app), "color": "#RRGGBB" (group colour), "thumb": path
 * of a thumbnail (optional)}.
 * <p>An effect item: {"id": int, "name": text, "className": effect filter name (e.g.
 * "GPUGlitchFilter"), "itemType": int (3 for items shown in the list), "level": int (store version
 * it came with), "subtype": int, "proType": int (2 = pro), "duration": default length in ms,
 * "color": "#RRGGBB", "path": local path (optional)}.
 */
public class EffectItemFactory {
    /**
     * Item type of the rows of the filter and effect lists.
     */
    private static final int ITEM_TYPE_THUMB = 3;

    private EffectItemFactory() {
    }

    public static ImageFilterInfo parseFilterItem(Context context, JSONObject json)
            throws JSONException {
        ImageFilterInfo item = new ImageFilterInfo();
        item.setFilterId(json.getInt("id"));
        item.setName(json.optString("name"));
        item.setItemType(ITEM_TYPE_THUMB);
        item.setBackgroundColor(parseColor(json.optString("color")));
        item.setThumbPath(json.optString("thumb", null));
        item.getFilterProperty().setType(json.optInt("type"));
        item.getFilterProperty().setLookupPath(json.optString("lookup", null));
        // A filter applies at full strength until the user lowers it.
        item.getFilterProperty().setAlpha(1.0f);
        return item;
    }

    public static EffectFilterInfo parseEffectItem(Context context, JSONObject json)
            throws JSONException {
        EffectFilterInfo item = new EffectFilterInfo();
        item.setFilterId(json.getInt("id"));
        item.setName(json.optString("name"));
        item.getEffectProperty().setClassName(json.getString("className"));
        item.setItemType(json.optInt("itemType", ITEM_TYPE_THUMB));
        item.setLevel(json.optInt("level"));
        item.setSubtype(json.optInt("subtype"));
        item.setProType(json.optInt("proType"));
        item.setDuration(json.optLong("duration"));
        item.setBackgroundColor(parseColor(json.optString("color")));
        item.setLocalPath(json.optString("path", null));
        return item;
    }

    /**
     * A missing or malformed colour gives opaque black.
     */
    private static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.BLACK;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
