/* Stand-in for the screen-notch helper library (com.displayresult.core.ResultViewHelper): keeps a
   full-screen view's content out of the notch by padding its top down to the notch's bottom. */
package com.displayresult.core;

import android.graphics.Rect;
import android.view.View;

/** Applies a notch result to views. */
public class ResultViewHelper {
    private ResultViewHelper() {
    }

    /** With a notch, sets view's top padding to the lowest notch edge; otherwise leaves it. */
    public static void applyResult(View view, ResultCallbacks.Result result) {
        if (view == null || result == null || !result.hasNotch) {
            return;
        }
        int notchBottom = 0;
        for (Rect rect : result.notchRects) {
            notchBottom = Math.max(notchBottom, rect.bottom);
        }
        view.setPadding(view.getPaddingLeft(), notchBottom, view.getPaddingRight(), view.getPaddingBottom());
    }
}
