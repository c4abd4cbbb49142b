/*
 * Turns drag and scroll pixel deltas into snapped deltas, so a clip edge sticks to nearby times:
 * edges of other items on the track layout's three rows, media clip boundaries and the drag point.
 * snapDrag and snapScroll convert pixels to timestamps, refresh cached bound intervals, choose a
 * snap target and pass its pixel distance to snapDelta. snapDelta jumps to the target, then holds
 * movement until enough motion builds up. The snapped flag and the target are static and shared by
 * all instances; -1 marks an unset bound or target.
 */
package com.jalralin.track.utils;

import android.content.Context;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.layouts.TrackLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Snap to timeline controller.
 */
public class SnapController {
    // Current snap state
    private static boolean snapped;
    /**
     * The last chosen snap time, written by snapDrag and snapScroll and read through
     * getSnapTarget; it is -1 after reset.
     */
    private static long snapTarget;
    /**
     * Pixel distance: a snap engages when the edge would land closer than this to the target, and
     * the shared flag drops once the edge is farther.
     */
    private final int snapThreshold;
    /**
     * Pixels of total movement, summed in accumulatedDelta while snapped, beyond which deltas pass
     * through again.
     */
    private final int releaseThreshold;
    private float accumulatedDelta;
    /**
     * When true, snapDelta returns its input delta unchanged; it is set false only when a snap
     * engages or through setFree.
     */
    private boolean free;
    private OnAttachListener listener;
    // Snap bounds from the items on the track rows
    private long leftEdgeMax;
    private long leftEdgeMin;
    private long rightEdgeMax;
    private long rightEdgeMin;
    // Snap bounds from the media clips
    private long clipLeftMax;
    private long clipLeftMin;
    private long clipRightMax;
    private long clipRightMin;
    private long lastDragTime;
    // Direction tracking for scroll snapping
    private float lastDelta;
    /**
     * Counts scroll events whose sign opposes lastDelta; see snapScroll.
     */
    private double sameDirectionCount;
    private final MediaClipManager clipManager;

    public SnapController(final int snapThreshold, final int releaseThreshold, final Context context) {
        this.accumulatedDelta = 0.0f;
        this.free = true;
        this.leftEdgeMax = -1L;
        this.leftEdgeMin = -1L;
        this.rightEdgeMax = -1L;
        this.rightEdgeMin = -1L;
        this.clipLeftMax = -1L;
        this.clipLeftMin = -1L;
        this.clipRightMax = -1L;
        this.clipRightMin = -1L;
        this.lastDragTime = -1L;
        this.lastDelta = 0.0f;
        this.sameDirectionCount = 0.0;
        this.snapThreshold = snapThreshold;
        this.releaseThreshold = releaseThreshold;
        this.clipManager = MediaClipManager.getInstance(context);
        // reset also clears the static flag and target, so constructing a controller drops a snap
        // held through any other instance.
        this.reset();
    }

    public static long getSnapTarget() {
        return SnapController.snapTarget;
    }

    public static boolean isSnapping() {
        return SnapController.snapped;
    }

    /**
     * Clears every cached bound, so the next snap call rescans the clips and rows, and clears the
     * shared static state.
     */
    public void reset() {
        this.accumulatedDelta = 0.0f;
        SnapController.snapped = false;
        this.free = true;
        this.resetTrackBounds();
        this.resetClipBounds();
        this.lastDragTime = -1L;
        SnapController.snapTarget = -1L;
        this.lastDelta = 0.0f;
        this.sameDirectionCount = 0.0;
    }

    public void setFree(final boolean free) {
        this.free = free;
    }

    public void setListener(final OnAttachListener listener) {
        this.listener = listener;
    }

