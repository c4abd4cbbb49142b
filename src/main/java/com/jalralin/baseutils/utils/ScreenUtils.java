package com.jalralin.baseutils.utils;

import android.content.Context;

/**
 * The timeline's name for {@link AppVersionInfo#getScreenWidth}.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return AppVersionInfo.getScreenWidth(context);
    }
}
