package com.jalralin.room.entity;

/**
 * A store music item as the music screens keep it.
 */
public class AudioItem3 {

    public String musicId;

    public String sourceUrl;

    public String cover;

    public String name;

    public String album;

    public String artist;

    public String previewUrl;

    public String duration;

    public String nameFormat;

    public boolean copyright;

    public String musician;

    public AudioItem3() {
    }

    public AudioItem3(AudioItem item) {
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
}
