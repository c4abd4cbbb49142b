package com.jalralin.baseutils.utils;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.jalralin.utils.RecyclerTouchListener;

/**
 * {@link RecyclerTouchListener} with the gallery's callback names: click, long click, the
 * release after a long click, and raw down, scroll, release and up events.
 */
public abstract class RecyclerItemClickListener extends RecyclerTouchListener {
    private MotionEvent downEvent;
    private MotionEvent currentEvent;
    private boolean longPressed;

    public RecyclerItemClickListener(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        currentEvent = e;
        return super.onInterceptTouchEvent(rv, e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        currentEvent = e;
        super.onTouchEvent(rv, e);
    }

    @Override
    public void onItemTouchDown(MotionEvent e, RecyclerView.ViewHolder holder, int position) {
        if (downEvent != null) {
            downEvent.recycle();
        }
        downEvent = MotionEvent.obtain(e);
        longPressed = false;
        onTouchDown(e);
    }

    @Override
    public void onItemLongPress(MotionEvent e, RecyclerView.ViewHolder holder, int position) {
        longPressed = true;
        onItemLongClick(e, holder, position);
    }

    @Override
    public void onItemScroll(RecyclerView.ViewHolder holder, int position) {
        onTouchScroll(downEvent, currentEvent, holder, position);
    }

    @Override
    public void onItemTouchUp(MotionEvent e, RecyclerView.ViewHolder holder, int position) {
        release(e);
    }

    @Override
    public void onItemTouchCancel(MotionEvent e, RecyclerView.ViewHolder holder, int position) {
        release(e);
    }

    private void release(MotionEvent e) {
        if (longPressed) {
            longPressed = false;
            onLongClickUp(e);
        }
        onTouchReleased(e);
        onTouchUp(e);
    }

    public void onItemLongClick(MotionEvent e, RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * The finger lifted after a long click.
     */
    public void onLongClickUp(MotionEvent e) {
    }

    /**
     * The finger lifted (or the touch was cancelled), after any gesture.
     */
    public void onTouchReleased(MotionEvent e) {
    }

    public void onTouchDown(MotionEvent e) {
    }

    public void onTouchScroll(MotionEvent down, MotionEvent current, RecyclerView.ViewHolder holder, int position) {
    }

    public void onTouchUp(MotionEvent e) {
    }
}
