/*
 * Holds a context and exit-timing fields; only the constructor sets any of them.
 */
package com.jalralin.utils;

import android.content.Context;

public class AppExitUtils {

    private Context context;

    private long lastExitTime = 0;
    private boolean exitPending = false;

    public AppExitUtils(Context context) {
        this.context = context;
    }

}
