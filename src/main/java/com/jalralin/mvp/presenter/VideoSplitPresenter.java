/*
 * Drives the split step for one clip, cutClip. onResume and onPrepare seek the player and cursor
 * to splitPositionUs, which starts at the middle of the clip's start..end range. calcSpeedFactor
 * clamps a dragged split point away from the edges, while setSpeed and setClipTime only move the
 * preview and the indicator. saveState and restoreState carry the marker fractions and the
 * indicator through a Bundle as JSON and floats. When there are two or more pieces, isAtEnd
 * commits the view's markers and splitClips rewrites cutClip as the first piece, inserting copies
 * after it in the clip manager, pxDiff and the track controller.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.widget.Point2F;
import com.jalralin.utils.TimeFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

/**
 * Split step of the cut flow: the view's markers are stored as fractions of the clip's current
 * start..end range, and isAtEnd (apply) turns them into separate clips.
 */
class VideoSplitPresenter extends BaseCutDelegate {
    // 拖轮位置，百分比
    private float mIndicatorProgress = 0.5f;
    // 是否允许接近两边仍能分割，默认打开
    private boolean mAllowSplitNearEdge = true;
    // 媒体提取工具
    ExtractVideoHelper extractVideoManager = ExtractVideoHelper.getInstance();
    // The split point in source time, µs. No initializer: updateClipIndex sets it while the base
    // constructor runs.
    long splitPositionUs;

    /**
     * Calls init on the shared ExtractVideoHelper once per presenter and skips it if getInstance
     * returned null; the base constructor has already run by then.
     */
    VideoSplitPresenter(Context context, PlaybackContract papView, boolean realPlay) {
        super(context, papView, realPlay);
        if (this.extractVideoManager != null) {
            this.extractVideoManager.init(context);
        }

    }

    /**
     * Gives the split point's offset from the clip's trimmed start in µs, the form seekPlayer and
     * setCursorTime take; a start of 2 s and a split of 5 s give 3,000,000.
     */
    private long getCutOffset() {
        return splitPositionUs - this.cutClip.getStartTime();
    }

    /**
     * 获取剪切点的播放时间戳，单位：us
     */
    private long getMidTime() {
        // Interpolates halfway between the trimmed start and end, so a 2 s–10 s clip gives 6 s.
        return ClipTimeUtils.calculateTime(this.cutClip.getStartTime(), this.cutClip.getEndTime(), 0.5);
    }

