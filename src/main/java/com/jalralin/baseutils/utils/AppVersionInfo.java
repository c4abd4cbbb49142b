/*
 * Reads the installed package's version from the PackageManager and the display's full size from
 * the WindowManager. Each method is static, queries the system anew on every call and caches
 * nothing. Version lookups fall back to 0 or an empty string when the package cannot be found, and
 * width and height both come from the same getRealMetrics call.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The app's version and the device screen: version code and name, full screen size in pixels
 * (navigation bar included) and the navigation bar height.
 */
public class AppVersionInfo {
    /**
     * Lower bound for the larger screen side that AppUtils.getMaxScreenSize reports; 0 = none.
     */
    public static int minScreenSize = 0;

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra sections, since only the basic fields such as the version
            // are needed; a missing package gives null, which the callers map to defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info is unavailable.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Both a missing package and an unset versionName give an empty string, so callers never
        // see null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    static DisplayMetrics getRealMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the areas covered by the status and navigation bars, unlike
        // getMetrics.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // The platform's own navigation_bar_height dimen is looked up by name; an id of 0 means
        // there is none and the height is 0. The value is returned whether or not a bar is
        // actually shown.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
