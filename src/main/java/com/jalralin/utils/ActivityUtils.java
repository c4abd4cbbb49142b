/*
 * Forwards activity setup to DialogUtils, which is all initActivity does.
 */
package com.jalralin.utils;

import com.jalralin.instashot.BaseActivity;

public class ActivityUtils {
    public static void initActivity(BaseActivity baseActivity) {
        DialogUtils.initActivity(baseActivity);
    }
}
