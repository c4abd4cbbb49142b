/*
 * Adds a picked image to the video as a sticker and manages sticker selection and deletion while
 * this screen is open. applyImageSticker first checks checkCanAddItem. It then copies the image
 * into storage and builds a StickerItem on an io thread. Back on the main thread it either
 * replaces the selected item, keeping that item's timing and offsets, or places the sticker at the
 * player position. onCreate restores the selection and hides and disables text items. onDestroy
 * turns all items back on through resetItemState. Additions and deletions always touch both
 * itemManager and timelineManager so the canvas and the track stay in step.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.view.ShareView;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.workspace.material.StorageMaterial;

import java.util.concurrent.Callable;

public class VideoStickerPresenter extends MultipleClipEditPresenter<ShareView> {
    /**
     * Written and read under "mPreviousItemIndex" in onSaveState and onRestoreState; -1 means no
     * item.
     */
    private int previousItemIndex = -1;
    /**
     * Index of the item to reselect in onCreate, or -1 when nothing is selected.
     */
    private int selectedItemIndex = -1;
    private StorageMaterial imageCacheManager;

    public VideoStickerPresenter(ShareView view) {
        super(view);
        imageCacheManager = StorageMaterial.getInstance(mContext);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Intent intent, Bundle savedInstance, Bundle uiRestoreBundle) {
        super.onCreate(intent, savedInstance, uiRestoreBundle);
        if (savedInstance != null) {
            // Both indices take the same saved value, falling back to -1 when the key is absent.
            previousItemIndex = selectedItemIndex = savedInstance.getInt("Key.Selected.Text.Index", -1);
        }

        if (selectedItemIndex != -1) {
            itemManager.setSelectedIndex(selectedItemIndex);
            // If setting the index alone leaves no current item, the item at that index is
            // selected explicitly.
            if (itemManager.getCurrentItem() == null) {
                BaseItem item = itemManager.getItemAt(selectedItemIndex);
                itemManager.selectItem(item);
            }
        } else {
            itemManager.resetSelection();
        }
        // Text items stay hidden and disabled while this presenter lives; resetItemState undoes
        // this for all items.
        itemManager.setTextItemsVisible(false);
        itemManager.setTextItemsEnabled(false);

        videoPlayer.refreshFrame();

        // When coming back from saved state, the player returns to restorePositionUs.
        if (restoring) {
            seekTo(restorePositionUs, true, true);
        }
    }

    public void applyImageSticker(final Uri uri) {
        // The check runs before the progress indicator is shown, so a refused add leaves no
        // spinner behind.
        if (!checkCanAddItem()) {
            return;
        }

        mView.showProgress(true);

        // Returning null from this callable is delivered by RxJava 2 as a NullPointerException to
        // the error consumer, which hides progress and shows the open-failed toast.
        io.reactivex.Observable.fromCallable(new Callable<StickerItem>() {
            @Override
            public StickerItem call() throws Exception {
                // The returned path is checked for existence before any StickerItem is built.
                String path = imageCacheManager.addItem(mContext, uri);
                if (!FileUtils.isFileExists(path)) {
                    AppLog.e("VideoStickerPresenter", "apply image does not exist, path " + path);
                    return null;
                }

                StickerItem simpleItem = new StickerItem(mContext);
                simpleItem.setLayoutWidth(GlobalState.screenRect.width());
                simpleItem.setLayoutHeight(GlobalState.screenRect.height());
                simpleItem.setRatio(videoClipManager.getRatio());
                simpleItem.resetPosition();
                // Layout size and ratio are set before loadImage, which receives the copied file as a
                // Uri.
                if (simpleItem.loadImage(AppUtils.pathToUri(path))) {
                    return simpleItem;
                }
                AppLog.e("VideoStickerPresenter", "apply image initialization failed");
                return null;

            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<StickerItem>() {
                    @Override
                    public void accept(final StickerItem item) throws Exception {
                        // Replacing the selected item keeps its timing and track position
                        BaseItem baseItem = itemManager.getCurrentItem();
                        // The old item's times and offsets are read before deleting it, because
                        // deletion removes it from both managers.
                        if (baseItem != null) {
                            long start = baseItem.startTime;
                            long end = baseItem.endTime;
                            long duration = baseItem.duration;
                            int xOffset = baseItem.xOffset;
                            int yOffset = baseItem.yOffset;

                            itemManager.deleteItem(baseItem);
                            timelineManager.removeItem((VideoClipInfo) baseItem);

                            if (item != null) {
                                item.startTime = start;
                                item.endTime = end;
                                item.duration = duration;
                                item.xOffset = xOffset;
                                item.yOffset = yOffset;
                            }

                        } else if (item != null) {
                            // With nothing selected, the sticker's time is set from the current
                            // player position.
                            long currentTimelinePos = videoPlayer.getCurrentPosition();
                            TrackTimeUtils.initItemTime(item, currentTimelinePos, 0L, 4000000L);
                        }

                        itemManager.addItem(item);
                        // Clearing the selection first leaves the new sticker as the only selected
                        // item.
                        itemManager.resetSelection();
                        itemManager.selectItem(item);
                        timelineManager.addItem(item);

                        AppLog.e("VideoStickerPresenter", "apply image sticker path " + item.getPath());

                        mView.refreshList();
                        mView.showProgress(false);
                        // Same view refresh code as deleteItem uses after removing an item.
                        mView.updateItemView(1);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        AppLog.error("VideoStickerPresenter", "apply image sticker failed", error);
                        mView.showProgress(false);
                        Toast.makeText(mContext, R.string.open_image_failed_hint, Toast.LENGTH_SHORT).show();
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    public boolean checkCanAddItem() {
        // Adding is refused only when nothing is selected and track 2 has no free spot at the
        // player position. A selected item is replaced instead, so no free spot is needed then.
        if (itemManager.getCurrentItem() == null
                && !timelineManager.isTrackAvailableAt(2, videoPlayer.getCurrentPosition())) {
            AppUtils.showToast(mContext, (CharSequence) mView.getViewResources()
                    .getString(R.string.can_not_add_item));
            return false;
        }
        return true;
    }

    @Override
    public String getTag() {
        return "VideoStickerPresenter";
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isTrackEditable() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Items are restored after the base presenter has torn down.
        resetItemState();
    }

    public void resetItemState() {
        itemManager.setAllItemsVisible(true);
        itemManager.setAllItemsEnabled(true);
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putInt("mPreviousItemIndex", previousItemIndex);
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        previousItemIndex = bundle.getInt("mPreviousItemIndex", -1);
    }

    @Override
    public void onLayoutChanged(int width, int height, int l, int r) {
        super.onLayoutChanged(width, height, l, r);
        // The frame is redrawn only for a width value of 3 and only when a player exists.
        if (width == 3 && videoPlayer != null) {
            videoPlayer.refreshFrame();
        }
    }

    public void deleteEmojiItemAt(int currentIndex) {
        // Looks up the item by index among emoji items; deleteItem ignores a null result.
        BaseItem item = itemManager.getEmojiItemAt(currentIndex);
        deleteItem(item);
    }

    private void deleteItem(BaseItem item) {
        if (item != null) {
            // While restoring, a one-shot layout listener removes itself on its first call and
            // then posts to the timeline after its refresh.
            if (restoring) {
                mView.getRootView().getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mView.getRootView().getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                timelineManager.postAfterRefresh((Runnable) null);
                            }
                        });
            }
            itemManager.deleteItem(item);
            timelineManager.removeItem((VideoClipInfo) item);
        }
        // The item view is updated even when no item was found to delete.
        mView.updateItemView(1);
    }
}
