package com.jalralin.track;

import android.view.MotionEvent;
import android.view.View;

import com.jalralin.instashot.videoengine.VideoClipInfo;

import java.util.List;

/**
 * Every callback defaults to a no-op, so subclasses override only what they use. Each callback the
 * track layouts call hands on to its second name (onClipsChanged to onListChanged, onTrackAttached
 * to onDragStart ...), the names the editor's track listeners override.
 */
public abstract class TrackAdapter<T extends VideoClipInfo> {

    /**
     * Called when a track view is attached.
     * @param panel the panel which contains track view.
     */
    public void onTrackAttached(View panel) {
        onDragStart(panel);
    }

    public void onDragStart(View panel) {}

    /**
     * Called when a track view is detached.
     * @param panel the panel which contains track view.
     */
    public void onTrackDetached(View panel) {
        onDragEnd(panel);
    }

    public void onDragEnd(View panel) {}

    /**
     * Called when a track view is reset.
     */
    public void onTrackReset() {
        onExitTrack();
    }

    public void onExitTrack() {}

    /**
     * Called when a track view is released.
     */
    public void onTrackReleased() {
        onEnterTrack();
    }

    public void onEnterTrack() {}

    public void onTrackTouch(View panel, MotionEvent event, int action) {
        onTouchDown(panel, event, action);
    }

    public void onTouchDown(View panel, MotionEvent event, int position) {}

    /**
     * Called to dispatch a row click event.
     * @param panel the panel which contains track view.
     * @param position the row number of the selected track.
     */
    public void onRowSelected(View panel, int position) {
        onItemLongPress(panel, position);
    }

    public void onItemLongPress(View panel, int position) {}

    /**
     * Called to dispatch a clip drag event.
     * @param panel the panel which contains track view.
     */
    public void onClipDragged(View panel, int position, long timestamp, boolean preview) {
        onItemSeeking(panel, position, timestamp, preview);
    }

    public void onItemSeeking(View panel, int position, long timestamp, boolean preview) {}

    /**
     * Called to dispatch a clip selection event.
     * @param panel the panel which contains track view.
     * @param selected whether a clip item is selected.
     */
    public void onClipSelected(View panel, int position, boolean selected) {
        onItemSeekStart(panel, position, selected);
    }

    public void onItemSeekStart(View panel, int position, boolean selected) {}

    /**
     * Called to dispatch a clip click event.
     * @param panel the panel which contains track view.
     * @param clip the clip item clicked.
     * @param selected whether a clip item is selected.
     * @param row the row number of the clip item clicked.
     */
    public void onClipClicked(View panel, T clip, boolean selected, int row) {
        onItemSelected(panel, clip, selected, row);
    }

    public void onItemSelected(View panel, T clip, boolean selected, int row) {}

    public void onClipMoved(View panel, T clip, int position, boolean from, long timestamp) {
        onItemSeekFinished(panel, clip, position, from, timestamp);
    }

    public void onItemSeekFinished(View panel, T clip, int position, boolean from, long timestamp) {}

    public void onClipResized(View panel, T clip, int position, int row, int offsetLeft, int offsetRight) {
        onItemMoved(panel, clip, position, row, offsetLeft, offsetRight);
    }

    public void onItemMoved(View panel, T clip, int position, int row, int offsetLeft, int offsetRight) {}

    public void onRowToggled(View panel, boolean expand, int row) {
        onItemDoubleClick(panel, expand, row);
    }

    public void onItemDoubleClick(View panel, boolean expand, int row) {}

    public void onClipsChanged(View panel, List<T> clips) {
        onListChanged(panel, clips);
    }

    public void onListChanged(View panel, List<T> clips) {}

    public void onScrollEnabled(boolean enabled) {
        onScrollStateChanged(enabled);
    }

    public void onScrollStateChanged(boolean enabled) {}

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public float getScale() {
        return getTimelineScale();
    }

    public float getTimelineScale() {
        return 0;
    }

    public void onModeChanged(boolean normalMode, boolean menuVisible) {
        onSeekIndicatorChanged(normalMode, menuVisible);
    }

    public void onSeekIndicatorChanged(boolean normalMode, boolean menuVisible) {}
}
