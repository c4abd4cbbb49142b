package com.jalralin.baseutils.utils;

import android.content.Context;
import android.util.TypedValue;

import com.jalralin.utils.AppUtils;

/**
 * dp and sp to pixels (truncated); dp is AppUtils.dpToPx under the name most callers use.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
