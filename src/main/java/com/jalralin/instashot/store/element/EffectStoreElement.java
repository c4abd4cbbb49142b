/*
 * Builds one store category of video effects from its JSON object by reading the category name and
 * the "effects" array, turning each entry into an EffectFilterInfo through EffectItemFactory. Only
 * entries whose item type is 3 are kept in effectItems. While parsing, it compares the local and
 * user-start effect versions from AppPreferences and marks some kept items as new. The remaining
 * overrides return fixed values, with the category also serving as the element id.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.filter.EffectItemFactory;
import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectStoreElement extends StoreElement {
    public String category;
    public List<EffectFilterInfo> effectItems = new ArrayList<>();
    public boolean isNew;

    public EffectStoreElement(Context context, JSONObject jsonObject) {
        super(context);
        this.category = jsonObject.optString("category");
        JSONArray itemsJsonArray = jsonObject.optJSONArray("effects");
        int localEffectVersion = AppPreferences.getLocalVideoEffectVersion(this.appContext);
        int effectStartVersion = AppPreferences.getUserVideoEffectStartVersion(this.appContext);
        // Example: a local version of 5 and a start version of 3 give true, so only kept items at
        // level 5 can be flagged; equal versions flag nothing.
        boolean hasNewerVersion = localEffectVersion > effectStartVersion;
        try {
            for (int i = 0; i < itemsJsonArray.length(); i++) {
                JSONObject itemJsonObject = itemsJsonArray.getJSONObject(i);
                EffectFilterInfo item = EffectItemFactory.parseEffectItem(context, itemJsonObject);
                item.setLabel(this.category);
                // Entries of any other type are parsed and labelled but then dropped, so
                // effectItems can be shorter than the JSON array.
                if (item.getItemType() == 3) {
                    this.effectItems.add(item);
                    // flag items of the current version when it is newer than the start version
                    if (hasNewerVersion && item.getLevel() == localEffectVersion && StoreElementUtils.isEffectNew(this.appContext, String.valueOf(item.getFilterId()))) {
                        item.setNewFlag(true);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop at that index; items added before it stay in
            // effectItems and the element is still built.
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
    public String getSourceUrl() {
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
    public long getUnlockTime() {
        return 0;
    }
}
