/*
 * Binds audio clips to the rows of a track panel and applies edge drags to their trim values.
 * Items come from the MediaClipItemManager data store, counts and indexes from AudioClipManager,
 * and clip start times and the total length from MediaClipManager. A drag on a clip edge starts
 * with onItemFling, which resets the step state. Then come repeated onItemScrollStep calls, which
 * warn at the source bounds, and onItemScrolled calls, which shift trimStart and startTime or
 * trimEnd. It ends with onItemDrop, which applies any snap target, clamps the clip, refreshes the
 * waveform panel and reports the move to the listener. getLimitedTime does its work only while the
 * inherited isDragging flag is set, and it clears that flag.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipTrimUtils;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.widget.ClipDecoration;
import com.jalralin.instashot.widget.ThumbnailStrip;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.clip.BaseClipItemManager;
import com.jalralin.track.clip.ClipTimeline;
import com.jalralin.track.clip.MediaClipItem;
import com.jalralin.track.clip.MediaClipItemManager;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.ui.TrackClipView;
import com.jalralin.track.utils.SnapController;
import com.jalralin.utils.AppUtils;

public class AudioTrackCallback extends TrackLayout<AudioClip, MediaClipItem> {

    private MediaClipManager clipManager;
    private AudioClipManager audioClipManager;

    /**
     * Offset of the previous onItemScrollStep call, used to detect a reversed drag direction;
     * onItemFling resets it to 0.
     */
    private float lastOffset;
    /**
     * When true, the next step that pushes an edge past its source bound shows the duration-limit
     * message; it is set by a fling or a direction reversal and cleared once the message is shown.
     */
    private boolean limitWarned;

    public AudioTrackCallback(Context context, TrackContainer trackContainer,
                              TrackAdapter adapter) {
        super(context, trackContainer, adapter);
        this.clipManager = MediaClipManager.getInstance(context);
        this.audioClipManager = AudioClipManager.getInstance(context);
    }

    /**
     * createDataStore returns this shared manager, which is why dataStore is cast to
     * MediaClipItemManager everywhere below.
     */
    protected MediaClipItemManager createTrackProvider(Context context) {
        return MediaClipItemManager.getInstance(context);
    }

    @Override
    public long getCurrentTime() {
        // timeMarks[0] is read as a clip index and timeMarks[1] as an offset within it; for
        // example a clip starting at 4000000 plus 250000 gives 4250000, and missing marks give 0.
        long[] timeMarks = getTimeMarks();
        return timeMarks != null ? clipManager.getClipStartTime((int) timeMarks[0]) + timeMarks[1] : 0L;
    }

    @Override
    public long getDuration() {
        // The same total is the upper bound passed to ClipTrimUtils.clampClipDuration after every
        // scroll step and drop.
        return MediaClipManager.getInstance(context).getTotalDuration();
    }

    @Override
    protected BaseClipItemManager createDataStore(Context context) {
        return createTrackProvider(context);
    }

    @Override
    public int getClipIndex(AudioClip clip) {
        return audioClipManager.indexOfClip(clip);
    }

    @Override
    public MediaClipItem getItem(int index) {
        AudioClip clip = audioClipManager.getClip(index);
        return ((MediaClipItemManager) dataStore).findItem(clip);
    }

    @Override
    public XBaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_clip_item_layout, parent, false));
    }

    @Override
    public int getRowSpacing(int row) {
        // Row 2 gets one color literal and every other row another; the parsed int is stored in
        // the inherited initialOffset field as well as returned.
        if (row == 2) {
            initialOffset = Color.parseColor("#367FE7");
        } else {
            initialOffset = Color.parseColor("#5289D1");
        }
        return initialOffset;
    }

    @Override
    public void fillClipView(XBaseViewHolder viewHolder, MediaClipItem item) {
        TrackClipView clipView = viewHolder.getView(R.id.track_item);
        // When enabled, the clip is drawn in the expanded look: rounded corners, an icon and color
        // picked by item kind, the display name, a thumbnail margin of 23 and a height of
        // getMinWidth. Otherwise it uses square corners, 1dp/2dp vertical padding, no text, a
        // margin of 3 and a height of getRowHeight.
        if (enabled) {
            clipView.setUseRoundRect(true);
            clipView.setPadding(0, 0, 0, 0);
            // The kinds are tested in order, and an item matching none of them gets no icon or
            // color from this branch.
            if (item.isVideoOrImage()) {
                clipView.setStartIconRes(R.drawable.icon_track_music);
                clipView.setBackgroundColor(context.getResources().getColor(
                         R.color.bg_track_music_color));
            } else if (item.isSticker()) {
                clipView.setStartIconRes(R.drawable.icon_track_record);
                clipView.setBackgroundColor(context.getResources().getColor(
                    R.color.bg_track_record_color));
            } else if(item.isAudio()){
                clipView.setStartIconRes(R.drawable.icon_track_effect);
                clipView.setBackgroundColor(context.getResources().getColor(
                        R.color.bg_track_music_color));
            }
            clipView.setText(item.getDisplayName());
            clipView.setTextColor(context.getResources().getColor(
                    R.color.text_track_music_color));
            int width = calculateItemWidth(item);
            ThumbnailStrip decoration = new ThumbnailStrip(context, item.getClip().path,
                    item.getClipType(), 2, 2);
            decoration.setMargin(23);
            // The strip width is trimStart converted to pixels by TrackTimeUtils.timeToPixel and
            // truncated to an int.
            decoration.setWidth((int) TrackTimeUtils.timeToPixel(item.getClip().trimStart));
            clipView.setDecoration(decoration);

            viewHolder.setWidth(R.id.track_item, width);
            viewHolder.setHeight(R.id.track_item, item.getMinWidth());
        } else {
            clipView.setUseRoundRect(false);
            clipView.setPadding(0, DimensionUtils.dpToPx(context, 1), 0, DimensionUtils.dpToPx(context, 2));
            clipView.setText("");
            if (item.isVideoOrImage()) {
                clipView.setBackgroundColor(context.getResources().getColor(
                        R.color.bg_track_music_color));
            } else if (item.isSticker()) {
                clipView.setBackgroundColor(context.getResources().getColor(
                        R.color.bg_track_record_color));
            } else if(item.isAudio()){
                clipView.setBackgroundColor(context.getResources().getColor(
                        R.color.bg_track_music_color));
            }

            ThumbnailStrip decoration = new ThumbnailStrip(context, item.getClip().path,
                    item.getClipType(), 2, 2);
            decoration.setMargin(3);
            decoration.setWidth((int) TrackTimeUtils.timeToPixel(item.getClip().trimStart));
            clipView.setDecoration(decoration);

            viewHolder.setWidth(R.id.track_item, calculateItemWidth(item));
            viewHolder.setHeight(R.id.track_item, item.getRowHeight());
        }
    }

    @Override
    public void clearClipView(XBaseViewHolder viewHolder, MediaClipItem item) {
        TrackClipView clipView = viewHolder.getView(R.id.track_item);
        clipView.setText("");
        clipView.setStartIcon((Drawable) null);
        clipView.setBackgroundColor(0);
        clipView.setDecoration((ClipDecoration) null);
        viewHolder.setWidth(R.id.track_item, item.getWidth());
        viewHolder.setHeight(R.id.track_item, enabled ? item.getMinWidth() : item.getRowHeight());
    }

    @Override
    public int getTrackCount() {
        return audioClipManager.getClipCount();
    }

    @Override
    void onItemFling(View view, int row, int pos, boolean start) {
        super.onItemFling(view, row, pos, start);
        lastOffset = 0;
        limitWarned = true;
    }

    @Override
    long getLimitedTime(int row, int pos, boolean start, float offset) {
        // Only the first call after isDragging becomes set does any work; later calls return -1
        // until the flag is set again, as does a missing clip.
        if (!isDragging) {
            return -1L;
        }
        isDragging = false;
        MediaClipItem clipItem = ((MediaClipItemManager) dataStore).getItem(row, pos);
        AudioClip clip = clipItem != null ? clipItem.getClip() : null;
        if (clip == null) {
            return -1L;
        }

        if (start) {
            // A start edge that leaves less than maxDuration between trimStart and trimEnd is
            // moved back to make the span exactly maxDuration; for example trimStart 3000, trimEnd
            // 4000 and maxDuration 2000 give delta -1000, so trimStart becomes 2000 and startTime
            // also drops by 1000.
            if (clip.trimStart + ClipTimeline.maxDuration > clip.trimEnd) {
                long delta = clip.trimEnd - ClipTimeline.maxDuration - clip.trimStart;
                clip.trimStart += delta;
                clip.startTime += delta;
            }

            // check previous item
            MediaClipItem preItem = ((MediaClipItemManager) dataStore).getItem(row, pos - 1);
            // When the clip starts at or before the previous item's visible end, its start moves
            // to getVISEnd() + 1, shifting trimStart by the same amount.
            if (preItem != null && clip.startTime <= preItem.getVISEnd()) {
                // For example, a previous item ending at 5000 and a startTime of 4800 give dt 201,
                // so the clip starts at 5001.
                long dt = preItem.getVISEnd() + 1 - clip.startTime;
                clip.trimStart += dt;
                clip.startTime += dt;
            }

            // A negative trimStart is set to 0 and startTime moves by the overflow; trimStart -300
            // raises startTime by 300.
            if (clip.trimStart < 0) {
                clip.startTime -= clip.trimStart;
                clip.trimStart = 0;
            }
            return clip.getTimelineStart();
        } else {
            // An end edge is extended until the span reaches maxDuration; trimStart 1000, trimEnd
            // 2500 and maxDuration 2000 give delta 500 and trimEnd 3000.
            if (clip.trimStart + ClipTimeline.maxDuration > clip.trimEnd) {
                long delta = clip.trimStart + ClipTimeline.maxDuration - clip.trimEnd;
                clip.trimEnd += delta;
            }

            // check next item
            MediaClipItem nextItem = ((MediaClipItemManager) dataStore).getItem(row, pos + 1);
            // Any overlap with the next item is taken off trimEnd, so the timeline end lands on
            // the next item's VISStart.
            if (nextItem != null && clip.getTimelineEnd() > nextItem.getVISStart()) {
                clip.trimEnd -= (clip.getTimelineEnd() - nextItem.getVISStart());
            }

            // The cap at the source duration comes last, so it overrides both the span and the
            // neighbor adjustments.
            if (clip.trimEnd > clip.duration) {
                clip.trimEnd = clip.duration;
            }
            return clip.getTimelineEnd();
        }
    }

    @Override
    void onItemScrollStep(View view, int row, int pos, float offset, boolean start) {
        MediaClipItem clipItem = ((MediaClipItemManager) dataStore).getItem(row, pos);
        AudioClip clip = clipItem != null ? clipItem.getClip() : null;
        if (clip == null) {
            return;
        }
        // |last + offset| differs from |last| + |offset| only when the two have opposite signs,
        // that is, when the drag reversed; for last 5 and offset -3 the values are 2 and 8. Once
        // true, the flag stays true until a message is shown.
        limitWarned = limitWarned || (Math.abs(lastOffset + offset) != Math.abs(offset) + Math.abs(lastOffset));
        if (limitWarned) {
            // Warns when the start edge is already at trimStart 0 and moves further left, or when
            // the end edge is at the full duration and moves further right; clearing the flag
            // shows the message once per arming.
            if (clip.trimStart == 0 && start && offset < 0) {
                AppUtils.showMessageAsync(context, (CharSequence) context.getString(R.string.audio_duration_limited));
                limitWarned = false;
            } else if (clip.trimEnd == clip.duration && !start && offset > 0) {
                limitWarned = false;
                AppUtils.showMessageAsync(context, (CharSequence) context.getString(R.string.audio_duration_limited));
            }
        }
        // Stored on every step, including steps that showed a message.
        lastOffset = offset;
    }

    @Override
    void onItemScrolled(View view, int row, int pos, float offset, boolean start) {
        super.onItemScrolled(view, row, pos, offset, start);

        MediaClipItem clipItem = ((MediaClipItemManager) dataStore).getItem(row, pos);
        AudioClip clip = clipItem != null ? clipItem.getClip() : null;
        if (clip != null) {
            if (start) {
                // A start step is ignored when startPosition plus the step reaches
                // getTimelineEnd() - maxDuration. Early returns also skip the clamp and the panel
                // update below.
                if (clip.startTime + pixelToTime(offset) >= clip.getTimelineEnd() - ClipTimeline.maxDuration) {
                    return;
                } else {
                    long s = pixelToTime(offset);
                    // Only the part of the step that fits is applied: trimStart 200 with a step of
                    // -500 lowers startTime by 200 and leaves trimStart at 0.
                    if (clip.trimStart + s < 0) {
                        clip.startTime -= clip.trimStart;
                        clip.trimStart = 0;
                    } else {
                        clip.trimStart += s;
                        clip.startTime += s;
                    }
                }
            } else {
                // An end step is ignored unless the new trimEnd exceeds trimStart + maxDuration;
                // an accepted step is capped at the source duration.
                if (clip.trimEnd + pixelToTime(offset) <= clip.trimStart + ClipTimeline.maxDuration) {
                    return;
                } else {
                    clip.trimEnd += pixelToTime(offset);
                    if (clip.trimEnd >= clip.duration) {
                        clip.trimEnd = clip.duration;
                    }
                }
            }
            // Runs after either edge's change; the early returns above skip it.
            ClipTrimUtils.clampClipDuration(start, clip, getDuration());
        }

        if (view instanceof AudioTrackPanel) {
            ((AudioTrackPanel) view).setWaveformClip(clip);
        }
    }

    @Override
    void onItemDrop(View view, int row, int pos, boolean start) {
        MediaClipItem clipItem = ((MediaClipItemManager) dataStore).getItem(row, pos);
        AudioClip clip = clipItem != null ? clipItem.getClip() : null;
        if (clip != null) {
            // Snap targets are applied only while SnapController reports snapping; otherwise a
            // drop only clamps, refreshes and notifies.
            if (SnapController.isSnapping()) {
                if (start) {
                    long newStartTime = SnapController.getSnapTarget();
                    long delta = newStartTime - clip.getTimelineStart();
                    // A snap that moves the start inward and leaves maxDuration or less before the
                    // end is cut back so the span stays at maxDuration. For example start 1000,
                    // end 4000, maxDuration 2000 and target 3500 give delta 1000 instead of 2500.
                    if (newStartTime > clip.getTimelineStart() &&
                            clip.getTimelineEnd() - newStartTime <= ClipTimeline.maxDuration) {
                        delta = Math.max(0, clip.getTimelineEnd() - ClipTimeline.maxDuration - clip.getTimelineStart());
                    }
                    // This is the same negative-trimStart clamp used in onItemScrolled.
                    if (clip.trimStart + delta < 0) {
                        clip.startTime -= clip.trimStart;
                        clip.trimStart = 0;
                    } else {
                        clip.trimStart += delta;
                        clip.startTime += delta;
                    }
                } else {
                    // The end is the snap target minus 1, first raised to at least start +
                    // maxDuration and then limited by the next item, so the neighbor limit wins.
                    long newEndTime = SnapController.getSnapTarget() - 1;
                    if (newEndTime - clip.getTimelineStart() < ClipTimeline.maxDuration) {
                        newEndTime = clip.getTimelineStart() + ClipTimeline.maxDuration;
                    }
                    // check next item
                    MediaClipItem nextItem = ((MediaClipItemManager) dataStore).getItem(row, pos + 1);
                    // The end is capped at the next item's VISStart itself, not VISStart - 1.
                    if (nextItem != null && newEndTime > nextItem.getVISStart()) {
                        newEndTime = nextItem.getVISStart();
                    }
                    // trimEnd is recomputed from newEndTime here and capped at sourceDuration.
                    clip.trimEnd = Math.min(clip.duration, newEndTime - clip.getTimelineStart() + clip.trimStart);
                }
            }
            ClipTrimUtils.clampClipDuration(start, clip, getDuration());

            if (view instanceof AudioTrackPanel) {
                ((AudioTrackPanel) view).setWaveformClip(clip);
            }
        }

        // The listener hears only about a found clip: scrolling is re-enabled, and the clip index
        // is reported with startTime for a start edge or the timeline end for an end edge, then
        // dragTime is reset.
        if (listener != null && clip != null) {
            int clipIndex = getClipIndex(clip);
            listener.onScrollEnabled(true);
            listener.onClipMoved(view, clip, clipIndex, start, start ? clip.startTime : clip.getTimelineEnd());
            dragTime = 0L;
        }
    }

    @Override
    public String getTag() {
        return "AudioTrackPanelCallbackImpl";
    }
}
