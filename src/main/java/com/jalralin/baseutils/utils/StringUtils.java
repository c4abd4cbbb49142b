package com.jalralin.baseutils.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Small string helpers: equality, capitalised labels, the name part of paths and URLs, and
 * URL encoding of store addresses.
 */
public class StringUtils {
    private static final String URL_ALLOWED_CHARS = "@#&=*+-_.,:!?()/~'%";

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean containsIgnoreCase(String text, String part) {
        if (text == null || part == null) {
            return false;
        }
        return text.toLowerCase(Locale.ENGLISH).contains(part.toLowerCase(Locale.ENGLISH));
    }

    /**
     * First letter upper case, the rest lower case (as AppUtils.setTextCapitalized), e.g. "OK"
     * gives "Ok".
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    public static String normalize(String text) {
        return capitalize(text);
    }

    public static String formatTitle(String text) {
        return capitalize(text);
    }

    public static String formatLabel(String text) {
        return capitalize(text);
    }

    public static String formatButtonLabel(String text) {
        return capitalize(text);
    }

    /**
     * The text after the last separator and before the last following end mark, e.g. ("/",
     * "/a/b.c.mp3", ".") gives "b.c". Without a separator it starts at the beginning, without an
     * end mark after it it runs to the end. Null for null text.
     */
    public static String getTextBetween(String separator, String text, String end) {
        if (text == null) {
            return null;
        }
        int index = text.lastIndexOf(separator);
        int start = index < 0 ? 0 : index + separator.length();
        int stop = text.lastIndexOf(end);
        if (stop < start) {
            stop = text.length();
        }
        return text.substring(start, stop);
    }

    public static String extractBetween(String separator, String text, String end) {
        return getTextBetween(separator, text, end);
    }

    public static String getFileName(String separator, String path, String end) {
        return getTextBetween(separator, path, end);
    }

    public static String getBaseName(String separator, String path, String end) {
        return getTextBetween(separator, path, end);
    }

    public static String joinNameParts(String separator, String path, String end) {
        return getTextBetween(separator, path, end);
    }

    public static String join(String separator, String path, String end) {
        return getTextBetween(separator, path, end);
    }

    /**
     * The name part (see getTextBetween) cut to at most maxLength characters.
     */
    public static String getShortFileName(String separator, String path, String end, int maxLength) {
        String name = getTextBetween(separator, path, end);
        if (name != null && name.length() > maxLength) {
            name = name.substring(0, maxLength);
        }
        return name;
    }

    /**
     * The text after the last separator (all of it when there is none). Null for null text.
     */
    public static String getLastSegment(String separator, String text) {
        if (text == null) {
            return null;
        }
        int index = text.lastIndexOf(separator);
        return index < 0 ? text : text.substring(index + separator.length());
    }

    /**
     * The last path segment of a URL, e.g. "https://h/x/a.zip" gives "a.zip".
     */
    public static String getFileName(String url) {
        return getLastSegment("/", url);
    }

    /**
     * Percent-encodes what a URL may not hold as is (spaces, non-ASCII), keeping its structure.
     */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        return Uri.encode(url, URL_ALLOWED_CHARS);
    }

    public static String toUrl(String path) {
        return encodeUrl(path);
    }

    public static String resolvePath(String path) {
        return toUrl(path);
    }

    public static String toCoverUrl(String cover) {
        return toUrl(cover);
    }

    /**
     * The URL on https ("http://" becomes "https://"), encoded.
     */
    public static String toSecureUrl(String url) {
        if (url != null && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        return toUrl(url);
    }
}
