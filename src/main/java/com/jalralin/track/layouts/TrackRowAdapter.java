/*
 * Feeds a vertical list of track rows, each holding its own horizontal RecyclerView of clips.
 * Binding a row points that inner list's TrackLayoutAdapter and first TrackItemDecoration at the
 * row index, reusing ones already attached. It then refreshes the inner list and scrolls it to the
 * position TrackLayout computes. Inner lists stay in a set while their row is bound, and the
 * callback supplies the row count and the scroll positions.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashSet;
import java.util.Set;

class TrackRowAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private TrackLayout panelCallback;
    private Context context;
    /**
     * Fallback scroll position used when the viewport width is negative; -1 means none has been
     * set.
     */
    private float scrollOffset = -1;

    /**
     * Created on the constructing thread's Looper; it runs the delayed retries of scheduleScroll.
     */
    private final Handler handler;

    private HashSet<RecyclerView> attachedLists = new HashSet<>();

    TrackRowAdapter(Context context, TrackLayout callback) {
        this.context = context;
        this.panelCallback = callback;
        handler = new Handler();
    }

    void setScrollOffset(float offset) {
        scrollOffset = offset;
    }

    void setCallback(TrackLayout callback) {
        this.panelCallback = callback;
    }

    @Override
    public int getItemCount() {
        // The row count is the callback's largest row count.
        return panelCallback.getMaxRowCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder item = new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_row_item_layout, parent, false));
        RecyclerView rowList = item.getView(R.id.recycler_line_list);
        ((SimpleItemAnimator) rowList.getItemAnimator()).setSupportsChangeAnimations(false);
        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rowList.setLayoutManager(layoutManager);
        // Inner row lists are collected here while their row is bound and handed out through
        // getAttachedLists.
        attachedLists.add(rowList);
        return item;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        RecyclerView rowList = holder.getView(R.id.recycler_line_list);
        // Added again on every bind because onViewRecycled removes it; the set ignores duplicates.
        attachedLists.add(rowList);
        TrackLayoutAdapter adapter = (TrackLayoutAdapter) rowList.getAdapter();
        if (adapter == null) {
            // The first bind attaches an adapter, and later binds of a recycled view only move
            // that adapter to the new row.
            adapter = new TrackLayoutAdapter(position, panelCallback);
            rowList.setAdapter(adapter);
        } else {
            adapter.setTrackIndex(position);
        }
        if (rowList.getItemDecorationCount() == 0) {
            rowList.addItemDecoration(new TrackItemDecoration(position, panelCallback));
        } else {
            (((TrackItemDecoration) rowList.getItemDecorationAt(0))).setTrackIndex(position);
        }

        scheduleScroll(adapter, rowList, position);
    }

    private void scheduleScroll(TrackLayoutAdapter adapter, RecyclerView rowList, int position) {
        // the row list cannot be refreshed while it computes its layout, so try again later
        if (rowList.isComputingLayout()) {
            // Retries every 33 ms until the inner list has finished its layout pass.
            handler.postDelayed(() -> retryScroll(adapter, rowList, position), 33);
        } else {
            adapter.notifyDataSetChanged();
            new LineScrollTask(rowList, position).run();
        }
    }

    private void retryScroll(TrackLayoutAdapter adapter, RecyclerView rowList, int position) {
        scheduleScroll(adapter, rowList, position);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Removed so that the set holds only the lists of bound rows.
        attachedLists.remove(holder.getView(R.id.recycler_line_list));
    }


    Set<RecyclerView> getAttachedLists() {
        // Returns the live set, so later binds and recycles change what the caller sees.
        return attachedLists;
    }


    private class LineScrollTask implements Runnable {
        int position;
        RecyclerView recyclerView;

        LineScrollTask(RecyclerView recyclerView, int position) {
            this.position = position;
            this.recyclerView = recyclerView;
        }

        @Override
        public void run() {
            if (panelCallback == null || recyclerView == null) return;
            float viewportWidth = panelCallback.getViewportWidth();
            // With a viewport width of -1 and a scrollOffset of 200, positions come from 200;
            // otherwise they come from the viewport width, even a negative one when no offset has
            // been set.
            float[] positions = viewportWidth < 0 && scrollOffset >= 0 ? panelCallback.getPositions(position, scrollOffset) :
                    panelCallback.getPositions(position, viewportWidth);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // positions[0] is the item to scroll to and positions[1] its pixel offset, both cut to
            // int.
            layoutManager.scrollToPositionWithOffset((int) positions[0], (int) positions[1]);
        }
    }
}
