/*
 * Methods the gallery's presenters call on the cart screen; ClipHandler reports each file's
 * examination result here and drives the confirmation progress through it.
 */
package com.jalralin.gallery.mvp.view;

import android.net.Uri;
import android.widget.ImageView;

import com.jalralin.gallery.model.GalleryItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.contract2.MvpView;
import com.zenvafen.filepicker.entity.MediaFile;

/**
 * The gallery that picks the clips of a project into its cart.
 */
public interface VideoSelectionView extends MvpView {
    void addCartItem(GalleryItem item);

    <T extends MediaFile> void onItemSelected(T file);

    void onPathAdded(String path, MediaClip clip);

    /**
     * ClipHandler calls this with the file's clip after a successful examination, after a restore
     * of saved state, or when the import screen cuts it.
     */
    void onUriAdded(Uri uri, MediaClip clip);

    /**
     * ClipHandler calls this when a file fails to load or examine.
     */
    void onUriSelected(Uri uri);

    void showVideoImport(Uri uri, int currentClipIndex, int appendClipIndex, boolean importDirectly);

    void addExtractedFileForPreview(MediaFile file);

    void showVideoPreview(MediaFile file);

    void showPreExamine(boolean show, int progress, int count);

    void updateProgress(int finishedCount, int totalCount);

    /**
     * Gets done*100/total, so 3 of 4 files gives 75, and 100 when the cart is empty.
     */
    void onPreExamineProgress(int progress);

    void updateTotalDuration(String duration);

    void updateVideoEditLayout(int progress, int timelinePosition);

    void updateCartState();

    void finishFragment();

    void loadThumbnail(MediaFile file, ImageView imageView, int width, int height);
}
