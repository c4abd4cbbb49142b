/*
 * Reads and writes graphics-editing settings (colours, sizes, border values and GPU capability
 * flags) as typed values in one private SharedPreferences file named GraphicsProcConfig. Text
 * styles and sticker animation parameters are stored there as Gson JSON. Each getter supplies its
 * own default for an absent key. Each setter writes with apply(), so later reads see the value at
 * once while the disk write happens in the background. The class is package-private, and
 * GraphicProcSettings forwards to it.
 */
package com.jalralin.graphicproc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;

import com.jalralin.info.AnimationParams;
import com.jalralin.graphicproc.entity.TextStyle;
import com.jalralin.graphicproc.utils.TemplateDrawables;
import com.google.gson.Gson;

class GraphicProcPrefs {
    /**
     * 该应用的Preference
     */
    public static SharedPreferences getPreferences(Context context) {
        // A NullPointerException from the first lookup is printed and the same call is made once
        // more. If that also throws, the exception reaches the caller.
        try {
            return context.getSharedPreferences("GraphicsProcConfig", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return context.getSharedPreferences("GraphicsProcConfig", Context.MODE_PRIVATE);
        }
    }

    public static void setInGrainFilterBlackList(Context context, boolean blackList) {
        getPreferences(context).edit().putBoolean("IsInGrainFilterBlackList", blackList).apply();
    }

    public static boolean isInGrainFilterBlackList(Context context) {
        return getPreferences(context).getBoolean("IsInGrainFilterBlackList", false);
    }

    public static void setTextColor(Context context, int color) {
        getPreferences(context).edit().putInt("KEY_TEXT_COLOR", color).apply();
    }

    public static int getTextColor(Context context) {
        // The default of -1 is 0xFFFFFFFF, opaque white.
        return getPreferences(context).getInt("KEY_TEXT_COLOR", -1);
    }

    public static void setTextAlignment(Context context, Layout.Alignment alignment) {
        // A null alignment leaves the stored value unchanged.
        if (alignment == null) return;
        // Stored as the enum constant's name, which getTextAlignment turns back into the constant
        // with valueOf.
        getPreferences(context).edit().putString("KEY_TEXT_ALIGNMENT", alignment.toString()).apply();
    }

    public static Layout.Alignment getTextAlignment(Context context) {
        // An absent key yields ALIGN_CENTER. A stored string that is not an Alignment constant
        // name makes valueOf throw IllegalArgumentException.
        return Layout.Alignment.valueOf(getPreferences(context).getString(
                "KEY_TEXT_ALIGNMENT", Layout.Alignment.ALIGN_CENTER.toString()));
    }

    public static void setTextFont(Context context, String font) {
        getPreferences(context).edit().putString("KEY_TEXT_FONT", font).apply();
    }

    public static String getTextFont(Context context) {
        return getPreferences(context).getString("KEY_TEXT_FONT", "Roboto-Medium.ttf");
    }

    public static boolean isCollageMode(Context context) {
        return getPreferences(context).getBoolean("isCollageMode", false);
    }

    public static int getImageBgBlurLevel(Context context) {
        return getPreferences(context).getInt("imageBgBlurLevel", 2);
    }

    public static void setImageBgBlurLevel(Context context, int level) {
        getPreferences(context).edit().putInt("imageBgBlurLevel", level).apply();
    }

    public static int getBackgroundMode(Context context) {
        return getPreferences(context).getInt("BackgroundMode", 2);
    }

    public static int getImageBgColor(Context context) {
        return getPreferences(context).getInt("ImageBGColor", Color.WHITE);
    }

    public static void setFullScreenApp(Context context, boolean full) {
        getPreferences(context).edit().putBoolean("FullScreenApp", full).apply();
    }

    public static void setTopToolBarHeight(Context context, int height) {
        getPreferences(context).edit().putInt("TopToolBarHeight", height).apply();
    }

    public static void setBannerAdHeight(Context context, int height) {
        getPreferences(context).edit().putInt("BannerAdHeight", height).apply();
    }

    public static void setBottomBarHeight(Context context, int height) {
        getPreferences(context).edit().putInt("BottomBarHeight", height).apply();
    }

    public static void setItemBoundWidth(Context context, int width) {
        getPreferences(context).edit().putInt("ItemBoundWidth", width).apply();
    }

    public static int getBoundWidth(Context context) {
        return getPreferences(context).getInt("boundWidth", 1);
    }

    public static void setFileNamePrefix(Context context, String prefix) {
        getPreferences(context).edit().putString("FileNamePrefix", prefix).apply();
    }

    public static boolean isEdgeAttach(Context context) {
        return getPreferences(context).getBoolean("EdgeAttach", false);
    }

    public static int getSwapBorderColor(Context context) {
        // The default colour is parsed from its string on every call, even when a stored value
        // exists.
        return getPreferences(context).getInt("SwapBorderColor", Color.parseColor("#FFF14E5C"));
    }

    public static int getSelectedBorderColor(Context context) {
        return getPreferences(context).getInt("SelectedBorderColor", Color.parseColor("#1DE9B6"));
    }

    public static int getNormalBorderColor(Context context) {
        return getPreferences(context).getInt("NormalBorderColor", Color.parseColor("#ff7428"));
    }

    public static int getTemplateDrawableId(Context context, int position) {
        // Uses one key per template slot: position 3 reads TemplateDrawableId_3 and falls back to
        // TemplateDrawables' default for that slot.
        return getPreferences(context).getInt("TemplateDrawableId_" + position, TemplateDrawables.getDefaultDrawableId(position));
    }

    public static boolean isSupportedHWAccelerate(Context context) {
        // Defaults to true, so hardware acceleration counts as supported until false is stored.
        return getPreferences(context).getBoolean("SupportedHWAccelerate", true);
    }

    public static void setSupportedHWAccelerate(Context context, boolean support) {
        getPreferences(context).edit().putBoolean("SupportedHWAccelerate", support).apply();
    }

    public static int getGlesVersion(Context context) {
        // 0 means no version has been stored yet.
        return getPreferences(context).getInt("GlesVersion", 0);
    }

    public static void setGlesVersion(Context context, int version) {
        getPreferences(context).edit().putInt("GlesVersion", version).apply();
    }

    public static float getPercentageBorder(Context context) {
        return getPreferences(context).getFloat("PercentageBorder", 0.0f);
    }

    public static float getOuterBorder(Context context) {
        // Outside collage mode the stored border is ignored and 1.0 is returned.
        if (!isCollageMode(context)) {
            return 1.0f;
        }
        return getPreferences(context).getFloat("OuterBorder", 1.0f);
    }

    public static float getPercentageRadius(Context context) {
        // Likewise, the radius is 0.0 outside collage mode, whatever is stored.
        if (!isCollageMode(context)) {
            return 0.0f;
        }
        return getPreferences(context).getFloat("PercentageRadius", 0.0f);
    }

    public static float getDashLineWidth(Context context) {
        return getPreferences(context).getFloat("DashLineWidth", 1.0f);
    }

    public static void setDashLineWidth(Context context, float width) {
        getPreferences(context).edit().putFloat("DashLineWidth", width).apply();
    }

    public static void setSwapLongTouchAnimation(Context context, int duration) {
        getPreferences(context).edit().putInt("SwapLongTouchAnimation", duration).apply();
    }

    public static void setTextProperty(Context context, TextStyle textStyle) {
        try {
            // A null style is replaced by a fresh default with the same values getTextProperty
            // builds, and that default is stored.
            if (textStyle == null) {
                textStyle = new TextStyle();
                textStyle.setOpacity(255);
                textStyle.setOpacityText(255);
                textStyle.setOpacityLabel(255);
                textStyle.setBorderSize(0.0f);
                textStyle.setBorderColor(-16777216);//0xff000000, black
                textStyle.setLabelType(-1);
                // Both label colours are fully transparent.
                textStyle.setLabelColor(new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000")});
                textStyle.setShadowRadius(0.0f);
                textStyle.setShadowDx(0.0f);
                textStyle.setShadowDy(0.0f);
                textStyle.setTextColor(new int[]{Color.WHITE, Color.WHITE});//0xffffffff, white
                textStyle.setShadowColor(-16777216);//0xff000000, black
                textStyle.setAngle(0);
                textStyle.setLetterSpacing(0.0f);
                textStyle.setLineMult(1f);
            }
            Gson gson = new Gson();
            String styleJson = gson.toJson(textStyle);
            // An empty JSON string is not stored; any exception from serialising or writing is
            // caught and printed below.
            if (TextUtils.isEmpty(styleJson)) return;
            getPreferences(context).edit().putString("TextProperty", styleJson).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TextStyle getTextProperty(Context context) {
        // The default style is built first and serialised to serve as the fallback string for an
        // absent key, so a missing key still goes through the same Gson decode.
        TextStyle textStyle = new TextStyle();
        textStyle.setOpacity(255);
        textStyle.setOpacityText(255);
        textStyle.setOpacityLabel(255);
        textStyle.setBorderSize(0.0f);
        textStyle.setBorderColor(-16777216);//0xff000000, black
        textStyle.setLabelType(-1);
        textStyle.setLabelColor(new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000")});
        textStyle.setShadowRadius(0.0f);
        textStyle.setShadowDx(0.0f);
        textStyle.setShadowDy(0.0f);
        textStyle.setShadowColor(-16777216);//0xff000000, black
        textStyle.setTextColor(new int[]{Color.WHITE, Color.WHITE});//0xffffffff, white
        textStyle.setAngle(0);
        textStyle.setLetterSpacing(0.0f);
        textStyle.setLineMult(1f);

        Gson gson = new Gson();
        String defaultValue = gson.toJson(textStyle);
        String styleJson = getPreferences(context).getString("TextProperty", defaultValue);
        // Only a stored empty string reaches this early return, which hands back the default
        // object without decoding.
        if (TextUtils.isEmpty(styleJson)) return textStyle;
        // Malformed stored JSON is not caught here, so Gson's exception reaches the caller.
        return gson.fromJson(styleJson, TextStyle.class);
    }

    public static AnimationParams getStickerAnimationProperty(Context context) {
        Gson gson = new Gson();
        AnimationParams animationParams = new AnimationParams();
        // Follows the getTextProperty pattern. A freshly constructed AnimationParams is the JSON
        // default for an absent key, and another is returned for an empty stored string.
        String defaultValue = gson.toJson(new AnimationParams());
        String paramsJson = getPreferences(context).getString("StickerAnimationProperty", defaultValue);
        if (TextUtils.isEmpty(paramsJson)) return animationParams;
        return gson.fromJson(paramsJson, AnimationParams.class);
    }


}
