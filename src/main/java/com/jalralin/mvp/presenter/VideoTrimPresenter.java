/*
 * Drives trimming of one clip. cutStartTime and cutEndTime hold the range being dragged and
 * cutPositionUs the preview point; the clip's cut times hold the committed range and its original
 * times the untouched one. Handle drags arrive through calcSpeedFactor, which turns progress into
 * a time, keeps the range at least 1,000,000 µs long, seeks the preview and updates the view.
 * onResume syncs the player and view, onPrepare reverts to the original range, and isAtEnd writes
 * the range into the timeline and reloads the thumbnail.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ImageLoader2;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

class VideoTrimPresenter extends BaseCutDelegate {
    /**
     * When the helper is null, the extractor steps are skipped, and so are the seeks that depend
     * on prepareClip.
     */
    ExtractVideoHelper mExtractor = ExtractVideoHelper.getInstance();

    VideoTrimPresenter(Context context, PlaybackContract cutView, boolean isInit) {
        super(context, cutView, isInit);
        if (mExtractor != null) {
            mExtractor.init(context);
        }
    }

    @Override
    void updateClipIndex() {
        super.updateClipIndex();
        // The working range and preview point are reset from the clip whenever the index changes.
        cutStartTime = mCurrentCutClip.getStartTime();
        cutEndTime = mCurrentCutClip.getEndTime();
        cutPositionUs = mCurrentCutClip.getStartTime();
    }

    private boolean isRangeChanged() {
        // True when the committed cut differs from the original range; this enables restore.
        return mCurrentCutClip.getCutStartTime() != mCurrentCutClip.getOriginalStartTime()
                || mCurrentCutClip.getCutEndTime() != mCurrentCutClip.getOriginalEndTime();
    }

    private boolean hasTrimChanged() {
        // True when the dragged range differs from the committed cut.
        return cutStartTime != mCurrentCutClip.getCutStartTime() || cutEndTime != mCurrentCutClip.getCutEndTime();
    }

    private void shiftClipPosition(long time) {
        // Turns a time inside the clip into a cursor time relative to the cut start. For example,
        // time 2,000,000 with start 1,000,000 and cut start 500,000 gives 2,500,000.
        setCursorTime(time + mCurrentCutClip.getStartTime() - mCurrentCutClip.getCutStartTime());
        cutView.setCursorPosition(toPx(mCurrentCutClip, time + mCurrentCutClip.getStartTime()));
    }

    private void seekToProgress( ) {
        // Scales the player's seek position by the clip speed, so 1,000,000 at speed 2.0 becomes
        // 2,000,000. A negative value, such as the -1 set in onSeekComplete, is treated as 0.
        long curUsDuration = (long) (player.getSeekPosition() * mCurrentCutClip.getSpeed());
        if (curUsDuration >= 0) {
            shiftClipPosition(curUsDuration);
            this.seekPlayer(curUsDuration, true, true);
        } else {
            shiftClipPosition(0L);
            this.seekPlayer(0L, true, true);
        }
    }

    @Override
    public void onResume( ) {
        if (null == mCurrentCutClip) {
            AppLog.logError("VideoTrimDelegate", "mCurrentCutClip failed, mCurrentCutClip == null");
            return;
        }

        this.trackController.pause();
        // The player receives the clip property before the clip is released and re-seeked.
        this.trackController.updateClip(0, mCurrentCutClip.getVideoClipProperty());
        this.releaseClip(0);
        this.seekToProgress();

        cutView.setRestoreEnabled(isRangeChanged());
        cutView.setTrimChanged(hasTrimChanged());
        cutView.setStartProgress(toPx(mCurrentCutClip, cutStartTime));
        cutView.setEndProgress(toPx(mCurrentCutClip, cutEndTime));
        this.seekToStartOrEnd(true);
        this.seekToStartOrEnd(false);

        // Clamped at 0 so an inverted range never passes a negative length.
        this.seekViewSmooth(Math.max(cutEndTime - cutStartTime, 0L));
        setCursorTime(cutPositionUs - mCurrentCutClip.getCutStartTime());
    }

    @Override
    public void onSeekComplete() {
        // -1 clears the stored seek position, which seekToProgress then treats as 0.
        player.setPlaybackPosition(-1L);
        clipManager.trimClip(mCurrentCutClip, getVideoInfo().getStartTime(), getVideoInfo().getEndTime());
    }

    @Override
    public void seekToPosition(long time) {
        // Moves the time from the video info's start base to the clip's start base.
        super.seekToPosition(time + mCurrentCutClip.getStartTime() - getVideoInfo().getStartTime());
    }

    @Override
    public boolean isAtEnd() {
        if (null == mCurrentCutClip) {
            return false;
        }

        // Read before pausing and rebuilding, so the timeline can return to the same spot after
        // layout.
        final long position = this.trackController.getCurrentPosition();
        this.trackController.pause();
        this.clearSourceClip();

        // Every other clip is refreshed, and then the current clip gets the trimmed range through
        // applyTrim.
        this.updateClipsExcept(Arrays.asList(currentClipIndex));
        this.trackController.restoreState();
        this.applyTrim(this.currentClipIndex, cutStartTime, cutEndTime);
        refreshRunnable.run();

        final RecyclerView panel = TrackClipManager.getInstance(mContext).getSeekBar();
        if (null != panel) {
            try {
                // Waits for the seek bar's next layout pass and removes itself so it runs once. If
                // the seek bar is null, onTrimFinished is not called.
                panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 完成裁剪返回
                        cutView.onTrimFinished();
                        updateClipProgress(currentClipIndex, position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fits the thumbnail inside a 72 dp square using the clip's aspect ratio.
        int widthHeight = AppUtils.dpToPx(mContext, 72.0F);
        Point size = ClipSizeHelper.calculateSize(widthHeight, widthHeight,
                (float) mCurrentCutClip.getWidth() / mCurrentCutClip.getHeight());
        ImageLoader2.loadThumbnail(mContext, mCurrentCutClip, size.x, size.y);
        return true;
    }

    @Override
    public boolean isPlayingState( ) {
        // Integer division in whole seconds: true when the clip lasts at least 1,000,000 µs and
        // the range is shorter. A range of 999,999 gives 0 and counts as short; a clip of 900,000
        // gives false.
        return (mCurrentCutClip.getDuration() / TimeUnit.SECONDS.toMicros(1) >= 1) &&
                (cutEndTime - cutStartTime) / TimeUnit.SECONDS.toMicros(1) < 1;
    }

    @Override
    public void onPrepare( ) {
        if (null == mCurrentCutClip) {
            return;
        }

        if (null != this.trackController) {
            this.trackController.pause();
        }

        boolean isRangeChanged = mCurrentCutClip.getOriginalStartTime() != mCurrentCutClip.getCutStartTime() ||
                mCurrentCutClip.getOriginalEndTime() != mCurrentCutClip.getCutEndTime();
        // Nothing to revert if the committed cut still equals the original range.
        if (!isRangeChanged) {
            return;
        }

        // The original range is reapplied to the clip, the track and the player, and then the
        // working values follow it.
        mCurrentCutClip.reset();
        mCurrentCutClip.setCutStartTime(mCurrentCutClip.getOriginalStartTime());
        mCurrentCutClip.setCutEndTime(mCurrentCutClip.getOriginalEndTime());
        this.applyTrim(0, mCurrentCutClip.getOriginalStartTime(), mCurrentCutClip.getOriginalEndTime());
        player.setVideoClip(mCurrentCutClip.getClipInfo());
        cutEndTime = mCurrentCutClip.getOriginalEndTime();
        cutStartTime = mCurrentCutClip.getOriginalStartTime();
        cutPositionUs = cutStartTime;
        this.seekPlayer(0L, false, false);

        cutView.setCursorPosition(0.0F);
        cutView.setClip(mCurrentCutClip);
        cutView.setRestoreEnabled(false);
        cutView.setTrimChanged(hasTrimChanged());
        cutView.setStartProgress(toPx(mCurrentCutClip, cutStartTime));
        cutView.setEndProgress(toPx(mCurrentCutClip, cutEndTime));

        this.seekViewSmooth(Math.max(cutEndTime - cutStartTime, 0L));
        this.seekToStartOrEnd(true);
        this.seekToStartOrEnd(false);
        setCursorTime(cutPositionUs - mCurrentCutClip.getCutStartTime());
    }

    @Override
    public void setSpeed(float speed) {
        // The speed argument is used as a progress between the committed cut start and end.
        seekPositionUs = ClipTimeUtils.getTimeByProgress(mCurrentCutClip.getCutStartTime(), mCurrentCutClip.getCutEndTime(), speed);
        // Seeks only when a helper exists and prepareClip returns false.
        if (mExtractor != null && !mExtractor.prepareClip(mCurrentCutClip)) {
            this.seekPlayer(seekPositionUs - mCurrentCutClip.getStartTime(), false, false);
        }
        setCursorTime(seekPositionUs - mCurrentCutClip.getCutStartTime());
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Seeks to the point last set by setSpeed.
        this.seekPlayer(seekPositionUs - mCurrentCutClip.getStartTime(), true, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoClipProperty videoClipProperty = mCurrentCutClip.getVideoClipProperty();
        // Copies the committed cut into the property before handing it to the track.
        videoClipProperty.startTime = mCurrentCutClip.getCutStartTime();
        videoClipProperty.endTime = mCurrentCutClip.getCutEndTime();
        this.trackController.updateClip(0, videoClipProperty);
    }

    @Override
    public float calcSpeedFactor(double percent, boolean isLeft) {
        float ratio = (float) percent;
        if (isLeft) {
            cutStartTime = ClipTimeUtils.getTimeByProgress(this.mCurrentCutClip.getCutStartTime(), this.mCurrentCutClip.getCutEndTime(), percent);
            // 右边距离小于最小间距
            if (cutEndTime - cutStartTime < 1000000L) {
                cutStartTime = Math.max(0L, cutEndTime - 1000000L);
                ratio = ClipTimeUtils.progressAtTime(cutStartTime, this.mCurrentCutClip.getCutStartTime(), this.mCurrentCutClip.getCutEndTime());
            }
            cutPositionUs = cutStartTime;
        } else {
            cutEndTime = ClipTimeUtils.getTimeByProgress(this.mCurrentCutClip.getCutStartTime(), this.mCurrentCutClip.getCutEndTime(), percent);
            // 左边距离小于最小间距
            if (cutEndTime - cutStartTime < 1000000L) {
                // The corrected end is capped at the clip duration, and ratio is recomputed the
                // same way.
                cutEndTime = Math.min(this.mCurrentCutClip.getDuration(), cutStartTime + 1000000L);
                ratio = ClipTimeUtils.progressAtTime(cutEndTime, this.mCurrentCutClip.getCutStartTime(), this.mCurrentCutClip.getCutEndTime());
            }
            cutPositionUs = cutEndTime;
        }
        // 更新具体时间
        if (mExtractor != null && !mExtractor.prepareClip(this.mCurrentCutClip)) {
            this.seekPlayer(cutPositionUs - this.mCurrentCutClip.getStartTime(), false, false);
        }

        // Only the dragged handle is refreshed here.
        cutView.setTrimChanged(hasTrimChanged());
        this.seekToStartOrEnd(isLeft);

        this.seekViewSmooth(Math.max(cutEndTime - cutStartTime, 0L));
        setCursorTime(cutPositionUs - this.mCurrentCutClip.getCutStartTime());
        return ratio;
    }

    @Override
    public void postOnMainThread(Runnable action, boolean postMessage) {
        super.postOnMainThread(action, postMessage);

        // Commits the working range to the clip and track, then seeks to 0 when postMessage is
        // true and to the range length otherwise.
        clipManager.trimClip(mCurrentCutClip, cutStartTime, cutEndTime);
        this.trackController.updateClip(0, mCurrentCutClip.getVideoClipProperty());
        this.seekPlayer(postMessage ? 0L : cutEndTime - cutStartTime, true, true);
    }

    @Override
    public void setClipTime(MediaClip clip, long time) {
        // The time is scaled by the clip speed, and the cursor moves only while the player is not
        // playing.
        long position = (long) (time * clip.getSpeed());
        if (!player.isPlaying()) {
            setCursorTime(mCurrentCutClip.getStartTime() + position - mCurrentCutClip.getCutStartTime());
            cutView.setCursorPosition(toPx(mCurrentCutClip, position + mCurrentCutClip.getStartTime()));
        }
    }
}
