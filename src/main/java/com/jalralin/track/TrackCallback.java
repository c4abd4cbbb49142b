/*
 * Callbacks a track panel receives to refresh, to reset, or when the row count changes (given the
 * old count).
 */
package com.jalralin.track;

public interface TrackCallback {

    void onRefresh();

    void onReset();

    void onRowChanged(int oldCount);
}
