/*
 * Shows device videos folder by folder in a four-column grid, lets the user tick one video at a
 * time, and hands the ticked video to the presenter to extract its audio. onViewCreated builds the
 * thumbnail fetcher, the folder list and the grid listener. Folders then arrive through
 * onDirectoriesLoaded, and onSelected switches between them. The adapter's current selection is
 * the shared state that decides both the extract button's look and what the extract click and file
 * errors act on. Long press opens a preview that lasts until the finger lifts. A second path uses
 * the system picker through pickMedia and onActivityResult.
 */
package com.jalralin.gallery.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.RecyclerItemClickListener;
import com.jalralin.event.LongPressHintEvent;
import com.jalralin.gallery.adapter.VideoFileAdapter;
import com.jalralin.gallery.presenter.VideoSelectionPresenter;
import com.jalralin.gallery.mvp.view.IVideoFileSelectionView;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.data.RateDefaults;
import com.jalralin.instashot.fragment.FileErrorDialogFragment;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.IntentFactory;
import com.jalralin.utils.ReportUtils;
import com.jalralin.utils.VideoThumbnailCache;
import com.jalralin.utils.ViewUtils;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.callback.MediaFileCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class VideoFileSelectionFragment extends MvpFragment implements View.OnClickListener, IVideoFileSelectionView, DirectoryListLayout.DirectoryListener, MediaFileCallback {
    private final String mTag = "VideoFileSelectionFragment";
    /**
     * Set by a long press and cleared on release, so a plain tap's release does not touch
     * scrolling or the preview.
     */
    private boolean mIsLongPressing;
    /**
     * Carried across recreation through onSaveInstanceState and onViewStateRestored under the key
     * "mUriFromLocalCreated".
     */
    private Uri mLocalCreatedUri;
    private VideoFileAdapter mVideoFileAdapter;

    @BindView(R.id.cameraImageView)
    AppCompatImageView mCameraImageView;
    @BindView(R.id.directory_list)
    DirectoryListLayout mDirectoryListLayout;
    @BindView(R.id.gallery_long_press_hint)
    View mGalleryLongPressHint;
    @BindView(R.id.moreWallImageView)
    AppCompatImageView mMoreWallImageView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.selectedFolderTextView)
    AppCompatTextView mSelectedFolderTextView;
    @BindView(R.id.video_gallery_toolbar_layout)
    View mToolbarLayout;
    @BindView(R.id.wallBackImageView)
    AppCompatImageView mWallBackImageView;
    @BindView(R.id.text_extract_audio)
    TextView mExtractAudio;

    /**
     * Created in onViewCreated and shared with the folder list. It is released and set to null in
     * onDestroy, which is why every other use checks for null first.
     */
    private FetcherWrapper mFetcher;

    /**
     * Anything still queued on this handler is dropped in onDestroy.
     */
    private Handler mHandler = new Handler();

    /**
     * Called from onCreatePresenter, so a subclass can return its own presenter without changing
     * that method.
     */
    protected VideoSelectionPresenter createVideoPresenter(IVideoFileSelectionView view) {
        return new VideoSelectionPresenter(view);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The fetcher has to exist before the folder list is given it, because that list loads its
        // thumbnails through the same instance.
        mFetcher = new FetcherWrapper(mContext);
        mDirectoryListLayout.setFetcher(mFetcher);
        mDirectoryListLayout.setListener(this);

        boolean isImageSelected = true;
        int maxCount = 9;
        mVideoFileAdapter = new VideoFileAdapter(mContext, this, isImageSelected, maxCount);
        // The empty view must be attached before showEmptyState, which reads it back from the
        // adapter. Passing false shows the loading spinner until folders arrive.
        mVideoFileAdapter.setEmptyView(createEmptyView());
        showEmptyState(false);
        final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        // Leaves 80dp of room under the last row so it can scroll above the bottom edge.
        mRecyclerView.setPadding(0, 0, 0, DimensionUtils.dpToPx(mContext, 80.0F));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext));
        mRecyclerView.setAdapter(mVideoFileAdapter);
        // Nothing is selected yet, so the extract button starts in its grey style.
        setExtractAudioSelected(false);
        // The listener is not kept in a field. It is built around the recycler view it serves and
        // reads the adapter and layout manager from this method.
        new RecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
                if (AppSettings.get().isFastClick()) {
                    return;
                }
                VideoFile file = (VideoFile) mVideoFileAdapter.getItem(position);
                if (file == null) {
                    return;
                }
                // Before the selection changes, whatever file was ticked until now is handed to
                // the presenter through addVideoFromFile.
                VideoFile old = mVideoFileAdapter.getSelectedFile();
                if (old != null) {
                    ((VideoSelectionPresenter) mPresenter).addVideoFromFile(old);
                }

                // The new state is taken before updateSelection runs, and setSelected then forces
                // it. Tapping an unticked file gives true and the presenter is told through
                // onFileSelected. Tapping it again gives false and the presenter hears nothing.
                boolean select = !file.isSelected();
                mVideoFileAdapter.updateSelection(file);
                file.setSelected(select);

                if (select) {
                    ((VideoSelectionPresenter) mPresenter).onFileSelected(file);
                }
                mVideoFileAdapter.notifyDataSetChanged();
                // The button is highlighted exactly when the adapter still reports a selected file
                // after the toggle.
                setExtractAudioSelected(mVideoFileAdapter.getSelectedFile() == null ? false : true);
            }

            @Override
            public void onItemLongClick(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
                mIsLongPressing = true;
                // Scrolling is locked so that dragging while the preview is open does not move the
                // grid. onTouchReleased unlocks it.
                layoutManager.setScrollEnabled(false);
                MediaFile item = mVideoFileAdapter.getData().get(position);
                ((VideoSelectionPresenter) mPresenter).addFileToView(item);
                // Any long press also hides the hint that advertises it.
                showLongPressHint(false);
            }

            @Override
            public void onTouchReleased(MotionEvent e) {
                if (mIsLongPressing) {
                    mIsLongPressing = false;
                    // Scrolling is unlocked before the presenter removes the preview, so the grid
                    // is usable as soon as the preview closes.
                    layoutManager.setScrollEnabled(true);
                    ((VideoSelectionPresenter) mPresenter).removePreviewFragment();
                }
            }
        };

        ViewUtils.setVisibleOrGone(mCameraImageView, false);
        ViewUtils.setClickListener(mSelectedFolderTextView, this);
        ViewUtils.setClickListener(mToolbarLayout, this);
        ViewUtils.setClickListener(mWallBackImageView, this);
        ViewUtils.setClickListener(mMoreWallImageView, this);
        ViewUtils.setClickListener(mCameraImageView, this);
        ViewUtils.setClickListener(mGalleryLongPressHint, this);
        ViewUtils.setClickListener(mExtractAudio, this);
        // The folder list starts collapsed, so its arrow starts in the "more" form.
        updateFolderArrow(false);
        EventLogger.logEvent(mContext,"audio_convert","convert_show");
    }

    private View createEmptyView() {
        return LayoutInflater.from(mContext).inflate(R.layout.gallery_wall_empty_layout, null);
    }

    /**
     * When selected, the button uses the coloured background with white text. Otherwise it uses
     * the grey background with grey text.
     */
    public void setExtractAudioSelected(boolean select) {
        mExtractAudio.setBackgroundResource(select ? R.drawable.bg_fe5722_with_4dp_corners : R.drawable.bg_dadada_with_4dp_corners);
        mExtractAudio.setTextColor(select ? 0xFFFFFFFF : 0xFF6C6C6C);
    }

    @Override
    public void onResume() {
        AppLog.logError(mTag,"onResume: ");
        super.onResume();
        if (mFetcher != null) {
            // Undoes the early-exit flag that onPause sets, so thumbnail loading runs again.
            mFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: drop queued callbacks, release the fetcher and null it so later
        // loadThumbnail calls do nothing, clear the shared thumbnail cache, then release the
        // folder list, all before the superclass runs.
        mHandler.removeCallbacksAndMessages(null);
        if (mFetcher != null) {
            mFetcher.release();
            mFetcher = null;
        }
        VideoThumbnailCache.getInstance().clearCache();
        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.release();
        }
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a first creation there is no bundle, so nothing is restored.
        if (savedInstanceState == null) {
            return;
        }
        mLocalCreatedUri = AppUtils.parseUri(savedInstanceState.getString("mUriFromLocalCreated"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mUriFromLocalCreated", AppUtils.uriToString(mLocalCreatedUri));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        if (mFetcher != null) {
            // Work is unpaused but told to exit early, so running loads finish quickly while the
            // fragment is hidden.
            mFetcher.setPauseWork(false);
            mFetcher.setExitTasksEarly(true);
        }
        // A preview left open from a long press is closed, so it does not remain on screen after
        // the user returns.
        if (isShowFragment(GalleryPreviewFragment.class)) {
            removeFragment(GalleryPreviewFragment.class);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean interceptBackPressed() {
        if (isWatchAdProgressShowing()) {
            return true;
        }
        if (ViewUtils.isVisible(mDirectoryListLayout)) {
            mDirectoryListLayout.hide();
            return true;
        }
        removeFragment(VideoFileSelectionFragment.class);
        return true;
    }

    @Override
    public void loadThumbnail(MediaFile mediaFile, ImageView imageView, int width, int height) {
        if (mFetcher != null) {
            mFetcher.loadThumbnail(mediaFile, imageView, width, height);
        }
    }

    @Override
    public void onSelected(Directory directory) {
        // The path is saved so that the next onDirectoriesLoaded can pick this folder again.
        AppPreferences.setSelectedVideoDirectory(mContext, directory.getPath());
        mSelectedFolderTextView.setText(directory.getName());
        DirectoryManager.getInstance(mContext).setCurrentDirectory(directory);
        mVideoFileAdapter.setNewData(directory.getFiles());
    }

    @Override
    public void onHidden() {
        updateFolderArrow(false);
    }

    private void updateFolderArrow(boolean up) {
        // Up selects "less" and down selects "more". The icon is tinted grey and placed on the
        // right of the folder title.
        Drawable drawable = mContext.getResources().getDrawable(up ? R.drawable.sign_less : R.drawable.sign_more);
        drawable.setColorFilter(0xFF808080, PorterDuff.Mode.SRC_ATOP);
        mSelectedFolderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void onClick(View view) {
        // Taps that come within 500 ms of the previous one are ignored.
        if (AppSettings.withInterval(500L).isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.selectedFolderTextView) {
            // The folder title toggles the list, while a tap on the toolbar can only collapse it.
            // The arrow is turned back when the list reports onHidden.
            if (mDirectoryListLayout.isExpanded()) {
                mDirectoryListLayout.hide();
            } else {
                mDirectoryListLayout.show();
                updateFolderArrow(true);
            }

        } else if (id == R.id.video_gallery_toolbar_layout) {
            if (mDirectoryListLayout.isExpanded()) {
                mDirectoryListLayout.hide();
            }
        } else if (id == R.id.wallBackImageView) {
            getActivity().onBackPressed();

        } else if (id == R.id.moreWallImageView) {
            // Opens the system picker for video. The request code 7 comes back to
            // onActivityResult, which is the only branch there that goes on to conversion.
            pickMedia(7);

        } else if (id == R.id.text_extract_audio) {
            // Extraction needs a ticked file. Its path is turned into a Uri and passed to the
            // presenter's onUriPicked.
            VideoFile file = mVideoFileAdapter.getSelectedFile();
            if (file == null) {
                return;
            }
            EventLogger.logEvent(mContext,"audio_convert","convert_start");
            ((VideoSelectionPresenter) mPresenter).onUriPicked(AppUtils.parseUri(file.getPath()));

        }
    }

    @Override
    public void onDirectoriesLoaded(List<Directory> data) {
        // Null data is ignored. An empty list still clears the folder list and shows the empty
        // text.
        if (data != null) {
            mDirectoryListLayout.setData(data);
            if (data.size() == 0) {
                showEmptyState(true);
                return;
            }

            // Prefer the last chosen folder, fall back to the first one
            Directory dir = null;
            String path = AppPreferences.getSelectedVideoDirectory(mContext);
            if (!TextUtils.isEmpty(path)) {
                for (Directory d : data) {
                    if (d.getPath().equals(path)) {
                        dir = d;
                        break;
                    }
                }
            }
            if (dir == null) {
                dir = data.get(0);
            }

            // A chosen folder with no files only shows the empty text, and the title and grid data
            // stay as they were. For example, a saved path equal to the second folder's path picks
            // that folder, and a saved path matching none of them falls back to the first folder.
            List<MediaFile> files = dir.getFiles();
            if (files.size() == 0) {
                showEmptyState(true);
            } else {
                mSelectedFolderTextView.setText(dir.getName());
                mVideoFileAdapter.setNewData(files);
            }
        }
    }

    private void showEmptyState(boolean isEmpty) {
        // Exactly one of the spinner and the empty text is visible: the spinner while loading, the
        // text once a load comes back empty.
        final View emptyView = mVideoFileAdapter.getEmptyView();
        final View progressBar = emptyView.findViewById(R.id.gallery_empty_progress);
        final View textView = emptyView.findViewById(R.id.gallery_empty_text);
        ViewUtils.setVisibleOrGone(progressBar, !isEmpty);
        ViewUtils.setVisibleOrGone(textView, isEmpty);
    }

    @Subscribe
    public void onEvent(LongPressHintEvent event) {
        // Lets an event posted elsewhere show or hide the same hint that a long press hides.
        showLongPressHint(event.show);
    }

    private void showLongPressHint(boolean show) {
        if (show) {
            // A hint that is already visible is neither animated again nor stored again. A new one
            // slides down from one full height above its place to zero over 500 ms.
            if (!ViewUtils.isVisible(mGalleryLongPressHint)) {
                ViewUtils.setVisibleOrGone(mGalleryLongPressHint, true);
                AppPreferences.setLongPressHintShown(mContext, true);
                ObjectAnimator.ofFloat(mGalleryLongPressHint, "translationY", -mGalleryLongPressHint.getMeasuredHeight(), 0f)
                        .setDuration(500)
                        .start();
            }
        } else {
            AppPreferences.setLongPressHintShown(mContext, false);
            ViewUtils.setVisibleOrGone(mGalleryLongPressHint, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logError(mTag,"onActivityResult: resultCode=" + resultCode);
        // A successful result without data means the picked file could not be opened
        if ((requestCode == 5 || requestCode == 7 || requestCode == 11) && resultCode == -1 && data == null) {
            int resId;
            if (requestCode == 5) {
                resId = R.string.open_image_failed_hint;
            } else {
                resId = R.string.open_video_failed_hint;
            }
            AppUtils.showToast(mContext, (CharSequence) getResources().getString(resId));
            return;
        }
        // Only a video pick with a Uri goes on. The resolved path's extension is compared,
        // ignoring case, against each unsupported format, and a path that cannot be resolved
        // counts as unsupported too.
        if (requestCode == 7 && data != null && data.getData() != null) {
            Uri uri = data.getData();
            boolean isNotSupported = false;
            String pathFromUri = AppUtils.getPathFromUri(mContext, uri);
            if (pathFromUri != null) {
                for (String type : RateDefaults.UNSUPPORTED_FORMATS) {
                    if (type.equalsIgnoreCase(AppUtils.getExtension(pathFromUri))) {
                        isNotSupported = true;
                    }
                }
            } else {
                isNotSupported = true;
            }
            if (isNotSupported) {
                AppUtils.showToast(mContext, (CharSequence) getLocalizedResources().getString(R.string.file_not_support));
                return;
            }

            ((VideoSelectionPresenter) mPresenter).convertAudio(uri);
        }
    }

    protected void pickMedia(int type) {
        ReportUtils.log("selectFromGallery");

        // The type also serves as the request code: 5 means images, 7 means video, and any other
        // value asks for both.
        String contentType = type == 5 ? "image/*" : type == 7 ? "video/*" : "image/*,video/*";

        boolean toSelectPhotoFromGallery = false;
        try {
            startActivityForResult(IntentFactory.createGalleryIntent(contentType), type);
            toSelectPhotoFromGallery = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to a plain GET_CONTENT request
        if (!toSelectPhotoFromGallery) {
            try {
                selectFromGetContent(type);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void selectFromGetContent(int type) {
        ReportUtils.log("selectFromGallery");
        String contentType = "video/*,image/*";
        if (type == 5) {
            contentType = "image/*";
        } else if (type == 7) {
            contentType = "video/*";
        }
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType(contentType);
        // When no app can handle the request, nothing is started and the global source is reset to
        // None.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, type);
        } else {
            GlobalState.source = GlobalState.SourceType.None;
        }
    }

    public void handleFileError(int code, String path) {
        try {
            VideoFile selectedFile = mVideoFileAdapter.getSelectedFile();
            // If the failing path is the ticked file, it is handed back through addVideoFromFile,
            // unticked, and the extract button returns to grey.
            if (selectedFile != null && path.equals(selectedFile.getPath())) {
                ((VideoSelectionPresenter) mPresenter).addVideoFromFile(mVideoFileAdapter.getSelectedFile());
                mVideoFileAdapter.clearSelection();
                mVideoFileAdapter.notifyDataSetChanged();
                setExtractAudioSelected(false);
            }
            // At most one error dialog is shown, and only while this fragment is active. It
            // reports back to this fragment under its own request code, and it gets the path, the
            // code and a false type flag.
            if (isActive() && !isShowFragment(FileErrorDialogFragment.class)) {
                FileErrorDialogFragment errorFragment = new FileErrorDialogFragment();
                errorFragment.setArguments(BundleBuilder.create().putString("Key.Gallery.Error.Url", path).putBoolean("Key.Gallery.Error.Type", false).putInt("Key.Gallery.Error.Code", code).build());
                errorFragment.setTargetFragment(this, 24579);
                errorFragment.show(mActivity.getSupportFragmentManager(), FileErrorDialogFragment.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setWatchAdProgressVisible(boolean visible) {
        // The progress layout belongs to the activity, so it is looked up there on each call
        // instead of being bound here.
        ViewUtils.setVisibleOrGone(mActivity.findViewById(R.id.watch_ad_progressbar_layout), visible);
    }

    public boolean isWatchAdProgressShowing() {
        return ViewUtils.isVisible(mActivity.findViewById(R.id.watch_ad_progressbar_layout));
    }

    @Override
    public void setLongPressHintVisible(boolean visible) {}

    @Override
    public void onUriPicked(Uri uri) {
        // A picked Uri is not opened here. Its path is reported through handleFileError with code
        // 4106.
        handleFileError(4106, uri.getPath());
    }

    @Override
    public void onFilePreview(MediaFile mediaFile) {
        // Only one preview is shown at a time. The presenter's examine is cancelled first, then
        // the path goes through Uri parsing and back to a string before the preview is added to
        // the full-screen container and the back stack.
        if (isShowFragment(GalleryPreviewFragment.class)) {
            return;
        }
        try {
            ((VideoSelectionPresenter) mPresenter).cancelExamine();
            Bundle arguments = BundleBuilder.create().putString("Key.Selected.Uri",
                    AppUtils.uriToString(AppUtils.parseUri(mediaFile.getPath()))).build();
            mActivity.getSupportFragmentManager().beginTransaction().add(R.id.full_screen_layout,
                    Fragment.instantiate(mContext, GalleryPreviewFragment.class.getName(), arguments),
                    GalleryPreviewFragment.class.getName()).addToBackStack(GalleryPreviewFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTAG() {
        return this.mTag;
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_file_selection_layout;
    }

    @Override
    protected BasePresenter onCreatePresenter(MvpView mvpView) {
        return createVideoPresenter((IVideoFileSelectionView) mvpView);
    }

    @Override
    public void onResult(com.displayresult.core.ResultCallbacks.Result result) {
        super.onResult(result);
        // After the base handling, the result is also applied to this fragment's root view.
        com.displayresult.core.ResultViewHelper.applyResult(getView(), result);
    }
}
