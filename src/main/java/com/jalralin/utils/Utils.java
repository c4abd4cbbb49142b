package com.jalralin.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * The filter lists' name for AppUtils.setTextUpperCase.
 */
public class Utils {

    public static void setTextUpperCase(TextView textView, Context context) {
        AppUtils.setTextUpperCase(textView, context);
    }
}
