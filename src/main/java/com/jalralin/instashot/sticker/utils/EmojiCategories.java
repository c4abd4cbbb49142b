package com.jalralin.instashot.sticker.utils;

/**
 * The pages of the emoji picker: page 0 is the history, page p >= 1 is the asset list
 * fileNames[p - 1] (under emoji_list/ or emoji_old_list/).
 */
public class EmojiCategories {
    public static final String[] pageNames = {
            "Recent", "Smileys", "Nature", "Food", "Activity", "Travel", "Objects", "Symbols"
    };

    public static final String[] fileNames = {
            "smileys.json", "nature.json", "food.json", "activity.json", "travel.json",
            "objects.json", "symbols.json"
    };

    /**
     * The text of an emoji from its code points, e.g. "1f44d" gives the thumbs-up character and
     * "2764-fe0f" the red heart with its presentation selector.
     */
    public static String getEmojiText(String unicode) {
        StringBuilder builder = new StringBuilder();
        for (String codePoint : unicode.split("-")) {
            builder.appendCodePoint(Integer.parseInt(codePoint, 16));
        }
        return builder.toString();
    }
}
