package com.jalralin.room.entity;

/**
 * A row of the recently used audio (RECENT_AUDIO, AudioItemDao): the file with its names and, for a
 * store item, the store fields the music screens keep.
 */
public class AudioItem3 extends RecentAudio {

    public String musicId;

    public String sourceUrl;

    public String cover;

    public String album;

    public String previewUrl;

    public String nameFormat;

    public boolean copyright;

    public String musician;

    public AudioItem3() {
    }

    public AudioItem3(AudioItem item) {
        path = item.filePath;
        source = item.isOnlineFile ? 1 : 0;
        type = item.audioType;
        albumId = item.albumId;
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
