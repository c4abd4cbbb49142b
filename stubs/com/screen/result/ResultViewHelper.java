/* Stand-in for the screen-notch helper library under its other package name
   (com.screen.result.ResultViewHelper): showResult is com.displayresult.core.ResultViewHelper.applyResult. */
package com.screen.result;

import android.view.View;

/** Applies a notch result to views (the work is done by com.displayresult.core.ResultViewHelper). */
public class ResultViewHelper {
    private ResultViewHelper() {
    }

    public static void showResult(View view, ResultCallbacks.Result result) {
        com.displayresult.core.ResultViewHelper.applyResult(view, result);
    }
}
