package com.jalralin.graphicproc.gestures;

import android.view.MotionEvent;

/**
 * Receives the gestures an ItemGestureDetector recognises.
 */
public interface GestureListener {
    /**
     * One pointer moved by (dx, dy) since the last event.
     */
    void onDrag(MotionEvent e, float dx, float dy);

    /**
     * Two pointers turned by angle degrees (clockwise) about (pivotX, pivotY).
     */
    void onRotate(MotionEvent e, float angle, float pivotX, float pivotY);

    /**
     * Two pointers spread by scale about (x, y); oldSpan is their distance before.
     */
    void onScale(MotionEvent e, float scale, float x, float y, float oldSpan);
}
