package com.jalralin.event;

import com.zenvafen.filepicker.entity.MediaFile;

/**
 * A file was checked in the gallery; type 0 video, 1 image, 2 either.
 */
public class FileSelectEvent {
    public final MediaFile file;
    public final int type;

    public FileSelectEvent(MediaFile file, int type) {
        this.file = file;
        this.type = type;
    }
}
