/*
 * Routes touch events to the doodle item currently selected in the shared GraphicItemManager. With
 * one pointer, down starts a path, move appends points, up adds the final point, and the view is
 * then invalidated. With more pointers, the event goes to the gesture detector, whose drag, rotate
 * and scale callbacks here do nothing. handleTouch returns false only when the current item is not
 * a doodle or there is no doodle item, and true otherwise.
 */
package com.jalralin.graphicproc.helper;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalralin.graphicproc.gestures.GestureDetectorFactory;
import com.jalralin.graphicproc.gestures.GestureListener;
import com.jalralin.graphicproc.gestures.ItemGestureDetector;
import com.jalralin.graphicproc.gestures.ScaleDetector;
import com.jalralin.graphicproc.graphicsitems.DoodleItem;
import com.jalralin.graphicproc.graphicsitems.DoodlePath;
import com.jalralin.graphicproc.graphicsitems.DoodleView;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;

public class DoodleTouchListener implements GestureListener {
    private float lastX = 0;
    private float lastY = 0;

    private GraphicItemManager itemManager;

    private float strokeWidth = 12;
    private int strokeColor = Color.RED;

    public boolean enabled = true;
    private ItemGestureDetector gestureDetector;

    private DoodleView doodleView;

    public DoodleTouchListener(DoodleView view) {
        this.doodleView = view;

        itemManager = GraphicItemManager.getInstance(view.getContext().getApplicationContext());

        gestureDetector = GestureDetectorFactory.create(view.getContext(), this, new DoodleGestureAdapter());
    }

    /**
     * getAction is not masked, but with exactly one pointer down, up and move arrive unmasked.
     * Other actions such as cancel leave the path alone yet still trigger invalidate.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!ItemTypes.isDoodleItem(itemManager.getCurrentItem())) {
            return false;
        }

        DoodleItem item = itemManager.getDoodleItem();
        if (item == null) {
            return false;
        }

        int count = event.getPointerCount();

        // A single pointer draws; more pointers go to the gesture detector
        if (count == 1) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPath(item, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    endPath(item, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continuePath(item, x, y);
                    break;
            }

            doodleView.invalidate();
        } else {
            gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * The starting point goes both to newPath and, through addPoint, into the path's point list.
     */
    private void startPath(DoodleItem item, float x, float y) {
        item.newPath(x, y);
        item.addPoint(new PointF(x, y));
    }

    private void continuePath(DoodleItem item, float x, float y) {
        item.addPoint(new PointF(x, y));
    }


    /**
     * The lift point is added straight to the current path, and only when that path exists and
     * already has points; otherwise the up event adds nothing.
     */
    private void endPath(DoodleItem item, float x, float y) {
        DoodlePath path = item.getCurrentPath();
        if (path != null && path.getPointCount() > 0) {
            path.addPoint(new PointF(x, y));
        }
    }

    /**
     * Multi-touch gestures are consumed by handleTouch but change nothing, because these callbacks
     * are empty.
     */
    @Override
    public void onDrag(MotionEvent e, float dx, float dy) {

    }

    @Override
    public void onRotate(MotionEvent e, float angle, float pivotX, float pivotY) {

    }

    @Override
    public void onScale(MotionEvent e, float scale, float x, float y, float oldSpan) {

    }

    private class DoodleGestureAdapter extends ScaleDetector.SimpleScaleListener {

    }
}
