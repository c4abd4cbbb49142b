package com.jalralin.room.entity;

import com.jalralin.instashot.store.element.EffectElement;
import com.jalralin.instashot.store.element.MusicElement;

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

    public AudioItem() {
    }

    /**
     * A store track, kept under its download file.
     */
    public AudioItem(MusicElement element) {
        filePath = element.getLocalPath();
        id = element.musicId;
        source = element.sourceUrl;
        cover = element.cover;
        name = element.name;
        album = element.album;
        artist = element.artist;
        preview = element.previewUrl;
        duration = element.duration;
        nameFormat = element.nameFormat;
        isOnlineFile = true;
        audioId = element.musicId;
        audioType = 0;
        activeType = element.getActiveType();
        copyright = element.copyright;
        musician = element.musician;
    }

    /**
     * A store sound effect; the fields mirror EffectElement(Context, AudioItem).
     */
    public AudioItem(EffectElement element) {
        filePath = element.getLocalPath();
        id = element.effectId;
        source = element.sourceUrl;
        cover = element.cover;
        name = element.name;
        album = element.category;
        artist = element.artist;
        preview = element.source;
        duration = element.duration;
        nameFormat = element.nameFormat;
        isOnlineFile = true;
        audioId = element.effectId;
        audioType = 1;
        activeType = element.activeType;
        copyright = element.hasArtist;
        musician = element.musician;
    }

    /**
     * An audio track taken out of a video.
     */
    public AudioItem(AudioItem2 item) {
        filePath = item.filePath;
        name = item.fileName;
        duration = item.duration;
    }

    /**
     * A recently used file: a store item (its source not 0) keeps its store fields, a local file
     * only its path, names and album.
     */
    public AudioItem(RecentAudio recent) {
        filePath = recent.path;
        name = recent.name;
        duration = recent.duration;
        artist = recent.artist;
        albumId = recent.albumId;
        audioType = recent.type;
        isOnlineFile = recent.isRemote();
        if (recent instanceof AudioItem3) {
            AudioItem3 item = (AudioItem3) recent;
            id = item.musicId;
            audioId = item.musicId;
            source = item.sourceUrl;
            cover = item.cover;
            album = item.album;
            preview = item.previewUrl;
            nameFormat = item.nameFormat;
            copyright = item.copyright;
            musician = item.musician;
            activeType = isOnlineFile ? 1 : 0;
        }
    }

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
