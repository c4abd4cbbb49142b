/*
 * Parses one sound-effect pack from store JSON into a store element that owns its EffectElement
 * items. Pack-level values are read first and passed to each item's constructor, so items share
 * the pack's site, musicId, activeType, category, artist and name format. The pack is identified
 * by musicId and stores files in the sound directory. A purchased flag is computed once during
 * construction.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectCollection extends StoreElement {
    public String title;
    public String icon;
    public String musicId;
    public String category;
    public String artist;
    public String cover;

    public String site;
    public String soundCloud;
    public String youtube;
    public String facebook;
    public String instagram;
    public String website;

    public int activeType;
    public boolean purchased;

    public List<EffectElement> effects = new ArrayList<>();

    public EffectCollection(Context context, JSONObject json) {
        super(context);

        musicId = json.optString("musicId");
        category = json.optString("category");
        artist = json.optString("artist");
        cover = json.optString("cover");

        site = json.optString("site");
        soundCloud = json.optString("soundCloud", null);
        youtube = json.optString("youtube", null);
        facebook = json.optString("facebook", null);
        instagram = json.optString("instagram", null);
        website = json.optString("website", null);

        activeType = json.optInt("activeType", 0);
        int startVersion = json.optInt("startVersion", 0);
        String format = json.optString("nameFormat", "%s");

        JSONArray itemArray = json.optJSONArray("effects");

        // purchased stays false unless the pack's startVersion exceeds the user's stored value.
        // For example, pack 5 against stored 3 asks StoreElementUtils.isAudioEffectNew for this
        // musicId, while pack 3 against stored 3 skips the check.
        int userEffectStartVersion = AppPreferences.getUserAudioEffectStartVersion(appContext);
        if (startVersion > userEffectStartVersion) {
            purchased = StoreElementUtils.isAudioEffectNew(appContext, musicId);
        }

        try {
            for (int i = 0; i < itemArray.length(); i++) {
                // A JSONException on one entry ends the loop and keeps the effects already added.
                effects.add(new EffectElement(context, itemArray.getJSONObject(i), site, musicId, activeType, category, artist, format));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getDefaultDirectory(Context context) {
        return AppUtils.getSoundDirectory(context);
    }

    @Override
    public String getId() {
        return musicId;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getActiveType() {
        return activeType;
    }

    /**
     * True only for activeType 1 or 2. getActiveType still returns the raw value.
     */
    public boolean isSpecialType() {
        return activeType == 1 || activeType == 2;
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
