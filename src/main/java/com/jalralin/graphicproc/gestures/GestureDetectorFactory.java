package com.jalralin.graphicproc.gestures;

import android.content.Context;

/**
 * Makes the gesture detectors of the item and doodle views.
 */
public class GestureDetectorFactory {
    private GestureDetectorFactory() {
    }

    public static ItemGestureDetector create(Context context, GestureListener listener,
                                             ScaleDetector.SimpleScaleListener scaleListener) {
        return new ItemGestureDetector(context, listener, scaleListener);
    }
}
