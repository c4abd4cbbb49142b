package com.jalralin.utils;

import android.content.Context;

import com.jalralin.instashot.udpate.CloudConfigHelper;

/**
 * Values of the cloud config that CloudConfigHelper stores ("&lt;name&gt;_JSONInfo"), with defaults
 * when none was fetched.
 */
public class ConfigUtils {

    public static String getStringValue(Context context, String key, String defaultValue) {
        return CloudConfigHelper.getCloudPrefs(context).getString(key + "_JSONInfo", defaultValue);
    }

    /**
     * Whether rating is switched off for devices in the Indonesia region.
     */
    public static boolean isIndonesiaRegion(Context context) {
        return Boolean.parseBoolean(getStringValue(context, "rateBlockIndonesiaRegion", "false"));
    }

    /**
     * Whether rating is switched off for devices set to Indonesian.
     */
    public static boolean isIndonesianLocaleSet(Context context) {
        return Boolean.parseBoolean(getStringValue(context, "rateBlockIndonesianLocale", "false"));
    }
}
