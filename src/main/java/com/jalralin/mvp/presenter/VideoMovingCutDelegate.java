/*
 * Drives drag-trimming of clip borders on the editing timeline. Callbacks from the selection
 * border decoration reach onClipSelected, which backs up overlap info and shows the full source
 * range, and onClipMoving, which seeks live while a border is dragged. onClipMoved then commits
 * the new cut times, seeks and scrolls the clip seek bar. When that scroll reports result 0,
 * finishMoving clears the backups, re-enables the clip item manager and reloads the timeline 100
 * ms later. mEnabled is false from the first moving callback until finishMoving or onReset.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.widget.MediaClipItem;
import com.jalralin.instashot.widget.ThumbnailLoader;
import com.jalralin.instashot.widget.HorizontalClipsSeekBar;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.view.VideoEditView;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.utils.SelectBorderDecoration;
import com.jalralin.utils.TimeFormatter;
import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoMovingCutDelegate extends BasePresenter2<VideoEditView, MultiClipCallback> {

    private static String logTag = VideoMovingCutDelegate.class.getSimpleName();

    /**
     * Cleared by onClipMoving and set back to true by finishMoving and onReset; read through
     * isEnabled.
     */
    private boolean       mEnabled     = true;
    /**
     * Copy of the selected clip's overlap info, taken once per drag by backupClipsAt, re-applied
     * on each moving step and cleared when applyClipTimes commits the move.
     */
    private OverlapInfo mTempClip;
    /**
     * Copy of the previous clip's overlap info; applyClipTimes re-applies it without clearing it,
     * so it lasts until finishMoving.
     */
    private OverlapInfo mPrevTempClip;

    private MediaClipItemManager mClipManager;
    private final FixedTimeToPxDiff mTimeToPxDiff;

    public VideoMovingCutDelegate(Context context, VideoEditView view, MultiClipCallback callback) {
        super(context, view, callback);

        // Used only by finishMoving to align the selected clip after a move.
        mTimeToPxDiff = new FixedTimeToPxDiff(context);
        mClipManager = MediaClipItemManager.getInstance();
    }

    /**
     * The editor's name for createBorderListener.
     */
    public SelectBorderDecoration.SelectionCallback getBorderCallback() {
        // Builds a new listener on each call instead of reusing one.
        return createBorderListener();
    }

    /**
     * The editor's name for a tap on clip index: the timeline scrolls to it and the player seeks.
     */
    public void selectClip(int clipIndex, boolean actionUp) {
        onItemClicked(clipIndex, actionUp);
    }

    /**
     * Moves the selection border to clip index.
     */
    public void updateSelection(int clipIndex) {
        // With no decoration the call does nothing.
        SelectBorderDecoration decoration = view.getSelectBorderDecoration();
        if (decoration != null) {
            decoration.selectIndex(clipIndex);
            // The selection rectangle is recomputed only after the index has changed, so it
            // follows the new clip.
            decoration.updateSelectionRect();
        }
    }

    /**
     * Range changes go to onClipMoving, confirmations to onClipMoved and selections to
     * onClipSelected; a position move only scrolls the seek bar, with no finish callback.
     */
    public SelectBorderDecoration.SelectionCallback createBorderListener() {
        return new SelectBorderDecoration.SelectionCallback() {

            @Override
            public void onClipRangeChanged(int layoutPosition, long duration, long offset, int startDragIndex) {
                onClipMoving(layoutPosition, duration, offset, startDragIndex);
            }

            @Override
            public void onClipRangeConfirmed(int layoutPosition, long duration, long offset, int startDragIndex) {
                onClipMoved(layoutPosition, duration, offset, startDragIndex);
            }

            @Override
            public void onSelected(int selectedLayoutPos) {
                onClipSelected(selectedLayoutPos);
            }

            @Override
            public void onPositionMoved(int position, boolean animate) {
                view.setClipSeekBar(position, null, false, animate);
            }
        };
    }

    public void recycleThumbnails(int position) {
        List<MediaClipItem> clipItems = MediaClipItemManager.getInstance().getClipItems();
        // Out-of-range positions return quietly, and so does every position when the item list is
        // empty.
        if (position < 0 || position > clipItems.size() - 1) {
            return;
        }
        MediaClipItem item = clipItems.get(position);
        List<TimestampClip> timestamps = item.getTimestampClips();
        MediaClip data = clipManager.getClip(position);
        // At most ten timestamps are handled; an item with 25 timestamps has only its first 10
        // thumbnails processed.
        int count = 10;
        for (TimestampClip timestamp : timestamps) {
            Bitmap bitmap = ThumbnailLoader.getInstance().loadThumbnail(data, timestamp, null);
            // Only a non-null bitmap that is not yet recycled is recycled.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (--count <= 0) {
                break;
            }
        }
    }

    public void onClipMoved(int draggedPosition, long leftDuration, long offsetDuration, int startDragPosition) {
        try {
            timelineView.pause();
            long[] times = view.getClipTimes();
            MediaClip clipInfo = clipManager.getClip(draggedPosition);
            // Both deltas are taken before applyClipTimes runs, so they compare the dragged values
            // with the cut times as they stood when the drag ended.
            long deltaLeft = clipInfo.getCutStartTime() - leftDuration;
            long deltaRight = clipInfo.getCutEndTime() - offsetDuration;

            applyClipTimes(clipInfo, leftDuration, offsetDuration, draggedPosition);

            // 1: left border dragged, 2: right border dragged
            if (startDragPosition == 1) {
                // Seeks 10 us past the clip start, pulled back by half the previous clip's
                // overlap; a start of 5,000,000 with an overlap of 1,000,000 gives 4,500,010.
                long timestamp = clipManager.getClipStartTime(draggedPosition) + 10;
                final MediaClip prevClipInfo = clipManager.getClip(draggedPosition - 1);
                if (prevClipInfo != null) {
                    timestamp -= prevClipInfo.getOverlapInfo().getDuration() / 2;
                }
                callback.seekTo(timestamp, true, true);

            } else if (startDragPosition == 2) {
                // Seeks 10 us before the end so the frame shown still belongs to the dragged clip.
                long timestamp = clipManager.getClipEndTime(draggedPosition) - 10;
                callback.seekTo(timestamp, true, true);
            }
            view.setVisibleState(true);

            // If neither border changed, or the decoration still has a pending scroll, only the
            // last clip still gets a computed scroll and the others finish at once; any real
            // change always scrolls, using the times read before the update.
            if ((deltaLeft == 0 && deltaRight == 0) || Math.abs(view.getSelectBorderDecoration().getPendingScroll()) > 0) {
                if (draggedPosition == clipManager.getClipCount() - 1) {
                    applyScrollOffset(times, draggedPosition, startDragPosition, deltaLeft);
                } else {
                    finishMoving();
                }
            } else {
                applyScrollOffset(times, draggedPosition, startDragPosition, deltaLeft);
            }

        } catch (Exception e) {
            // Any failure is logged and finishMoving still runs, so the editor is re-enabled
            // instead of staying in the moving state.
            Crashlytics.logException(e);
            e.printStackTrace();
            finishMoving();
        }
    }

    private void applyClipTimes(MediaClip clipInfo, long leftDuration, long offsetDuration, int draggedPosition) {
        // Images get a fixed 0 to 30 s source range, and their bounds are set to exactly the
        // dragged values.
        if (clipInfo.isImage()) {
            clipInfo.setStartTime(0L);
            clipInfo.setEndTime(TimeUnit.SECONDS.toMicros(30L));

            clipInfo.setMinStartTime(leftDuration);
            clipInfo.setMaxEndTime(offsetDuration);

        } else {
            // Video bounds only widen: with a minimum start of 2 s, a drag to 1 s lowers it to 1
            // s, while a drag to 3 s leaves 2 s.
            if (leftDuration < clipInfo.getMinStartTime()) {
                clipInfo.setMinStartTime(leftDuration);
            }
            if (offsetDuration > clipInfo.getMaxEndTime()) {
                clipInfo.setMaxEndTime(offsetDuration);
            }
        }

        clipManager.updateClipTime(clipInfo, leftDuration, offsetDuration);

        // The backed-up overlap is restored and consumed, so a later commit without a new
        // selection does not apply it again.
        if (mTempClip != null) {
            clipInfo.setOverlapInfo(mTempClip);
            mTempClip = null;
        }

        // The clip property is rewritten in place with the new range and carries the clip itself
        // before being pushed to the timeline at the dragged index.
        VideoClipProperty vp = clipInfo.getClipProperty();
        vp.startTime = leftDuration;
        vp.endTime = offsetDuration;
        vp.mData = clipInfo;
        timelineView.updateClip(draggedPosition, vp);

        // The total duration label is refreshed after updateClipTime, because a trim changes the
        // sum.
        view.updateTotalDuration(TimeFormatter.formatWithTenths(clipManager.getTotalDuration()));
        view.setVisibleState(true);

        final MediaClip prevClipInfo = clipManager.getClip(draggedPosition - 1);
        // Skipped when getClip returns null; otherwise the previous clip gets its backed-up
        // overlap and is pushed again, since its transition meets the trimmed border.
        if (prevClipInfo != null) {
            if (mPrevTempClip != null) {
                prevClipInfo.setOverlapInfo(mPrevTempClip);
            }
            timelineView.updateClip(draggedPosition - 1, prevClipInfo.getClipProperty());
        }

        // Listeners are notified once, after every clip change above is done.
        clipManager.notifyChanged();
    }

    public void finishMoving() {
        mPrevTempClip = null;
        mTempClip = null;

        // Resets the decoration and re-enables both the delegate and the item manager before the
        // delayed reload.
        view.getSelectBorderDecoration().resetState();
        mEnabled = true;
        MediaClipItemManager.getInstance().setEnabled(true);

        view.setVisibleState(true);
        mClipManager.setEnabled(true);

        // Busy is set here and cleared by reloadTimeline, which is posted 100 ms later.
        view.setBusy(true);

        handler.postDelayed(() -> reloadTimeline(), 100);

        // The selected index is read after the decoration reset, and that clip is aligned through
        // mTimeToPxDiff when it exists.
        int layoutPosition = view.getSelectBorderDecoration().getSelectedIndex();
        MediaClip itemInfo = clipManager.getClip(layoutPosition);
        if (itemInfo != null) {
            mTimeToPxDiff.alignClip(itemInfo, layoutPosition, true);
        }
    }

    private void reloadTimeline() {
        // Refreshes the timeline first, then clears busy and makes sure the manager is enabled and
        // the view visible.
        view.refreshTimeline();
        view.setBusy(false);
        MediaClipItemManager.getInstance().setEnabled(true);
        view.setVisibleState(true);
    }

    public void onClipSelected(int adapterPosition) {
        try {
            // Disables the item manager and takes the overlap backups before anything on the clip
            // changes.
            mClipManager.setEnabled(false);
            backupClipsAt(adapterPosition);

            MediaClip clipInfo = clipManager.getClip(adapterPosition);
            clipManager.setSelectedClip(clipInfo);
            VideoClipProperty vp = clipInfo.getClipProperty();
            final MediaClip mediaClipInfo = clipManager.getClip(adapterPosition);
            // The property is widened to the clip's source range so the whole clip shows while
            // trimming; images use their start time up to 30 s.
            if (mediaClipInfo.isImage()) {
                vp.startTime = mediaClipInfo.getStartTime();
                vp.endTime = TimeUnit.SECONDS.toMicros(30L);

                timelineView.updateClip(adapterPosition, vp);

            } else {
                vp.startTime = clipInfo.getStartTime();
                vp.endTime = clipInfo.getEndTime();

                timelineView.updateClip(adapterPosition, vp);
            }
        } catch (Exception e) {
            // Failures are only logged; no state is reset here.
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
        }
    }

    private void backupClipsAt(int adapterPosition) {
        MediaClip currentClip = clipManager.getClip(adapterPosition);
        // A backup is copied only when none is held, so selecting again during one drag keeps the
        // first snapshot.
        if (mTempClip == null) {
            mTempClip = currentClip.getOverlapInfo().copy();
        }

        MediaClip prevClip = clipManager.getClip(adapterPosition - 1);
        // The first clip, or any clip whose predecessor getClip returns as null, leaves
        // mPrevTempClip alone.
        if (prevClip != null && mPrevTempClip == null) {
            mPrevTempClip = prevClip.getOverlapInfo().copy();
        }
    }

    public void onClipMoving(int draggedPosition, long leftDuration, long offsetDuration, int startDragPosition) {
        try {
            timelineView.pause();
            mEnabled = false;
            view.setVisibleState(true);

            MediaClip clipInfo = clipManager.getClip(draggedPosition);
            long startTimestamp = clipManager.getClipStartTime(draggedPosition);
            long deltaRight = clipInfo.getCutEndTime() - offsetDuration;
            long deltaLeft = clipInfo.getCutStartTime() - leftDuration;
            // Seeks only when the dragged border really moved away from its current cut time.
            if (startDragPosition == 1 && deltaLeft != 0) {
                // A left border at exactly zero is nudged to 10 us.
                if (leftDuration == 0) {
                    leftDuration += 10;
                }
                // Maps the source time to timeline time by dividing by speed: a timeline start of
                // 4,000,000, leftDuration 3,000,000, start time 1,000,000 and speed 2 give
                // 5,000,000.
                long timestamp = (long) (startTimestamp + (leftDuration - clipInfo.getStartTime()) / clipInfo.getSpeed());
                callback.seekTo(timestamp, false, false);

            } else if (startDragPosition == 2 && deltaRight != 0) {
                // Same mapping for the right border, minus 10 us so the frame stays inside the
                // clip.
                long timestamp = (long) (startTimestamp + (offsetDuration - clipInfo.getStartTime()) / clipInfo.getSpeed() - 10f);
                callback.seekTo(timestamp, false, false);
            }

            // The backup is put back on each step but not cleared, so every drag step begins from
            // the same overlap.
            if (mTempClip != null) {
                clipInfo.setOverlapInfo(mTempClip);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
        }
    }

    public void onItemClicked(int clickAdapterPosition, boolean actionUp) {
        try {
            long[] times = view.getClipTimes();

            // A tap ends any border interaction and re-enables the manager before seeking.
            view.getSelectBorderDecoration().resetState();
            mClipManager.setEnabled(true);

            // Without current times, the tapped clip gets a zero duration and the player seeks
            // straight to its start.
            if (null == times) {
                view.setClipDuration(clickAdapterPosition, 0, actionUp);
                callback.seekTo(clipManager.getClipStartTime(clickAdapterPosition), true, true);

            } else {

                // adjustSeekTarget may rewrite times before the comparison below.
                adjustSeekTarget(times);

                // Tapping the clip already under the playhead does nothing more.
                if (times[0] != clickAdapterPosition) {

                    final MediaClip clipInfo = clipManager.getClip(clickAdapterPosition);
                    if (null == clipInfo) {
                        return;
                    }

                    long target = 0;
                    long currentUs = timelineView.getCurrentPosition();
                    int offsetPx = 0;
                    if (clickAdapterPosition < times[0]) {
                        // A clip left of the current one is targeted at the middle of its
                        // transition minus 10 us: a transition start of 8,000,000 and overlap of
                        // 600,000 give 8,299,990.
                        target = clipManager.getTransitionStartTime(clickAdapterPosition) + (clipInfo.getOverlapInfo().getDuration() / 2)  - 10;
                        offsetPx = (int) TrackTimeUtils.timestampToPixels(target - currentUs);

                    } else {
                        final MediaClip prevClipInfo = clipManager.getClip(clickAdapterPosition - 1);
                        // A clip to the right is targeted 10 us past its start, less half the
                        // previous clip's overlap.
                        target = clipManager.getClipStartTime(clickAdapterPosition) + 10;
                        if (prevClipInfo != null) {
                            target -= (prevClipInfo.getOverlapInfo().getDuration() / 2);
                        }
                        // The scroll distance is the gap from the current playback position,
                        // converted to pixels.
                        offsetPx = (int) TrackTimeUtils.timestampToPixels(target - currentUs);
                    }
                    long finalTarget = target;
                    // The seek is deferred until the seek bar reports that its animated scroll has
                    // finished.
                    view.setClipSeekBar(offsetPx, position -> seekTo(finalTarget, position), true, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
        }
    }

    private void seekTo(long us, int position) {
        callback.seekTo(us, true, true);
    }

    private void adjustSeekTarget(long[] times) {
        // Runs only when the callback is a VideoEditPresenter; a tracked index below zero leaves
        // times unchanged.
        if (callback instanceof VideoEditPresenter) {
            try {
                int trackedLayoutPosition = ((VideoEditPresenter) callback).getClipTrackPresenter().getSelectedClipIndex();
                if (trackedLayoutPosition >= 0 && times[0] != trackedLayoutPosition) {

                    long leftSpan = clipManager.getClip((int) times[0]).getOverlapInfo().getDuration();
                    long rightSpan = clipManager.getClip(trackedLayoutPosition).getOverlapInfo().getDuration();
                    // Moves to the tracked clip at offset 0 only if no overlap lies between: with
                    // times[0] = 3, tracked clip 2 needs its own overlap at or below 0, and
                    // tracked clip 4 needs clip 3's.
                    if ((trackedLayoutPosition <= times[0] || leftSpan <= 0) &&
                            (trackedLayoutPosition >= times[0] || rightSpan <= 0)) {

                        times[0] = trackedLayoutPosition;
                        times[1] = 0L;
                    }
                }

            } catch (Exception e) {
                // Failures are only printed, and times then stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Works out how far the seek bar must scroll after a commit so the playhead lands on the
     * changed border; action 1 is the left border, 2 the right, and startDuration receives the
     * left delta.
     */
    public void applyScrollOffset(long[] times, int movedPosition, int action, long startDuration) {
        final int offsetX;
        final int pendingPosition;
        final int pendingOffsetPx;

        // With no times there is nothing to scroll to, so the move finishes at once.
        if (times == null) {
            finishMoving();
            return;
        }

        try {
            // times[0] holds the clip index, times[1] the offset inside it
            pendingPosition = (int) times[0];
            pendingOffsetPx = (int) TrackTimeUtils.timestampToPixels(times[1]);

            if (action == 1) {
                if (pendingPosition == movedPosition) {
                    // Same clip: scrolls back by the playhead's offset inside it.
                    offsetX = -pendingOffsetPx;

                } else if (pendingPosition > movedPosition) {
                    // Playhead in a later clip: subtracts the moved clip's width and the playhead
                    // offset, corrected by the left delta in pixels less the moved clip's left
                    // border width.
                    float scrollPendingPx = (int) TrackTimeUtils.timestampToPixels(startDuration)
                            - mClipManager.getClipItems().get(movedPosition).getLeftTotalWidth();
                    offsetX = -(int) (mClipManager.getClipItems().get(movedPosition).getWidth() + pendingOffsetPx - scrollPendingPx);

                } else {
                    // Playhead in an earlier clip: the rest of that clip in pixels, minus the
                    // border widths between the two clips, plus the widths of the clips strictly
                    // between them.
                    float withWidthPx = mClipManager.getClipItems().get(pendingPosition).getRightTotalWidth()
                            + mClipManager.getClipItems().get(movedPosition).getLeftTotalWidth();
                    offsetX = (int) (TrackTimeUtils.timestampToPixels(clipManager.getClip(pendingPosition).getDuration())
                            - pendingOffsetPx - withWidthPx + sumWidths(pendingPosition, movedPosition));
                }

            } else if (action == 2) {
                List<MediaClipItem> items = mClipManager.getClipItems();

                // Right border on the same clip, other than the last: scrolls to 10 us before its
                // end, relative to the playhead offset; the last clip instead reaches the final
                // branch, which ignores that offset.
                if ((pendingPosition == movedPosition) && (movedPosition != clipManager.getClipCount() - 1)) {
                    offsetX = (int) TrackTimeUtils.timestampToPixels(clipManager.getClip(movedPosition).getDuration() - 10L) - pendingOffsetPx;

                } else if (pendingPosition > movedPosition) {
                    // Playhead in a later clip: scrolls back past the offset and the clips
                    // strictly between, adding back the facing border widths.
                    float right = items.get(pendingPosition).getLeftTotalWidth() + items.get(movedPosition).getRightTotalWidth();
                    offsetX = (int) (-(pendingOffsetPx + sumWidths(movedPosition, pendingPosition)) + right);
                } else {
                    offsetX = (int) TrackTimeUtils.timestampToPixels(clipManager.getClip(movedPosition).getDuration() - 10L);
                }
            } else {
                // Any other action scrolls by zero but still ends through the finish listener.
                offsetX = 0;
            }

            view.setVisibleState(true);
            // The finish listener runs finishMoving once the scroll reports 0.
            view.setClipSeekBar(offsetX, mSeekFinishListener, false, false);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
        }
    }

    /**
     * Sums widths strictly between the two indexes: 1 and 4 add items 2 and 3, and adjacent or
     * reversed indexes give 0. Any failure makes the whole sum 0.
     */
    private float sumWidths(int fromIndex, int toIndex) {
        float sum = 0;
        for (int index = fromIndex + 1; index < toIndex; index++) {
            try {
                sum += mClipManager.getClipItems().get(index).getWidth();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.getMessage());
                return 0;
            }
        }
        return sum;
    }

    private HorizontalClipsSeekBar.FinishCallback mSeekFinishListener = new HorizontalClipsSeekBar.FinishCallback() {
        @Override
        public void finish(int result) {
            // Any other result leaves the moving state in place.
            if (result == 0) {
                finishMoving();
            }
        }
    };

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void onReset() {
        super.onReset();
        mEnabled = true;
    }

    @Override
    public void releaseSelectBorder() {
        super.releaseSelectBorder();

        SelectBorderDecoration decoration = view.getSelectBorderDecoration();
        // Does nothing unless a decoration exists with a selected index.
        if (decoration == null || decoration.getSelectedIndex() < 0) {
            return;
        }

        decoration.finishDrag();
        decoration.updateSelectionRect();
    }

    /**
     * Returns {0, 0} when there is no decoration or a clip is selected. Otherwise it walks clip
     * boundaries from left to right and keeps the snap offset nearest the screen centre, stopping
     * at the first boundary beyond the screen width.
     */
    public int[] calculateSnapOffsets(int snapStep, int spacing) {
        SelectBorderDecoration decoration = view.getSelectBorderDecoration();
        int[] result = new int[]{0, 0};
        if (decoration == null) {
            return result;
        }

        final float borderStartTimestampUs = decoration.getDuration();
        if (decoration.getSelectedIndex() >= 0) {
            return result;
        }

        final int windowWidth = ScreenUtils.getScreenWidth(context);
        final float sWinPixel = (float) windowWidth;
        // 1.1 seconds, which is 1,100,000 us; shorter clips are skipped, while a null clip is not.
        final long exclusiveDurationUs = TimeUnit.SECONDS.toMicros(1) + TimeUnit.SECONDS.toMicros(1) / 10;
        // smallest offset found so far
        float totalSlack = sWinPixel;

        // The last clip is excluded because its end is not a boundary with another clip.
        for (int itemIndex = 0; itemIndex < (clipManager.getClipCount() - 1); itemIndex++) {
            MediaClip clipInfo = clipManager.getClip(itemIndex);
            if (null != clipInfo && clipInfo.getDuration() < exclusiveDurationUs) {
                continue;
            }
            float position = mClipManager.getDurationUpTo(itemIndex) - borderStartTimestampUs;
            if (position > sWinPixel) {
                return result;
            }
            int halfSnapStep = snapStep >> 1;
            float halfSnapStepPx = (float) halfSnapStep;
            // Inside the central band, with a screen width of 1080 and a snap step of 100, a
            // position of 600 gives 600 - 540 = 60, and result[0] becomes 59 if that beats the
            // best so far.
            if (position > halfSnapStepPx && position < windowWidth - halfSnapStep) {
                float adjust = position - (float) (windowWidth >> 1);
                if (Math.abs(adjust) < Math.abs(totalSlack)) {
                    totalSlack = adjust - 1.0f;
                    result[0] = (int) totalSlack;
                }
            } else {
                int rightEdge = windowWidth - halfSnapStep;
                float rightEdgePx = (float) rightEdge;
                // Past the right band at 1030, result[0] is 490 and result[1] adds the overshoot
                // and half the spacing.
                if (position > rightEdgePx) {
                    float adjust = (float) (rightEdge - (windowWidth >> 1));
                    if (adjust < Math.abs(totalSlack)) {
                        result[0] = (int) adjust;
                        result[1] = (int) (position - rightEdgePx) + result[0] + (spacing >> 1);
                        totalSlack = adjust;
                    }

                } else if (position < halfSnapStepPx && position > 0.0f) {
                    float adjust = (float) ((windowWidth >> 1) - halfSnapStep);
                    if (adjust < Math.abs(totalSlack)) {
                        result[0] = (int) (-adjust);
                        result[1] = (int) (result[0] + (spacing >> 1) + (position - halfSnapStepPx));
                        totalSlack = adjust;
                    }
                }
            }
        }
        return result;
    }
}
