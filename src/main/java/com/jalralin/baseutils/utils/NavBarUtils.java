package com.jalralin.baseutils.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Whether the screen shows a navigation bar: the full display is larger than the area given to
 * apps.
 */
public class NavBarUtils {

    public static boolean hasNavBar(Context context) {
        DisplayMetrics real = AppVersionInfo.getRealMetrics(context);
        DisplayMetrics shown = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(shown);
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }
}
