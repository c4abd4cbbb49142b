/*
 * Lets a qualifying vertical drag move every child up or down together. onInterceptTouchEvent
 * decides at ACTION_DOWN whether the gesture is tracked, then switches to dragging once the finger
 * passes the touch slop. From then on onTouchEvent receives the gesture, turns each move into a
 * clamped Y translation, and reports the start and end to the listener through onDragging. The
 * offset is kept between gestures, so each drag continues from where the last one stopped.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The editor's middle area: when its listener allows it, a vertical drag that starts where the
 * listener says the content may be dragged moves the children up or down, within the offset the
 * listener clamps to.
 */
public class DragFrameLayout extends FrameLayout {

    /**
     * Decides where a drag may start and how far the content may move.
     */
    public interface DragListener {
        boolean canDrag(float x, float y);

        boolean isTouchingItem(float x, float y);

        void onDragging(boolean isDragging);

        /**
         * Receives the raw wanted offset and the value of getDragOffsetLimit; whatever it returns
         * is applied to the children unchanged.
         */
        int clampDragOffset(int offset, int dragLimit);

        int getDragOffsetLimit();

        boolean isDragEnabled();
    }

    /**
     * Told when a drag of the content starts (true) and ends (false).
     */
    public interface DragStateListener {
        void onDragStateChanged(boolean isDragging);
    }

    private DragListener dragListener;
    /**
     * Vertical travel in pixels that a tracked touch must exceed before it counts as a drag.
     */
    private final int touchSlop;
    private float downY;
    /**
     * Offset at ACTION_DOWN; the finger's travel since then is added to it.
     */
    private int startOffset;
    private int offset;
    /**
     * tracking means the down point qualified; dragging means the slop was passed and this view
     * now owns the gesture.
     */
    private boolean tracking;
    private boolean dragging;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
        if (listener == null) {
            // With no listener left to clamp the offset, the children are put back to translation
            // 0.
            setOffset(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Decided once per gesture. A touch on an item, or outside the draggable area,
                // stays with the children.
                tracking = dragListener != null && dragListener.isDragEnabled()
                        && dragListener.canDrag(ev.getX(), ev.getY())
                        && !dragListener.isTouchingItem(ev.getX(), ev.getY());
                downY = ev.getY();
                startOffset = offset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical travel counts. With a slop of 16 and downY 100, a move to 110 is
                // ignored and a move to 120 starts the drag.
                if (tracking && !dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDragging();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        // Returning true from this point takes the gesture away: the children get ACTION_CANCEL
        // and later events go to onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // Without an active drag, touches reaching this view get the normal FrameLayout
            // handling.
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragListener != null) {
                    // The slop is not subtracted. For example, startOffset 40, downY 100 and a
                    // move to 160 ask for 100 before clamping.
                    int wanted = startOffset + (int) (ev.getY() - downY);
                    setOffset(dragListener.clampDragOffset(wanted, dragListener.getDragOffsetLimit()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                break;
            default:
                break;
        }
        return true;
    }

    private void startDragging() {
        dragging = true;
        if (getParent() != null) {
            // Stops scrolling ancestors from taking the gesture mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        dragListener.onDragging(true);
    }

    private void stopDragging() {
        dragging = false;
        tracking = false;
        if (dragListener != null) {
            dragListener.onDragging(false);
        }
    }

    private void setOffset(int offset) {
        this.offset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Translation shifts drawing and touch mapping only; layout positions stay the same.
            child.setTranslationY(offset);
        }
    }
}
