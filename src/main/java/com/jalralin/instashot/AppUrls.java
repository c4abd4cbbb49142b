/*
 * Builds the help and user agreement page addresses by appending a fixed per-language page name to
 * one of two base paths. Nothing here reads the locale, so the caller picks the getter for the
 * language.
 */
package com.jalralin.instashot;

/**
 * Addresses of the help pages (per language) and of the user agreement.
 */
public class AppUrls {
    private static final String HELP_BASE = "https://help.example/app/";
    private static final String AGREEMENT_BASE = "https://legal.example/app/";

    public static String getHelpUrl() {
        return HELP_BASE + "help_en.html";
    }

    public static String getJapaneseHelpUrl() {
        return HELP_BASE + "help_ja.html";
    }

    public static String getKoreanHelpUrl() {
        return HELP_BASE + "help_ko.html";
    }

    public static String getSimplifiedChineseHelpUrl() {
        return HELP_BASE + "help_zh_cn.html";
    }

    public static String getTraditionalChineseHelpUrl() {
        return HELP_BASE + "help_zh_tw.html";
    }

    /**
     * Agreement pages exist here only for English, Simplified Chinese and Traditional Chinese,
     * against five help languages.
     */
    public static String getAgreementUrl() {
        return AGREEMENT_BASE + "agreement_en.html";
    }

    public static String getSimplifiedChineseAgreementUrl() {
        return AGREEMENT_BASE + "agreement_zh_cn.html";
    }

    public static String getTraditionalChineseAgreementUrl() {
        return AGREEMENT_BASE + "agreement_zh_tw.html";
    }
}
