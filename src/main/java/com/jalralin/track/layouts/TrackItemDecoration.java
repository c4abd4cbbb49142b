/*
 * Hands each item's offsets to TrackLayout.layoutItem, together with this decoration's track
 * index, which setTrackIndex can change, and the item's adapter position.
 */
package com.jalralin.track.layouts;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class TrackItemDecoration extends RecyclerView.ItemDecoration {

    private TrackLayout callback;
    private int trackIndex;

    TrackItemDecoration(int trackIndex, TrackLayout callback) {
        this.trackIndex = trackIndex;
        this.callback = callback;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // This can be RecyclerView.NO_POSITION (-1) for a view without an adapter position; the
        // value is passed on unchanged.
        final int pos = parent.getChildAdapterPosition(view);
        if (callback != null) {
            callback.layoutItem(outRect, trackIndex, pos);
        }
    }
}
