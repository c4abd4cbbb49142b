/*
 * A horizontal RecyclerView that keeps its own list of scroll listeners added from outside and
 * uses it to decide whether flings run. Listeners go through the overridden add, remove and clear
 * methods, which keep the internal scrollTracker out of the list, so its size counts only outside
 * listeners. It registers itself as an item touch listener that never intercepts.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class TrackView extends RecyclerView implements RecyclerView.OnItemTouchListener {
    /**
     * Outside listeners only; scrollTracker is kept out by each add, remove and clear.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<>();

    public TrackView(Context context) {
        super(context);
        setupTrackView(context);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTrackView(context);
    }

    public TrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTrackView(context);
    }

    /**
     * Runs after field initializers, so scrollSuppressor and scrollTracker already exist when
     * registered; change animations are off so changed items are not cross-faded.
     */
    private void setupTrackView(Context context) {
        addOnItemTouchListener(this);
        setOnFlingListener(this.scrollSuppressor);
        addOnScrollListener(scrollTracker);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        setLayoutManager(new FixedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void addOnScrollListener(OnScrollListener onScrollListener) {
        super.addOnScrollListener(onScrollListener);
        // Identity check keeps the internal tracker out of the count scrollSuppressor reads.
        if (onScrollListener != scrollTracker) {
            scrollListeners.add(onScrollListener);
        }
    }

    @Override
    public void removeOnScrollListener(OnScrollListener onScrollListener) {
        super.removeOnScrollListener(onScrollListener);
        if (onScrollListener != scrollTracker) {
            scrollListeners.remove(onScrollListener);
        }
    }

    @Override
    public void clearOnScrollListeners() {
        super.clearOnScrollListeners();
        scrollListeners.clear();
        // Re-registers the internal tracker after clearing; the list stays empty, so flings are
        // consumed until an outside listener is added.
        addOnScrollListener(scrollTracker);
    }

    // Consumes flings while no external scroll listener is registered.
    private OnFlingListener scrollSuppressor = new OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Returning true tells RecyclerView the fling was handled, so no fling scroll starts.
            return scrollListeners.size() <= 0;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Never intercepts, leaving touches to the children and other listeners.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Forwards only to the base callbacks, which do nothing.
     */
    private OnScrollListener scrollTracker = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView v, int newState) {
            super.onScrollStateChanged(v, newState);
        }

        @Override
        public void onScrolled(RecyclerView v, int dx, int dy) {
            super.onScrolled(v, dx, dy);
        }
    };
}
