package com.jalralin.graphicproc.utils;

/**
 * Layout templates of grids (collages). This app bundles no template drawables, so every
 * position defaults to NO_TEMPLATE.
 */
public class TemplateDrawables {
    public static final int NO_TEMPLATE = 0;

    private TemplateDrawables() {
    }

    public static int getDefaultDrawableId(int position) {
        return NO_TEMPLATE;
    }

    /**
     * True for the drawable of a collage template.
     */
    public static boolean isCollageTemplate(int drawableId) {
        return drawableId != NO_TEMPLATE;
    }
}
