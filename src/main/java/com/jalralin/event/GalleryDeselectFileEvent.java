package com.jalralin.event;

import com.zenvafen.filepicker.entity.MediaFile;

/**
 * A file was taken out of the gallery's selection.
 */
public class GalleryDeselectFileEvent {
    private final MediaFile file;

    public GalleryDeselectFileEvent(MediaFile file) {
        this.file = file;
    }

    public MediaFile getFile() {
        return file;
    }
}
