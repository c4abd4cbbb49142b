/*
 * Supplies a single recording row to the multi-row track view: TrackLayout asks it for the row
 * count, the row's clip item and the views that show it. fillClipView and clearClipView bind or
 * blank a recycled view through bindRecordClip and resetRecordClip. Playback time and duration
 * come from the shared MediaClipManager, and the layer of a record clip is read from the shared
 * ImageCache.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.ImageCache;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.BaseClipItemManager;
import com.jalralin.track.clip.RecordClip;
import com.jalralin.track.clip.RecordTrackItem;
import com.jalralin.track.clip.RecordTrackProvider;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.ui.RecordTrackClipView;
import com.jalralin.utils.AppUtils;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 这是要多层录音轨道的Panel
 **/
public class RecordTrackPanel2 extends TrackLayout {
    private MediaClipManager clipManager;
    private ImageCache itemManager;
    /**
     * Fixed 44 dp height of every bound record bar, converted to pixels once in the constructor.
     */
    private final int clipHeight;

    public RecordTrackPanel2(Context context,
                             TrackContainer panelContainer,
                             TrackAdapter baseAdapter) {
        super(context, panelContainer, baseAdapter);
        clipManager = MediaClipManager.getInstance(context);
        itemManager = ImageCache.getInstance(context);
        clipHeight = AppUtils.dpToPx(context, 44);
    }

    /**
     * Shared provider that createDataStore hands back as dataStore.
     */
    protected RecordTrackProvider createTrackProvider(Context context) {
        return RecordTrackProvider.getInstance(context);
    }

    public RecordTrackItem getRowWidth(int row) {
        return null;
    }

    /**
     * Blanks a recycled row view. The width is kept, but the height drops to 1 px so the slot
     * holds its horizontal space without showing content.
     */
    public void resetRecordClip(XBaseViewHolder holder, RecordTrackItem item) {
        RecordTrackClipView clipView = holder.getView(R.id.track_item);
        clipView.setText("");
        clipView.setStartIcon((Drawable) null);
        clipView.setBackgroundColor(Color.TRANSPARENT);
        holder.setWidth(R.id.track_item, item.getWidth());
        holder.setHeight(R.id.track_item, 1);
    }

    public void bindRecordClip(XBaseViewHolder holder, RecordTrackItem o1) {
        RecordTrackClipView clipView = holder.getView(R.id.track_item);
        // Unlike the sticker and text panels, a record clip gets the same styling whether or not
        // enabled is set.
        clipView.setRadius(0);
        clipView.setText(o1.getDisplayName());
        clipView.setErrorColor(context.getResources().getColor(R.color.bg_track_record_error_color));
        // The bar's drawn width comes from the record clip's duration, while the width below gets
        // the layout width. Both need getClip() to be a RecordClip, or the cast throws.
        clipView.setClipWidth((int) TrackTimeUtils.timeToPixel(o1.getClip().duration));
        clipView.setBackgroundColor(context.getResources().getColor(R.color.bg_track_record_bg_color));
        clipView.setTextColor(context.getResources().getColor(R.color.bg_track_record_text_color));
        holder.setWidth(R.id.track_item, calculateItemWidth(o1));
        // Bound height is fixed rather than taken from the item, unlike the other panels.
        holder.setHeight(R.id.track_item, clipHeight);
    }

    public XBaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.record_clip_item_layout, parent, false));
    }

    @Override
    public long getCurrentTime() {
        long[] timeMarks = getTimeMarks();
        // timeMarks[0] is used as a clip index and timeMarks[1] as an offset in it, so a start of
        // 1000 plus 300 gives 1300; with no marks the time is 0.
        return timeMarks != null ? (clipManager.getClipStartTime((int) timeMarks[0]) + timeMarks[1]) : 0;
    }

    @Override
    public long getDuration() {
        return MediaClipManager.getInstance(context).getTotalDuration();
    }

    @Override
    public int getTrackCount() {
        // Recordings occupy one row, however many record clips exist.
        return 1;
    }

    @Override
    public int getRowSpacing(int line) {
        // ARGB colour; the leading 80 alpha makes it about half transparent.
        return Color.parseColor("#80FFD119");
    }

    @Override
    public String getTag() {
        return "RecordTrackPanelCallbackImpl";
    }

    public int getClipLayer(RecordClip clip) {
        // The layer comes from ImageCache, not from the track provider.
        return itemManager.getRecordLayer(clip);
    }

    @Override
    public int getClipIndex(VideoClipInfo item) {
        // The cast requires the clip to be a RecordClip.
        return getClipLayer((RecordClip)item);
    }

    @Override
    protected BaseClipItemManager createDataStore(Context context) {
        return createTrackProvider(context);
    }

    @Override
    public XBaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    @Override
    public void fillClipView(XBaseViewHolder holder, BaseClipItem item) {
        // Items of any type other than RecordTrackItem throw at this cast.
        bindRecordClip(holder, (RecordTrackItem) item);
    }

    @Override
    public BaseClipItem getItem(int row) {
        return getRowWidth(row);
    }

    @Override
    public void clearClipView(XBaseViewHolder holder, BaseClipItem item) {
        resetRecordClip(holder, (RecordTrackItem) item);
    }
}