    @Override
    void updateClipIndex() {
        // The base update runs first, so cutClip already refers to the new index when its midpoint
        // is read.
        super.updateClipIndex();
        splitPositionUs = getMidTime();
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        // Stored under SplitProgress and read back in restoreState as a fraction of start..end,
        // which defaults to 0.5 when the key is missing.
        outState.putFloat("SplitProgress", this.cutView.getPlayerEnd());
        outState.putFloat("IndicatorProgress", mIndicatorProgress);
        try {
            // The marker fractions are written as a JSON float list; if that fails, only the
            // markers are lost, since the other keys are already in the Bundle.
            outState.putString("Splits", new Gson().toJson(this.cutView.getPropertyValues()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // 获取当前指示器距离左侧比例
        mIndicatorProgress = savedInstanceState.getFloat("IndicatorProgress", 0f);
        // SplitProgress becomes both splitPositionUs and the view's epsilon; with no saved value
        // the split returns to the clip midpoint.
        float splitProgress = savedInstanceState.getFloat("SplitProgress", 0.5f);
        splitPositionUs = ClipTimeUtils.calculateTime(
                this.cutClip.getStartTime(), this.cutClip.getEndTime(), splitProgress);
        this.cutView.setPropertyEpsilon(splitProgress);
        this.cutView.setPropertyBeta(mIndicatorProgress);
        String result = savedInstanceState.getString("Splits");
        // Only a non-empty JSON string is parsed. The view is marked muted when at least one
        // marker comes back, and a parse error leaves the markers as they were.
        if (!TextUtils.isEmpty(result)) {
            try {
                List<Float> value = new Gson().fromJson(result, new TypeToken<List<Float>>() {
                }.getType());
                this.cutView.setPropertyValues(value);
                this.cutView.setPropertyMuted(value.size() > 0);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Each widget holds a pair of fractions, offsetX..offsetY, of the range before the split; on
     * 0–10 s the pair 0.3..1 gives a 3 s–10 s piece. The first piece reuses cutClip at
     * currentClipIndex and each later piece is a copy inserted at currentClipIndex + i, so the
     * pieces stay in order and next to each other.
     */
    private void splitClips(List<Point2F> widgets) {
        this.trackController.pause();
        // The range is read before the loop because the first pass overwrites cutClip's start and
        // end, and every later fraction must still refer to the original range.
        long startTime = this.cutClip.getStartTime();
        long endTime = this.cutClip.getEndTime();
        for (int i = 0; i < widgets.size(); i++) {
            Point2F widget = widgets.get(i);
            long trimStartTime = ClipTimeUtils.calculateTime(startTime, endTime, widget.offsetX);
            long trimEndTime = ClipTimeUtils.calculateTime(startTime, endTime, widget.offsetY);
            int index = this.currentClipIndex + i;
            // Copies are taken from cutClip after its first-pass trim; updateClipTime and the
            // setters below then give each copy its own range.
            MediaClip clipInfo = i == 0 ? this.cutClip : this.cutClip.copy();
            // Only the last piece gets the tail transition back from previewVideo; the transitions
            // at the inner cut boundaries are reset.
            if (i == widgets.size() - 1) {
                // 还原片尾转场
                clipInfo.setOverlapInfo(this.previewVideo);
            } else {
                // 取消片尾转场
                clipInfo.getTransition().reset();
            }
            // The first piece is already in the manager, so only copies are inserted, and this
            // happens before updateClipTime and pxDiff address the piece at its index.
            if (clipInfo != this.cutClip) {
                this.clipManager.insertClip(index, clipInfo);
            }
            this.clipManager.updateClipTime(clipInfo, trimStartTime, trimEndTime, false);
            this.pxDiff.updateClip(clipInfo, index, i == widgets.size() - 1);

            clipInfo.setStartTime(trimStartTime);
            clipInfo.setEndTime(trimEndTime);

            // The first piece already holds its controller slot, so only its property is replaced
            // and its transition duration set to 0. Later pieces are inserted into the controller
            // at their index, and the total-duration label is refreshed after each one.
            if (i == 0) {
                clipInfo.getTransition().setDuration(0);
                this.trackController.setClipProperty(this.currentClipIndex, clipInfo.getClipProperty());
            } else {
                this.trackController.insertClip(clipInfo, index);
                this.trackController.setClipProperty(index, clipInfo.getClipProperty());
                this.cutView.setPropertyText(TimeFormatter.formatWithTenths(this.clipManager.getTotalDuration()));
            }
        }
    }

    @Override
    public void onResume() {
        // With no clip there is nothing to seek or show, so the step logs an error and leaves the
        // view untouched.
        if (this.cutClip == null) {
            AppLog.logError("VideoSplitDelegate", "enterCut failed, mCurrentCutClip == null");
            return;
        }
        this.trackController.pause();
        // The player gets the whole trimmed range at slot 0, so scrubbing covers all of it.
        VideoClipProperty aaProperty = this.cutClip.getClipProperty();
        aaProperty.startTime = this.cutClip.getStartTime();
        aaProperty.endTime = this.cutClip.getEndTime();
        this.trackController.setClipProperty(0, aaProperty);
        releaseClip(0);
        long offset = getCutOffset();

        this.cutView.setPropertyBeta(mIndicatorProgress);
        this.cutView.setPropertyFlag(true);
        this.cutView.setPropertyMuted(false);

        // The view's enabled bounds run from 0 to the full source duration, not just the trimmed
        // range.
        this.cutView.setPropertyEnabledAt(true, 0L);
        this.cutView.setPropertyEnabledAt(false, this.cutClip.getSourceDuration());

        // This is half the trimmed length. A clip of 2 s or less (1.5 s gives 750,000 µs) counts
        // as too short: the cursor and indicator are pinned to the start, and calcSpeedFactor
        // stops keeping the split 1 s inside the start edge.
        long tempTime = (this.cutClip.getEndTime() - this.cutClip.getStartTime()) / 2;
        if (tempTime <= 1 * 1000 * 1000) {
            offset = 0;
            tempTime = 0;
            this.cutView.setPropertyEpsilon(0f);
            mIndicatorProgress = 0f;
            mAllowSplitNearEdge = false;
        }
        seekPlayer(offset, true, true);
        // Applied a second time because the short-clip branch may have reset mIndicatorProgress
        // after the first call.
        this.cutView.setPropertyBeta(mIndicatorProgress);
        seekView(tempTime, false);
        setCursorTime(offset);
    }

    @Override
    public void onSeekComplete() {
        // Clears the view's transient property state once the player reports that the seek is
        // done.
        this.cutView.resetProperty();
    }

    @Override
    public boolean isAtEnd() {
        // When the markers are hidden there is nothing to split, so the other clips are restored
        // and progress is set at currentClipIndex.
        if (!this.cutView.isPropertyVisible()) {
            showDurationToast();
            this.trackController.pause();
            clearSourceClip();
            updateClipsExcept(Arrays.asList(currentClipIndex));
            updateClipProgress(this.currentClipIndex, 0);
            return true;
        } else if (this.cutClip == null) {
            return false;
        } else {
            // The markers are committed first and read back as widgets only after the controller
            // has been paused and reset.
            this.cutView.commitProperty();
            this.trackController.pause();

            clearSourceClip();
            updateClipsExcept(Arrays.asList(currentClipIndex));
            this.trackController.reset();

            List<Point2F> listRect = this.cutView.getPropertyWidgets();
            // A single widget means there is no cut, so only the refresh runs. With n pieces, the
            // neighbours just outside the new run, at currentClipIndex - 1 and currentClipIndex +
            // n, are refreshed; three pieces at index 4 refresh clips 3 and 7.
            if (listRect.size() > 1) {
                splitClips(listRect);
                refreshClip(this.currentClipIndex - 1);
                refreshClip(this.currentClipIndex + listRect.size());
                this.refreshRunnable.run();

                this.cutClip.reset();
            } else {
                this.refreshRunnable.run();
            }

            // Both branches move progress and the view row to the clip after currentClipIndex.
            updateClipProgress(this.currentClipIndex + 1, 0);
            this.cutView.setPropertyRow(this.currentClipIndex + 1);
            return true;
        }
    }

    @Override
    public boolean isPlayingState() {
        // Reports playing exactly when the split markers are hidden.
        return !this.cutView.isPropertyVisible();
    }

    @Override
    public void onPrepare() {
        // The controller may still be null here, so pausing is skipped in that case. The split
        // then goes back to the midpoint and the view's markers are cleared.
        if (this.trackController != null) {
            this.trackController.pause();
        }
        splitPositionUs = getMidTime();
        long offset = getCutOffset();
        seekPlayer(offset, true, true);
        this.cutView.resetProperty();
        this.cutView.setPropertyMuted(false);
        setCursorTime(offset);
    }

    @Override
    public void setSpeed(float progress) {
        // Seeking only moves the preview; the split point is set in calcSpeedFactor.
        seekPositionUs = ClipTimeUtils.calculateTime(this.cutClip.getStartTime(), this.cutClip.getEndTime(), progress);
        // When prepareClip returns false, the player is seeked directly to the offset from the
        // trimmed start; the cursor moves in either case.
        if (!ExtractVideoHelper.getInstance().prepareClip(this.cutClip)) {
            seekPlayer(seekPositionUs - this.cutClip.getStartTime(), false, false);
        }
        setCursorTime(seekPositionUs - this.cutClip.getStartTime());
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Re-seeks to the last scrub position with both flags set, as onPrepare and onResume do.
        seekPlayer(seekPositionUs - this.cutClip.getStartTime(), true, true);
    }

    @Override
    public float calcSpeedFactor(double progress, boolean isPlaying) {
        float newProgress = (float) progress;
        cutStartTime = ClipTimeUtils.calculateTime(this.cutClip.getStartTime(), this.cutClip.getEndTime(), progress);

        long temp = this.cutStartTime - this.cutClip.getStartTime();
        if (temp < 1 * 1000 * 1000) {
            // 指针在点左侧
            this.cutStartTime = (this.cutClip.getStartTime() + 1 * 1000 * 1000) + 1000;
            if (!mAllowSplitNearEdge) {
                this.cutStartTime = this.cutClip.getStartTime();
            }
            newProgress = ClipTimeUtils.calculateProgress(cutStartTime, this.cutClip.getStartTime(), this.cutClip.getEndTime());
        }
        // The end clamp runs last and wins. On a 1.5 s clip with near-edge splitting on, the start
        // clamp gives 1.001 s and this clamp moves it to 0.499 s.
        if ((this.cutClip.getEndTime() - this.cutStartTime) < 1 * 1000 * 1000) {
            this.cutStartTime = (this.cutClip.getEndTime() - 1 * 1000 * 1000) - 1000;
            newProgress = ClipTimeUtils.calculateProgress(cutStartTime, this.cutClip.getStartTime(), this.cutClip.getEndTime());
        }

        // The clamped point becomes splitPositionUs, which getCutOffset and postOnMainThread use
        // for later seeks.
        splitPositionUs = this.cutStartTime;
        temp = getCutOffset();
        if (!ExtractVideoHelper.getInstance().prepareClip(this.cutClip)) {
            seekPlayer(temp, false, false);
        }
        seekView(cutStartTime - this.cutClip.getStartTime(), false);
        setCursorTime(temp);
        return newProgress;
    }

    @Override
    public void postOnMainThread(Runnable scrollToCursorRunnable, boolean needScrollView) {
        super.postOnMainThread(scrollToCursorRunnable, needScrollView);
        // After the base work is done, the player goes back to the split point.
        seekPlayer(getCutOffset(), true, true);
    }

    @Override
    public void setClipTime(MediaClip last, long cursorTimeUs) {
        // cursorTimeUs is scaled by the clip speed to get source time, so 2 s at speed 2 gives 4
        // s. Nothing changes while playing; when paused, the cursor moves and the indicator
        // fraction is measured against last's start..end.
        long cutTime = (long) (cursorTimeUs * last.getSpeed());
        boolean isPlaying = player.isPlaying();
        if (!isPlaying) {
            // 单个指针拖动时，更新起始位置
            setCursorTime(cutTime);
            float outPointFactor = ClipTimeUtils.calculateProgress(cutTime + this.cutClip.getStartTime(), last.getStartTime(), last.getEndTime());
            mIndicatorProgress = outPointFactor;
            this.cutView.setPropertyBeta(outPointFactor);
        }
    }
}
