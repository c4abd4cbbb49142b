package com.jalralin.gallery.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

/**
 * Rows of the folder drop-down: the folder's newest file as cover, its name and how many files
 * it holds.
 */
public class DirectoryListAdapter extends BaseQuickAdapter<Directory, BaseViewHolder> {
    private FetcherWrapper fetcher;
    private final int coverSize;

    public DirectoryListAdapter(Context context) {
        super(R.layout.item_directory_layout, null);
        fetcher = new FetcherWrapper(context);
        coverSize = AppUtils.dpToPx(context, 56.0f);
    }

    @Override
    protected void convert(BaseViewHolder helper, Directory item) {
        helper.setText(R.id.directory_name, item.getName());
        helper.setText(R.id.directory_count, String.valueOf(item.size()));
        ImageView cover = helper.getView(R.id.directory_cover);
        if (fetcher != null && item.size() > 0) {
            fetcher.loadThumbnail((MediaFile) item.getFiles().get(0), cover, coverSize, coverSize);
        } else {
            cover.setImageDrawable(null);
        }
    }

    /**
     * Forgets the covers made so far, so they are made again from the files.
     */
    public void reset() {
        if (fetcher != null) {
            fetcher.flush();
        }
    }

    public void release() {
        if (fetcher != null) {
            fetcher.release();
            fetcher = null;
        }
    }
}
