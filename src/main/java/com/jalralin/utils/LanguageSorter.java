/*
 * Sorts a list of language codes in place into the fixed order of SUPPORTED_LANGUAGES.
 */
package com.jalralin.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LanguageSorter {

    private static String[] SUPPORTED_LANGUAGES = {
            "en", "ru", "pt", "es", "ar", "th", "ja", "ko", "zh"
    };

    public static void sortByLanguage(List<String> languages) {
        List<String> langs = Arrays.asList(SUPPORTED_LANGUAGES);
        Collections.sort(languages, (lang, lang1) -> compareLanguages(langs, lang, lang1));
    }

    /**
     * indexOf returns -1 for unlisted codes, so they sort before every listed one: "fr" against
     * "en" gives -1 - 0 = -1. Because the sort is stable, unlisted codes keep their original
     * order.
     */
    private static int compareLanguages(List langs, String lang, String lang1) {
        int index = langs.indexOf(lang);
        int index1 = langs.indexOf(lang1);
        return index - index1;
    }
}
