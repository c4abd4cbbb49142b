/*
 * Presenter for an ImportMediaView that sets how long an image clip lasts on the timeline.
 * onCreate reads the clip duration, or the restored one, and shows it as a slider index from 0 to
 * 295. setDurationIndex only stores a pending duration. processApply applies it to the edited
 * clip, and applyToAll applies it to every image clip. applyTrim writes back the duration captured
 * when the screen opened. After applying, the timeline and time labels are refreshed at once and
 * again after the seek bar's next layout pass. durationUs and oldDuration are saved to and
 * restored from the state bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.mvp.view.ImportMediaView;
import com.jalralin.utils.TimeFormatter;

public class ImageTrimPresenter extends SingleClipEditPresenter<ImportMediaView> {
    
    /**
     * Pending duration in microseconds chosen on the slider.
     */
    private long durationUs;
    /**
     * Clip duration captured in onCreate.
     */
    private long oldDuration;

    public ImageTrimPresenter(ImportMediaView importMediaView) {
        super(importMediaView);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        // Without a clip nothing is set up and the view is left untouched.
        if (editedClip == null) {
            AppLog.logError("ImageTrimPresenter", "onPresenterCreated failed: currentClip == null");
            return;
        }
        startSeek(editedClipIndex);
        // When restoring, the values from onRestoreState are kept instead of being read from the
        // clip.
        if (!restoring) {
            durationUs = editedClip.getDuration();
            oldDuration = durationUs;
        }
        int index = durationToIndex(durationUs);
        // 295 matches the top of durationToIndex's range.
        view.showImportError(295);
        view.showImportProgress(index);
        videoPlayer.pause();
        // The flag is true only when the project holds more than one image.
        view.setImporting(videoClipManager.countImages() > 1);
    }

    @Override
    public void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        bundle.putLong("mDurationUs", durationUs);
        bundle.putLong("mOldDuration", oldDuration);
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // 4000000 microseconds (4 s) is used when a key is missing.
        durationUs = bundle.getLong("mDurationUs", 4000000L);
        oldDuration = bundle.getLong("mOldDuration", 4000000L);
    }

    @Override
    public boolean applyTrim() {
        if (editedClip == null) {
            AppLog.logError("ImageTrimPresenter", "apply failed: mEditingMediaClip == null");
            return false;
        }
        // oldDuration becomes both the current and the original duration, so the clip gets back
        // the length it had when the screen opened.
        editedClip.setDuration(oldDuration);
        editedClip.setOriginalDuration(oldDuration);
        long time = videoPlayer.getCurrentPosition();
        finishSeek(editedClipIndex);
        view.updateTimeline(editedClipIndex, time);
        view.removeFragment(ImageTrimFragment.class);
        return true;
    }

    @Override
    public boolean processApply() {
        // The fragment is removed first, even when the clip lookup below fails.
        view.removeFragment(ImageTrimFragment.class);

        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            AppLog.logError("ImageTrimPresenter", "processApply failed: mediaClip == null");
            return false;
        }
        videoPlayer.resume();
        long currentPosition = videoPlayer.getCurrentPosition();
        // The clip is retimed only when the pending duration differs; the player property and the
        // timeToPxDiff mapping follow the new length.
        if (Math.abs(mediaClip.getDuration() - durationUs) > 0L) {
            videoClipManager.updateClipTime(mediaClip, 0L, durationUs, false);
            timeToPxDiff.updateClip(mediaClip, editedClipIndex, true);
            videoPlayer.setClipProperty(0, mediaClip.getClipProperty());
        }
        // The playhead is clamped into the new clip length: at 3 s with a new duration of 2 s it
        // moves to 2 s.
        refreshAfterLayout(Math.min(currentPosition, durationUs));
        final long duration = Math.min(currentPosition, durationUs);
        onClipUpdated(editedClipIndex, duration, true, true);
        view.updateTimeline(editedClipIndex, duration);
        // The shown time is the clip's start plus the offset within it.
        view.setCurrentTimeText(TimeFormatter.formatWithTenths(clipStartUs + duration));
        view.setTotalTimeText(TimeFormatter.formatWithTenths(videoClipManager.getTotalDuration()));
        RecyclerView recyclerView = timelineManager.getSeekBar();
        if (recyclerView != null) {
            try {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself on its first call, so the timeline
                                // refresh runs once, after the seek bar has laid out the new
                                // widths.
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                view.refreshTimeline();
                                view.updateTimeline(editedClipIndex, duration);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.finishImport();
        return true;
    }

    public void applyToAll() {
        if (getEditedClip() == null) {
            AppLog.logError("ImageTrimPresenter", "applyAll failed: mediaClip == null");
            return;
        }
        videoPlayer.resume();
        view.updateTimeline(0, 0L);
        long currentPosition = videoPlayer.getCurrentPosition();
        // Every image clip is retimed to [0, durationUs]; other clips are skipped.
        for (int i = 0; i < videoClipManager.getClipCount(); i++) {
            MediaClip mediaClip = videoClipManager.getClip(i);
            if (mediaClip.isImage()) {
                videoClipManager.updateClipTime(mediaClip, 0L, durationUs, false);
                timeToPxDiff.updateClip(mediaClip, i, false);
            }
        }
        // The total is recomputed once, after all clips have changed.
        videoClipManager.updateTotalDuration();
        videoPlayer.setClipProperty(0, editedClip.getClipProperty());
        refreshAfterLayout(Math.min(currentPosition, durationUs));
        onSizeChanged(editedClipIndex, editedClipIndex);
        final long duration = Math.min(currentPosition, durationUs);
        updatePositionUi(duration);
        view.setCurrentTimeText(TimeFormatter.formatWithTenths(videoClipManager.getClipStartTime(editedClipIndex) + duration));
        view.setTotalTimeText(TimeFormatter.formatWithTenths(videoClipManager.getTotalDuration()));
        RecyclerView layoutManager = timelineManager.getSeekBar();
        if (layoutManager != null) {
            try {
                layoutManager.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                layoutManager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                view.refreshTimeline();

                                updatePositionUi(duration);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A further refresh is scheduled at 200 ms, and the trim fragment closes at 300 ms, after
        // it.
        handler.postDelayed(() -> refreshAfterLayout(duration), 200L);
        handler.postDelayed(() -> closeTrimView(), 300L);
    }

    private void refreshAfterLayout(long duration) {
        view.refreshTimeline();
        updatePositionUi(duration);
    }

    private void closeTrimView() {
        view.removeFragment(ImageTrimFragment.class);
    }

    private void updatePositionUi(long duration) {
        // Shared refresh: timeline position, the clip-updated callback with timeline update and
        // seek play, then finishImport.
        view.updateTimeline(editedClipIndex, duration);
        onClipUpdated(editedClipIndex, duration, true, true);
        view.finishImport();
    }

    /**
     * Only stores the value. It takes effect in processApply or applyToAll.
     */
    public void setDurationIndex(int value) {
        durationUs = indexToDuration(value);
    }

    // maps a duration between 0.5 s and 30 s onto the slider range 0..295
    private int durationToIndex(long durationUs) {
        // 4 s gives (4000000 - 500000) / 29500000 * 295 = 35. Inputs are clamped, so 0.2 s gives 0
        // and 40 s gives 295.
        return Math.round(
                (Math.min(30000000L, Math.max(durationUs, 500000L)) - 500000L)
                        * 1.0F / 2.95E07F * 295.0F);
    }

    public long indexToDuration(int progress) {
        // Index 35 gives 35 / 295 * 29500000 + 500000 = 4000000; each step adds 0.1 s, and the
        // cast truncates any float remainder.
        return (long)
                (Math.min(295, Math.max(progress, 0)) * 1.0F / 295.0F * 2.95E07F
                        + 500000.0F);
    }

    @Override
    public String getPresenterName() {
        return "ImageTrimPresenter";
    }

    public void updateOnLayout() {
    }

    public void noOp() {
    }
}
