package com.jalralin.instashot.util;

public class CachedStringHolder {
    private static String text = "";

    /**
     * text is private and nothing in this class changes its empty initial value.
     */
    public static String getText() {
        return text;
    }

    public static String getValue() {
        return getText();
    }
}