    /**
     * Snaps delta of drags, and other which update only by delta.
     *
     * @param delta      Input delta for a period of time.
     * @param snapOffset Distance to the snap position.
     * @return the snapped delta.
     */
    public float snapDelta(final float delta, final float snapOffset) {
        // Example with snapThreshold 10 and releaseThreshold 20: offset 8 and delta -3 give |5| <
        // 10, so -8 is returned and the listener is notified. Later deltas of -5 sum to -5, -10,
        // -15 and -20 and each returns 0. At -25 the sum exceeds 20, so free is set and -5 passes
        // through.
        float snapped;
        if (!SnapController.snapped) {
            if (Math.abs(snapOffset + delta) < this.snapThreshold) {
                // Returning -snapOffset moves the edge exactly onto the target instead of by the
                // raw delta.
                snapped = -snapOffset;
                SnapController.snapped = true;
                this.accumulatedDelta = 0.0f;
                this.free = false;
                if (this.listener != null) {
                    this.listener.onAttach();
                }
            }
            else {
                this.free = true;
                snapped = 0.0f;
            }
        }
        else {
            this.accumulatedDelta += delta;
            if (Math.abs(snapOffset + delta) > this.snapThreshold) {
                // Leaving the threshold only clears the shared flag; movement is still held this
                // call unless the release threshold is also passed, and the next call may attach
                // again.
                SnapController.snapped = false;
            }
            if (Math.abs(this.accumulatedDelta) > this.releaseThreshold) {
                this.free = true;
                snapped = 0.0f;
            }
            else {
                snapped = 0.0f;
            }
        }
        // free stays true after release, so later calls pass deltas through until a snap engages
        // again.
        if (!this.free) {
            return snapped;
        }
        return delta;
    }

    /**
     * Snaps drag operations.
     * <p>
     * Finds the snap spot by closest time.
     *
     * @param baseClipItem the dragged item.
     * @param trackLayout  the layout of the moving clips.
     * @param dragPx       absolute pixel at which a clip is being dragged.
     * @param leftPx       absolute pixel of the left edge of a clip.
     * @param rightPx      absolute pixel of the right edge of a clip.
     * @param dx           delta pixel of one drag event.
     * @return the snapped deltaX.
     */
    public float snapDrag(final BaseClipItem baseClipItem, final TrackLayout trackLayout, final float dragPx, final float leftPx, final float rightPx, final float dx) {
        final long dragTime = TrackTimeUtils.offsetToTimestamp(dragPx);
        final long leftTime = TrackTimeUtils.offsetToTimestamp(leftPx);
        final long rightTime = TrackTimeUtils.offsetToTimestamp(rightPx);
        // Both caches are rescanned only when an edge has left its cached interval, so calls whose
        // edges stay inside those intervals skip the scans.
        this.updateTrackBounds(baseClipItem, trackLayout, leftTime, rightTime);
        this.updateClipBounds(leftTime, rightTime);
        this.lastDragTime = dragTime;
        float snapOffset;
        // Moving left (dx < 0) uses the Max bounds; moving right, or dx exactly 0, uses the Min
        // bounds.
        if (dx < 0.0f) {
            // Math.max needs no unset check because -1 loses to any time of 0 or more; the Min
            // side uses minIgnoringUnset instead.
            final long max = Math.max(this.leftEdgeMax, this.clipLeftMax);
            long leftEdgeMax;
            // The drag point is a candidate only when it lies at or before the edge, on the side
            // the clip is moving toward.
            if (this.lastDragTime <= leftTime) {
                leftEdgeMax = Math.max(max, this.lastDragTime);
            }
            else {
                leftEdgeMax = max;
            }
            long rightEdgeMax = Math.max(this.rightEdgeMax, this.clipRightMax);
            if (this.lastDragTime <= rightTime) {
                rightEdgeMax = Math.max(rightEdgeMax, this.lastDragTime);
            }
            final float leftOffset = TrackTimeUtils.timestampToOffset(leftTime - leftEdgeMax);
            final float rightOffset = TrackTimeUtils.timestampToOffset(rightTime - rightEdgeMax);
            // The edge whose pixel distance to its candidate is smaller wins, with ties going to
            // the left edge; its candidate becomes the shared snapTarget.
            if (Math.abs(leftOffset) <= Math.abs(rightOffset)) {
                SnapController.snapTarget = leftEdgeMax;
                snapOffset = leftOffset;
            }
            else {
                SnapController.snapTarget = rightEdgeMax;
                snapOffset = rightOffset;
            }
        }
        else {
            long min = minIgnoringUnset(this.leftEdgeMin, this.clipLeftMin);
            if (leftTime <= this.lastDragTime) {
                min = minIgnoringUnset(this.lastDragTime, min);
            }
            long min2 = minIgnoringUnset(this.rightEdgeMin, this.clipRightMin);
            if (rightTime <= this.lastDragTime) {
                min2 = minIgnoringUnset(this.lastDragTime, min2);
            }
            final float leftOffset = TrackTimeUtils.timestampToOffset(leftTime - min);
            final float rightOffset = TrackTimeUtils.timestampToOffset(rightTime - min2);
            if (Math.abs(leftOffset) <= Math.abs(rightOffset)) {
                SnapController.snapTarget = min;
                snapOffset = leftOffset;
            }
            else {
                SnapController.snapTarget = min2;
                snapOffset = rightOffset;
            }
        }
        return this.snapDelta(dx, snapOffset);
    }

