/*
 * Holds the cart's rows in import order as GalleryItem data and draws each row from its item:
 * thumbnail via the shared fetcher, a spinner while the item is selected but not yet a clip, and a
 * delete mark reported as a child click. The lookups match a row by file path or uri string, and
 * the counts split the rows into videos and pictures. Drag state lives in dragPosition, which
 * setDragPosition sets and pushes to the rows on screen while convert reapplies it to rows bound
 * later. release drops the fetcher, after which rows are drawn without thumbnails.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.gallery.model.GalleryItem;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import java.util.ArrayList;

/**
 * The cart: the picked files in import order, each with its thumbnail, a spinner while it is
 * being examined and a remove mark. Rows are reordered by dragging the thumbnail.
 */
public class GalleryCartAdapter extends BaseItemDraggableAdapter<GalleryItem, BaseViewHolder> {
    /**
     * Set to null by release; convert checks it so rows bound afterwards keep whatever image they
     * had.
     */
    private FetcherWrapper fetcher;
    private final int thumbnailSize;
    /**
     * A data position, without headers; convert and setDragPosition add getHeaderLayoutCount()
     * before comparing it with adapter positions.
     */
    private int dragPosition = -1;

    public GalleryCartAdapter(Context context, FetcherWrapper fetcher) {
        // Starts from its own empty list, so mData is never null and the cart methods below can
        // change it in place.
        super(R.layout.item_gallery_cart_layout, new ArrayList<GalleryItem>());
        this.fetcher = fetcher;
        this.thumbnailSize = AppUtils.dpToPx(context, 56.0f);
    }

    @Override
    protected void convert(BaseViewHolder helper, GalleryItem item) {
        ImageView thumbnail = helper.getView(R.id.thumbnail_item);
        if (fetcher != null && item.getMediaFile() != null) {
            fetcher.loadThumbnail(item.getMediaFile(), thumbnail, thumbnailSize, thumbnailSize);
        }
        // The spinner shows only while the item is selected and has no clip yet, i.e. while the
        // file is still being examined.
        helper.setGone(R.id.gallery_cart_item_progress, item.isSelected() && !item.isClip());
        helper.addOnClickListener(R.id.gallery_cart_item_delete);
        // Set on every bind, fade or not, so a recycled view that once showed the dragged row does
        // not stay faded.
        helper.itemView.setAlpha(helper.getAdapterPosition() == dragPosition + getHeaderLayoutCount() ? 0.6f : 1.0f);
    }

    /**
     * The row being dragged is shown faded; -1 when no drag is going on.
     */
    public void setDragPosition(int position) {
        dragPosition = position;
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        // Only the attached child views are touched here; rows scrolled in later get the right
        // alpha from convert.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            holder.itemView.setAlpha(position >= 0 && holder.getAdapterPosition() == position + getHeaderLayoutCount() ? 0.6f : 1.0f);
        }
    }

    public int getCartCount() {
        return mData.size();
    }

    public GalleryItem findItemByFile(MediaFile file) {
        return file != null ? findItemByPath(file.getPath()) : null;
    }

    /**
     * The item of the file at this path; the error dialogs hand back the file's uri string as its
     * "path", which finds it too.
     */
    public GalleryItem findItemByPath(String path) {
        if (path == null) {
            return null;
        }
        for (GalleryItem item : mData) {
            // A row matches either by its file's path or by its uri string, so both kinds of key
            // find the same item.
            if ((item.getMediaFile() != null && path.equals(item.getMediaFile().getPath()))
                    || path.equals(item.getUriString())) {
                return item;
            }
        }
        return null;
    }

    public GalleryItem findItemByUri(String uriString) {
        if (uriString == null) {
            return null;
        }
        for (GalleryItem item : mData) {
            if (uriString.equals(item.getUriString())) {
                return item;
            }
        }
        return null;
    }

    public void removeItem(GalleryItem item) {
        // Changes the data without notifying; the caller must redraw the list afterwards.
        mData.remove(item);
    }

    /**
     * How many videos and how many pictures the cart holds: {videos, pictures}.
     */
    public int[] getSelectionCounts() {
        int images = 0;
        for (GalleryItem item : mData) {
            if (isImage(item)) {
                images++;
            }
        }
        // Videos are everything that is not a picture, e.g. 5 rows with 2 pictures give {3, 2}; an
        // empty cart gives {0, 0}.
        return new int[]{mData.size() - images, images};
    }

    public void clearCart() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void release() {
        fetcher = null;
    }

    private static boolean isImage(GalleryItem item) {
        // Once the item has been examined its clip decides; before that the file's type does, with
        // the combined type asked via isImage.
        if (item.isClip()) {
            return item.getClip().isImage();
        }
        MediaFile file = item.getMediaFile();
        return file instanceof ImageFile || (file instanceof VideoOrImageFile && ((VideoOrImageFile) file).isImage());
    }
}
