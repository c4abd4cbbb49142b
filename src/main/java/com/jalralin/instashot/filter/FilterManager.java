/*
 * Reads the bundled filter-pack JSON from a raw resource, turns each pack entry into a
 * FilterStoreElement, lets StoreElementUtils.applyPositionOrder set the pack order, then flattens
 * the packs' filter items after a built-in "Original" item. The singleton holds no state, so
 * loadFilters rereads and reparses the resource on every call.
 */
package com.jalralin.instashot.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.jalralin.instashot.R;
import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.store.element.FilterStoreElement;
import com.jalralin.instashot.store.element.StoreElement;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of the filter screen: "Original" first, then the items of every filter pack of the
 * bundled store data, pack by pack in the store's order, so each pack's colour forms a group.
 */
public class FilterManager {
    private static final String TAG = "FilterManager";
    private static final int ORIGINAL_COLOR = 0xFF4A4A4A;
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile FilterManager instance;

    private FilterManager() {
    }

    public static FilterManager getInstance() {
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null) {
                    instance = new FilterManager();
                }
            }
        }
        return instance;
    }

    public List<ImageFilterInfo> loadFilters(Context context) {
        List<ImageFilterInfo> filters = new ArrayList<>();
        filters.add(createOriginal());
        List<StoreElement> packs = new ArrayList<>();
        try {
            // A failure is only logged: packs parsed before it stay in the list and
            // applyPositionOrder is skipped, so an unreadable resource leaves just "Original".
            JSONArray array = new JSONArray(readRaw(context, R.raw.filters_packs));
            // Entry 0 holds the data version only.
            for (int i = 1; i < array.length(); i++) {
                packs.add(new FilterStoreElement(context, array.getJSONObject(i)));
            }
            StoreElementUtils.applyPositionOrder(context, packs);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read the filter packs", e);
        }
        for (StoreElement pack : packs) {
            // Only FilterStoreElement objects are added to packs above.
            filters.addAll(((FilterStoreElement) pack).filterItems);
        }
        return filters;
    }

    private static ImageFilterInfo createOriginal() {
        ImageFilterInfo original = new ImageFilterInfo();
        original.setName("Original");
        // Item type 3 and alpha 1 match the filter rows EffectItemFactory builds; no type or
        // lookup path is set, so these keep their defaults.
        original.setItemType(3);
        original.setBackgroundColor(ORIGINAL_COLOR);
        original.getFilterProperty().setAlpha(1.0f);
        return original;
    }

    private static String readRaw(Context context, int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // The loop ends when read gives -1 at the end of the stream; decoding as UTF-8 only
            // after all bytes are in keeps a multi-byte character split across two reads whole.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
