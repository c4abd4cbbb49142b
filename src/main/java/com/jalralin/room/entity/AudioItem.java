package com.jalralin.room.entity;

/**
 * A favourite piece of music or sound effect: a row of FAVORITE_ALBUMS. A store item (isOnlineFile)
 * is known by its store id; a local file by its path.
 */
public class AudioItem {

    public String filePath;

    /**
     * The store id of an online item.
     */
    public String id;

    /**
     * Where the audio comes from (its credit URL for store items).
     */
    public String source;

    public String cover;

    public String name;

    public String album;

    public long albumId;

    public String artist;

    /**
     * URL of the preview of a store item.
     */
    public String preview;

    /**
     * Length as shown, e.g. "03:25".
     */
    public String duration;

    /**
     * Format for the credit line, with the name as its argument.
     */
    public String nameFormat;

    public boolean isOnlineFile;

    public String audioId;

    /**
     * 0 music, 1 sound effect.
     */
    public int audioType;

    /**
     * 0 when free to use; otherwise the item must be unlocked.
     */
    public int activeType;

    public boolean copyright;

    public String musician;

    public String getFilePath() {
        return filePath;
    }

    public String getStoreId() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isOnline() {
        return isOnlineFile;
    }

    public boolean isEffect() {
        return audioType == 1;
    }

    public boolean isSoundEffect() {
        return isEffect();
    }

    /**
     * Music from the store.
     */
    public boolean isMusic() {
        return isOnlineFile && audioType == 0;
    }
}
