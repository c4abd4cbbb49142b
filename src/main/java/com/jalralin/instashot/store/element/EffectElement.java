/*
 * Represents one sound effect, built either from a pack's JSON item or from a stored AudioItem
 * row. The JSON path joins relative source and image paths to the pack's site and takes pack-level
 * values from the caller. Local and temporary paths come from the last segment of sourceUrl, with
 * underscores turned into spaces, placed in the sound directory. isMissing checks whether that
 * local file exists.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.AppUtils;

import java.io.File;

import org.json.JSONObject;

public class EffectElement extends StoreElement {
    public String effectId;
    public String musicId;
    public String name;
    public String cover;
    public String category;
    public String artist;
    public String musician;
    public String nameFormat;
    public String source;
    public String duration;
    public String sourceUrl;
    public int activeType;
    public boolean hasArtist;

    public EffectElement(Context context, JSONObject json, String site, String musicId, int activeType, String category, String artist, String nameFormat) {
        super(context);

        // effectId comes from the item's own "musicId", while musicId holds the pack id passed in.
        // getId therefore returns the pack id, but equals compares effectId.
        effectId = json.optString("musicId");
        sourceUrl = site + json.optString("source");
        source = sourceUrl;
        cover = buildCover(context, json, site);
        name = json.optString("name");
        duration = json.optString("duration");
        this.activeType = activeType;
        this.musicId = musicId;
        // hasArtist is true only when the item supplies a non-empty artist of its own. Otherwise
        // the pack's artist is used and hasArtist stays false.
        if (!TextUtils.isEmpty(json.optString("artist"))) {
            this.artist = json.optString("artist");
            hasArtist = true;
        } else {
            this.artist = artist;
        }

        this.musician = json.optString("musician");
        this.category = category;
        this.nameFormat = nameFormat;
    }

    public EffectElement(Context context, AudioItem item) {
        super(context);

        musicId = item.id;
        effectId = item.id;
        sourceUrl = item.source;
        cover = item.cover;
        name = item.name;
        category = item.album;
        artist = item.artist;
        source = item.preview;
        activeType = item.activeType;
        duration = item.duration;
        nameFormat = item.nameFormat;
        hasArtist = item.copyright;
        musician = item.musician;
    }

    private String buildCover(Context context, JSONObject json, String site) {
        if (json.has("remoteImage")) {
            return site + json.optString("remoteImage");
        } else {
            return AppUtils.getDrawableUri(context, json.optString("drawableImage")).toString();
        }
    }

    /**
     * Takes the segment StringUtils.getLastSegment yields for the separator and replaces every
     * underscore with a space. For example, "rain_drop.mp3" becomes "rain drop.mp3". If the
     * replacement throws, the trace is printed and the segment is returned unchanged.
     */
    private String getDisplayName() {
        String name = StringUtils.getLastSegment(File.separator, sourceUrl);
        try {
            return name.replaceAll("_", " ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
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
        return 7;
    }

    @Override
    public int getActiveType() {
        return activeType;
    }

    @Override
    public long getUnlockTime() {
        return 0;
    }

    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public String getLocalPath() {
        // Uses the display name, so the local file name can differ from the URL's file name
        // whenever the URL contains underscores.
        return storeDir + File.separator + getDisplayName();
    }

    @Override
    public String getTempVideoPath() {
        return storeDir + File.separator + ".Temp_Video.Guru_" + getDisplayName();
    }

    public boolean isMissing() {
        // Checks the same path getLocalPath builds, so a file saved under any other name counts as
        // missing.
        return !FileUtils.exists(getLocalPath());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EffectElement)) {
            return false;
        }

        return effectId.equals(((EffectElement) obj).effectId);
    }

    public String getEffectId() {
        return effectId;
    }
}
