package com.jalralin.event;

/**
 * Asks the editor to import the gallery's clips at appendIndex.
 */
public class ImportClipEvent {
    public final int appendIndex;
    public final int type;

    public ImportClipEvent(int appendIndex, int type) {
        this.appendIndex = appendIndex;
        this.type = type;
    }
}
