/*
 * Drives the cut that removes a middle range of one clip, chosen between cutStartTime and
 * cutEndTime, with all times in microseconds. The parts before and after the range are previewed
 * as two track entries: the cut clip plays up to cutStartTime, and a copy (sourceClip) plays from
 * cutEndTime. onResume sets up the preview from the clip's existing cut times, and handle drags go
 * through calcSpeedFactor, which clamps the range and seeks near the moved edge. isAtEnd commits
 * the edit by inserting the copy after the cut clip and trimming both. When either kept side is
 * under one second it shows a toast and pauses instead.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.TimeFormatter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

class VideoCutDelegate extends BaseCutDelegate {

    /**
     * Shared extractor instance; it can be null, and every use checks for that first.
     */
    ExtractVideoHelper videoExtractor;

    VideoCutDelegate(Context context, PlaybackContract playback, boolean variableSpeed) {
        super(context, playback, variableSpeed);
        videoExtractor = ExtractVideoHelper.getInstance();
        if (videoExtractor != null) {
            videoExtractor.init(context);
        }
    }

    @Override
    void updateClipIndex() {
        super.updateClipIndex();
        //whole clip.
        if (cutClip.getCutStartTime() == cutClip.getStartTime()
                && cutClip.getCutEndTime() == cutClip.getEndTime()) {
            cutStartTime = ClipTimeUtils.timeAtProgress(cutClip.getStartTime(),cutClip.getEndTime(),
                    0.25);
            cutEndTime = ClipTimeUtils.timeAtProgress(cutClip.getStartTime(),cutClip.getEndTime(),
                    0.75);
        } else {
            cutStartTime = cutClip.getCutStartTime();
            cutEndTime = cutClip.getCutEndTime();
            // An edge lying on or beyond the clip bound is moved 100,000 µs inward, so each kept
            // side has some length.
            long minGapUs = TimeUnit.MILLISECONDS.toMicros(100);
            if (cutStartTime - cutClip.getStartTime() <= 0) {
                cutStartTime += minGapUs;
            }
            if (cutClip.getEndTime() - cutEndTime <= 0) {
                cutEndTime -= minGapUs;
            }
        }
    }

    /**
     * Length of both kept sides together; e.g. clip 0–10,000,000 with cut 3,000,000–7,000,000
     * gives 3,000,000 + 3,000,000 = 6,000,000.
     */
    private long getKeptDuration() {
        return (cutStartTime - cutClip.getStartTime()) + (cutClip.getEndTime() - cutEndTime);
    }

    private void applyClipTimes(long leftEnd, long rightStart) {
        trackController.removeClip(-10000);
        // The copy is created only once; later calls reuse it and just reset both track entries
        // and their time ranges.
        if (sourceClip == null) {
            sourceClip = cutClip.copy();
            player.setClip(sourceClip);
            trackController.addClip(sourceClip, 0);
        }
        trackController.setClip(cutClip, 0);
        trackController.setClip(sourceClip, 1);

        // Entry 0 plays the cut clip from its start to leftEnd, and entry 1 plays the copy from
        // rightStart to the clip's end.
        VideoClipProperty p0 = cutClip.createVideoClipProperty();
        p0.startTime = cutClip.getStartTime();
        p0.endTime = leftEnd;
        trackController.updateClip(0, p0);

        VideoClipProperty p1 = sourceClip.createVideoClipProperty();
        p1.startTime = rightStart;
        p1.endTime = cutClip.getEndTime();
        trackController.updateClip(1, p1);
    }

    private void applyCutPosition() {
        long position = ClipTimeUtils.timeAtProgress(cutClip.getStartTime(),cutClip.getEndTime(),0.0f);

        float cutStart = ClipTimeUtils.progressAtTime(cutStartTime,cutClip.getStartTime(),cutClip.getEndTime());
        float cutEnd = ClipTimeUtils.progressAtTime(cutEndTime,cutClip.getStartTime(),cutClip.getEndTime());
        int clipIndex = 0;
        long playbackOffset = 0;
        if (0 <= cutStart) { //clip 1
            playbackOffset = position - cutClip.getStartTime();
        } else if (0 >= cutEnd) { //clip 2
            clipIndex = 1;
            playbackOffset = position - cutEndTime;
        }
        // A negative offset is clamped to 0 before seeking.
        trackController.seekTo(clipIndex,Math.max(0,playbackOffset),false);
        cutView.setProgress(0);
        cutView.setStartProgress(cutStart);
        cutView.setEndProgress(cutEnd);
    }

    @Override
    public void onResume() {
        // Both guards log and return before any player state is changed.
        if (cutClip == null) {
            AppLog.logError("VideoCutDelegate", "selectedCutClip failed, mCurrentCutClip == null");
            return;
        }

        if(trackController == null) {
            AppLog.logError("VideoCutDelegate", "selectedCutClip failed, mVideoPlayer == null");
            return;
        }

        trackController.pause();

        onClipSelected();

        // The overlay is shown under the same under-one-second test that makes isAtEnd refuse the
        // cut.
        if (isPlayingState()) {
            cutView.setCutOverlayVisible(true);
        }

        applyClipTimes(cutStartTime,cutEndTime);
        applyCutPosition();

        float startProgress = ClipTimeUtils.progressAtTime(cutStartTime,cutClip.getStartTime(),cutClip.getEndTime());
        float endProgress = ClipTimeUtils.progressAtTime(cutEndTime,cutClip.getStartTime(),cutClip.getEndTime());
        cutView.setProgress(0);
        cutView.setStartProgress(startProgress);
        cutView.setEndProgress(endProgress);
        cutView.setPlayState(false);

        seekToStartOrEnd(true);
        seekToStartOrEnd(false);
        seekViewSmooth(getKeptDuration());
    }

    @Override
    public void onSeekComplete() {
        clearSourceClip();
        cutView.setCutOverlayVisible(false);
    }

    @Override
    public boolean isAtEnd() {
        // Nothing can be committed until applyClipTimes has created the copy.
        if (cutClip == null || sourceClip == null) {
            return false;
        }
        if (isPlayingState()) {
            showDurationToast();
            trackController.pause();
            trackController.removeClip(-10000);
            updateClipsExcept(Arrays.asList(-1));
            updateClipProgress(currentClipIndex, 0);
            return true;
        } else {
            cutClip.getTransition().reset();

            // Example: clip 0–10 s cut at 3–7 s leaves the cut clip at 0–3 s and the inserted copy
            // at 7–10 s.
            clipManager.insertClip(currentClipIndex + 1, sourceClip);
            clipManager.updateClipTime(cutClip, cutClip.getStartTime(), cutStartTime);
            clipManager.updateClipTime(sourceClip, cutEndTime, sourceClip.getEndTime());

            cutClip.updateDuration();
            sourceClip.setOverlapInfo(previewVideo);
            clipManager.updateClipTime(sourceClip, cutEndTime,
                    sourceClip.getEndTime(), false);
            sourceClip.updateDuration();
            // The cut times are reset to each piece's bounds, which updateClipIndex treats as
            // "whole clip" if either piece is cut again.
            sourceClip.setCutStartTime(cutEndTime);
            sourceClip.setCutEndTime(sourceClip.getEndTime());
            cutClip.setCutStartTime(cutClip.getStartTime());
            cutClip.setCutEndTime(cutStartTime);

            pxDiff.updateClip(cutClip, currentClipIndex, false);
            pxDiff.updateClip(sourceClip, currentClipIndex + 1, true);

            updateClipsExcept(Arrays.asList(currentClipIndex,
                    currentClipIndex + 1));

            refreshClipRange(currentClipIndex - 1,
                    currentClipIndex + 1);

            trackController.refresh();
            cutView.setTotalDuration(TimeFormatter.formatWithTenths(player.getTotalDuration()));
            refreshRunnable.run();
            cutView.setSelectedClipIndex(currentClipIndex + 1);

            final RecyclerView recyclerView = TrackClipManager.getInstance(context).getSeekBar();
            if (recyclerView != null) {
                try {
                    // The one-shot listener removes itself on the first layout pass, so
                    // refreshTrack and the progress update run once, after the seek bar has laid
                    // out the new clips.
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            cutView.refreshTrack();
                            updateClipProgress(currentClipIndex + 1, 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    @Override
    public boolean isPlayingState() {
        // Integer division by 1,000,000 µs: a kept side of 999,999 µs gives 0, so it counts as
        // under one second, and so does a negative side.
        return  (cutStartTime - cutClip.getStartTime()) / TimeUnit.SECONDS.toMicros(1) < 1
                || (cutClip.getEndTime() - cutEndTime) / TimeUnit.SECONDS.toMicros(1) < 1;
    }

    @Override
    public void togglePlay() {
        if (trackController.isPlaying()) {
            trackController.pause();
            isPlaying = false;
        } else {
            trackController.start();
            isPlaying = true;
        }
    }

    /**
     * The seek skips the removed range: past the cut start, the removed length is also subtracted,
     * and both branches back off 50,000 µs. E.g. clip start 0, seekPositionUs 8,000,000, cut 3–7 s
     * gives 8,000,000 − 4,000,000 − 50,000 = 3,950,000.
     */
    private void seekToCutEnd(boolean updateView, boolean force) {
        if (cutView.getCurrentOffset() <= cutView.getCutStartOffset()) {
            seekPlayer(seekPositionUs - cutClip.getStartTime()
                    - 50_000, updateView, force);
        } else {
            seekPlayer(seekPositionUs - cutClip.getStartTime()
                    - (cutEndTime - cutStartTime)
                    - 50_000, updateView, force);
        }
    }

    @Override
    public void setSpeed(float progress) {
        // seekPositionUs is stored here because seekToCutEnd and onRelease read it later.
        long position = seekPositionUs = ClipTimeUtils.timeAtProgress(cutClip.getStartTime(),cutClip.getEndTime(),progress);

        if (videoExtractor != null) {
            if (!videoExtractor.prepareClip(sourceClip)) {
                seekToCutEnd(false, false);
            }
        }
        setCursorTime(position - cutClip.getStartTime());
    }

    @Override
    public void onRelease() {
        super.onRelease();
        seekToCutEnd(true, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoClipProperty property = cutClip.createVideoClipProperty();
        property.startTime = cutClip.getStartTime();
        property.endTime = cutClip.getEndTime();
        trackController.updateClip(0, property);
    }

    /**
     * Moves one edge to percent and clamps it so each kept side is at least 1,000,000 µs. If
     * clamping crosses the other edge, the moved edge is put 1,000 µs away from it. The return
     * value is the progress after clamping, so the handle snaps to the clamped position.
     */
    @Override
    public float calcSpeedFactor(double percent, boolean leftTouch) {
        float progress = (float) percent;
        if (leftTouch) {
            cutStartTime = ClipTimeUtils.timeAtProgress(cutClip.getStartTime(),cutClip.getEndTime(),
                    percent);
            if (cutStartTime - cutClip.getStartTime() < 1_000_000) {
                cutStartTime = Math.max(0, cutClip.getStartTime() + 1_000_000);
                if (cutStartTime > cutEndTime) {
                    cutStartTime = cutEndTime - 1000;
                }
                progress = ClipTimeUtils.progressAtTime(cutStartTime,cutClip.getStartTime(),cutClip.getEndTime());
            }
            cutPositionUs = cutStartTime;
        } else {
            cutEndTime = ClipTimeUtils.timeAtProgress(cutClip.getStartTime(),cutClip.getEndTime(),
                    percent);
            if (cutClip.getEndTime() - cutEndTime < 1_000_000) {
                cutEndTime = Math.min(cutClip.getDuration(), cutClip.getEndTime() - 1_000_000);
                if (cutEndTime < cutStartTime) {
                    cutEndTime = cutStartTime + 1000;
                }
                progress = ClipTimeUtils.progressAtTime(cutEndTime,cutClip.getStartTime(),cutClip.getEndTime());
            }
            cutPositionUs = cutEndTime;
        }

        if (videoExtractor != null) {
            if (!videoExtractor.prepareClip(sourceClip)) {
                seekPlayer(cutPositionUs - cutClip.getStartTime(), false, false);
            }
        }
        seekToStartOrEnd(leftTouch);
        seekViewSmooth(getKeptDuration());

        setCursorTime(cutPositionUs - cutClip.getStartTime());
        return progress;
    }

    @Override
    public void postOnMainThread(Runnable update, boolean sync) {
        super.postOnMainThread(update, sync);
        applyClipTimes(cutStartTime,cutEndTime);
        if (sync) {
            // With sync the player seeks 50,000 µs (0.05 s) before the moved edge; otherwise it
            // jumps to clip 1.
            seekPlayer((long) (cutPositionUs - cutClip.getStartTime()
                            - TimeUnit.SECONDS.toMicros(1) * 0.05f),
                    true, true);
        } else {
            seekToClip(1);
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void setClipTime(MediaClip mediaClip, long timestamp) {
        // Scales by the clip speed; e.g. 2,000,000 µs at speed 2 becomes 4,000,000 µs.
        timestamp *= mediaClip.getSpeed();
        if (!player.isPlaying()) {
            setCursorTime(timestamp);
            // Past the left kept part, the removed length is added back, so progress maps onto the
            // original clip; e.g. start 0 and cut 3–7 s turn 4 s into 4 − 3 + 7 = 8 s.
            if (timestamp > cutStartTime - cutClip.getStartTime()) {
                timestamp = timestamp - cutStartTime + cutEndTime;
            }
            cutView.setProgress((float) timestamp / (cutClip.getEndTime() - cutClip.getStartTime()));
        }
    }
}
