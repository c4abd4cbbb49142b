package com.jalralin.instashot.data;

/**
 * App-wide defaults: the share counts after which rating is offered (until remote config gives
 * others), the languages the app offers (in the order of AppUtils.getLocaleByIndex), and the
 * video file extensions the editor cannot open.
 */
public class RateDefaults {
    public static int firstRateAfterSaveCount = 3;
    public static int secondRateAfterSaveCount = 6;

    public static final String[] LANGUAGES = {
            "English", "Bahasa Indonesia", "Português (Brasil)", "Русский", "Deutsch", "Español",
            "Türkçe", "简体中文", "繁體中文", "العربية", "日本語", "한국어", "Українська", "Français",
            "Italiano", "ภาษาไทย", "Bahasa Melayu", "Tiếng Việt"
    };

    public static final String[] UNSUPPORTED_EXTENSIONS = {"wmv", "asf", "rm", "rmvb", "swf", "f4v", "vob"};

    public static final String[] UNSUPPORTED_FORMATS = UNSUPPORTED_EXTENSIONS;
}