    /**
     * Snaps scroll operations.
     *
     * @param baseClipItem  current dragging clip.
     * @param trackLayout   current TrackLayout.
     * @param dragPx        absolute pixel at which a clip is being dragged.
     * @param edgePx        absolute pixel of the edge that is to snap to.
     * @param dx            delta pixel of one scroll event.
     * @return the snapped deltaX.
     */
    public float snapScroll(final BaseClipItem baseClipItem, final TrackLayout trackLayout, final float dragPx, final float edgePx, final float dx) {
        // The two sides differ only when lastDelta and dx are nonzero with opposite signs; for
        // example lastDelta 5 and dx -3 give 2 against 8. Such reversals return 0. The second one
        // counted takes dx as the new direction, and it need not directly follow the first, since
        // the count resets only here.
        if (Math.abs(this.lastDelta + dx) != Math.abs(this.lastDelta) + Math.abs(dx)) {
            ++this.sameDirectionCount;
            if (this.sameDirectionCount == 2.0) {
                this.lastDelta = dx;
                this.sameDirectionCount = 0.0;
            }
            return 0.0f;
        }
        this.lastDelta = dx;
        final long dragTime = TrackTimeUtils.offsetToTimestamp(dragPx);
        final long edgeTime = TrackTimeUtils.offsetToTimestamp(edgePx);
        // A scroll moves one edge, so -1 is passed as the right time, which makes both update
        // methods skip right-edge work.
        this.updateTrackBounds(baseClipItem, trackLayout, edgeTime, -1L);
        this.updateClipBounds(edgeTime, -1.0f);
        this.lastDragTime = dragTime;
        float snapOffset;
        if (dx < 0.0f) {
            long leftEdgeMax = Math.max(this.leftEdgeMax, this.clipLeftMax);
            if (this.lastDragTime <= edgeTime) {
                leftEdgeMax = Math.max(leftEdgeMax, this.lastDragTime);
            }
            SnapController.snapTarget = leftEdgeMax;
            snapOffset = TrackTimeUtils.timestampToOffset(edgeTime - leftEdgeMax);
        }
        else {
            long min = minIgnoringUnset(this.leftEdgeMin, this.clipLeftMin);
            if (edgeTime <= this.lastDragTime) {
                min = minIgnoringUnset(this.lastDragTime, min);
            }
            SnapController.snapTarget = min;
            snapOffset = TrackTimeUtils.timestampToOffset(edgeTime - min);
        }
        return this.snapDelta(dx, snapOffset);
    }

