/* Stand-in for the promotion library's com.cc.promote.utils.DensityUtils: dp to pixels with the
   display density. */
package com.cc.promote.utils;

import android.content.Context;

/** Density conversions. */
public class DensityUtils {
    private DensityUtils() {
    }

    /** dp in pixels, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
