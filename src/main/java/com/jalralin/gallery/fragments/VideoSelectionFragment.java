/*
 * Runs the gallery screen where the user picks videos and images into a horizontal selection cart,
 * then confirms or clears it. The presenter holds the selection state. This fragment forwards
 * picker callbacks, camera and system-picker results, and event-bus messages to that presenter,
 * and mirrors the outcome in the cart adapter, the counters and the confirm button. A shared
 * DirectoryManager tracks the current media type and folder across the tabs. Full-screen import
 * and preview fragments are stacked on the activity's back stack. Dialog fragments answer through
 * onFragmentResult, keyed by the request code each one was given as its target.
 */
package com.jalralin.gallery.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.StorageInfo;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.ClipAddedEvent;
import com.jalralin.event.ClearCartEvent;
import com.jalralin.event.ClipUpdatedEvent;
import com.jalralin.event.DirectoryChangedEvent;
import com.jalralin.event.FileSelectEvent;
import com.jalralin.event.ImageScannedEvent;
import com.jalralin.event.ItemSelectedEvent;
import com.jalralin.event.LongPressHintEvent;
import com.jalralin.event.PlaybackStopEvent;
import com.jalralin.event.PreExamineDismissEvent;
import com.jalralin.event.TabSelectedEvent;
import com.jalralin.event.TotalDurationEvent;
import com.jalralin.gallery.adapter.GalleryCartAdapter;
import com.jalralin.gallery.adapter.GalleryPagerAdapter;
import com.jalralin.gallery.model.GalleryItem;
import com.jalralin.gallery.presenter.VideoSelectionPresenter2;
import com.jalralin.gallery.mvp.view.VideoSelectionView;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.RateDefaults;
import com.jalralin.instashot.fragment.DeleteAllFragment;
import com.jalralin.instashot.fragment.DeleteHintFragment;
import com.jalralin.instashot.fragment.ErrorFragment;
import com.jalralin.instashot.fragment.PreExamineFragment;
import com.jalralin.instashot.fragment.StoreImportFragment;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.VideoPreviewFragment2;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.fragment.common.IntBundleCallback;
import com.jalralin.instashot.fragment.utils.FragmentChecks;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.widget.CustomTabLayout;
import com.jalralin.instashot.widget.NoScrollViewPager;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.CameraUtils;
import com.jalralin.utils.EventBus;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.IntentFactory;
import com.jalralin.utils.LogUtils;
import com.jalralin.utils.ReportUtils;
import com.jalralin.utils.VideoThumbnailCache;
import com.jalralin.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.screen.result.ResultCallbacks;
import com.screen.result.ResultViewHelper;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.MemoryConfig;
import com.zenvafen.filepicker.callback.ImageBinder;
import com.zenvafen.filepicker.callback.ImageSelectListener;
import com.zenvafen.filepicker.callback.VideoOrImageSelectListener;
import com.zenvafen.filepicker.callback.VideoSelectListener;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;
import com.zenvafen.filepicker.loader.ImageLoader;
import com.zenvafen.filepicker.loader.VideoLoader;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Gallery screen for picking videos and images into the selection cart.
 */
