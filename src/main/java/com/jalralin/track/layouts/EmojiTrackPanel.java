/*
 * Supplies the sticker rows of a multi-row track view: TrackLayout asks it for the row count, for
 * each row's clip item and for the views that show those clips. Each row index maps to an emoji
 * item of GraphicItemManager, and that item is looked up in the shared TrackItemProvider.
 * fillClipView and clearClipView bind or blank a recycled view, and the inherited enabled flag
 * picks the sizes and styling. Time queries go to the shared MediaClipManager.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.BaseClipItemManager;
import com.jalralin.track.clip.StickerClipHolder;
import com.jalralin.track.clip.TrackItemProvider;
import com.jalralin.track.ui.TrackClipView;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 这是要多层表情轨道的Panel
 */
public class EmojiTrackPanel extends TrackLayout {
    /**
     * Shared instance whose emoji item list sets the row count, each row's item and an item's
     * layer.
     */
    private GraphicItemManager itemManager;
    private MediaClipManager clipManager;

    public EmojiTrackPanel(Context context,
                           TrackContainer trackContainer,
                           TrackAdapter trackAdapter) {
        super(context, trackContainer, trackAdapter);
        clipManager = MediaClipManager.getInstance(context);
        itemManager = GraphicItemManager.getInstance(context);
    }

    protected TrackItemProvider createTrackProvider(Context context) {
        return TrackItemProvider.getInstance(context);
    }

    @Override
    public long getCurrentTime() {
        // timeMarks[0] is used as a clip index and timeMarks[1] as an offset inside that clip, so
        // a clip start of 2000 plus an offset of 500 gives 2500; with no marks the time is 0.
        long[] timeMarks = getTimeMarks();
        return timeMarks != null ? (clipManager.getClipStartTime((int) timeMarks[0]) + timeMarks[1]) : 0;
    }

    @Override
    public long getDuration() {
        return MediaClipManager.getInstance(context).getTotalDuration();
    }

    @Override
    public int getTrackCount() {
        return itemManager.getEmojiItemCount();
    }

    @Override
    public int getRowSpacing(int line) {
        // Returns an ARGB colour, not a distance; the leading 80 is the alpha, so the colour is
        // about half transparent.
        return Color.parseColor("#8066DFB5");
    }

    @Override
    public String getTag() {
        return "EmojiTrackPanelCallbackImpl";
    }

    /**
     * Resolves a row to its clip: the row-th emoji item is looked up in dataStore, which must be
     * the TrackItemProvider returned by createDataStore or the cast fails.
     */
    public StickerClipHolder getRowWidth(int row) {
        BaseItem pipItem = itemManager.getEmojiItemAt(row);
        return ((TrackItemProvider) dataStore).findItem(pipItem);
    }

    /**
     * Blanks a recycled view but keeps its width. The height follows the enabled mode, so the
     * empty slot keeps the same size as a bound clip.
     */
    public void resetEmojiClip(XBaseViewHolder holder, StickerClipHolder emojiClip) {
        TrackClipView clipView = holder.getView(R.id.track_item);
        clipView.setText("");
        clipView.setBackgroundColor(Color.TRANSPARENT);
        holder.setWidth(R.id.track_item, emojiClip.getWidth());
        holder.setHeight(R.id.track_item, enabled ? emojiClip.getMinWidth() : emojiClip.getRowHeight());
    }

    public void bindEmojiClip(XBaseViewHolder holder, StickerClipHolder emojiClip) {
        TrackClipView clipView = holder.getView(R.id.track_item);
        // Only the enabled branch uses this value; the disabled branch works out the width again.
        int width = calculateItemWidth(emojiClip);
        if (enabled) {
            clipView.setUseRoundRect(true);
            clipView.setPadding(0, 0, 0, 0);
            // Type 1 shows the sticker's name as text and type 2 an overlay icon with no text; any
            // other type keeps whatever text and icon the recycled view already had.
            if (emojiClip.getStickerType() == 1) {
                clipView.setText(emojiClip.getDisplayName());
                clipView.setTextColor(context.getResources().getColor(R.color.text_track_sticker_color));
                clipView.setTypeface(itemManager.getTypeface());
                clipView.setTextSize(14);
                // Clears an icon the recycled view may still hold from an earlier type-2 bind.
                clipView.setOverlayIcon(null);
            } else if (emojiClip.getStickerType() == 2) {
                clipView.setText("");
                clipView.setOverlayIcon(emojiClip.getOverlayIcon(context));
            }
            clipView.setBackgroundColor(context.getResources().getColor(R.color.bg_track_sticker_color));
            holder.setWidth(R.id.track_item,width);
            // Enabled height comes from getMinWidth, the same value resetEmojiClip uses, so bound
            // and blank slots line up.
            holder.setHeight(R.id.track_item,emojiClip.getMinWidth());
        } else{
            clipView.setUseRoundRect(false);
            // Disabled mode draws a flat, unlabelled bar, inset 1 dp at the top and 2 dp at the
            // bottom, at the row height.
            clipView.setPadding(0,DimensionUtils.dpToPx(context,1),0,DimensionUtils.dpToPx(context,2));
            clipView.setText("");
            clipView.setBackgroundColor(context.getResources().getColor(R.color.bg_track_sticker_color));
            holder.setWidth(R.id.track_item, calculateItemWidth(emojiClip));
            holder.setHeight(R.id.track_item, emojiClip.getRowHeight());
        }
    }

    public XBaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_clip_item_layout,parent,false));
    }

    public int getItemLayer(BaseItem item) {
        // An item's layer is its index in the emoji list, the same index getRowWidth takes as a
        // row.
        return itemManager.indexOfEmojiItem(item);
    }

    @Override
    public int getClipIndex(VideoClipInfo item) {
        // The cast requires the clip to be a BaseItem.
        return getItemLayer((BaseItem)item);
    }

    @Override
    protected BaseClipItemManager createDataStore(Context context) {
        // The returned provider becomes dataStore, which getRowWidth casts back to
        // TrackItemProvider.
        return createTrackProvider(context);
    }

    @Override
    public XBaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent,viewType);
    }

    @Override
    public void fillClipView(XBaseViewHolder holder, BaseClipItem item) {
        bindEmojiClip(holder, (StickerClipHolder) item);
    }

    @Override
    public BaseClipItem getItem(int row) {
        return getRowWidth(row);
    }

    @Override
    public void clearClipView(XBaseViewHolder holder, BaseClipItem item) {
        resetEmojiClip(holder, (StickerClipHolder) item);
    }
}
