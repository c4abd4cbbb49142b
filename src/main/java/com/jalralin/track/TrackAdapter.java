package com.jalralin.track;

import android.view.MotionEvent;
import android.view.View;

import com.jalralin.instashot.videoengine.VideoClipInfo;

import java.util.List;

/**
 * Every callback defaults to a no-op, so subclasses override only what they use.
 */
public abstract class TrackAdapter<T extends VideoClipInfo> {

    /**
     * Called when a track view is attached.
     * @param panel the panel which contains track view.
     */
    public void onTrackAttached(View panel) {}

    /**
     * Called when a track view is detached.
     * @param panel the panel which contains track view.
     */
    public void onTrackDetached(View panel) {}

    /**
     * Called when a track view is reset.
     */
    public void onTrackReset() {}

    /**
     * Called when a track view is released.
     */
    public void onTrackReleased() {}

    public void onTrackTouch(View panel, MotionEvent event, int action) {}

    /**
     * Called to dispatch a row click event.
     * @param panel the panel which contains track view.
     * @param position the row number of the selected track.
     */
    public void onRowSelected(View panel, int position) {}

    /**
     * Called to dispatch a clip drag event.
     * @param panel the panel which contains track view.
     */
    public void onClipDragged(View panel, int position, long timestamp, boolean preview) {}

    /**
     * Called to dispatch a clip selection event.
     * @param panel the panel which contains track view.
     * @param selected whether a clip item is selected.
     */
    public void onClipSelected(View panel, int position, boolean selected) {}

    /**
     * Called to dispatch a clip click event.
     * @param panel the panel which contains track view.
     * @param clip the clip item clicked.
     * @param selected whether a clip item is selected.
     * @param row the row number of the clip item clicked.
     */
    public void onClipClicked(View panel, T clip, boolean selected, int row) {}

    public void onClipMoved(View panel, T clip, int position, boolean from, long timestamp) {}

    public void onClipResized(View panel, T clip, int position, int row, int offsetLeft, int offsetRight) {}

    public void onRowToggled(View panel, boolean expand, int row) {}

    public void onClipsChanged(View panel, List<T> clips) {}

    public void onScrollEnabled(boolean enabled) {}

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public float getScale() {
        return 0;
    }

    public void onModeChanged(boolean normalMode, boolean menuVisible) {}
}
