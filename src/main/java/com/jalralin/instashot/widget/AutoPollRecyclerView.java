/*
 * Keeps a horizontal list drifting sideways on its own. Attaching to a window starts a repeating
 * task that scrolls a few pixels every 16 ms, and detaching stops it. A finger going down pauses
 * the drift, and lifting it resumes the drift. The view and its task share the polling and enabled
 * flags, which the task checks before each step and before posting itself again.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalralin.utils.AppUtils;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {

    private boolean autoPollEnabled;

    /**
     * Pixels moved per tick; the constructor negates it for right-to-left layouts so the drift
     * runs the other way.
     */
    private int scrollStep = 3;
    private boolean polling;
    PollTask pollTask = new PollTask(this);

    public AutoPollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (AppUtils.isRtlLayout(context)) {
            scrollStep = -scrollStep;
        }
    }

    public AutoPollRecyclerView(Context context) {
        this(context, null);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPolling();
    }

    private void startPolling() {
        // Removing the queued task first keeps at most one pending callback, so a restart never
        // doubles the speed.
        if (polling) {
            stopPolling();
        }

        autoPollEnabled = true;
        polling = true;
        // 1000 / 60 is integer division, so the delay is 16 ms, a little over 60 ticks per second.
        postDelayed(pollTask, 1000 / 60);
    }

    private void stopPolling() {
        polling = false;
        removeCallbacks(pollTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (autoPollEnabled) {
                    startPolling();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (polling) {
                    stopPolling();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    class PollTask implements Runnable {

        /**
         * Held weakly so a queued task does not keep a detached view alive.
         */
        private final WeakReference<AutoPollRecyclerView> viewRef;

        public PollTask(AutoPollRecyclerView view){
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = viewRef.get();
            if (view != null && view.polling && view.autoPollEnabled) {
                view.scrollBy(scrollStep, 0);
                view.postDelayed(view.pollTask, 1000 / 60);
            }
        }
    }
}
