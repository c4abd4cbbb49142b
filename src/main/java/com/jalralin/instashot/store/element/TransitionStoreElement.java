/*
 * Builds one store package of video transitions from its JSON object. The package name comes from
 * the "category" key, and each entry of "transitionItems" is turned into MediaMetadata by
 * TransitionManager, tagged with that name and added to transitionItems. Items are marked as new
 * by comparing the local and user-start transition versions from AppPreferences, with the result
 * stored in the item's selected flag. Its default directory is the store directory, not the sound
 * directory the filter and effect elements return.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.instashot.common.TransitionManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.MediaMetadata;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitionStoreElement extends StoreElement {
    public boolean isNew;
    /**
     * The Gson names apply only to Gson serialization; the constructor below reads the package
     * name from the "category" key instead.
     */
    @SerializedName("packageName")
    public String packageName;
    @SerializedName("transitionItems")
    public List<MediaMetadata> transitionItems = new ArrayList<>();

    public TransitionStoreElement(Context context, JSONObject jsonObject) {
        super(context);
        this.packageName = jsonObject.optString("category");
        JSONArray itemsJsonArray = jsonObject.optJSONArray("transitionItems");
        int localTransitionVersion = AppPreferences.getLocalVideoTransitionVersion(this.appContext);
        int transitionStartVersion = AppPreferences.getUserVideoTransitionStartVersion(this.appContext);
        boolean hasNewerVersion = localTransitionVersion > transitionStartVersion;
        try {
            // A missing array gives null, which this loop condition treats as empty, so
            // transitionItems stays empty.
            for (int i = 0; itemsJsonArray != null && i < itemsJsonArray.length(); i++) {
                JSONObject itemJsonObject = itemsJsonArray.getJSONObject(i);
                // Entries for which parseTransition returns null are skipped without stopping the
                // loop.
                MediaMetadata item = TransitionManager.parseTransition(this.appContext, itemJsonObject);
                if (item != null) {
                    item.setTag(this.packageName);
                    this.transitionItems.add(item);
                    // flag items of the current version when it is newer than the start version
                    if (hasNewerVersion && item.getPriority() == localTransitionVersion && StoreElementUtils.isEffectNew(this.appContext, String.valueOf(item.getType()))) {
                        // Here priority plays the role of the version level, and the type, as
                        // text, is the id checked by StoreElementUtils.
                        item.setSelected(true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getDefaultDirectory(Context context) {
        return AppUtils.getStoreDirectory(context);
    }

    @Override
    public String getId() {
        return this.packageName;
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
