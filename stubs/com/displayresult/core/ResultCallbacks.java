/* Stand-in for the screen-notch helper library (com.displayresult.core.ResultCallbacks): the notch
   (display cutout) result of a window and the listener that receives it. The same types are also
   reachable as com.screen.result.ResultCallbacks.*. */
package com.displayresult.core;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** Types of a notch look-up. */
public interface ResultCallbacks {

    /** Receives the notch result of a window. */
    interface OnResultListener {
        void onResult(Result result);
    }

    /** Whether the window's screen has a notch, and its rectangles in window coordinates. */
    class Result {
        public boolean hasNotch;
        public List<Rect> notchRects = new ArrayList<>();
    }
}
