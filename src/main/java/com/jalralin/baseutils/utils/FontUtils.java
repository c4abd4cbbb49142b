package com.jalralin.baseutils.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces by name, once each: an absolute path is read from that file, any other name
 * from the app's assets. Null when the font cannot be read.
 */
public class FontUtils {
    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static Typeface getTypeface(Context context, String font) {
        if (TextUtils.isEmpty(font)) {
            return null;
        }
        synchronized (sCache) {
            Typeface typeface = sCache.get(font);
            if (typeface != null) {
                return typeface;
            }
            try {
                if (font.startsWith(File.separator)) {
                    typeface = Typeface.createFromFile(font);
                    // A file that is no font gives the default typeface (Android 8 and later).
                    if (typeface == Typeface.DEFAULT) {
                        return null;
                    }
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), font);
                }
            } catch (Exception e) {
                AppLog.logError("FontUtils", "load typeface failed: " + font + ", " + e);
                return null;
            }
            if (typeface != null) {
                sCache.put(font, typeface);
            }
            return typeface;
        }
    }
}
