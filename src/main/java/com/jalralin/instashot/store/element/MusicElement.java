/*
 * Represents one music track, built from an album's JSON item or from a stored AudioItem or
 * AudioItem3 row. The JSON path joins source, preview and image paths to the site passed in and
 * takes album, artist and name format from the caller. Local and temporary paths use the last
 * segment of sourceUrl with underscores turned into spaces, inside the sound directory. isMissing
 * checks that file, and equality rests on musicId.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.room.entity.AudioItem3;
import com.jalralin.utils.AppUtils;

import java.io.File;

import org.json.JSONObject;

public class MusicElement extends StoreElement {
    public String musicId;
    public String previewUrl;
    public String name;
    public String cover;
    public String album;
    public String musician;
    public String artist;
    public String duration;
    public String sourceUrl;
    public String nameFormat;
    public int index;
    public boolean copyright;

    public MusicElement(Context context, JSONObject json, String site, String album, String artist, String nameFormat) {
        super(context);

        musicId = json.optString("musicId");
        // site is prefixed to the relative paths. For example, site "base/" with source "t.mp3"
        // gives "base/t.mp3", and an empty site leaves the path as given.
        sourceUrl = site + json.optString("source");
        previewUrl = site + json.optString("preview");
        cover = buildCover(context, json, site);
        name = json.optString("name");
        duration = json.optString("duration");
        copyright = json.optBoolean("copyright", false);

        this.album = album;
        String itemArtistName = json.optString("artist");
        // An empty or absent item artist falls back to the artist from the caller. Otherwise the
        // item's own artist wins.
        if (TextUtils.isEmpty(itemArtistName)) {
            this.artist = artist;
        } else {
            this.artist = itemArtistName;
        }

        this.musician = json.optString("musician");
        this.nameFormat = nameFormat;
    }

    /**
     * Copies a stored row field by field. No site is prefixed, so the stored URLs are used as
     * saved.
     */
    public MusicElement(Context context, AudioItem item) {
        super(context);

        musicId = item.id;
        sourceUrl = item.source;
        cover = item.cover;
        name = item.name;
        album = item.album;
        artist = item.artist;
        previewUrl = item.preview;
        duration = item.duration;
        nameFormat = item.nameFormat;
        copyright = item.copyright;
        musician = item.musician;
    }

    /**
     * Same mapping as the AudioItem constructor, taken from an AudioItem3 row.
     */
    public MusicElement(Context context, AudioItem3 item) {
        super(context);

        musicId = item.musicId;
        sourceUrl = item.sourceUrl;
        cover = item.cover;
        name = item.name;
        album = item.album;
        artist = item.artist;
        previewUrl = item.previewUrl;
        duration = item.duration;
        nameFormat = item.nameFormat;
        copyright = item.copyright;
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
     * Takes the segment StringUtils.getLastSegment yields and replaces underscores with spaces,
     * e.g. "night_drive.mp3" becomes "night drive.mp3". If the replacement throws, the trace is
     * printed and the segment is returned unchanged.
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
        return 5;
    }

    @Override
    public int getActiveType() {
        // Always reports 1, whatever the source data says.
        return 1;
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
        // Uses the display name, so the stored file name has spaces where the URL had underscores.
        return storeDir + File.separator + getDisplayName();
    }

    @Override
    public String getTempVideoPath() {
        return storeDir + File.separator + ".Temp_Video.Guru_" + getDisplayName();
    }

    public boolean isMissing() {
        // Checks the exact path getLocalPath builds.
        return !FileUtils.exists(getLocalPath());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MusicElement)) {
            return false;
        }

        // Identity is musicId alone.
        return musicId.equals(((MusicElement) obj).musicId);
    }
}
