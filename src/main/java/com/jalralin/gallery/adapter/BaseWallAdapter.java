package com.jalralin.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.gallery.ui.GalleryImageView;
import com.jalralin.instashot.R;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.callback.ImageBinder;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;
import com.zenvafen.filepicker.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a gallery wall: one square cell per file, four to a row, its thumbnail checked while
 * the file is selected and a video's length drawn on it. Taps and long presses on the thumbnail
 * and the edit mark are child clicks for the wall to handle.
 */
public class BaseWallAdapter<M extends MediaFile> extends BaseQuickAdapter<M, BaseViewHolder> {
    protected final Context context;
    protected ImageBinder imageBinder;
    protected final boolean checkable;
    protected final int cellSize;

    public BaseWallAdapter(Context context, ImageBinder imageBinder, boolean checkable) {
        super(R.layout.item_gallery_wall_layout, null);
        this.context = context;
        this.imageBinder = imageBinder;
        this.checkable = checkable;
        this.cellSize = context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = cellSize;
        holder.itemView.setLayoutParams(params);
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder helper, M item) {
        // Only a wall that handles child clicks gets the edit mark and the clickable thumbnail;
        // the single pickers watch the touches on their rows themselves.
        boolean childClicks = getOnItemChildClickListener() != null;
        if (childClicks) {
            // A wall's cells follow the picker's selection, which other walls change too.
            item.setSelected(DirectoryManager.getInstance(context).getSelectedFiles().containsKey(item.getPath()));
        }
        GalleryImageView thumbnail = helper.getView(R.id.image_thumbnail);
        thumbnail.setChecked(checkable && item.isSelected());
        thumbnail.setText(getLabel(item));
        thumbnail.invalidate();
        helper.setGone(R.id.gallery_edit_view, childClicks && hasEditView(item));
        if (childClicks) {
            helper.addOnClickListener(R.id.image_thumbnail, R.id.gallery_edit_view);
            helper.addOnLongClickListener(R.id.image_thumbnail);
        }
        if (imageBinder != null) {
            imageBinder.bindImage(item, thumbnail, cellSize, cellSize);
        }
    }

    /**
     * The text drawn on the thumbnail: a video's length; none for a picture.
     */
    private String getLabel(M item) {
        if (item instanceof VideoFile) {
            return MediaUtils.formatDuration(((VideoFile) item).getDuration());
        }
        if (item instanceof VideoOrImageFile && !((VideoOrImageFile) item).isImage()) {
            return MediaUtils.formatDuration(((VideoOrImageFile) item).getDuration());
        }
        return null;
    }

    /**
     * The edit mark opens a video's import screen, or a picture's preview on the combined wall.
     */
    private boolean hasEditView(M item) {
        return item instanceof VideoFile || item instanceof VideoOrImageFile;
    }

    /**
     * Takes the list as the data without redrawing; the caller asks for the redraw.
     */
    public void updateData(List<M> data) {
        mData = data != null ? data : new ArrayList<M>();
    }

    /**
     * Redraws the cells on screen.
     */
    public void refreshVisibleItems(RecyclerView recyclerView) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            notifyDataSetChanged();
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first < 0 || last < first) {
            notifyDataSetChanged();
            return;
        }
        notifyItemRangeChanged(first, last - first + 1);
    }

    /**
     * Redraws the cell of the file at this data position.
     */
    public void updateItem(RecyclerView recyclerView, int position) {
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    /**
     * Lets go of the thumbnail loader.
     */
    public void release() {
        imageBinder = null;
    }
}
