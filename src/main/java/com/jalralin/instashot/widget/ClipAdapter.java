package com.jalralin.instashot.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralin.instashot.common.MediaClipItemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the clip strip: one tile view per TimestampClip, as wide and high as the tile. A clip
 * tile shows its clip's frame at the tile's source time (when extracted); the blank tiles before
 * the first clip and after the last (PictureClip) show nothing. Tiles of the selected clip are
 * marked selected.
 */
public class ClipAdapter extends RecyclerView.Adapter<ClipAdapter.TileHolder> {
    private final List<TimestampClip> items = new ArrayList<>();
    private int selectedIndex = -1;

    public void setItems(List<TimestampClip> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The tile at the position, null outside the list.
     */
    public TimestampClip getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Pixels from the strip's start to the tile's left side: the widths of the tiles before it
     * (the blank tile in front of the first clip included).
     */
    public int getItemOffset(int position) {
        int offset = 0;
        for (int i = 0; i < position && i < items.size(); i++) {
            offset += (int) items.get(i).getWidth();
        }
        return offset;
    }

    /**
     * Marks the tiles of clip index as selected (-1: none).
     */
    public void selectItem(int clipIndex) {
        if (selectedIndex != clipIndex) {
            selectedIndex = clipIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        return new TileHolder(imageView);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        TimestampClip tile = items.get(position);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = (int) tile.getWidth();
        params.height = (int) tile.getHeight();
        holder.imageView.setLayoutParams(params);
        holder.imageView.setSelected(!(tile instanceof PictureClip) && tile.getTrackType() == selectedIndex);
        if (tile instanceof PictureClip) {
            holder.imageView.setImageBitmap(null);
        } else {
            bindThumbnail(tile, holder.imageView);
        }
    }

    protected void bindThumbnail(TimestampClip tile, ImageView imageView) {
        MediaClipItemManager.getInstance().bindThumbnail(tile, imageView);
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        TileHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
