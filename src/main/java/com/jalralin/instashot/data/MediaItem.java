/*
 * Describes one media entry, with name, path, artist, album, duration, size and times, for a
 * multi-type list adapter, where getItemType selects the view type. Equality and hashing go by
 * name alone, so two entries with the same name but different paths count as equal.
 */
package com.jalralin.instashot.data;

import android.text.TextUtils;

import com.jalralin.utils.TimeFormatter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class MediaItem implements MultiItemEntity, Serializable {
    protected String name;
    protected String path;
    protected String artist;
    protected String album2;
    protected int itemType;
    protected int album = -1;
    /**
     * -1 marks an unknown duration; setDuration also refreshes durationText, so assign through it
     * to keep the two in step.
     */
    protected long duration = -1;
    protected String durationText = null;
    protected long startTime = -1;
    protected boolean selected = false;
    protected long fileSize;
    protected long addTime = 0;
    protected long sortTime = -1;

    public long getAddTime() {
        return addTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtist() {
        // The "<unknown>" placeholder is treated like an empty artist, so callers get "" instead
        // of null or the placeholder.
        if (TextUtils.isEmpty(artist) || TextUtils.equals(artist, "<unknown>")) {
            return "";
        }
        return artist == null ? "" : artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album2;
    }

    public void setAlbum(String album) {
        this.album2 = album;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public void setItemType(int dataType) {
        this.itemType = dataType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        this.durationText = TimeFormatter.formatMillis(duration);
    }

    public long getDuration() {
        return duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getSortTime() {
        return sortTime;
    }

    @Override
    public String toString() {
        // A null name prints as an empty string instead of "null".
        if (name == null) {
            return "";
        }

        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal names, including both null, make items equal whatever their paths; otherwise the
        // result falls back to identity through Object.equals.
        if (obj instanceof MediaItem) {
            if (TextUtils.equals(((MediaItem) obj).getName(), name)) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the name only, matching equals, with a null name hashing to 0.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
