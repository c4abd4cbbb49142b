package com.jalralin.instashot.sticker.entity;

/**
 * One emoji of the picker: its code points as hex numbers joined by '-', e.g. "1f600" or
 * "2764-fe0f". The asset lists are JSON arrays of these ({"unicode": "1f600"}).
 */
public class EmojiTextItem {
    public String unicode;
}
