/*
 * Parses one album entry from store JSON into a store element that owns its MusicElement tracks.
 * The constructor reads the album's text, link and flag fields, resolves a cover, then builds each
 * track from the "musics" array. It passes the album's site, title, artist and name format down,
 * so tracks share them. Files live in the sound directory chosen by the base constructor, and
 * identity rests on the "id" string.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumCollection extends StoreElement {
    /**
     * Album names in this list are what isFree treats as free. The match is exact and
     * case-sensitive, because List.contains uses String.equals.
     */
    public static List<String> excludedAlbums = Arrays.asList("FUGUE");
    public String id;

    public String album;
    public String title;
    public String artist;
    public String icon;

    public String coverUrl;
    public String site;

    public String donateId;
    public String artistPromotion;

    public String soundCloud;
    public String youtube;
    public String facebook;
    public String instagram;
    public String website;

    public boolean expandable;

    public int startVersion;
    public boolean isDefault;
    public int sortOrder;
    public boolean isNew;
    public List<MusicElement> musics = new ArrayList<>();

    public AlbumCollection(Context context, JSONObject json) {
        super(context);

        id = json.optString("id");

        album = json.optString("album");
        title = json.optString("title");
        artist = json.optString("artist");
        // The icon and the social links default to null when their key is absent, while the other
        // strings fall back to the empty string that optString returns.
        icon = json.optString("icon", null);

        site = json.optString("site");
        // Must run after site is read, because a remote cover is built by prefixing site.
        // appContext is already set by the super constructor.
        coverUrl = buildCover(appContext, json, site);

        donateId = json.optString("donateId");
        artistPromotion = json.optString("artistPromotion", null);

        soundCloud = json.optString("soundCloud", null);
        youtube = json.optString("youtube", null);
        facebook = json.optString("facebook", null);
        instagram = json.optString("instagram", null);
        website = json.optString("website", null);

        expandable = json.optBoolean("expandable", false);

        startVersion = json.optInt("startVersion", 0);
        // Defaults to "%s" and is handed unchanged to every track.
        String format = json.optString("nameFormat", "%s");

        JSONArray itemArray = json.optJSONArray("musics");
        try {
            for (int i = 0; i < itemArray.length(); i++) {
                // Each track receives the album title, not the album field, as its album name,
                // plus the album artist as its fallback artist. A JSONException on one entry ends
                // the loop and keeps the tracks parsed so far.
                musics.add(new MusicElement(context, itemArray.getJSONObject(i), site, title, artist, format));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String buildCover(Context context, JSONObject json, String site) {
        // With "remoteCover" present, the cover is site plus that path, e.g. site "base/" and
        // "a.jpg" give "base/a.jpg". Otherwise the "cover" value is resolved as a drawable
        // resource URI.
        if (json.has("remoteCover")) {
            return site + json.optString("remoteCover");
        } else {
            return AppUtils.getDrawableUri(context, json.optString("cover")).toString();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    protected String getDefaultDirectory(Context context) {
        return AppUtils.getSoundDirectory(context);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getActiveType() {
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

    public boolean isFree() {
        return excludedAlbums.contains(album);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AlbumCollection)) {
            return false;
        }

        AlbumCollection collection = (AlbumCollection) obj;
        // Equality depends on id alone, so two entries with the same id but different content
        // compare equal.
        return id.equals(collection.id);
    }
}
