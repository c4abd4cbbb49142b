/*
 * Wraps a text item for the text track, naming it by its text; getPath gives null for every text
 * item.
 */
package com.jalralin.track.clip;

import com.jalralin.graphicproc.graphicsitems.TextItem;

/**
 * A text-track item, shown by its text.
 */
public class TextTrackItem extends BaseClipItem<TextItem> {

    public TextTrackItem(TextItem clip) {
        super(clip);
    }

    @Override
    public String getDisplayName() {
        return clip.getText();
    }

    @Override
    public String getPath() {
        return null;
    }
}
