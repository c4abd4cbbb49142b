package com.jalralin.event;

import com.zenvafen.filepicker.entity.MediaFile;

/**
 * A file was taken out of the gallery's cart.
 */
public class ItemSelectedEvent<T extends MediaFile> {
    public final T file;

    public ItemSelectedEvent(T file) {
        this.file = file;
    }
}
