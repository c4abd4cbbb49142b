/*
 * Builds a flat list of MusicElement tracks from a "musics" array. Each item carries its own site,
 * album and artist. Files go to the sound directory, and equality rests only on startVersion.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicCollection extends StoreElement {
    public String id;
    public int startVersion;
    public List<StoreElement> musics;
    public String site;
    public String album;
    public String artist;

    public MusicCollection(Context context, JSONObject json) {
        super(context);

        musics = new ArrayList<>();

        startVersion = json.optInt("startVersion", 0);
        String format = json.optString("nameFormat", "%s");

        JSONArray itemArray = json.optJSONArray("musics");
        try {
            for (int i = 0; i < itemArray.length(); i++) {
                // album, artist and site are overwritten on every pass. After the loop they hold
                // the last item's values, or stay null for an empty array.
                album = itemArray.getJSONObject(i).optString("album");
                artist = itemArray.getJSONObject(i).optString("artist");
                site = itemArray.getJSONObject(i).optString("site");
                // A JSONException on one entry ends the loop and keeps the tracks already added.
                musics.add(new MusicElement(context, itemArray.getJSONObject(i), site, album, artist, format));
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
        return id;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getActiveType() {
        return 0;
    }

    @Override
    public long getUnlockTime() {
        return 0;
    }

    @Override
    public String getSourceUrl() {
        return null;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MusicCollection)) {
            return false;
        }

        MusicCollection collection = (MusicCollection) obj;
        // Two collections with the same startVersion compare equal regardless of their tracks.
        return this.startVersion == collection.startVersion;
    }
}
