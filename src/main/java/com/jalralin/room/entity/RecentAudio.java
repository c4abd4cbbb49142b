package com.jalralin.room.entity;

/**
 * An audio file used lately in a project.
 */
public class RecentAudio {

    public String path;

    public String name;

    /**
     * 0 a local file; otherwise where it came from (store music, effect ...).
     */
    public int source;

    /**
     * Length as shown, e.g. "03:25".
     */
    public String duration;

    /**
     * 1 for a sound effect.
     */
    public int type;

    public String artist;

    public long albumId;

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * Not a local file.
     */
    public boolean isRemote() {
        return source != 0;
    }
}
