/*
 * Builds LinearLayout parameters from sizes given in dp.
 */
package com.jalralin.instashot.filter.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.cc.promote.utils.DensityUtils;

public class ViewSizeUtils {

    private static int toPixels(Context context, float sizeDp){
        // Negative values pass through unchanged, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
        // their meaning; other values are converted to pixels.
        return (int) (sizeDp < 0 ? sizeDp : DensityUtils.dpToPx(context, sizeDp));
    }

    public static LinearLayout.LayoutParams createLayoutParams(
            Context context,
            int widthDp, int heightDp) {
        return new LinearLayout.LayoutParams(
                toPixels(context, widthDp),
                toPixels(context, heightDp)
        );
    }
}
