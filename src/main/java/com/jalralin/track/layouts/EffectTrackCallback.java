/*
 * Shows effect items from the shared EffectTrackGroup as thin bars on a track panel, timed against
 * MediaClipManager's clip start times and total duration. Every item is read from row 0 of the
 * group, and the row count is the group's default row count. fillClipView and clearClipView both
 * give each bar a fixed height and no text; fillClipView also sets the effect background color.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.MediaClip;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.clip.BaseClipItemManager;
import com.jalralin.track.clip.EffectTrackGroup;
import com.jalralin.track.clip.EffectTrackItem;
import com.jalralin.track.ui.TrackClipView;

public class EffectTrackCallback extends TrackLayout<MediaClip, EffectTrackItem> {

    private MediaClipManager clipManager;
    private ClipHistoryManager effectIdMapper;
    /**
     * Holds 8dp converted to pixels and is used as the height of every item view, not as a time.
     */
    private final int defaultDuration;

    public EffectTrackCallback(Context context, TrackContainer trackContainer,
                               TrackAdapter adapter) {
        super(context, trackContainer, adapter);
        this.clipManager = MediaClipManager.getInstance(context);
        this.effectIdMapper = ClipHistoryManager.getInstance(context);
        defaultDuration = DimensionUtils.dpToPx(this.context, 8);
    }

    /**
     * createDataStore returns this shared group, so dataStore is cast to EffectTrackGroup below.
     */
    protected EffectTrackGroup createLayout(Context context) {
        return EffectTrackGroup.getInstance(context);
    }

    @Override
    protected BaseClipItemManager createDataStore(Context context) {
        return createLayout(context);
    }

    @Override
    public long getCurrentTime() {
        long[] timeMarks = getTimeMarks();
        // The start time of the clip at index timeMarks[0] plus the offset timeMarks[1], or 0 when
        // there are no marks.
        return timeMarks != null ? clipManager.getClipStartTime((int) timeMarks[0]) + timeMarks[1] : 0L;
    }

    @Override
    public long getDuration() {
        return MediaClipManager.getInstance(context).getTotalDuration();
    }

    @Override
    public int getClipIndex(MediaClip clip) {
        // The index is whatever ClipHistoryManager.appendClip returns for the clip.
        return effectIdMapper.appendClip(clip);
    }

    @Override
    public EffectTrackItem getItem(int index) {
        // Every index is looked up in row 0 of the group.
        return ((EffectTrackGroup) dataStore).getItem(0, index);
    }

    @Override
    public XBaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_clip_item_layout, parent, false));
    }

    @Override
    public int getRowSpacing(int row) {
        // The same color literal is returned for every row.
        return Color.parseColor("#80FFD119");
    }

    @Override
    public void fillClipView(XBaseViewHolder viewHolder, EffectTrackItem item) {
        TrackClipView clipView = viewHolder.getView(R.id.track_item);
        clipView.setUseRoundRect(false);
        // Square corners with 3dp top and 1dp bottom padding, no text, and the effect background
        // color.
        clipView.setPadding(0, DimensionUtils.dpToPx(context, 3), 0, DimensionUtils.dpToPx(context, 1));
        clipView.setText("");
        clipView.setBackgroundColor(context.getResources().getColor(
                R.color.bg_track_effect_color));
        viewHolder.setWidth(R.id.track_item, calculateItemWidth(item));
        viewHolder.setHeight(R.id.track_item, defaultDuration);
    }

    @Override
    public void clearClipView(XBaseViewHolder viewHolder, EffectTrackItem item) {
        TrackClipView clipView = viewHolder.getView(R.id.track_item);
        clipView.setText("");
        clipView.setStartIcon((Drawable) null);
        clipView.setBackgroundColor(0);
        viewHolder.setWidth(R.id.track_item, item.getWidth());
        // Fill and clear both use the defaultDuration height, so clearing never changes the row
        // height.
        viewHolder.setHeight(R.id.track_item, defaultDuration);
    }

    @Override
    public int getTrackCount() {
        return ((EffectTrackGroup) dataStore).getDefaultRowCount();
    }

    @Override
    public String getTag() {
        return "EffectTrackPanelCallbackImpl";
    }
}
