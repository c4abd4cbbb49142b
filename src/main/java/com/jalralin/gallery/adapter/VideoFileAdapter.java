package com.jalralin.gallery.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.gallery.ui.GalleryImageView;
import com.jalralin.instashot.R;
import com.zenvafen.filepicker.callback.MediaFileCallback;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;

/**
 * Grid of the single-video picker: at most one video is selected at a time.
 */
public class VideoFileAdapter extends BaseWallAdapter<MediaFile> {
    private MediaFileCallback callback;
    private VideoFile selectedFile;

    public VideoFileAdapter(Context context, MediaFileCallback callback, boolean checkable, int maxCount) {
        super(context, null, checkable);
        this.callback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        super.convert(helper, item);
        if (callback != null) {
            callback.loadThumbnail(item, (GalleryImageView) helper.getView(R.id.image_thumbnail), cellSize, cellSize);
        }
    }

    public VideoFile getSelectedFile() {
        return selectedFile;
    }

    /**
     * The file becomes the selected one, or none when it already was; the one selected before is
     * unchecked.
     */
    public void updateSelection(VideoFile file) {
        if (selectedFile != null && selectedFile != file) {
            selectedFile.setSelected(false);
        }
        selectedFile = selectedFile == file ? null : file;
    }

    public void clearSelection() {
        if (selectedFile != null) {
            selectedFile.setSelected(false);
        }
        selectedFile = null;
    }

    @Override
    public void release() {
        super.release();
        callback = null;
    }
}
