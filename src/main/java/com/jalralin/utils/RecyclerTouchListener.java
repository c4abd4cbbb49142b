/*
 * Abstract item-touch listener that registers itself on a RecyclerView and turns raw touch events
 * and GestureDetector gestures into per-item callbacks that carry the ViewHolder and adapter
 * position. onInterceptTouchEvent passes every event to the detector, dispatches down, up, cancel
 * and move hooks directly, and never intercepts, so the RecyclerView and its children still handle
 * the touch. Tap, long-press, double-tap and scroll come from GestureCallback. Subclasses override
 * only the hooks they need; every hook is a no-op unless it forwards to a shorter-named one.
 */
package com.jalralin.utils;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    /**
     * Clamps positions with Math.max(..., 0), so a holder reporting -1 (no adapter position, e.g.
     * during a layout change) reaches the gesture hooks as 0. The raw touch hooks pass -1 instead.
     */
    private class GestureCallback extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapUp(MotionEvent e) {
            ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            if (holder != null) {
                onItemClick(e, holder, Math.max(holder.getAdapterPosition(), 0));
            }
            return true;
        }

        public void onLongPress(MotionEvent e) {
            ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            if (holder != null) {
                onItemLongPress(e, holder, Math.max(holder.getAdapterPosition(), 0));
            }
        }

        public boolean onDoubleTap(MotionEvent e) {
            ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            if (holder != null) {
                onItemDoubleTap(holder, Math.max(holder.getAdapterPosition(), 0));
            }
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Either event can be null when the detector did not see the matching down event; this
            // reports the gesture as not handled.
            if (e1 == null || e2 == null) {
                return false;
            }
            // Uses the current point e2, so the hook names the item now under the finger, not
            // where the scroll began.
            ViewHolder holder = findViewHolderAt(e2.getX(), e2.getY());
            if (holder != null) {
                onItemScroll(holder, Math.max(holder.getAdapterPosition(), 0));
            }
            return true;
        }
    }

    /**
     * A null view leaves the listener unregistered, with no detector, until setRecyclerView is
     * called.
     */
    public RecyclerTouchListener(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.recyclerView = recyclerView;
        this.recyclerView.addOnItemTouchListener(this);
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureCallback());
    }

    /**
     * Registers on the given view and replaces the gesture detector; the reference to the previous
     * view is overwritten.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.recyclerView = recyclerView;
        this.recyclerView.addOnItemTouchListener(this);
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureCallback());
    }

    /**
     * Removes the listener only from the view it currently holds.
     */
    public void detach() {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnItemTouchListener(this);
        }
    }

    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
        // The codes are the MotionEvent actions: 0 down, 5 pointer down, 1 up, 3 cancel and 2
        // move. Each of these looks up the child under the point and passes -1 as the position
        // when there is none.
        if (e.getAction() == 0 || e.getAction() == 5) {
            ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            onItemTouchDown(e, holder, holder != null ? holder.getAdapterPosition() : -1);
        } else if (e.getAction() == 1) {
            ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            onItemTouchUp(e, holder, holder != null ? holder.getAdapterPosition() : -1);
        } else if (e.getAction() == 3) {
            ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            onItemTouchCancel(e, holder, holder != null ? holder.getAdapterPosition() : -1);
        } else if (e.getAction() == 2) {
            ViewHolder holder = findViewHolderAt(e.getX(), e.getY());
            onTouchMove(e, holder, holder != null ? holder.getAdapterPosition() : -1);
        }
        // Returning false keeps this an observer, so RecyclerView scrolling and child clicks go on
        // working.
        return false;
    }

    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
    }

    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Coordinates are relative to the RecyclerView. The result is null when the point falls
     * between or outside children.
     */
    private ViewHolder findViewHolderAt(float x, float y) {
        View child = this.recyclerView.findChildViewUnder(x, y);
        if (child != null) {
            return this.recyclerView.getChildViewHolder(child);
        }
        return null;
    }

    /**
     * Each hook hands on, unless overridden, to its shorter name (onItemClick(holder, position),
     * onLongPress, onTouchUp, onTouchDown) for listeners written with those.
     */
    public void onItemClick(MotionEvent e, ViewHolder holder, int position) {
        onItemClick(holder, position);
    }

    public void onItemClick(ViewHolder holder, int position) {
    }

    public void onItemLongPress(MotionEvent e, ViewHolder holder, int position) {
        onLongPress(e, holder, position);
    }

    public void onLongPress(MotionEvent e, ViewHolder holder, int position) {
    }

    /**
     * A finger moved; -1 when no child lies under the point.
     */
    public void onTouchMove(MotionEvent e, ViewHolder holder, int position) {
    }

    public void onTouchUp(MotionEvent e, ViewHolder holder, int position) {
    }

    public void onTouchDown(MotionEvent e, ViewHolder holder, int position) {
    }

    /**
     * Double-tap and scroll have no shorter-named forwards; override these directly.
     */
    public void onItemDoubleTap(ViewHolder holder, int position) {
    }

    public void onItemScroll(ViewHolder holder, int position) {
    }

    public void onItemTouchUp(MotionEvent e, ViewHolder holder, int position) {
        onTouchUp(e, holder, position);
    }

    /**
     * Cancel forwards nothing; override this directly to react when a gesture is aborted.
     */
    public void onItemTouchCancel(MotionEvent e, ViewHolder holder, int position) {
    }

    public void onItemTouchDown(MotionEvent e, ViewHolder holder, int position) {
        onTouchDown(e, holder, position);
    }
}
