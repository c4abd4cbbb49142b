package com.jalralin.event;

/**
 * A local font was imported and chosen.
 */
public class FontSelectedEvent {
    public final String fontName;
    public final String fontPath;

    public FontSelectedEvent(String fontName, String fontPath) {
        this.fontName = fontName;
        this.fontPath = fontPath;
    }
}
