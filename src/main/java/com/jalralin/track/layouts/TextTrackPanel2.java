/*
 * Supplies the text rows of a multi-row track view: TrackLayout asks it for the row count, for
 * each row's clip item and for the views that show them. Each row index maps to a text item of
 * GraphicItemManager, and that item is looked up in the shared TextTrackProvider. fillClipView and
 * clearClipView bind or blank a recycled view, and the inherited enabled flag chooses between a
 * labelled bar and a flat one. Time queries go to the shared MediaClipManager.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.BaseClipItemManager;
import com.jalralin.track.clip.TextTrackItem;
import com.jalralin.track.clip.TextTrackProvider;
import com.jalralin.track.ui.TrackClipView;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 这是要多层文字轨道的Panel
 */
public class TextTrackPanel2 extends TrackLayout {

    /**
     * Shared instance whose text item list sets the row count, each row's item and an item's
     * layer.
     */
    private GraphicItemManager itemManager;
    private MediaClipManager clipManager;

    public TextTrackPanel2(Context context,
                           TrackContainer trackContainer,
                           TrackAdapter trackAdapter) {
        super(context, trackContainer, trackAdapter);
        clipManager = MediaClipManager.getInstance(context);
        itemManager = GraphicItemManager.getInstance(context);
    }

    protected TextTrackProvider createTrackProvider(Context context) {
        return TextTrackProvider.getInstance(context);
    }

    @Override
    public long getCurrentTime() {
        long[] timeMarks = getTimeMarks();
        // timeMarks[0] is used as a clip index and timeMarks[1] as an offset in it, so a start of
        // 4000 plus 250 gives 4250; with no marks the time is 0.
        return timeMarks != null ? (clipManager.getClipStartTime((int) timeMarks[0]) + timeMarks[1]) : 0;
    }

    @Override
    public long getDuration() {
        return MediaClipManager.getInstance(context).getTotalDuration();
    }

    @Override
    public int getTrackCount() {
        return itemManager.getTextItemCount();
    }

    @Override
    public int getRowSpacing(int line) {
        // RGB colour with no alpha byte, so it is fully opaque, unlike the half-transparent
        // colours of the sticker and record panels.
        return Color.parseColor("#BC9800");
    }

    @Override
    public String getTag() {
        return "TextTrackPanelCallbackImpl";
    }

    public TextTrackItem getRowWidth(int row) {
        // The row-th text item is cast to TextItem and looked up in dataStore, which must be the
        // TextTrackProvider from createDataStore or the cast fails.
        TextItem pipItem = (TextItem) itemManager.getTextItemAt(row);
        return ((TextTrackProvider) dataStore).findItem(pipItem);
    }

    /**
     * Blanks a recycled view, clearing the start icon too, while keeping its width. The height
     * follows the enabled mode so the slot keeps its size.
     */
    public void resetTextClip(XBaseViewHolder holder, TextTrackItem item) {
        TrackClipView clipView = holder.getView(R.id.track_item);
        clipView.setText("");
        clipView.setStartIcon((Drawable) null);
        clipView.setBackgroundColor(Color.TRANSPARENT);
        holder.setWidth(R.id.track_item, item.getWidth());
        holder.setHeight(R.id.track_item, enabled ? item.getMinWidth() : item.getRowHeight());
    }

    public void bindTextClip(XBaseViewHolder holder, TextTrackItem item) {
        TrackClipView clipView = holder.getView(R.id.track_item);
        // Enabled mode draws a rounded bar with a start icon and the item's name; otherwise it
        // draws a flat bar with no label.
        if (enabled) {
            clipView.setUseRoundRect(true);
            clipView.setPadding(0,0,0,0);
            // The icon is set on every enabled bind, and resetTextClip clears it when the view is
            // blanked.
            clipView.setStartIconRes(R.drawable.icon_track_text);
            clipView.setText(item.getDisplayName());
            clipView.setBackgroundColor(context.getResources().getColor(R.color.bg_track_text_color));
            clipView.setTextColor(context.getResources().getColor(R.color.text_track_text_color));
            holder.setWidth(R.id.track_item,calculateItemWidth(item));
            // Enabled height comes from getMinWidth, the same value resetTextClip uses, so bound
            // and blank slots match.
            holder.setHeight(R.id.track_item,item.getMinWidth());
        } else{
            clipView.setUseRoundRect(false);
            // Insets the flat bar 1 dp at the top and 2 dp at the bottom.
            clipView.setPadding(0,DimensionUtils.dpToPx(context,1),0,DimensionUtils.dpToPx(context,2));
            clipView.setText("");
            clipView.setBackgroundColor(context.getResources().getColor(R.color.bg_track_text_color));
            holder.setWidth(R.id.track_item,calculateItemWidth(item));
            holder.setHeight(R.id.track_item,item.getRowHeight());
        }
    }

    public XBaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_clip_item_layout, parent, false));
    }

    public int getTextLayer(TextItem item) {
        // An item's layer is its index in the text list, the same index getRowWidth takes as a
        // row.
        return itemManager.indexOfTextItem(item);
    }

    @Override
    public int getClipIndex(VideoClipInfo item) {
        // The cast requires the clip to be a TextItem.
        return getTextLayer((TextItem)item);
    }

    @Override
    protected BaseClipItemManager createDataStore(Context context) {
        // The returned provider becomes dataStore, which getRowWidth casts back to
        // TextTrackProvider.
        return createTrackProvider(context);
    }

    @Override
    public void fillClipView(XBaseViewHolder holder, BaseClipItem item) {
        bindTextClip(holder, (TextTrackItem) item);
    }

    @Override
    public XBaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    @Override
    public BaseClipItem getItem(int row) {
        return getRowWidth(row);
    }

    @Override
    public void clearClipView(XBaseViewHolder holder, BaseClipItem item) {
        resetTextClip(holder, (TextTrackItem) item);
    }
}
