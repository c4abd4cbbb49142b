/*
 * A public static facade over the package-private GraphicProcPrefs. Each method passes its
 * arguments through unchanged and returns the result, so key names, defaults and apply()-based
 * writes are all defined in GraphicProcPrefs. Code outside the package reads and changes graphics
 * settings through this class.
 */
package com.jalralin.graphicproc;

import android.content.Context;
import android.text.Layout;

import com.jalralin.info.AnimationParams;
import com.jalralin.graphicproc.entity.TextStyle;

public class GraphicProcSettings {

    /**
     * Returns true until false has been stored.
     */
    public static boolean isSupportedHWAccelerate(Context context) {
        return GraphicProcPrefs.isSupportedHWAccelerate(context);
    }


    /**
     * The disk write is asynchronous, but the next read sees the value at once.
     */
    public static void setSupportedHWAccelerate(Context context, boolean support) {
        GraphicProcPrefs.setSupportedHWAccelerate(context, support);
    }

    public static void setInGrainFilterBlackList(Context context, boolean black) {
        GraphicProcPrefs.setInGrainFilterBlackList(context, black);
    }

    /**
     * False when never set.
     */
    public static boolean isInGrainFilterBlackList(Context context) {
        return GraphicProcPrefs.isInGrainFilterBlackList(context);
    }

    public static void setTextColor(Context context, int color) {
        GraphicProcPrefs.setTextColor(context, color);
    }

    /**
     * Opaque white (-1) when no colour has been stored.
     */
    public static int getTextColor(Context context) {
        return GraphicProcPrefs.getTextColor(context);
    }

    /**
     * Passing null leaves the stored alignment unchanged.
     */
    public static void setTextAlignment(Context context, Layout.Alignment alignment) {
        GraphicProcPrefs.setTextAlignment(context, alignment);
    }

    /**
     * Center when absent. Throws IllegalArgumentException if the stored string is not an Alignment
     * name.
     */
    public static Layout.Alignment getTextAlignment(Context context) {
        return GraphicProcPrefs.getTextAlignment(context);
    }

    public static void setTextFont(Context context, String font) {
        GraphicProcPrefs.setTextFont(context, font);
    }

    /**
     * Roboto-Medium.ttf when no font has been stored.
     */
    public static String getTextFont(Context context) {
        return GraphicProcPrefs.getTextFont(context);
    }

    /**
     * False unless the isCollageMode key has been written. The result changes what getOuterBorder
     * and getPercentageRadius return.
     */
    public static boolean isCollageMode(Context context) {
        return GraphicProcPrefs.isCollageMode(context);
    }

    /**
     * Level 2 when absent; getBackgroundMode also defaults to 2.
     */
    public static int getImageBgBlurLevel(Context context) {
        return GraphicProcPrefs.getImageBgBlurLevel(context);
    }

    public static void setImageBgBlurLevel(Context context, int level) {
        GraphicProcPrefs.setImageBgBlurLevel(context, level);
    }

    public static int getBackgroundMode(Context context) {
        return GraphicProcPrefs.getBackgroundMode(context);
    }

    /**
     * White when no colour has been stored.
     */
    public static int getImageBgColor(Context context) {
        return GraphicProcPrefs.getImageBgColor(context);
    }

    public static void setFullScreenApp(Context context, boolean full) {
        GraphicProcPrefs.setFullScreenApp(context, full);
    }

    public static void setTopToolBarHeight(Context context, int height) {
        GraphicProcPrefs.setTopToolBarHeight(context, height);
    }

    public static void setBannerAdHeight(Context context, int height) {
        GraphicProcPrefs.setBannerAdHeight(context, height);
    }

    public static void setBottomBarHeight(Context context, int height) {
        GraphicProcPrefs.setBottomBarHeight(context, height);
    }

    public static void setItemBoundWidth(Context context, int width) {
        GraphicProcPrefs.setItemBoundWidth(context, width);
    }

    public static int getBoundWidth(Context context) {
        return GraphicProcPrefs.getBoundWidth(context);
    }

    public static void setFileNamePrefix(Context context, String prefix) {
        GraphicProcPrefs.setFileNamePrefix(context, prefix);
    }

    public static boolean isEdgeAttach(Context context) {
        return GraphicProcPrefs.isEdgeAttach(context);
    }

    public static int getSwapBorderColor(Context context) {
        return GraphicProcPrefs.getSwapBorderColor(context);
    }

    public static int getSelectedBorderColor(Context context) {
        return GraphicProcPrefs.getSelectedBorderColor(context);
    }

    public static int getNormalBorderColor(Context context) {
        return GraphicProcPrefs.getNormalBorderColor(context);
    }

    /**
     * Reads the per-slot key and falls back to the template default for that position.
     */
    public static int getTemplateDrawableId(Context context, int position) {
        return GraphicProcPrefs.getTemplateDrawableId(context, position);
    }

    /**
     * 0 until a version is stored.
     */
    public static int getGlesVersion(Context context) {
        return GraphicProcPrefs.getGlesVersion(context);
    }

    public static void setGlesVersion(Context context, int version) {
        GraphicProcPrefs.setGlesVersion(context, version);
    }

    public static float getPercentageBorder(Context context) {
        return GraphicProcPrefs.getPercentageBorder(context);
    }

    /**
     * 1.0 outside collage mode, regardless of the stored value.
     */
    public static float getOuterBorder(Context context) {
        return GraphicProcPrefs.getOuterBorder(context);
    }

    /**
     * 0.0 outside collage mode, regardless of the stored value.
     */
    public static float getPercentageRadius(Context context) {
        return GraphicProcPrefs.getPercentageRadius(context);
    }

    /**
     * 1.0 when no width has been stored.
     */
    public static float getDashLineWidth(Context context) {
        return GraphicProcPrefs.getDashLineWidth(context);
    }

    public static void setDashLineWidth(Context context, float width) {
        GraphicProcPrefs.setDashLineWidth(context, width);
    }

    public static void setSwapLongTouchAnimation(Context context, int duration) {
        GraphicProcPrefs.setSwapLongTouchAnimation(context, duration);
    }

    /**
     * Null stores the default text style. Failures are printed, not thrown.
     */
    public static void setTextProperty(Context context, TextStyle textStyle) {
        GraphicProcPrefs.setTextProperty(context, textStyle);
    }

    /**
     * Decoded from JSON on each call, so each call returns a new object. Malformed stored JSON
     * throws.
     */
    public static TextStyle getTextProperty(Context context) {
        return GraphicProcPrefs.getTextProperty(context);
    }

    /**
     * Also decoded on each call, defaulting to a freshly constructed AnimationParams.
     */
    public static AnimationParams getStickerAnimationProperty(Context context) {
        return GraphicProcPrefs.getStickerAnimationProperty(context);
    }
}
