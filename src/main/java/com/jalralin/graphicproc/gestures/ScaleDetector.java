package com.jalralin.graphicproc.gestures;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection, on the framework's ScaleGestureDetector.
 */
public class ScaleDetector extends ScaleGestureDetector {
    /**
     * A pinch listener whose callbacks do nothing; subclasses override what they need.
     */
    public static class SimpleScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    }

    public ScaleDetector(Context context, ScaleGestureDetector.OnScaleGestureListener listener) {
        super(context, listener);
    }
}
