package com.jalralin.track;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of a clip strip (a RecyclerView). Every hook gets the event, the view holder under
 * the finger and its adapter position (-1 and null over empty space). A touch that goes down on the
 * selection (isSelectionTouched) drags it: the strip does not scroll, onTouchMove starts the drag
 * and every later move and the release go to onTouchUp. Other touches scroll the strip as usual;
 * their release goes to onTouchUp. A tap goes to onSelectItemAt and, when that does not take it,
 * to onTap; a long press locks the touch and goes to onLongPress.
 */
public class TouchHandler implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;
    private RecyclerView.ViewHolder holder;
    private int position = -1;
    private boolean selectionDragging;
    private boolean touchLocked;
    private boolean flinging;

    public TouchHandler(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && flinging) {
                    flinging = false;
                    onFlingEnd(holder, position);
                }
            }
        });
    }

    public boolean onTouchDown(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onTouchMove(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onTouchUp(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onDown(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public void onTap(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
    }

    public void onLongPress(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
    }

    public void onFlingEnd(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Whether the touch went down on the selection, so that the gesture drags it.
     */
    public boolean isSelectionTouched(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    /**
     * Whether a tap was taken by something drawn over the items.
     */
    public boolean onSelectItemAt(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }

    public void setTouchLocked(boolean touchLocked) {
        this.touchLocked = touchLocked;
    }

    public boolean isFlinging() {
        return flinging;
    }

    private void findHolder(MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        holder = child != null ? recyclerView.getChildViewHolder(child) : null;
        position = holder != null ? holder.getAdapterPosition() : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            findHolder(event);
            selectionDragging = false;
            touchLocked = false;
            flinging = false;
        }
        gestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event, holder, position);
                if (isSelectionTouched(event, holder, position)) {
                    selectionDragging = true;
                    onTouchMove(event, holder, position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectionDragging) {
                    onTouchUp(event, holder, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event, holder, position);
                break;
            default:
                break;
        }
        return selectionDragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        // Only a selection drag reaches here: the strip itself does not scroll meanwhile.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            onTouchUp(event, holder, position);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selectionDragging = false;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            TouchHandler.this.onDown(e, holder, position);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectionDragging) {
                return false;
            }
            if (!onSelectItemAt(e, holder, position)) {
                onTap(e, holder, position);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (selectionDragging) {
                return;
            }
            touchLocked = true;
            TouchHandler.this.onLongPress(e, holder, position);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!selectionDragging) {
                flinging = true;
            }
            return false;
        }
    }
}
