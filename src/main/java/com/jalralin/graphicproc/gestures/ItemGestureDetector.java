/*
 * Splits one touch stream into three gestures: every event first goes to a framework scale
 * detector whose pinch callbacks reach the GestureListener's onScale, then a single moving pointer
 * becomes onDrag deltas and two or more pointers become onRotate deltas. lastX, lastY and
 * lastAngle carry the previous sample from one event to the next, and each pointer going down or
 * up resets them so that no jump is reported when the set of pointers changes.
 */
package com.jalralin.graphicproc.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into drags (one pointer), pinches and rotations (two pointers) for a
 * GestureListener. Pinches also reach the given scale listener.
 */
public class ItemGestureDetector {
    private final GestureListener listener;
    private final ScaleDetector scaleDetector;
    private float lastX;
    private float lastY;
    private float lastAngle = Float.NaN;
    /**
     * The event being handled, kept so that the scale callbacks, which receive only the detector,
     * can still pass it on to onScale.
     */
    private MotionEvent currentEvent;

    public ItemGestureDetector(Context context, GestureListener listener,
                               final ScaleDetector.SimpleScaleListener scaleListener) {
        this.listener = listener;
        scaleDetector = new ScaleDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                ItemGestureDetector.this.listener.onScale(currentEvent, detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY(), detector.getPreviousSpan());
                // The GestureListener gets every pinch step regardless; only the return value
                // comes from scaleListener, or is true when there is none.
                return scaleListener == null || scaleListener.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return scaleListener == null || scaleListener.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(detector);
                }
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        currentEvent = event;
        // Fed before the switch, so any scale callback for this event fires before the drag or
        // rotation the same event yields.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                lastAngle = Float.NaN;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastAngle = Float.NaN;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastAngle = Float.NaN;
                // The lifted pointer is still counted in this event, so the drag resumes from the
                // other one: if index 0 lifts, index 1 stays, otherwise index 0, and the next
                // one-pointer move gives no jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    listener.onDrag(event, x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else {
                    handleRotation(event);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void handleRotation(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        // Angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // NaN after any pointer change, so the first two-pointer move only records the angle and
        // reports nothing.
        if (!Float.isNaN(lastAngle)) {
            float pivotX = (event.getX(0) + event.getX(1)) / 2;
            float pivotY = (event.getY(0) + event.getY(1)) / 2;
            float delta = angle - lastAngle;
            // Keeps the step within -180..180 across the atan2 seam: lastAngle 170 and angle -170
            // give -340, corrected to 20.
            if (delta > 180f) {
                delta -= 360f;
            } else if (delta < -180f) {
                delta += 360f;
            }
            listener.onRotate(event, delta, pivotX, pivotY);
        }
        lastAngle = angle;
    }
}