    /**
     * Scans the media clips in order and records clip boundaries near the left edge time and, when
     * present, the right one. Example with clips 0-1000 and 1000-3000, left 1500 and no right
     * edge: the first clip ends before 1500 and is not last, so nothing is recorded. The second
     * clip contains 1500, giving clipLeftMax 1000 and clipLeftMin 3000, and the method returns.
     */
    private void updateClipBounds(final float leftTime, final float rightTime) {
        // A right time of 0 or less means there is no right edge, which is how snapScroll's -1 is
        // read.
        final boolean hasRightEdge = rightTime > 0.0f;
        // Cached bounds are reused while each time stays within its [Max, Min] pair. An unset Min
        // of -1 fails the test for any time of 0 or more, which forces a scan. While snapped, the
        // left pair is not checked.
        if ((!SnapController.snapped && (this.clipLeftMax > leftTime || leftTime > this.clipLeftMin)) || (hasRightEdge && this.clipRightMax > rightTime) || rightTime > this.clipRightMin) {
            this.resetClipBounds();
            MediaClip previousClip = null;
            final List<MediaClip> clips = this.clipManager.getClips();
            for (int i = 0; i < clips.size(); ++i) {
                final long startTime = this.clipManager.getClipStartTime(i);
                final long endTime = this.clipManager.getClipEndTime(i);
                long previousEdge;
                // For the first clip the preceding boundary is 0; otherwise it is this clip's
                // start minus the previous clip's duration.
                if (previousClip == null) {
                    previousEdge = 0L;
                }
                else {
                    previousEdge = startTime - previousClip.getDuration();
                }
                previousClip = clips.get(i);
                // A time equal to a clip's start matches neither branch, so that clip records
                // nothing for this edge.
                if (startTime < leftTime) {
                    if (leftTime < endTime) {
                        this.clipLeftMax = Math.max(this.clipLeftMax, startTime);
                        this.clipLeftMin = minIgnoringUnset(endTime, this.clipLeftMin);
                        if (!hasRightEdge) {
                            return;
                        }
                    }
                    else if (i == clips.size() - 1) {
                        // Past the last clip's end, that end becomes the lower bound and
                        // Long.MAX_VALUE leaves the upper side open.
                        this.clipLeftMax = Math.max(this.clipLeftMax, endTime);
                        this.clipLeftMin = minIgnoringUnset(Long.MAX_VALUE, this.clipLeftMin);
                    }
                }
                else if (leftTime < startTime) {
                    this.clipLeftMax = Math.max(this.clipLeftMax, previousEdge);
                    this.clipLeftMin = minIgnoringUnset(startTime, this.clipLeftMin);
                    // Without a right edge the left result is final and the scan stops; with one,
                    // the scan goes on to place the right edge.
                    if (!hasRightEdge) {
                        return;
                    }
                }
                if (hasRightEdge) {
                    if (startTime < rightTime) {
                        if (rightTime < endTime) {
                            this.clipRightMax = Math.max(this.clipRightMax, startTime);
                            this.clipRightMin = minIgnoringUnset(endTime, this.clipRightMin);
                            break;
                        }
                        if (i == clips.size() - 1) {
                            this.clipRightMax = Math.max(this.clipRightMax, endTime);
                            this.clipRightMin = minIgnoringUnset(Long.MAX_VALUE, this.clipRightMin);
                        }
                    }
                    else if (rightTime < startTime) {
                        this.clipRightMax = Math.max(this.clipRightMax, previousEdge);
                        this.clipRightMin = minIgnoringUnset(startTime, this.clipRightMin);
                        break;
                    }
                }
            }
        }
    }

    private void resetTrackBounds() {
        this.leftEdgeMax = -1L;
        this.leftEdgeMin = -1L;
        this.rightEdgeMax = -1L;
        this.rightEdgeMin = -1L;
    }

    private void resetClipBounds() {
        this.clipLeftMax = -1L;
        this.clipLeftMin = -1L;
        this.clipRightMax = -1L;
        this.clipRightMin = -1L;
    }

