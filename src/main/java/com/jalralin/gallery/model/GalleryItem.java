package com.jalralin.gallery.model;

import com.jalralin.instashot.common.MediaClip;
import com.zenvafen.filepicker.entity.MediaFile;

/**
 * One entry of the gallery's cart: the picked file, its uri (as a string) and, once the file has
 * been examined, the clip made from it. Selected means it is still waiting for that clip.
 */
public class GalleryItem {
    private MediaFile mediaFile;
    private final String uriString;
    private MediaClip clip;
    private boolean selected = true;

    public GalleryItem(MediaFile mediaFile, String uriString) {
        this.mediaFile = mediaFile;
        this.uriString = uriString;
    }

    public boolean isClip() {
        return clip != null;
    }

    public MediaClip getClip() {
        return clip;
    }

    public void setClip(MediaClip clip) {
        this.clip = clip;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public String getUriString() {
        return uriString;
    }

    /**
     * The file's path: the key of the picker's file maps.
     */
    public String getKey() {
        return mediaFile != null ? mediaFile.getPath() : null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
