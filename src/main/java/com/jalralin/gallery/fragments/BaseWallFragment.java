/*
 * Shared base for the gallery walls: it holds the grid, adapter and picker callback, routes bus
 * events to the wall whose type they name, and moves directory and file lists from the presenter
 * into the adapter and the callback. The callback and directory provider are looked up in onAttach
 * and dropped in onDestroy, so most paths check callback for null. A subclass must create
 * recyclerView, layoutManager and adapter in its onViewCreated before the protected helpers are
 * used. Work that needs a created view or a loaded presenter is reposted on the fragment's handler
 * until the condition holds, and onDestroy removes every pending post.
 */
package com.jalralin.gallery.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.GalleryDeselectFileEvent;
import com.jalralin.event.GalleryDirectoryChangedEvent;
import com.jalralin.event.GalleryRefreshGalleryDirectoryEvent;
import com.jalralin.event.GalleryRefreshItemsEvent;
import com.jalralin.event.GalleryRefreshWallEvent;
import com.jalralin.event.GalleryUpdateItemsEvent;
import com.jalralin.event.ImageScannedEvent;
import com.jalralin.event.LongPressHintEvent;
import com.jalralin.event.RefreshAllWallEvent;
import com.jalralin.gallery.adapter.BaseWallAdapter;
import com.jalralin.gallery.presenter.BaseGalleryPresenter;
import com.jalralin.gallery.mvp.view.WallView;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.AppEventBus;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.RecyclerTouchListener;
import com.jalralin.utils.ViewUtils;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.callback.ImageBinder;
import com.zenvafen.filepicker.callback.SelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseWallFragment<M extends MediaFile, V extends WallView, P extends BaseGalleryPresenter<V, M>> extends MvpFragment<V, P> implements WallView<M, P> {
    protected BaseWallAdapter<M> adapter;
    /**
     * Picker listener looked up in onAttach for the class the subclass returns from
     * getFilePickerClass; null before attach and after onDestroy.
     */
    protected SelectListener callback;
    protected ImageBinder directoryProvider;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * fragment; every delayed retry goes through it.
     */
    private Handler handler;
    protected CustomGridLayoutManager layoutManager;
    /**
     * Set by a subclass when a long press starts and cleared when that gesture ends.
     */
    protected boolean longPressed = false;
    /**
     * Assigned in onViewCreated; the ImageScannedEvent handler uses it to mark videos or images as
     * changed.
     */
    private DirectoryManager picker;
    protected RecyclerTouchListener touchListener;
    protected RecyclerView recyclerView;
    /**
     * Holds only the latest pending camera-file retry, so a new attempt can cancel the previous
     * one.
     */
    private BaseWallFragment<M, V, P>.RetryRunnable retryRunnable;
    /**
     * Signed sum of vertical scroll since attachScrollListener, compared against 200 pixels for
     * the long-press hint.
     */
    private int scrollDistance;
    private final String tag;
    /**
     * Counts checks in which the wall's first item was not the scanned file; reset to zero for
     * each new scan and after the fifth miss.
     */
    private double tryCount;
    /**
     * Set in onViewCreated; refreshList keeps polling until it is true.
     */
    private boolean viewCreated;

    protected abstract <Z extends SelectListener> Class<Z> getFilePickerClass();

    protected abstract int getWallType();

    protected abstract boolean isValidFileList(List<M> list);

    public BaseWallFragment() {
        this.tag = "BaseWallFragment";
        this.handler = new Handler();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.callback = getRegisterListener(getFilePickerClass());
        this.directoryProvider = getRegisterListener(ImageBinder.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.picker = DirectoryManager.getInstance(this.mContext);
        this.viewCreated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every pending message keeps the polling retries of refreshList, refreshItems,
        // reloadDirectory and retryAddCameraFile from running on a destroyed fragment.
        this.handler.removeCallbacksAndMessages(null);
        // recyclerView is only set once a subclass has built its view, so release is skipped for a
        // fragment whose view never existed.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnItemTouchListener(this.touchListener);
            this.adapter.release();
        }
        this.callback = null;
        this.directoryProvider = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the wall that becomes visible pushes its directory list to the shared callback;
        // showDirectories applies the same visibility check.
        if (this.callback != null && isVisibleToUser) {
            List<Directory<M>> allItems = ((BaseGalleryPresenter) this.mPresenter).getDirectories();
            if (allItems == null) {
                return;
            }
            this.callback.setItems(allItems);
        }
    }

    @Override
    public void showDirectories(List<Directory<M>> folders) {
        if (this.callback != null && getUserVisibleHint()) {
            this.callback.setItems(folders);
        }
        // With folders present, the wall shows its own directory, picked by getWallType. A missing
        // or empty directory shows the empty text. A valid file list goes to the adapter, or null
        // when the directory is empty. A rejected list from a non-empty directory leaves the
        // progress indicator showing.
        if (folders.size() > 0) {
            Directory directory = ((BaseGalleryPresenter) this.mPresenter).getDirectory(getWallType());
            boolean isEmpty = true;
            showEmptyText(directory == null || directory.size() == 0);
            if (directory != null) {
                List<M> files = directory.getFiles();
                if (isValidFileList(files)) {
                    this.adapter.setNewData(directory.size() != 0 ? files : null);
                } else {
                    if (directory.size() != 0) {
                        isEmpty = false;
                    }
                    showEmptyText(isEmpty);
                }
            }
            // The callback hears about the chosen directory whether or not its files were
            // accepted.
            if (this.callback != null && directory != null) {
                this.callback.onDirectorySelected(directory);
            }
            return;
        }
        // No folders at all means the empty text.
        showEmptyText(true);
    }

    @Override
    public void showFiles(List<M> medias) {
        // A null or rejected list becomes an empty one, so the empty text then shows; the whole
        // grid is rebound afterwards.
        if (medias == null) {
            this.adapter.updateData(new ArrayList());
        } else if (isValidFileList(medias)) {
            this.adapter.updateData(medias);
        } else {
            this.adapter.updateData(new ArrayList());
        }
        AppLog.logError(this.tag, "updateGalleryWall: notifyDataSetChanged");
        showEmptyText(this.adapter.getData().size() == 0);
        this.adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEvent(GalleryDirectoryChangedEvent event) {
        if (getUserVisibleHint()) {
            ((BaseGalleryPresenter) this.mPresenter).selectDirectory(event.directory);
        } else {
            ((BaseGalleryPresenter) this.mPresenter).selectDirectory(event.directory);
        }
    }

    @Subscribe
    public void onEvent(GalleryRefreshWallEvent msg) {
        // Type 0 and 1 address the single-type walls, type 2 the combined wall
        boolean matched = msg.type == 0 ? this instanceof VideoWallFragment
                : msg.type == 1 ? this instanceof ImageWallFragment
                : msg.type == 2 && this instanceof AllWallFragment;
        if (matched) {
            if (msg.reloadItems) {
                // When reloadItems is set, refreshItems runs first, then the directory list is
                // handed to the callback.
                refreshItems();
            }
            refreshList();
        }
    }

    @Subscribe
    public void onEvent(GalleryRefreshItemsEvent msg) {
        // Here any type other than 0, 1 or 2 matches every wall, while type 2 matches only the
        // combined wall.
        boolean matched = msg.type == 0 ? this instanceof VideoWallFragment
                : msg.type == 1 ? this instanceof ImageWallFragment
                : msg.type != 2 || this instanceof AllWallFragment;
        if (matched) {
            refreshItems();
        }
    }

    @Subscribe
    public void onEvent(GalleryRefreshGalleryDirectoryEvent msg) {
        AppLog.logError(this.tag, "onEvent: GalleryRefreshGalleryDirectoryEvent");
        boolean matched = msg.type == 0 ? this instanceof VideoWallFragment
                : msg.type == 1 ? this instanceof ImageWallFragment
                : msg.type == 2 && this instanceof AllWallFragment;
        if (matched) {
            refreshList();
        }
    }

    private void refreshList() {
        // Until onViewCreated has run, this reposts itself every 33 ms; once the view exists it
        // pushes the presenter's directories to the callback, if there is one.
        if (this.viewCreated) {
            if (this.callback != null) {
                List<Directory<M>> allItems = ((BaseGalleryPresenter) this.mPresenter).getDirectories();
                if (allItems == null) {
                    return;
                }
                this.callback.setItems(allItems);
            }
        } else {
            // The view is not ready yet, try again shortly
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    BaseWallFragment.this.refreshList();
                }
            }, 33L);
        }
    }

    private void refreshItems() {
        // Polls every 33 ms until the presenter has loaded and the adapter exists, then updates
        // the empty text and rebinds only the visible cells.
        if (((BaseGalleryPresenter) this.mPresenter).isLoaded() && this.adapter != null) {
            showEmptyText(this.adapter.getData().size() == 0);
            this.adapter.refreshVisibleItems(this.recyclerView);
        } else {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    BaseWallFragment.this.refreshItems();
                }
            }, 33L);
        }
    }

    @Subscribe
    public void onEvent(GalleryDeselectFileEvent msg) {
        try {
            // The event's own file is cleared first; the adapter copy is then found by equals, so
            // it may be a different object that also needs clearing and a rebind.
            MediaFile file = msg.getFile();
            file.setSelected(false);
            int index = this.adapter.getData().indexOf(file);
            if (index >= 0) {
                ((MediaFile) this.adapter.getData().get(index)).setSelected(false);
                this.adapter.notifyItemChanged(index);
            }
        } catch (Exception e) {
            // Any exception in this handler is printed and not passed on.
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(GalleryUpdateItemsEvent msg) {
        boolean matched = msg.type == 0 ? this instanceof VideoWallFragment
                : msg.type == 1 ? this instanceof ImageWallFragment
                : msg.type == 2 && this instanceof AllWallFragment;
        // Unlike GalleryRefreshItemsEvent, this needs both an exact type match and a callback.
        if (this.callback != null && matched) {
            refreshItems();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageScannedEvent msg) {
        // Types 0 and 1 mark the picker's video or image data as changed only in the matching
        // wall, while type 2 marks both in every wall that receives it; notify is true only in the
        // wall the type names.
        boolean notify;
        if (msg.type == 0) {
            notify = this instanceof VideoWallFragment;
            if (notify) {
                this.picker.setVideoChanged(true);
            }
        } else if (msg.type == 1) {
            notify = this instanceof ImageWallFragment;
            if (notify) {
                this.picker.setImageChanged(true);
            }
        } else if (msg.type == 2) {
            this.picker.setVideoChanged(true);
            this.picker.setImageChanged(true);
            notify = this instanceof AllWallFragment;
        } else {
            notify = false;
        }
        // For example, a type 1 scan in the image wall tells the presenter, posts
        // RefreshAllWallEvent so the combined wall reloads, and starts looking for the new file;
        // every other wall reloads its directory instead.
        if (notify) {
            AppLog.logError(getTAG(), "onEvent: GalleryAddNewFileEvent");
            ((BaseGalleryPresenter) this.mPresenter).onNewFileAdded();
            if (msg.type == 1) {
                AppEventBus.getInstance().post(new RefreshAllWallEvent());
            }
            showEmptyText(this.adapter.getData().size() == 0);
            // Resetting the count gives each scan its own five misses.
            this.tryCount = 0.0d;
            retryAddCameraFile(msg);
            return;
        }
        reloadDirectory();
    }

    protected void reloadDirectory() {
        // Polls every 100 ms until the presenter has loaded; once loaded, a missing adapter or no
        // directory for this wall type ends the reload.
        if (((BaseGalleryPresenter) this.mPresenter).isLoaded()) {
            if (this.adapter != null) {
                Directory directory = ((BaseGalleryPresenter) this.mPresenter).getDirectory(getWallType());
                if (directory == null) {
                    return;
                }
                // A rejected list clears the wall, but the callback is still told about the
                // directory.
                if (isValidFileList(directory.getFiles())) {
                    this.adapter.updateData(directory.getFiles());
                } else {
                    this.adapter.updateData(new ArrayList());
                }
                this.adapter.notifyDataSetChanged();
                if (this.callback != null) {
                    this.callback.onDirectorySelected(directory);
                    return;
                }
                return;
            }
            return;
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseWallFragment.this.reloadDirectory();
            }
        }, 100L);
    }

    // Waits for the newly captured file to show up first in the wall and selects it, giving up after five misses
    private void retryAddCameraFile(ImageScannedEvent msg) {
        // While the presenter is not loaded, or the first item is null, this retries every 100 ms
        // without counting a miss; an empty wall stops it.
        if (((BaseGalleryPresenter) this.mPresenter).isLoaded()) {
            List<M> files = this.adapter.getData();
            if (files.size() == 0) {
                return;
            }
            M file = files.get(0);
            if (file != null) {
                AppLog.logError(this.tag, msg.path + "\n" + file.getPath());
                // A match selects the first item and rebinds only that cell.
                if (msg.path.equals(file.getPath())) {
                    AppLog.logError(this.tag, "safeAddCameraFile: success");
                    file.setSelected(true);
                    this.adapter.updateItem(this.recyclerView, 0);
                    return;
                }
                this.tryCount += 1.0d;
                AppLog.logError(this.tag, "safeAddCameraFile: tryTime" + this.tryCount);
                // Example: five checks in a row that find another path first bring tryCount to 5,
                // which resets it and stops the retries.
                if (this.tryCount >= 5.0d) {
                    this.tryCount = 0.0d;
                    return;
                }
            }
        }
        // Removing the previous runnable keeps at most one retry queued; the new one carries this
        // event.
        this.handler.removeCallbacks(this.retryRunnable);
        this.handler.postDelayed(this.retryRunnable = new RetryRunnable(msg), 100L);
    }

    class RetryRunnable implements Runnable {
        /**
         * Event whose path the retry compares against the wall's first item.
         */
        ImageScannedEvent fileEvent;

        public RetryRunnable(ImageScannedEvent msg) {
            this.fileEvent = msg;
        }

        @Override
        public void run() {
            BaseWallFragment.this.retryAddCameraFile(this.fileEvent);
        }
    }

    protected void addFooterSpace() {
        View itemSpaceView = new View(getContext());
        // Adds a full-width blank footer, -1 being MATCH_PARENT, with a height of 178 dp passed
        // through AppUtils.dpToPx.
        itemSpaceView.setLayoutParams(new GridLayoutManager.LayoutParams(-1, AppUtils.dpToPx(this.mContext, 178.0f)));
        this.adapter.addFooterView(itemSpaceView);
    }

    protected void showEmptyView() {
        // Must run before showEmptyText, which reads the progress and text views out of this
        // layout; the progress indicator is shown first.
        this.adapter.setEmptyView(R.layout.gallery_wall_empty_layout);
        showEmptyText(false);
    }

    // Shows the empty text when true, the progress indicator otherwise
    private void showEmptyText(boolean show) {
        View emptyView = this.adapter.getEmptyView();
        View emptyProgress = emptyView.findViewById(R.id.gallery_empty_progress);
        View emptyTextView = emptyView.findViewById(R.id.gallery_empty_text);
        ViewUtils.setVisibleOrGone(emptyProgress, !show);
        ViewUtils.setVisibleOrGone(emptyTextView, show);
    }

    protected void disableItemAnimations() {
        // Zero durations and no change animations make notifyItemChanged and notifyDataSetChanged
        // rebind cells in place; the cast needs the RecyclerView's animator to be a
        // SimpleItemAnimator, which the default one is.
        this.recyclerView.getItemAnimator().setMoveDuration(0L);
        this.recyclerView.getItemAnimator().setRemoveDuration(0L);
        this.recyclerView.getItemAnimator().setAddDuration(0L);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    protected void attachScrollListener() {
        this.scrollDistance = 0;
        // The listener is only added while the hint is still wanted. dy is signed, so scrolling
        // back up lowers the total. For example, dy values of 120 and 90 reach 210 and post the
        // hint event. It is posted again on each later scroll while the total stays at 200 or more
        // and the preference is on; once the preference is off, the listener removes itself.
        if (AppPreferences.isShowGalleryLongPressHint(this.mContext)) {
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    BaseWallFragment.this.scrollDistance += dy;
                    if (BaseWallFragment.this.scrollDistance >= 200) {
                        if (AppPreferences.isShowGalleryLongPressHint(BaseWallFragment.this.mContext)) {
                            AppEventBus.getInstance().post(new LongPressHintEvent(true));
                        } else {
                            BaseWallFragment.this.recyclerView.removeOnScrollListener(this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setPickerSelectable(boolean selectable) {
        if (this.callback != null) {
            this.callback.setMultiSelect(selectable);
        }
    }

    @Override
    protected String getTAG() {
        return this.tag;
    }
}