    /**
     * Runs the same scan as updateClipBounds over the items of rows 0 to 2 and combines rows by
     * max and min. The dragged item's own times are never used, and a break ends only the current
     * row.
     */
    private void updateTrackBounds(final BaseClipItem baseClipItem, final TrackLayout trackLayout, final long leftTime, final long rightTime) {
        final boolean hasRightEdge = rightTime > 0L;
        if ((!SnapController.snapped && (this.leftEdgeMax > leftTime || leftTime > this.leftEdgeMin)) || (hasRightEdge && this.rightEdgeMax > rightTime) || rightTime > this.rightEdgeMin) {
            this.resetTrackBounds();
            for (int i = 0; i < 3; ++i) {
                final List rowItems = trackLayout.getRowItems(i);
                if (rowItems != null) {
                    // The last item before the current one, other than the dragged item; its end
                    // is the preceding boundary, or 0 at the row start.
                    BaseClipItem baseClipItem2 = null;
                    for (int j = 0; j < rowItems.size(); ++j) {
                        final BaseClipItem baseClipItem3 = (BaseClipItem)rowItems.get(j);
                        final long startTime = baseClipItem3.getStartTime();
                        final long endTime = baseClipItem3.getEndTime();
                        long endTime2;
                        if (baseClipItem2 == null) {
                            endTime2 = 0L;
                        }
                        else {
                            endTime2 = baseClipItem2.getEndTime();
                        }
                        if (baseClipItem3.equals(baseClipItem)) {
                            // When the dragged item is last in its row, the space after the
                            // previous item's end is open-ended for both edges.
                            if (j == rowItems.size() - 1) {
                                this.leftEdgeMax = Math.max(this.leftEdgeMax, endTime2);
                                this.leftEdgeMin = minIgnoringUnset(Long.MAX_VALUE, this.leftEdgeMin);
                                this.rightEdgeMax = Math.max(this.rightEdgeMax, endTime2);
                                this.rightEdgeMin = minIgnoringUnset(Long.MAX_VALUE, this.rightEdgeMin);
                            }
                        }
                        else {
                            baseClipItem2 = baseClipItem3;
                            if (startTime < leftTime) {
                                if (leftTime < endTime) {
                                    this.leftEdgeMax = Math.max(this.leftEdgeMax, startTime);
                                    this.leftEdgeMin = minIgnoringUnset(endTime, this.leftEdgeMin);
                                    if (!hasRightEdge) {
                                        break;
                                    }
                                }
                                else if (j == rowItems.size() - 1) {
                                    this.leftEdgeMax = Math.max(this.leftEdgeMax, endTime);
                                    this.leftEdgeMin = minIgnoringUnset(Long.MAX_VALUE, this.leftEdgeMin);
                                }
                            }
                            else if (leftTime < startTime) {
                                this.leftEdgeMax = Math.max(this.leftEdgeMax, endTime2);
                                this.leftEdgeMin = minIgnoringUnset(startTime, this.leftEdgeMin);
                                if (!hasRightEdge) {
                                    break;
                                }
                            }
                            if (hasRightEdge) {
                                if (startTime < rightTime) {
                                    if (rightTime < endTime) {
                                        this.rightEdgeMax = Math.max(this.rightEdgeMax, startTime);
                                        this.rightEdgeMin = minIgnoringUnset(endTime, this.rightEdgeMin);
                                        break;
                                    }
                                    if (j == rowItems.size() - 1) {
                                        this.rightEdgeMax = Math.max(this.rightEdgeMax, endTime);
                                        this.rightEdgeMin = minIgnoringUnset(Long.MAX_VALUE, this.rightEdgeMin);
                                    }
                                }
                                else if (rightTime < startTime) {
                                    this.rightEdgeMax = Math.max(this.rightEdgeMax, endTime2);
                                    this.rightEdgeMin = minIgnoringUnset(startTime, this.rightEdgeMin);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Minimum of two times where -1 means unset: (500, -1) gives 500, (-1, 300) gives 300, (500,
     * 300) gives 300 and (-1, -1) stays -1.
     */
    private static long minIgnoringUnset(final long value, final long current) {
        if (value == -1L) {
            return current;
        }
        return Math.min((current == -1L) ? value : current, value);
    }

    /**
     * Notified each time snapDelta engages a snap, not on release.
     */
    public interface OnAttachListener {
        void onAttach();
    }
}
