/*
 * Builds one store category of image filters from its JSON object by reading the category name,
 * its activeType and its startVersion. Every entry of the "filters" array becomes an
 * ImageFilterInfo through EffectItemFactory and is added to filterItems. Each item inherits the
 * category as icon name, startVersion as level and activeType as pro type before the new-item
 * check runs. That check compares the local and user-start filter versions from AppPreferences.
 * The other overrides return fixed values apart from the id and the active type.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.filter.EffectItemFactory;
import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterStoreElement extends StoreElement {
    private final int activeType;
    public String category;
    public List<ImageFilterInfo> filterItems = new ArrayList<>();
    public boolean isNew;
    public int position;

    public FilterStoreElement(Context context, JSONObject jsonObject) {
        super(context);
        this.category = jsonObject.optString("category");
        this.activeType = jsonObject.optInt("activeType");
        int startVersion = jsonObject.optInt("startVersion");
        JSONArray itemsJsonArray = jsonObject.optJSONArray("filters");
        int localFilterVersion = AppPreferences.getLocalFilterVersion(this.appContext);
        int filterStartVersion = AppPreferences.getUserFilterStartVersion(this.appContext);
        boolean hasNewerVersion = localFilterVersion > filterStartVersion;
        try {
            for (int i = 0; i < itemsJsonArray.length(); i++) {
                JSONObject itemJsonObject = itemsJsonArray.getJSONObject(i);
                ImageFilterInfo item = EffectItemFactory.parseFilterItem(context, itemJsonObject);
                item.setIconName(this.category);
                // Because the level is overwritten here with the category's startVersion, the
                // newness check below sees the same level for every item. With startVersion 7,
                // local version 7 and user start version 5, every item whose id StoreElementUtils
                // still reports as new is flagged at once.
                item.setLevel(startVersion);
                item.setProType(this.activeType);
                this.filterItems.add(item);
                // flag items of the current version when it is newer than the start version
                if (hasNewerVersion && item.getLevel() == localFilterVersion && StoreElementUtils.isEffectNew(this.appContext, String.valueOf(item.getFilterId()))) {
                    item.setNewFlag(true);
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad entry, and earlier items are kept.
            e.printStackTrace();
        }
    }

    @Override
    protected String getDefaultDirectory(Context context) {
        return AppUtils.getSoundDirectory(context);
    }

    @Override
    public String getId() {
        return this.category;
    }

    @Override
    public int getActiveType() {
        return this.activeType;
    }

    @Override
    public int getType() {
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
