/* Stand-in for the screen-notch helper library (com.displayresult.core.ResultManager): reads the
   display cutout of an activity's window (Android 9 and later) and reports it to a listener. */
package com.displayresult.core;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/** Notch look-ups for activities. */
public class ResultManager {
    private static final ResultManager INSTANCE = new ResultManager();

    private ResultManager() {
    }

    public static ResultManager getInstance() {
        return INSTANCE;
    }

    /** Once the window is laid out, tells listener whether it has a notch and where. */
    public void requestResult(Activity activity, final ResultCallbacks.OnResultListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                ResultCallbacks.Result result = new ResultCallbacks.Result();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null) {
                        result.notchRects.addAll(cutout.getBoundingRects());
                        result.hasNotch = !result.notchRects.isEmpty();
                    }
                }
                listener.onResult(result);
            }
        });
    }
}
