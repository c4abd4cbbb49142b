package com.jalralin.track;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalralin.track.layouts.TrackPanel;

import java.util.Set;

/**
 * Hosts track panels and shares zoom, timestamps and recycler views with them.
 */
public interface TrackContainer {
    /**
     * Attach a track view to this container.
     *
     * @param panel the panel to be attached to this container.
     */
    void attach(TrackPanel panel);

    float getZoom();

    long[] getTimestamps();

    Set<RecyclerView> getRecyclerViews();

    ViewGroup getContainer();
}
