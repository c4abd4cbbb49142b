/*
 * Base for presenters that edit clips across the timeline. It works out the current clip from the
 * player position and falls back to the last index it resolved. That index, restoreClipIndex, is
 * saved to and restored from the state bundle, so the fallback survives recreation.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.EditorView;

public abstract class MultipleClipEditPresenter<V extends EditorView> extends BaseVideoPresenter<V> {

    /**
     * Last index getClipIndex returned; -1 after a restore with no saved value.
     */
    private int restoreClipIndex;

    private final String tag = "MultipleClipEditPresenter";

    public MultipleClipEditPresenter(V editorView) {
        super(editorView);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
    }

    @Override
    public void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        bundle.putInt("mRestoreClipIndex", restoreClipIndex);

        AppLog.logError(tag, "onSaveInstanceState, mRestoreClipIndex=" + restoreClipIndex);
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // The -1 default is out of range, so getClipIndex falls through to its later fallbacks.
        restoreClipIndex = bundle.getInt("mRestoreClipIndex", -1);

        AppLog.logError(tag, "onRestoreInstanceState, mRestoreClipIndex=" + restoreClipIndex);
    }

    private boolean isInvalidIndex(int clipIndex) {
        return clipIndex < 0 || clipIndex >= videoClipManager.getClipCount();
    }

    long getCurrentTime() {
        long currentTime = videoPlayer.getCurrentPosition();
        // A negative player position is replaced by restorePositionUs when that holds a position
        // (0 or more).
        if (restorePositionUs >= 0 && currentTime < 0) {
            currentTime = restorePositionUs;
        }
        return currentTime;
    }

    public int getClipIndex() {
        // Fallback order: the clip at the playhead, then the last resolved index, then the last
        // clip, then 0.
        MediaClip targetClip = getCurrentClip();
        int clipIndex = videoClipManager.indexOf(targetClip);
        if (isInvalidIndex(clipIndex)) {
            clipIndex = restoreClipIndex;
        }
        // With 3 clips and a stale restoreClipIndex of 5, this branch picks 2.
        if (isInvalidIndex(clipIndex)) {
            int currentTimeWidth = ((EditorView) view).getTimelineWidth();
            adjustClipIndex(clipIndex, currentTimeWidth);
            clipIndex = videoClipManager.getClipCount() - 1;
        }
        // An empty clip list leaves -1 here, which is clamped to 0.
        if (clipIndex < 0) {
            clipIndex = 0;
        }
        // The result is remembered as the fallback for the next call.
        restoreClipIndex = clipIndex;
        return clipIndex;
    }

    /**
     * The editor's name for getClipIndex.
     */
    public int getCurrentClipIndex() {
        return getClipIndex();
    }

    private void adjustClipIndex(int clipIndex, int currentTimeWidth) {
    }

    protected MediaClip getCurrentClip() {
        // Unlike getCurrentTime, this does not fall back to restorePositionUs.
        long currentTime = videoPlayer.getCurrentPosition();
        return videoClipManager.getClipAtTime(currentTime);
    }
}
