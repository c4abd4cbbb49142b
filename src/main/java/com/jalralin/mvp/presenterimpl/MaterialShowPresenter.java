/*
 * Shows stored material images and turns a picked one into a sticker on the editing canvas. It
 * listens to StorageMaterial, and on each load, add or removal it gives the view a list with a
 * blank first entry; an empty first load shows a hint. applyImageSticker checks for room, then
 * builds and loads a StickerItem on an io thread. On the main thread it either replaces the
 * current item, keeping its times, index and layer, or adds a new one; it then registers the
 * sticker with the graphic item and track managers, seeks the player and closes the fragment.
 */
package com.jalralin.mvp.presenterimpl;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.RenderViewport;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.contract2.ImageSelectView;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.workspace.material.MaterialListener;
import com.jalralin.workspace.material.StorageMaterial;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MaterialShowPresenter extends com.jalralin.mvp.base.BasePresenter<ImageSelectView> implements MaterialListener {
    private final String presenterName;
    private final FetcherWrapper fetcherWrapper;
    private final GraphicItemManager itemManager;
    private final TrackClipManager trackManager;
    private final StorageMaterial projectManager;
    /**
     * Gives new stickers their aspect ratio.
     */
    private final RenderViewport projectInfo;

    public MaterialShowPresenter(ImageSelectView view) {
        super(view);
        presenterName = "MaterialShowPresenter";
        fetcherWrapper = new FetcherWrapper(context);
        itemManager = GraphicItemManager.getInstance(context);
        trackManager = TrackClipManager.getInstance(context);
        projectInfo = RenderViewport.getInstance(context);

        projectManager = StorageMaterial.getInstance(context);
        // Registered before loadItems runs in onPresenterCreated; onDestroy unregisters it.
        projectManager.addListener(this);
    }

    @Override
    public void onPresenterCreated(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onPresenterCreated(intent, savedInstanceState, bundle);
        projectManager.loadItems();
    }

    // A leading empty entry is added whenever the list is not empty
    private List<ImageFile> toImageFiles(List<String> paths) {
        List<ImageFile> list = new ArrayList<>();
        if(paths.size() > 0) {
            // The blank entry has no path and pushes every real path down one place, so path i
            // sits at list index i+1.
            list.add(new ImageFile());
        }

        for (String path : paths) {
            ImageFile file = new ImageFile();
            file.setPath(path);
            file.setMimeType("image/");
            list.add(file);
        }
        return list;
    }

    public void applyImageSticker(final String path) {
        // When there is no room it returns before touch is blocked or progress is shown.
        if (!checkCanAddItem())
            return;

        itemManager.setIgnoringTouch(true);
        view.showProgress(true);

        // Runs on an io thread. RxJava completes a fromCallable Maybe empty when the callable
        // returns null. A missing file or a failed load therefore reaches the completion Action,
        // which unblocks touch and closes the fragment without a toast.
        Maybe.fromCallable(new Callable<StickerItem>() {
            @Override
            public StickerItem call() throws Exception {
                if (!FileUtils.isFileExists(path)) {
                    AppLog.logError(MaterialShowPresenter.this.getPresenterName(), "apply image does not exist, path " + path);
                    return null;
                }

                StickerItem stickerItem = new StickerItem(context);

                // Layout size and ratio are set before resetPosition is called.
                stickerItem.setLayoutWidth(GlobalState.screenRect.width());
                stickerItem.setLayoutHeight(GlobalState.screenRect.height());
                stickerItem.setRatio(projectInfo.getRatio());
                stickerItem.resetPosition();

                if (stickerItem.loadImage(AppUtils.pathToUri(path))) {
                    return stickerItem;
                }
                AppLog.logError(MaterialShowPresenter.this.getPresenterName(), "apply image initialization failed");
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<StickerItem>() {
            @Override
            public void accept(StickerItem o) throws Exception {
                applyStickerItem(o);
            }

            // With a current item, the sticker takes its start, end, duration, index and layer,
            // and the old item is removed from both managers; the cast throws unless that item is
            // a VideoClipInfo. With no current item, times come from TrackTimeUtils at the player
            // position, but only when the view asks for a time range. The sticker is then added,
            // selected after the selection is reset, and put on the track.
            public void applyStickerItem(StickerItem item) throws Exception {
                if (item != null) {
                    // The position is read before any item changes, and the player seeks back to
                    // it afterwards.
                    long currentTime = VideoPlayerPresenter.getInstance().getCurrentPosition();
                    BaseItem currentItem = itemManager.getCurrentItem();
                    long adjust, display, scene;
                    if (currentItem != null) {
                        adjust = currentItem.startTime;
                        display = currentItem.endTime;
                        scene = currentItem.duration;

                        item.startTime = adjust;
                        item.endTime = display;
                        item.duration = scene;

                        int index = currentItem.index;
                        int layer = currentItem.layer;

                        itemManager.deleteItem(currentItem);
                        trackManager.removeItem((VideoClipInfo) currentItem);
                        item.index = index;
                        item.layer = layer;

                    } else if (view.needSetTimeRange()) {
                        TrackTimeUtils.initItemTime(item, currentTime, 0L, 4000000L);
                    }
                    itemManager.addItem(item);
                    itemManager.resetSelection();
                    itemManager.selectItem(item);
                    trackManager.addItem(item);

                    view.seekTo(currentTime);
                    AppLog.logError(MaterialShowPresenter.this.getPresenterName(), "apply image sticker path " + item.getPath());
                }

                itemManager.setIgnoringTouch(false);
                view.showProgress(false);
                view.closeFragment();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable o) throws Exception {
                handleError(o);
            }

            // On failure touch is unblocked and progress hidden, but the fragment stays open,
            // unlike the success and completion paths.
            public void handleError(Throwable throwable) throws Exception {
                AppLog.logErrorWithThrowable(MaterialShowPresenter.this.getPresenterName(), "apply image sticker failed", throwable);
                itemManager.setIgnoringTouch(false);
                view.showProgress(false);
                Toast.makeText(context, R.string.open_image_failed_hint, Toast.LENGTH_SHORT).show();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                itemManager.setIgnoringTouch(false);
                view.showProgress(false);
                view.closeFragment();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Thumbnail loading stops while paused; onResume unpauses and reactivates the fetcher,
        // then flushes it.
        fetcherWrapper.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetcherWrapper.setPaused(false);
        fetcherWrapper.setActive(true);
        fetcherWrapper.flush();
    }

    @Override
    public void onItemsLoaded(List<String> paths) {
        view.setImageList(toImageFiles(paths));
        // Only the load callback shows the empty hint; an add or removal that leaves the list
        // empty does not.
        if(paths.size() == 0) {
            view.showEmptyHint();
        }
    }

    @Override
    public void onItemAdded(List<String> paths, String path) {
        view.setImageList(toImageFiles(paths));
    }

    @Override
    public void onItemsRemoved(List<String> paths, List<String> removedPaths) {
        view.setImageList(toImageFiles(paths));
    }

    /**
     * Selection callbacks do nothing here, since this screen only displays items.
     */
    @Override
    public void onItemSelected(String path, int index) {
    }

    @Override
    public void onItemDeselected(String path, int index) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onSelectionSet() {
    }

    public void loadThumbnail(MediaFile file, ImageView imageView, int width, int height) {
        fetcherWrapper.loadImage(file, imageView, width, height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fetcherWrapper.release();
        // Shuts StorageMaterial down, where the manage presenter only clears the selection.
        projectManager.shutdown();
        projectManager.removeListener(this);
    }

    /**
     * Refuses only when no item is current and the track manager reports nothing available for 2
     * at the player position. With a current item, the new sticker replaces it, so no free slot is
     * needed.
     */
    public boolean checkCanAddItem() {
        if (itemManager.getCurrentItem() == null
                && !trackManager.isTrackAvailableAt(2, VideoPlayerPresenter.getInstance().getCurrentPosition())) {
            AppUtils.showMessageAsync(context, (CharSequence) view.getLocalizedResources().getString(R.string.can_not_add_item));
            return false;
        }
        return true;
    }

    @Override
    public String getPresenterName() {
        return presenterName;
    }

    /**
     * Always false; this presenter keeps no selection of its own.
     */
    public boolean hasSelection() {
        return false;
    }
}
