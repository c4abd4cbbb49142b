/*
 * Static helpers for localized store text. They build a per-language map of LocalizedText from a
 * JSON object and fill a "[placeholder]" pattern with a value, coloring the surrounding text
 * white. They can also extract the bracket content, and they pick a font's sale text with an
 * English fallback.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.jalralin.baseutils.utils.AppLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StoreTextUtils {

    /**
     * Each key of jsonMap is a language code whose object becomes a LocalizedText in container,
     * replacing any existing entry for that key. The same container is returned, and it comes back
     * unchanged when jsonMap is null.
     */
    public static Map<String, LocalizedText> buildTextMap(Context context, Map<String, LocalizedText> container,
                                                          JSONObject jsonMap) {
        if (jsonMap != null) {
            Iterator<String> iterator = jsonMap.keys();
            while (iterator.hasNext()) {
                String lang = iterator.next();
                JSONObject json = jsonMap.optJSONObject(lang);
                LocalizedText saleText = new LocalizedText(context, json);
                container.put(lang, saleText);
            }
        }
        return container;
    }

    public static CharSequence formatText(String text, String pattern) {
        if (pattern == null && text != null) {
            return text;
        }

        // Uses the first '[' and the first ']' of the pattern. For example, "Only [x] today" with
        // text "$1" gives "Only " in white, "$1" uncolored, then " today" in white. With null
        // text, "x" is inserted instead.
        int startIndex = pattern != null ? pattern.indexOf('[') : -1;
        int endIndex = pattern != null ? pattern.indexOf(']') : -1;
        if (startIndex != -1 && endIndex != -1) {
            String before = pattern.substring(0, startIndex);
            if (text == null) {
                text = pattern.substring(startIndex + 1, endIndex);
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(before);
            builder.setSpan(new ForegroundColorSpan(Color.WHITE),
                    0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(text);
            if (endIndex + 1 < pattern.length()) {
                int pos = builder.length();
                String after = pattern.substring(endIndex + 1);
                builder.append(after);
                builder.setSpan(new ForegroundColorSpan(Color.WHITE),
                        pos, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }

        // Reached when the pattern has no bracket pair. The pattern with any bracket groups
        // replaced by text is logged as an error, and text is returned. With null text, the
        // pattern itself is returned.
        if (text != null) {
            String error = pattern.replaceAll("\\[.*?\\]", text);
            AppLog.logError("Utils", error);
        }

        if (text == null) {
            return pattern;
        }
        return text;
    }

    /**
     * Returns text when given. Otherwise it returns the content of the first bracket pair, e.g.
     * "Save [50%] now" gives "50%". Without a pair, the raw pattern is returned, which may be
     * null.
     */
    public static CharSequence extractPlaceholder(String text, String pattern) {
        if (pattern == null && text != null) {
            return text;
        }

        if (text == null) {
            int startIndex = pattern != null ? pattern.indexOf('[') : -1;
            int endIndex = pattern != null ? pattern.indexOf(']') : -1;
            if (startIndex != -1 && endIndex != -1) {
                return pattern.substring(startIndex + 1, endIndex);
            }
        }

        if (text == null) {
            return pattern;
        }
        return text;
    }

    public static LocalizedText getSaleText(FontElement element, String language) {
        // Looks up the requested language and falls back to "en" when it is missing. The result is
        // still null if neither exists.
        LocalizedText text = element.salePage.localizedTexts.get(language);
        if (text == null) {
            return element.salePage.localizedTexts.get("en");
        }
        return text;
    }
}
