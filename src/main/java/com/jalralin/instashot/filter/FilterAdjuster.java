package com.jalralin.instashot.filter;

import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

/**
 * Turns the values of the adjust tools into FilterProperty values; VideoFilterFragment maps them
 * back for its seek bar. Tools are numbered as in AdjustItem.getAdjustItems. Most tools take
 * -50..50, fade, vignette, sharpen and grain take 0..100.
 */
public class FilterAdjuster {
    /**
     * Tint colours of the highlights; index 0 means no tint.
     */
    public static final int[] HIGHLIGHTS_TINT_COLORS = {
            0, 0xFFFFE56B, 0xFFFFB36B, 0xFFFF7B7B, 0xFFFF8FD0, 0xFFB79BFF, 0xFF7FB8FF, 0xFF7BE3C8,
            0xFF9BE37B
    };

    /**
     * Tint colours of the shadows; index 0 means no tint.
     */
    public static final int[] SHADOWS_TINT_COLORS = {
            0, 0xFF1E3A8A, 0xFF0E6E6E, 0xFF1F6F2E, 0xFF6B5A12, 0xFF7A3B12, 0xFF7A1424, 0xFF5B1A6E,
            0xFF2E2E6E
    };

    private static final int TOOL_BRIGHTNESS = 0;
    private static final int TOOL_CONTRAST = 1;
    private static final int TOOL_WARMTH = 2;
    private static final int TOOL_GREEN = 3;
    private static final int TOOL_SATURATION = 4;
    private static final int TOOL_FADE = 5;
    private static final int TOOL_HIGHLIGHTS = 6;
    private static final int TOOL_SHADOWS = 7;
    private static final int TOOL_HUE = 9;
    private static final int TOOL_VIGNETTE = 10;
    private static final int TOOL_SHARPEN = 11;
    private static final int TOOL_GRAIN = 12;

    private FilterAdjuster() {
    }

    /**
     * Sets the value of one tool on the property. Tool 8 (tint) has its own panel and other tools
     * are ignored.
     */
    public static void adjust(FilterProperty property, int tool, int value) {
        switch (tool) {
            case TOOL_BRIGHTNESS:
                property.setBrightness(value / 50f);
                break;
            case TOOL_CONTRAST:
                // 50 gives 1.3, -50 gives 0.7.
                property.setContrast(1f + value * 0.3f / 50f);
                break;
            case TOOL_WARMTH:
                property.setWarmth(value / 50f);
                break;
            case TOOL_GREEN:
                // Inverted: 50 gives 0.75, -50 gives 1.25.
                property.setGreen(1f - value / 200f);
                break;
            case TOOL_SATURATION:
                float saturation = value / 50f;
                // Only the positive side is stretched, so 50 gives 2.05 and -50 gives 0.
                if (saturation > 0) {
                    saturation *= 1.05f;
                }
                property.setSaturation(1f + saturation);
                break;
            case TOOL_FADE:
                property.setFade(value / 100f);
                break;
            case TOOL_HIGHLIGHTS:
                property.setHighlights(1f + value * 0.75f / 50f);
                break;
            case TOOL_SHADOWS:
                property.setShadows(1f + value * 0.55f / 50f);
                break;
            case TOOL_HUE:
                property.setHue(value / 5f);
                break;
            case TOOL_VIGNETTE:
                property.setVignette(value / 100f);
                break;
            case TOOL_SHARPEN:
                // 1 gives 0.116, 100 gives 0.71; 0 turns sharpening off.
                property.setSharpen(value == 0 ? 0f : 0.11f + value * 0.6f / 100f);
                break;
            case TOOL_GRAIN:
                property.setGrain(value * 0.04f / 100f);
                break;
            default:
                break;
        }
    }
}