public class VideoSelectionFragment extends MvpFragment
        implements View.OnClickListener, VideoSelectionView, DirectoryListLayout.DirectoryListener,
        IntBundleCallback,CustomTabLayout.OnTabChangeListener, DirectoryManager.DirectoryChangeListener,
        VideoOrImageSelectListener, ImageSelectListener, ImageBinder, VideoSelectListener{

    /**
     * Log tag, returned by getTAG and used for every AppLog call in this class.
     */
    private final String tag = "VideoSelectionFragment";

    @BindView(R.id.wallBackImageView)
    AppCompatImageView mWallBackImageView;
    @BindView(R.id.wallTabLayout)
    CustomTabLayout mWallTabLayout;
    @BindView(R.id.wallViewPager)
    NoScrollViewPager mWallViewPager;
    @BindView(R.id.moreWallImageView)
    AppCompatImageView mMoreWallImageView;
    @BindView(R.id.cameraImageView)
    AppCompatImageView mCameraImageView;
    @BindView(R.id.selectedFolderTextView)
    AppCompatTextView mSelectedFolderTextView;

    @BindView(R.id.gallery_cart_text)
    TextView mGalleryCartText;
    @BindView(R.id.gallery_cart_swap_hint)
    TextView mGalleryCartSwapHint;
    @BindView(R.id.gallery_delete_all)
    ImageView mGalleryDeleteAll;
    @BindView(R.id.gallery_cart_confirm)
    View mGalleryCartConfirm;
    @BindView(R.id.gallery_cart_rv)
    RecyclerView mGalleryCartRv;

    @BindView(R.id.gallery_cart_tool_bar)
    View mGalleryCartToolBar;

    @BindView(R.id.directoryListLayout)
    DirectoryListLayout mDirectoryListLayout;
    @BindView(R.id.video_gallery_toolbar_layout)
    View mToolbarLayout;
    @BindView(R.id.buyProHint)
    View mBuyProHint;
    @BindView(R.id.buyProText)
    TextView mBuyProText;

    @BindView(R.id.gallery_long_press_hint)
    View mGalleryLongPressHint;

    /**
     * Cart adapter built in initCartRecyclerView. Every cart count, lookup and removal in this
     * class goes through it.
     */
    private GalleryCartAdapter cartAdapter;
    /**
     * Thumbnail loader shared by the cart adapter and the directory list. It is nulled in
     * onDestroy, so each later use checks for null first.
     */
    private FetcherWrapper fetcher;

    /**
     * Process-wide picker state from DirectoryManager.getInstance, holding the media type, current
     * directory and import flags. It is set in onViewCreated before selectTab can trigger
     * onTabSelected, which writes to it.
     */
    private DirectoryManager filePicker;
    /**
     * Looked up in the activity rather than in this fragment's view, so it may be null.
     * updateVideoEditLayout checks for that.
     */
    private VideoEditLayoutView videoEditLayout;
    /**
     * File URI the camera app was asked to write to. It is saved and restored with the instance
     * state so a capture can still be resolved if the fragment is recreated. It is cleared or
     * deleted when the capture is cancelled.
     */
    private Uri localCreatedUri;

    /**
     * Activity-level view that shows the total clip duration, written by updateTotalDuration.
     */
    private TextView totalClipsDurationView;

    /**
     * Indicates if the buy pro hint has already displayed.
     */

    private boolean buyProHintShown;

    /**
     * Main-thread handler whose pending callbacks are all dropped in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Pre-examine dialog this fragment created. It is cleared before dismissal so that
     * getPreExamineFragment and the progress setters stop using it.
     */
    private PreExamineFragment preExamineFragment;

    @Override
    protected int onInflaterLayoutId() {
        // Layout holding the tab bar, pager, directory list, cart bar and buy-pro hint bound
        // above.
        return R.layout.fragment_video_selection_layout;
    }

    @Override
    protected BasePresenter onCreatePresenter(MvpView view) {
        // Delegates to newPresenter so that a subclass can supply a different
        // VideoSelectionPresenter2.
        return newPresenter((VideoSelectionView) view);
    }

    @Override
    protected String getTAG() {
        return tag;
    }

    protected VideoSelectionPresenter2 newPresenter(VideoSelectionView view) {
        // Every (VideoSelectionPresenter2) cast of mPresenter in this class relies on this factory
        // returning that type.
        return new VideoSelectionPresenter2(view);
    }

    /**************************************Life-Cycle**************************************/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Closes any pre-examine dialog left over from an earlier view, found through the field or
        // through the activity's fragment manager.
        dismissPreExamine("onViewCreated");

        // The fetcher must exist before initCartRecyclerView, because the cart adapter is
        // constructed with it.
        fetcher = new FetcherWrapper(mContext);
        filePicker = DirectoryManager.getInstance(mContext);
        // The picker type is restored before the tabs are wired, so selectTab below can move
        // straight to the saved tab.
        int type = AppPreferences.getLastPickerVideoDirectoryType(mContext);
        filePicker.setType(type);
        filePicker.setChangeListener(this);

        //Setup Tabs
        mWallTabLayout.setOnTabChangeListener(this);
        mWallTabLayout.setupWithViewPager(mWallViewPager);
        mWallViewPager.setAdapter(new GalleryPagerAdapter(this.mContext, getChildFragmentManager()));
        // Selects only when the saved index differs from the current tab, which avoids a redundant
        // tab-change broadcast.
        selectTab(type);

        mWallViewPager.setScrollable(true);
        mDirectoryListLayout.setFetcher(fetcher);
        mDirectoryListLayout.setListener(this);

        // Limits the hint text to three quarters of the smaller screen dimension minus 50dp. For a
        // smaller dimension of 1080 px this is 810 px less the pixel size of 50dp.
        int width = AppUtils.getMinScreenSize(mContext) * 3 / 4;
        mBuyProText.setMaxWidth(width - AppUtils.dpToPx(mContext, 50.0F));

        // Both views belong to the host activity, so they can be null if its layout lacks them.
        // Their users check for that.
        totalClipsDurationView = mActivity.findViewById(R.id.total_clips_duration);
        videoEditLayout = mActivity.findViewById(R.id.edit_layout);

        ViewUtils.setClickListener(mSelectedFolderTextView, this);
        ViewUtils.setClickListener(mToolbarLayout, this);
        ViewUtils.setClickListener(mWallBackImageView, this);
        ViewUtils.setClickListener(mMoreWallImageView, this);
        ViewUtils.setClickListener(mCameraImageView, this);
        ViewUtils.setClickListener(mGalleryCartConfirm, this);
        ViewUtils.setClickListener(mGalleryDeleteAll, this);
        ViewUtils.setClickListener(mGalleryLongPressHint,this);

        initCartRecyclerView();

        // Starts with the collapsed arrow, since the directory list begins hidden.
        updateFolderArrow(false);
        // Returning true consumes every touch on the cart toolbar, so touches never fall through
        // to the gallery content behind it.
        mGalleryCartToolBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


    }

    /**
     * Moves the tab strip and selects the tab at index without animation offset. It does nothing
     * when that tab is already selected or the index has no tab.
     */
    public void selectTab(int index) {
        if(mWallTabLayout.getSelectedTabPosition() != index) {
            mWallTabLayout.setScrollPosition(index, 0, true);
            CustomTabLayout.Tab tab= mWallTabLayout.getTabAt(index);
            if(tab != null) {
                tab.select();
            }
        }

    }

    @Override
    public void onResume() {
        AppLog.logError(tag, "onResume: ");
        super.onResume();

        // Closes a pre-examine dialog that may have outlived a trip to another screen.
        dismissPreExamine("onResume");

        reopenPreviewFragment();

        // fetcher is null after onDestroy. Resuming clears the paused flag and re-enables the load
        // flag disabled in onPause.
        if (fetcher != null) {
            fetcher.setLoadEnabled(true);
            fetcher.setPaused(false);
        }
    }

    /**
     * Despite its name, this method only removes preview fragments. Pro users return at once. For
     * other users it removes a shown GalleryPreviewFragment, or else a shown
     * VideoPreviewFragment2, but never both in one call. It runs on both resume and pause.
     */
    private void reopenPreviewFragment() {
        AppSettings appSettings = AppSettings.getInstance();
        if(appSettings.isPro()) {
            return;
        }

        if (getActivity() != null) {
            if (FragmentChecks.isFragmentShownByActivity(mActivity, GalleryPreviewFragment.class)) {
                FragmentFactory.removeFragment(mActivity, GalleryPreviewFragment.class);
            } else if (FragmentChecks.isFragmentShownByActivity(mActivity, VideoPreviewFragment2.class)) {
                FragmentFactory.removeFragment(mActivity, VideoPreviewFragment2.class);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops every queued runnable and message, so nothing posted through this handler runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);

        if (mGalleryCartToolBar != null) {
            mGalleryCartToolBar.setOnTouchListener(null);
        }

        // The adapter releases its resources and drops its listener. The RecyclerView reference is
        // nulled, which makes the null check in addCartItem skip scrolling afterwards.
        if (cartAdapter!=null){
            cartAdapter.release();
            cartAdapter.notifyDataSetChanged();
            cartAdapter.setOnItemChildClickListener(null);
            mGalleryCartRv = null;
        }

        // Nulling the fetcher turns later onResume, onPause and loadThumbnail calls into no-ops.
        if (fetcher != null) {
            fetcher.release();
            fetcher = null;
        }
        // Clears the shared thumbnail cache when this screen goes away.
        VideoThumbnailCache.getInstance().release();

        if (mDirectoryListLayout!=null){
            mDirectoryListLayout.release();
        }
        super.onDestroy();

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The restore runs only when state was saved. Otherwise the camera URI keeps whatever
        // value it already has.
        if (savedInstanceState == null) {
            return;
        }
        localCreatedUri = AppUtils.pathToUri(savedInstanceState.getString("mUriFromLocalCreated"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as a path under "mUriFromLocalCreated" and converted back in onViewStateRestored.
        outState.putString("mUriFromLocalCreated", AppUtils.uriToPath(localCreatedUri));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Loading is stopped while paused, and onResume reverses both flags.
        if (fetcher != null) {
            fetcher.setLoadEnabled(false);
            fetcher.setPaused(true);
        }

        // If the picker saw the directory set change, the folder list reloads so it is current
        // when the user returns.
        if (filePicker.isDirectoryChanged() && mDirectoryListLayout != null) {
            mDirectoryListLayout.refresh();
        }

        reopenPreviewFragment();
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        mGalleryCartToolBar.setOnTouchListener(null);
        super.onDestroyView();

    }

    @Override
    public boolean interceptBackPressed() {
        // Back always returns true. An open folder list closes first. An empty selection exits
        // through the presenter. Otherwise the delete-hint dialog asks first, and its confirmation
        // (code 24580) calls onBackClicked.
        if (ViewUtils.isVisible(mDirectoryListLayout)) {
            mDirectoryListLayout.hide();
            return true;
        }

        if(((VideoSelectionPresenter2) mPresenter).getSelectedCount() == 0) {
            ((VideoSelectionPresenter2) mPresenter).onBackClicked();
        } else {
            showDeleteHintFragment();
        }


        return true;
    }

    private void initCartRecyclerView() {
        // The cart is a single horizontal row, in insertion order unless dragged.
        mGalleryCartRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mGalleryCartRv.setAdapter(cartAdapter = new GalleryCartAdapter(mContext, fetcher));
        cartAdapter.bindToRecyclerView(mGalleryCartRv);
        cartAdapter.setEmptyView(R.layout.gallery_cart_empty_layout);

        // Dragging is bound to the thumbnail_item view. A long press on that child starts
        // reordering the cart.
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(cartAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mGalleryCartRv);
        cartAdapter.enableDragItem(touchHelper, R.id.thumbnail_item, true);

        cartAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {
                // The adapter is told which position is being dragged, and -1 at drag end means
                // none.
                cartAdapter.setDragPosition(i);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                ((VideoSelectionPresenter2) mPresenter).updateClipRange(from, to);
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
                cartAdapter.setDragPosition(-1);
            }
        });

        ((SimpleItemAnimator) mGalleryCartRv.getItemAnimator()).setSupportsChangeAnimations(false);

        cartAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses a 200 ms guard here, while the toolbar buttons use 500 ms in onClick.
                if (isRapidClick()){
                    return;
                }
                GalleryItem item = cartAdapter.getItem(position);
                if (item == null) return;

                // A loaded clip opens a preview if it is remote, or the import screen for its URI
                // if it is local. A bare media file opens a preview for images or the import
                // screen for videos. Files in the otherGallerySource bucket, which this class
                // assigns to system-picker results, open nothing.
                if(item.isClip()) {
                    MediaClip clip = item.getClip();
                    if (clip.isRemote()) {
                        ((VideoSelectionPresenter2) mPresenter).showPreview(item.getMediaFile());
                    } else {
                        showVideoImport(clip.getUri(), -1, -1, false);
                    }
                } else {
                    MediaFile file = item.getMediaFile();
                    if (file != null && !file.getBucketName().equals(MemoryConfig.otherGallerySource)) {
                        if (file instanceof ImageFile){
                            ((VideoSelectionPresenter2) mPresenter).showPreview(item.getMediaFile());
                        }else {
                            Uri uri = AppUtils.pathToUri(file.getPath());
                            showVideoImport(uri, -1, -1, false);
                        }
                    }
                }
            }
        });

        cartAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (isRapidClick()){
                    return;
                }
                GalleryItem item = cartAdapter.getItem(position);
                if (item == null) return;
                cartAdapter.remove(position);
                cartAdapter.notifyDataSetChanged();
                MediaFile file = item.getMediaFile();
                if (file != null) {
                    EventBus.getDefault().post(new ItemSelectedEvent<>(file));
                    ((VideoSelectionPresenter2) mPresenter).selectFile(file);
                    ((VideoSelectionPresenter2) mPresenter).addExtractedFile(file);
                }
                updateCartState();
            }
        });
    }

    /**
     * The confirm button is enabled exactly when the presenter reports the clips ready.
     */
    private void updateConfirmButton() {
        if (((VideoSelectionPresenter2) mPresenter).isClipsReady()) {
            mGalleryCartConfirm.setEnabled(true);
        } else {
            mGalleryCartConfirm.setEnabled(false);
        }
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
        AppLog.logError(tag, "onTabSelected: " + tab.getPosition());
        final int index = tab.getPosition();
        filePicker.setType(index);
        EventBus.getDefault().post(new TabSelectedEvent(index));
        AppPreferences.setWallTabPosition(mContext, index);
        updateCameraVisibility(index);
    }

    @Override
    public void loadThumbnail(MediaFile file, ImageView imageView, int width, int height) {
        if(fetcher != null) {
            fetcher.loadThumbnail(file, imageView, width, height);
        }
    }

    /**
     * The walls' name for loadThumbnail.
     */
    @Override
    public void bindImage(MediaFile file, ImageView imageView, int width, int height) {
        loadThumbnail(file, imageView, width, height);
    }

    @Override
    public void setItems(List<?> items) {
        // Hands the folder entries to the directory list for display.
        mDirectoryListLayout.setData(items);
    }

    @Override
    public boolean isMultiSelect() {
        return checkCartLimit();
    }

    @Override
    public void setMultiSelect(boolean multi) {
        ((VideoSelectionPresenter2) mPresenter).updateAdapterSelection(cartAdapter, multi);
    }


    @Override
    public boolean hasSelection() {
        return isRapidClick();
    }

    /**
     * A directory was selected.
     */
    @Override
    public void onDirectorySelected(Directory directory) {
        mSelectedFolderTextView.setText(directory.getName());
    }

    /**
     * @return true if the cart can accept more additions.
     */
    private boolean checkCartLimit() {

        if(((VideoSelectionPresenter2) mPresenter).isPurchased()) {
            return true;
        }

        int cartCount = getCartCount();

        if(cartCount == 20 && buyProHintShown == false) {
            // Only display the hint once.
            buyProHintShown = true;
            showBuyProHint();
        }

        if(cartCount == 20) {
            if(ViewUtils.isVisible(mBuyProHint) == false) {
                showBuyProHint();
            } else {
                pulseBuyProHint();
            }
        }

        return !(cartCount >= 20);
    }

    public int getCartCount() {
        // Counts what the adapter reports as cart items, which may differ from the presenter's
        // selected count used elsewhere.
        return cartAdapter.getCartCount();
    }

    @Override
    public void updateProgress(int finishedCount, int totalCount) {
        if(preExamineFragment != null) {
            preExamineFragment.updateProgress(finishedCount, totalCount);
        }
    }

    @Override
    public void showPreExamine(boolean show, int progress, int count) {
        final PreExamineFragment fragment = getPreExamineFragment();
        AppLog.logError(tag, "showPreExamineFragment, fragment=" + fragment + ", isShow=" + show);
        if (show && fragment == null) {
            createPreExamineFragment(progress, count);
            AppLog.logError(tag,"showAllowingStateLoss");
        } else {
            dismissPreExamine("show");
        }
    }

    /**
     * The tag parameter is only logged. The method returns true only when a dialog was found and
     * dismissed without an exception. Dismissing with state loss allowed lets this run after
     * onSaveInstanceState.
     */
    private boolean dismissPreExamine(String tag) {
        PreExamineFragment fragment = getPreExamineFragment();
        AppLog.logError(this.tag, "finishPreExamineFragment, tag=" + tag +", fragment="+ fragment);
        if (fragment != null) {
            try {
                // Clearing the field first keeps the progress setters from reaching a dialog that
                // is being closed.
                preExamineFragment = null;
                fragment.dismissAllowingStateLoss();
                return true;
            } catch (Exception e) {
                e.printStackTrace();

                AppLog.logErrorWithThrowable("VideoSelectionFragment", "finishPreExamineFragment occur exception", e);
                return false;
            }
        }
        return false;
    }

    private void createPreExamineFragment(int progress, int count) {
        try {
            // The dialog gets the starting progress and the item count under "progress" and
            // "size".
            Bundle args = BundleBuilder.create()
                .put("progress", progress)
                .put("size", count)
                .build();

            preExamineFragment = (PreExamineFragment) DialogFragment.instantiate(mContext,
                PreExamineFragment.class.getName(), args);

            // It is shown on the activity's fragment manager, which getPreExamineFragment searches
            // when the field is empty.
            preExamineFragment.show(mActivity.getSupportFragmentManager(), PreExamineFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();

            AppLog.logErrorWithThrowable(tag, "newPreExamineFragment occur exception", e);
        }
    }

    private PreExamineFragment getPreExamineFragment() {
        // The field wins. Without it, the dialog is searched for in the activity, for example
        // after recreation.
        if (preExamineFragment != null) {
            AppLog.logError(tag,"mPreExamineFragment="+preExamineFragment);
            return preExamineFragment;
        }
        return (PreExamineFragment) FragmentFactory.findFragmentInActivity(mActivity, PreExamineFragment.class);
    }

    @Override
    public void finishFragment() {
        try {
            // Leaves the screen by popping the activity's back stack. Failures are logged rather
            // than thrown.
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable("VideoSelectionFragment", "finishVideoSelectionFragment occur exception", e);
        }
    }

    @Override
    public void updateVideoEditLayout(int progress, int timelinePosition) {
        // The edit layout comes from the activity and may be absent.
        if(videoEditLayout != null) {
            videoEditLayout.updateLayout(progress, timelinePosition);
        }
    }

    @Override
    public void updateTotalDuration(String title) {
        // Shows the localized word for "total", a space, then the given title. setTextIfNotEmpty
        // decides what happens with an empty result.
        ViewUtils.setTextIfNotEmpty(totalClipsDurationView, getLocalizedResources().getString(R.string.total) + " " +  title);
    }

    @Override
    public void showVideoImport(Uri uri, int directClipCurrentIndex, int directClipAddIndex, boolean directImportClip) {
        // Nothing opens while an import or either preview screen is already showing, which stops
        // stacked full-screen screens from repeated taps.
        if(isShowFragment(VideoImportFragment.class) || isShowFragment(GalleryPreviewFragment.class) || isShowFragment(VideoPreviewFragment2.class)) {
            AppLog.logError("VideoSelectionFragment", "showVideoImportFragment, Blocking-in import or Press preview UI");
            return;
        }

        try {
            ((VideoSelectionPresenter2) mPresenter).resetClips();

            // Every caller in this class passes -1, -1 and false for the direct-clip arguments.
            // The player position comes from this fragment's own arguments and defaults to 0.
            Bundle v = BundleBuilder.create()
                .put("Key.Selected.Uri", uri)
                .put("Key.Current.Clip.Index", directClipCurrentIndex)
                .put("Key.Append.Clip.Index", directClipAddIndex)
                .put("Key.Force.Import.Clip", directImportClip)
                .put("Key.From.Selection.Fragment", true)
                .put("Key.Player.Current.Position", getPlayerPosition())
                .build();

            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // Added over full_screen_layout and pushed on the back stack under its class name.
            // Back removes it, and the isShowFragment checks can find it by that tag.
            fragmentTransaction.add(R.id.full_screen_layout,
                Fragment.instantiate(mContext, VideoImportFragment.class.getName(), v), VideoImportFragment.class.getName())
                .addToBackStack(VideoImportFragment.class.getName()).commitAllowingStateLoss();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUriSelected(Uri uri) {
        String path = uri.toString();
        // Runs onPathAdded first with a null clip, then reports error 4106 for the first cart item
        // whose URI string equals the path. The isVideo flag is true only if that item still holds
        // a remote clip.
        this.onPathAdded(path, null);

        for(GalleryItem item: getCartItems()) {
            if(item.getUriString().equals(path)) {
                showErrorFragment(4106, item.getClip() != null && item.getClip().isRemote(), path);
                return;
            }
        }

    }

    @Override
    public void onUriAdded(Uri uri, MediaClip clip) {

        // A clip is applied only if some cart item's URI string equals the given URI. A null URI
        // does nothing.
        if(uri != null) {
            String path = uri.toString();
            for(GalleryItem item: getCartItems()) {
                if(item.getUriString().equals(path)) {
                    onPathAdded(path, clip);
                    return;
                }
            }
        }
    }

    @Override
    public void onSelected(ImageFile imageFile, boolean isChecked) {
        // A checked image is broadcast as a FileSelectEvent with type 2 and handed to the
        // presenter. An unchecked one goes through onItemSelected, which takes it out of the cart.
        if(isChecked) {
            EventBus.getDefault().post(new FileSelectEvent(imageFile, 2));

            ((VideoSelectionPresenter2) mPresenter).onFileSelected(imageFile);

        } else {
            onItemSelected(imageFile);
        }
    }

    @Override
    public <T extends MediaFile> void onItemSelected(T imageFile) {
        ((VideoSelectionPresenter2) mPresenter).selectFile(imageFile);
        ((VideoSelectionPresenter2) mPresenter).addExtractedFile(imageFile);
        addSelectedItem(imageFile);
    }

    @Override
    public void onSelected(ImageFile imageFile) {
        // The pager is locked while a preview is up. clearSelection unlocks it.
        mWallViewPager.setScrollable(false);
        ((VideoSelectionPresenter2) mPresenter).showPreview(imageFile);
    }

    @Override
    public void onSelected(VideoFile videoFile, boolean isCheck) {
        // Same split as the image variant, but no FileSelectEvent is posted for videos.
        if(isCheck) {
            ((VideoSelectionPresenter2) mPresenter).onFileSelected(videoFile);
        } else {
            onItemSelected(videoFile);
        }
    }

    @Override
    public void onSelected(VideoFile videoFile) {
        // A tap on a video opens the import screen for its file path.
        showVideoImport(AppUtils.pathToUri(videoFile.getPath()), -1, -1, false);
    }

    @Override
    public void onDeselected(VideoFile videoFile) {
        // Opens a preview and locks paging, like an image tap.
        mWallViewPager.setScrollable(false);
        ((VideoSelectionPresenter2) mPresenter).showPreview(videoFile);
    }

    @Override
    public void clearSelection() {
        // Restores paging and removes the preview that the onSelected and onDeselected calls
        // opened.
        mWallViewPager.setScrollable(true);
        ((VideoSelectionPresenter2) mPresenter).removePreviewFragment();
    }


    @Override
    public void onSelected(VideoOrImageFile file, boolean isCheck) {
        // Mixed-media variant of the checked or unchecked split, with no event posted.
        if(isCheck) {

            ((VideoSelectionPresenter2) mPresenter).onFileSelected(file);

        } else {
            onItemSelected(file);
        }
    }
    private boolean isRapidClick(){
        return AppSettings.getClickGuard(200).isRapid();
    }

    @Override
    public void onSelected(VideoOrImageFile file) {
        // Images open a preview and videos open the import screen. Paging is not locked here.
        if (file.isImage()) {
            ((VideoSelectionPresenter2) mPresenter).showPreview(file);
        } else {
            showVideoImport(AppUtils.pathToUri(file.getPath()), -1, -1, false);
        }
    }

    @Override
    public void onDeselected(VideoOrImageFile file) {
        mWallViewPager.setScrollable(false);
        ((VideoSelectionPresenter2) mPresenter).showPreview(file);
    }

    @Override
    public void onSelected(Directory file) {
        // The chosen folder is shown, saved as the last picker path, and made current in the
        // shared picker.
        mSelectedFolderTextView.setText(file.getName());
        AppPreferences.setLastPickerVideoDirectoryPath(mContext, file.getPath());
        filePicker.setCurrentDirectory(file);
    }

    @Override
    public void onHidden() {
        // Called when the folder list closes, so the arrow returns to its collapsed icon.
        updateFolderArrow(false);
    }

    private void updateFolderArrow(boolean expanded) {
        // Uses sign_less when expanded and sign_more when collapsed. The icon is tinted grey with
        // SRC_ATOP and placed as the end drawable of the folder label.
        Drawable drawable = mContext.getResources().getDrawable(expanded ? R.drawable.sign_less : R.drawable.sign_more);
        drawable.setColorFilter(0xFF808080, PorterDuff.Mode.SRC_ATOP);
        mSelectedFolderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**************************************Sub-Class Override**************************************/

    @Override
    public void onClick(View v) {
        // Ignore rapid repeated clicks.
        if (AppSettings.getClickGuard(500).isRapid()) {
            return;
        }
        switch (v.getId()) {
            case R.id.selectedFolderTextView:
                toggleDirectoryList();
                break;
            case R.id.video_gallery_toolbar_layout:
                // A tap on the toolbar only closes an open folder list and never opens it.
                if (mDirectoryListLayout.isExpanded()) {
                    mDirectoryListLayout.hide();
                }
                break;
            case R.id.gallery_cart_confirm:
                ((VideoSelectionPresenter2) mPresenter).applySelection();
                break;
            case R.id.wallBackImageView:
                // Back goes through the activity, which ends in interceptBackPressed.
                getActivity().onBackPressed();
                break;
            case R.id.moreWallImageView:
                onMoreWallClicked();
                break;
            case R.id.cameraImageView:
                onCameraClicked();
                break;
            case R.id.gallery_delete_all:
                showDeleteAllFragment();
                break;
            case R.id.gallery_long_press_hint:
                setLongPressHintVisible(false);
                break;
            default:
                break;


        }
    }

    private void onMoreWallClicked() {
        // The cart limit is checked before opening the system picker, so a full cart opens nothing
        // and may show the buy-pro hint instead.
        if(checkCartLimit() == false) {
            return;
        }
        selectFromGallery(mWallTabLayout.getSelectedTabPosition());
    }

    private void onCameraClicked() {
        if(checkCartLimit() == false) {
            return;
        }
        // Clears the picker's pending-camera flag before a capture starts. Tab 0 records video and
        // tab 1 takes a photo. Tab 2 does nothing here, since updateCameraVisibility hides the
        // icon there.
        filePicker.setCameraPending(false);
        if(mWallTabLayout.getSelectedTabPosition() == 0) {
            startCameraVideo();
        } else if(mWallTabLayout.getSelectedTabPosition() == 1) {
            startCameraPhoto();
        }
    }

    private void toggleDirectoryList() {
        // Only the show path sets the expanded arrow. The collapsed arrow is restored through
        // onHidden.
        if (mDirectoryListLayout.isExpanded()) {
            mDirectoryListLayout.hide();
        } else {
            mDirectoryListLayout.show();
            updateFolderArrow(true);
        }
    }

    private void showStoreImport() {
        // Skipped if the store dialog is already up or the tap is within 500 ms of the last
        // guarded one.
        if(isShowFragment(StoreImportFragment.class) || AppSettings.getClickGuard(500).isRapid()) {
            return;
        }

        StoreImportFragment fragment = FragmentFactory.showStoreImportDialog((AppCompatActivity) getActivity());
        if(fragment != null) {
            // Subscribing opens the pro screen, and cancelling slides the buy-pro hint away.
            fragment.setImportCallback(new StoreImportFragment.ImportCallback() {
                @Override
                public void onSubscribeClicked() {
                    showSubscribePro();
                }

                @Override
                public void onCancelClicked() {
                    hideBuyProHint();
                }
            });
        }

    }

    private void updateCameraVisibility(int index) {
       // INVISIBLE, not GONE, so the toolbar layout keeps its spacing on tab 2.
       if(index == 2) {
            ViewUtils.setVisibility(mCameraImageView, View.INVISIBLE);
       } else {
           ViewUtils.setVisibility(mCameraImageView, View.VISIBLE);
       }
    }

    /**************************************Helper-Method**************************************/

    public <T extends MediaFile> void addSelectedItem(T mediaFile) {
        ((VideoSelectionPresenter2) mPresenter).selectFile(mediaFile);

        GalleryItem item = this.cartAdapter.findItemByFile(mediaFile);

        if(item != null) {
            //Post Select Event
            EventBus.getDefault().post(new ItemSelectedEvent<>(mediaFile));

            this.cartAdapter.removeItem(item);
            this.cartAdapter.notifyDataSetChanged();
            updateCartState();
        }
    }

    /**
     * Removes the cart row whose path matches and informs the presenter. It posts an
     * ItemSelectedEvent only when postEvent is true and the row has a media file. An unknown path
     * changes nothing. The error dialog result calls this with true.
     */
    public void selectByPath(String path, boolean postEvent) {
        final GalleryItem item = cartAdapter.findItemByPath(path);
        if (item != null) {
            ((VideoSelectionPresenter2) mPresenter).selectFile(item.getMediaFile());

            MediaFile mediaFile = item.getMediaFile();
            if(mediaFile != null) {
                ((VideoSelectionPresenter2) mPresenter).selectFile(mediaFile);
                ((VideoSelectionPresenter2) mPresenter).addExtractedFile(mediaFile);
            }

            this.cartAdapter.removeItem(item);
            this.cartAdapter.notifyDataSetChanged();

            //Post Select Event
            if(postEvent && mediaFile != null) {
                EventBus.getDefault().post(new ItemSelectedEvent<>(mediaFile));
            }

            updateCartState();
        }
    }

    @Override
    public void updateCartState() {
        // With an empty selection the delete-all button is hidden but keeps its space, and the
        // counter text is cleared.
        if (((VideoSelectionPresenter2) mPresenter).getSelectedCount() == 0) {
            ViewUtils.setVisibility(mGalleryDeleteAll, View.INVISIBLE);
            mGalleryCartText.setText("");
        } else {
            ViewUtils.setVisibility(mGalleryDeleteAll, View.VISIBLE);
            // The two counts fill the format string with English digits. For example, with counts
            // {3, 2} both numbers are substituted into that string.
            int[] counts = cartAdapter.getSelectionCounts();
            // The text is set only while the fragment is active, since getActivity could otherwise
            // be null.
            if(isActive()) {
                mGalleryCartText.setText(String.format(Locale.ENGLISH, getActivity().getResources().getString(R.string.gallery_selected_video_or_image), counts[0], counts[1]));
            }
        }

        // The drag-to-reorder hint only makes sense with two or more items.
        if (((VideoSelectionPresenter2) mPresenter).getSelectedCount()>= 2) {
            ViewUtils.setVisibleOrGone(mGalleryCartSwapHint,true);
        } else {
            ViewUtils.setVisibleOrGone(mGalleryCartSwapHint,false);
        }
        // Every cart change passes through here, so the confirm button state follows each one.
        updateConfirmButton();
    }

    @Override
    public void addExtractedFileForPreview(MediaFile imageFile) {
        // Only one gallery preview is opened at a time.
        if(isShowFragment(GalleryPreviewFragment.class)) {
            return;
        }
        try {
            ((VideoSelectionPresenter2) mPresenter).resetClips();
            Bundle v = BundleBuilder.create()
                .put("Key.Selected.Uri", AppUtils.pathToUri(imageFile.getPath()))
                .build();

            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.full_screen_layout,
                Fragment.instantiate(mContext, GalleryPreviewFragment.class.getName(), v),
                GalleryPreviewFragment.class.getName())
                .addToBackStack(GalleryPreviewFragment.class.getName())
                .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showVideoPreview(MediaFile videoFile) {
        // Unlike the image preview, nothing prevents a second video preview from being added on
        // top.
        try {
            Bundle v = BundleBuilder.create()
                .put("Key.Video.Preview.Path", videoFile.getPath())
                .build();

            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.add(R.id.full_screen_layout,
                Fragment.instantiate(mContext, VideoPreviewFragment2.class.getName(), v),
                VideoPreviewFragment2.class.getName())
                .addToBackStack(VideoPreviewFragment2.class.getName())
                .commitAllowingStateLoss();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private long getPlayerPosition() {
        // Falls back to 0 when this fragment has no arguments or no stored position.
        return getArguments()!=null? getArguments().getLong("Key.Player.Current.Position", 0) : 0;
    }

    /**************************************Event-Handling**************************************/

    @Subscribe
    public void onEvent(LongPressHintEvent event) {
        setLongPressHintVisible(event.visible);
    }

    /**
     * Showing slides the hint down from one measured height above its place over 500 ms and stores
     * the preference as true. Hiding stores false and sets the view GONE. A second show request
     * while visible does nothing.
     */
    private void setLongPressHintVisible(boolean visible) {
        if (visible) {
            if (!ViewUtils.isVisible(mGalleryLongPressHint)) {
                ViewUtils.setVisibleOrGone(mGalleryLongPressHint, true);
                AppPreferences.setShowGalleryLongPressHint(mContext, true);
                ObjectAnimator.ofFloat(mGalleryLongPressHint, "translationY",
                    -mGalleryLongPressHint.getMeasuredHeight(), 0).setDuration(500).start();
            }
        } else {
            AppPreferences.setShowGalleryLongPressHint(mContext, false);
            ViewUtils.setVisibleOrGone(mGalleryLongPressHint, false);

        }
    }

    @Subscribe
    public void onEvent(ClipUpdatedEvent event) {
        // An update for a clip not in the cart is ignored.
        GalleryItem item = this.cartAdapter.findItemByUri(event.clip.getUri().toString());
        if(item == null) {
            return;
        }
        // The item leaves its pending state and takes the new clip. Its row is then rebound at its
        // current index, found by indexOf because drags can move it.
        item.setSelected(false);
        item.setClip(event.clip);

        //Set the proper position to refresh UI.
        int id = cartAdapter.getData().indexOf(item);
        cartAdapter.notifyItemChanged(id);
        updateCartState();
    }

    @Subscribe
    public void onEvent(PreExamineDismissEvent event) {
        // The field is cleared here, so getPreExamineFragment no longer returns this instance.
        if(preExamineFragment != null) {
            try {
                PreExamineFragment fragment = preExamineFragment;
                preExamineFragment = null;
                fragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Subscribe
    public void onEvent(ClipAddedEvent event) {
        // Applies the added clip through the same path as onPathAdded.
        onPathAdded(event.uri.toString(), event.clip);
    }

    @Subscribe
    public void onEvent(TotalDurationEvent event) {
        // Routes the broadcast duration into the activity-level total label.
        updateTotalDuration(event.totalDuration);
    }

    @Subscribe
    public void onEvent(PlaybackStopEvent event) {
        ((VideoSelectionPresenter2) mPresenter).stopPlayback();
    }

    @Override
    public void onPreExamineProgress(int progress) {
        // Only a dialog created by this fragment gets progress updates.
        if(preExamineFragment != null) {
            preExamineFragment.setProgress(progress);
        }
    }

    @Override
    public void onPathAdded(String path, MediaClip clip) {
        GalleryItem item = cartAdapter.findItemByUri(path);
        if (item == null) return;
        item.setSelected(false);
        item.setClip(clip);
        //Set the proper position to refresh UI.
        int id = cartAdapter.getData().indexOf(item);
        cartAdapter.notifyItemChanged(id);
        updateCartState();
    }

    @Override
    public void addCartItem(GalleryItem data) {
        // The new item is appended and the row scrolls to the end. With 3 items the cart scrolls
        // to position 2.
        cartAdapter.addData(data);
        if (mGalleryCartRv != null && cartAdapter != null) {
            final int position = getCartCount() - 1;
            mGalleryCartRv.scrollToPosition(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logError(tag,"onActivityResult: resultCode="+resultCode);
        // Codes 5, 7 and 11 are the system-picker requests from selectFromGallery. Success with
        // null data shows the image failure hint for 5, or the video hint for 7 and 11.
        if ((requestCode == 5 || requestCode == 7 || requestCode == 11)
                && resultCode == Activity.RESULT_OK && data == null) {
            // The picker reported success but returned no data.
            Toast.makeText(mContext.getApplicationContext(), getResources().getString((requestCode == 5) ? R.string.open_image_failed_hint : R.string.open_video_failed_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any other result code still reaches the add methods below, which return at once when
        // data is null.
        if (requestCode == 5) {
            addImageFromIntent(data);
        } else if (requestCode == 7) {
            addVideoFromIntent(data);
        } else if (requestCode == 11) {
            // For mixed picks the media type read from the returned URI decides the handler. Type
            // 0 is treated as an image and any other value as a video.
            if (data != null && data.getData() != null) {
                final int mediaType = AppUtils.getMediaType(getActivity(), data.getData());
                if (mediaType == 0) {
                    addImageFromIntent(data);
                } else {
                    addVideoFromIntent(data);
                }
            }
        } else if(requestCode == 6) {
            // Code 6 is handled as a video capture. A cancelled or failed capture deletes the file
            // prepared for it and forgets its URI.
            if(resultCode != Activity.RESULT_OK) {
                if(localCreatedUri != null) {
                    FileUtils.deleteFile(AppUtils.uriToPath(localCreatedUri));
                    this.localCreatedUri = null;
                }
                return ;
            }

            Uri uriFromCamera = null;
            if(data != null) {
                uriFromCamera = data.getData();
            }
            // Settles the captured file's URI before the scanner runs, so both scanner calls below
            // see the final location.
            resolveCameraUri(uriFromCamera, false);
            AppUtils.notifyMediaScanner(getActivity(), localCreatedUri);

            // The scan registers the file with the media store. Its callback can come off the main
            // thread, so the add is posted back to the main thread. A null URI means the scan
            // failed and nothing is added.
            MediaScannerConnection.scanFile(mContext, new String[]{AppUtils.uriToPath(localCreatedUri)},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri == null) {
                            AppLog.logError(tag,"onScanCompleted: false");
                            return;
                        }
                        AppLog.logError(tag,"onScanCompleted: ");
                        ThreadUtils.runOnMainThread(()->handleScanResult(uri, path));
                    }

                    private void handleScanResult(Uri uri, String path) {
                        // Flags the picker that a video was imported, adds it to the selection,
                        // and broadcasts the scan with type 0.
                        filePicker.setVideoImported(true);
                        addVideoFromUri(uri, path);
                        EventBus.getDefault().post(new ImageScannedEvent(path, 0));
                    }
                });
        } else if(requestCode == 4) {
            // Code 4 is handled as a photo capture, with the same cancel cleanup as code 6.
            if(resultCode != Activity.RESULT_OK) {
                if(localCreatedUri != null) {
                    FileUtils.deleteFile(AppUtils.uriToPath(localCreatedUri));
                    this.localCreatedUri = null;
                }
                return ;
            }

            Uri uriFromCamera = null;
            if(data != null) {
                uriFromCamera = data.getData();
            }
            // True here selects the image branch of resolveCameraUri and the .jpg extension.
            resolveCameraUri(uriFromCamera, true);
            AppUtils.notifyMediaScanner(getActivity(), localCreatedUri);

            MediaScannerConnection.scanFile(mContext, new String[]{AppUtils.uriToPath(localCreatedUri)},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri == null) {
                            AppLog.logError(tag,"onScanCompleted: false");
                            return;
                        }
                        AppLog.logError(tag,"onScanCompleted: ");
                        ThreadUtils.runOnMainThread(()->handleScanResult(uri, path));
                    }

                    private void handleScanResult(Uri uri, String path) {
                        // Image counterpart of the video branch. The broadcast carries type 1.
                        filePicker.setImageImported(true);
                        addImageFromUri(uri, path);
                        EventBus.getDefault().post(new ImageScannedEvent(path, 1));
                    }
                });
        }
    }

    /**
     * Builds an ImageFile from the picker URI's resolved path. It tags the file with the
     * otherGallerySource bucket, which the cart click handler checks to skip previews. Any
     * exception is swallowed.
     */
    private void addImageFromIntent(Intent data) {
        if(data == null) {
            return;
        }
        Uri uri = data.getData();
        if(uri == null) {
            return;
        }
        try {
            // Grants this app read access to the returned URI.
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ImageFile imageFile = new ImageFile();
            String path = AppUtils.getFilePathFromUri(mContext, uri);
            imageFile.setPath(path);
            imageFile.setBucketName(MemoryConfig.otherGallerySource);
            ((VideoSelectionPresenter2) mPresenter).onFileSelected(imageFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addVideoFromIntent(Intent data) {
        if(data == null) {
            return;
        }
        Uri uri = data.getData();
        if(uri == null) {
            return;
        }
        try {
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            VideoFile videoFile = new VideoFile();
            String path = AppUtils.getFilePathFromUri(mContext, uri);
            videoFile.setPath(path);

            // Compares the file's extension, ignoring case, against the unsupported list. A match
            // shows a message and adds nothing. For example, a path ending in an uppercase form of
            // a listed extension is still rejected.
            boolean equalExtension = false;
            for (String str : RateDefaults.UNSUPPORTED_EXTENSIONS) {
                if (str.equalsIgnoreCase(AppUtils.getFileExtension(videoFile.getPath()))) {
                    equalExtension = true;
                    break;
                }
            }
            if(equalExtension) {
                AppUtils.showMessageAsync(mContext, (CharSequence) getLocalizedResources().getString(R.string.file_not_support));
                return;
            }
            videoFile.setBucketName(MemoryConfig.otherGallerySource);
            ((VideoSelectionPresenter2) mPresenter).onFileSelected(videoFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the scanned video's media-store row to fill a VideoFile and marks it selected. The
     * path comes from the scan callback, not from the row. If the query returns no row, videoFile
     * stays null and is still handed to onFileSelected.
     */
    private void addVideoFromUri(Uri uri, String path) {
        if(uri == null) {
            return;
        }
        try {
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Cursor cursor = null;

            final ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(uri, VideoLoader.PROJECTION,  null, null, null);
            VideoFile videoFile = null;
            if (cursor != null) {
                if(cursor.moveToFirst()) {

                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));


                    videoFile = new VideoFile();
                    videoFile.setId(id);
                    videoFile.setName(name);
                    videoFile.setPath(path);
                    videoFile.setSize(size);
                    videoFile.setBucketId(bucketId);
                    videoFile.setBucketName(bucketName);
                    videoFile.setDate(date);
                    videoFile.setLastModified(com.jalralin.baseutils.utils.FileUtils.getLastModified(videoFile.getPath()));
                    videoFile.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                    videoFile.setSelected(true);
                }

                // The cursor is closed only on this path. An exception from a column lookup above
                // skips the close and lands in the catch.
                cursor.close();
            }

            ((VideoSelectionPresenter2) mPresenter).onFileSelected(videoFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image counterpart of addVideoFromUri. It takes the path from the row's DATA column rather
     * than the scan path, and also copies the orientation.
     */
    private void addImageFromUri(Uri uri, String path) {
        if(uri == null) {
            return;
        }

        try {
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Cursor cursor = null;

            final ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(uri, ImageLoader.PROJECTION,  null, null, null);
            ImageFile imageFile =null;
            if (cursor != null) {
                if(cursor.moveToFirst()) {

                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                    int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));


                    imageFile = new ImageFile();
                    imageFile.setId(id);
                    imageFile.setName(name);
                    imageFile.setPath(filePath);
                    imageFile.setSize(size);
                    imageFile.setBucketId(bucketId);
                    imageFile.setBucketName(bucketName);
                    imageFile.setDate(date);
                    imageFile.setLastModified(com.jalralin.baseutils.utils.FileUtils.getLastModified(imageFile.getPath()));
                    imageFile.setOrientation(orientation);
                    imageFile.setSelected(true);
                }

                cursor.close();
            }


            ((VideoSelectionPresenter2) mPresenter).onFileSelected(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tab 0 asks for videos with code 7, tab 1 for images with code 5, and any other tab for both
     * with code 11. onActivityResult routes each code. If the first intent cannot be started, a
     * fallback pick intent is tried, and a second failure is only printed.
     */
    protected void selectFromGallery(int requestType) {
        ReportUtils.appendLog("selectFromGallery");
        final String type;
        final int requestCode;
        if(requestType == 0) {
            //Select video
            type = "video/*";
            requestCode = 7;
        } else if(requestType == 1) {
            //Select Image
            type = "image/*";
            requestCode = 5;
        } else {
            //Selection both
            type = "image/*,video/*";
            requestCode = 11;
        }

        try {
            startActivityForResult(IntentFactory.createPickIntent(type), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                startActivityForResult(IntentFactory.createFallbackPickIntent(mContext, type), requestCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void startCameraVideo() {
        LogUtils.log("TesterLog-Select Video", "启动拍摄视频");
        // Refuses when external storage is not mounted or the save path cannot be prepared. Each
        // refusal is logged, and the first also tells the user.
        if (!StorageInfo.isMounted()) {
            AppUtils.showMessageAsync(mContext, (CharSequence) getString(R.string.sd_card_not_mounted_hint));
            LogUtils.log("TesterLog-Select Video", "启动拍摄视频时发现SD未挂载");
            return;
        }

        if(!AppUtils.isSavePathReady(getActivity())) {
            LogUtils.log("TesterLog-Select Video", "启动拍摄视频时校验保存路径失败");
            return;
        }

        // Keeps the capture URI so onActivityResult can find, scan or delete the file.
        localCreatedUri = CameraUtils.takeVideoUri(this);
    }

    /**
     * Same checks as startCameraVideo, but for a still photo.
     */
    protected void startCameraPhoto() {
        LogUtils.log("TesterLog-Select Photo", "启动拍摄照片");
        if (!StorageInfo.isMounted()) {
            AppUtils.showMessageAsync(mContext, (CharSequence) getString(R.string.sd_card_not_mounted_hint));
            LogUtils.log("TesterLog-Select Photo", "启动拍摄照片时发现SD未挂载");
            return;
        }

        if(!AppUtils.isSavePathReady(getActivity())) {
            LogUtils.log("TesterLog-Select Photo", "启动拍摄照片时校验保存路径失败");
            return;
        }

        localCreatedUri = CameraUtils.takePhotoUri(this);
    }

    /**
     * If the prepared file received data, it is moved to a final location with a .jpg or .mp4
     * extension and that URI is adopted. Otherwise the URI returned by the camera is resolved to a
     * path, with a different resolver for images and videos, and adopted only if that file is
     * non-empty. If neither works, localCreatedUri keeps its old value.
     */
    private void resolveCameraUri(Uri uriFromCamera, boolean isImage) {
        String path = AppUtils.uriToPath(localCreatedUri);
        if(FileUtils.getFileSize(path)  > 0) {
            localCreatedUri = CameraUtils.moveFileUri(mActivity, isImage ? ".jpg" : ".mp4", localCreatedUri);
            return;
        }
        AppLog.logError(tag,"empty file:" + path);
        if (uriFromCamera == null) {
            AppLog.logError(tag, "uriFromCamera is null");
            return;
        }
        String resolvePath;
        if(isImage) {
            resolvePath = AppUtils.resolveFilePath(mActivity, uriFromCamera);
        } else {
            resolvePath = AppUtils.getFilePathFromUri(mActivity, uriFromCamera);
        }
        AppLog.logError(tag, "get file path " + resolvePath + " from uri " + uriFromCamera);
        if (resolvePath != null && FileUtils.getFileSize(resolvePath) > 0) {
            localCreatedUri = AppUtils.pathToUri(resolvePath);
        }
    }

    public void showErrorFragment(int errorCode, boolean isVideo, String path) {
        try {
            // Only one error dialog at a time, and only while active. Its confirmation comes back
            // as code 24579 with the failing path, which is removed from the cart.
            if(isActive() && isShowFragment(ErrorFragment.class) == false) {
                ErrorFragment fragment = new ErrorFragment();
                Bundle v = BundleBuilder.create()
                    .put("Key.Gallery.Error.Url", path)
                    .put("Key.Gallery.Error.Type", isVideo)
                    .put("Key.Gallery.Error.Code", errorCode)
                        .build();
                fragment.setArguments(v);
                // Returns here through onFragmentResult with code 24579.
                fragment.setTargetFragment(this, 24579);
                fragment.show(mActivity.getSupportFragmentManager(), ErrorFragment.class.getName());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void showDeleteHintFragment() {
        try {
            // Asks before leaving with a non-empty selection. Confirmation returns code 24580.
            if(isActive() && isShowFragment(DeleteHintFragment.class) == false) {
                DeleteHintFragment fragment = new DeleteHintFragment();
                fragment.setTargetFragment(this, 24580);
                fragment.show(mActivity.getSupportFragmentManager(), DeleteHintFragment.class.getName());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteAllFragment() {
        AppLog.logError(tag, "onClick: Delete all");
        try {
            // Confirms clearing the whole cart. Confirmation returns code 24577.
            if(isActive() && isShowFragment(DeleteAllFragment.class) == false) {
                DeleteAllFragment fragment = new DeleteAllFragment();
                fragment.setTargetFragment(this, 24577);
                fragment.show(mActivity.getSupportFragmentManager(), DeleteAllFragment.class.getName());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public List<GalleryItem> getCartItems() {
        // Returns the adapter's live list. Changes to it change the cart.
        return cartAdapter.getData();
    }

    @Override
    public void onFragmentResult(int requestCode, Bundle resultBundle) {
        // Results that arrive while inactive are dropped.
        if(isActive() == false) {
            return;
        }
        // For code 24577 the presenter's selection is reset and the clear is broadcast with -1
        // before the adapter empties, so every listener sees the same empty state.
        if(requestCode == 24577) {
            ((VideoSelectionPresenter2) mPresenter).resetSelection();
            EventBus.getDefault().post(new ClearCartEvent(-1));
            cartAdapter.clearCart();
            updateCartState();
        } else if(requestCode == 24579) {
            String path = resultBundle.getString("Key.Gallery.Error.Url");
            selectByPath(path, true);

        } else if (requestCode == 24580) {
            ((VideoSelectionPresenter2) mPresenter).onBackClicked();
        }

    }

    private void showSubscribePro() {
        if(isShowFragment(SubscribeProFragment.class)) {
            return;
        }
        try {
            // Tells the pro screen it was entered from "pro_selection".
            Bundle args = BundleBuilder.create()
                .put("Key.Enter.Pro.From", "pro_selection")
                .build();

            Fragment fragment = SubscribeProFragment.instantiate(mContext, SubscribeProFragment.class.getName(), args);

            // The target is whatever fragment is tagged with this class's name in the activity,
            // and the result returns with code 32769.
            fragment.setTargetFragment(mActivity.getSupportFragmentManager().findFragmentByTag(VideoSelectionFragment.class.getName()), 32769);

            // Slides in from the bottom, and slides back out on pop.
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out,
                R.anim.bottom_in, R.anim.bottom_out);

            fragmentTransaction.add(R.id.full_screen_layout,
                fragment, SubscribeProFragment.class.getName())
                .addToBackStack(SubscribeProFragment.class.getName())
                .commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On returning from the pro screen, the hint is hidden and the presenter re-reads the purchase
     * state, which checkCartLimit relies on.
     */
    public void onBackToSelection() {
        // Hide BuyProHint
        hideBuyProHint();

        ((VideoSelectionPresenter2) mPresenter).refreshPurchased();
    }

    private void showBuyProHint() {
        // Slides the hint in from one full width off the start edge, from the right for RTL
        // layouts, to its place over 500 ms.
        Animation slideInAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, AppUtils.isRtlLayout(mContext) ? 1.0f : -1.0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slideInAnimation.setDuration(500);

        mBuyProHint.clearAnimation();
        mBuyProHint.setAnimation(slideInAnimation);

        final View arrow = mBuyProHint.findViewById(R.id.icon_pro_import_arrow);
        // The arrow is reset first, so each showing turns it from 0 to 180 degrees again.
        arrow.setRotation(0f);

        mBuyProHint.setOnClickListener(v->onBuyProHintClick(v));
        arrow.setOnClickListener(v->onArrowClick(v));

        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible when the slide starts, not when showBuyProHint returns.
                ViewUtils.setVisibility(mBuyProHint, View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide, the arrow turns half a circle over 200 ms, following a 200 ms
                // delay.
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrow,"rotation", 0,180);
                animator.setStartDelay(200);
                animator.setDuration(200);
                animator.start();
            }
        });

        slideInAnimation.start();
    }


    private void onBuyProHintClick(View v) {
        showStoreImport();
    }

    private void onArrowClick(View v) {
        // Hide the buy pro hint
        hideBuyProHint();
    }

    private void hideBuyProHint() {
        // Mirrors the slide-in, moving to one width past the start edge over 400 ms.
        Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, AppUtils.isRtlLayout(mContext) ? 1.0f : -1.0f , Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f);
        slideOutAnimation.setDuration(400);

        mBuyProHint.clearAnimation();
        mBuyProHint.setAnimation(slideOutAnimation);

        // Both click listeners are removed before the slide, so the hint cannot be tapped while
        // leaving.
        mBuyProHint.setOnClickListener(null);
        mBuyProHint.findViewById(R.id.icon_pro_import_arrow).setOnClickListener(null);
        slideOutAnimation.start();

        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE at the end, which checkCartLimit reads to choose between showing and
                // pulsing.
                ViewUtils.setVisibility(mBuyProHint, View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void pulseBuyProHint() {
        // Grows to 110 percent about the centre over 333 ms, then reverses once, so one pulse
        // lasts about 666 ms.
        ScaleAnimation pulseAnimation = new ScaleAnimation(1.0f,1.1f,1.0f,1.1f,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        pulseAnimation.setDuration(333);
        pulseAnimation.setRepeatCount(1);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        mBuyProHint.clearAnimation();
        mBuyProHint.setAnimation(pulseAnimation);
        pulseAnimation.start();

    }

    @Override
    public void onResult(ResultCallbacks.Result result) {
        super.onResult(result);
        // Shows the delivered result over this fragment's root view.
        ResultViewHelper.showResult(getView(), result);
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {

    }

    @Override
    public void onDirectoryChanged(Directory df) {
        // Forwards each picker directory change to subscribers as a DirectoryChangedEvent.
        EventBus.getDefault().post(new DirectoryChangedEvent<>(df));
    }
}
