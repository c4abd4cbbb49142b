package com.jalralin.track.clip;

/**
 * Limits for text and sticker items on their tracks.
 */
public class StickerDefaults {

    /**
     * Shortest item, in microseconds.
     */
    public static long minDuration = 100000L;
}
