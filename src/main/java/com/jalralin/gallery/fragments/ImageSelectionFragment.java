/*
 * Lets the user pick an image from a grid that shows the contents of one device directory, chosen
 * from a drop-down DirectoryListLayout. A tap posts a UriSelectedEvent and pops the back stack. A
 * long press asks the presenter to preview the file until the finger lifts. The toolbar can
 * instead open an external gallery, and onActivityResult handles the external gallery and camera
 * results before passing files to the presenter. fetcherWrapper loads the thumbnails: it is
 * created in onViewCreated, told to exit tasks early in onPause, told to resume in onResume and
 * released in onDestroy. cameraUri is kept across instance-state saves so that a camera result can
 * find its file.
 */
package com.jalralin.gallery.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.RecyclerItemClickListener;
import com.jalralin.event.ImageScannedEvent;
import com.jalralin.event.LongPressHintEvent;
import com.jalralin.event.UriSelectedEvent;
import com.jalralin.gallery.adapter.ImageSelectionAdapter;
import com.jalralin.gallery.presenter.ImageSelectionPresenter;
import com.jalralin.gallery.mvp.view.ImageSelectionView;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.fragment.VideoPreviewFragment2;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.CameraUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileHelper;
import com.jalralin.utils.IntentFactory;
import com.jalralin.utils.ReportUtils;
import com.jalralin.utils.VideoThumbnailCache;
import com.jalralin.utils.ViewUtils;
import com.displayresult.core.ResultCallbacks;
import com.displayresult.core.ResultViewHelper;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.MemoryConfig;
import com.zenvafen.filepicker.callback.ImageBinder;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.loader.ImageLoader;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the ImageBinder, so thumbnail requests arrive at bindImage and go to
 * fetcherWrapper.
 */
public class ImageSelectionFragment extends MvpFragment<ImageSelectionView, ImageSelectionPresenter>
    implements View.OnClickListener, ImageSelectionView, DirectoryListLayout.DirectoryListener, ImageBinder {
    private final String logTag = "ImageSelectionFragment";

    @BindView(R.id.video_gallery_toolbar_layout)
    View mToolbarLayout;

    @BindView(R.id.wallBackImageView)
    AppCompatImageView mWallBackImageView;

    @BindView(R.id.moreWallImageView)
    AppCompatImageView mMoreWallImageView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * All pending callbacks and messages on this handler are removed in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * The file a camera capture is written to. It is saved as a path under "mUriFromLocalCreated",
     * deleted and cleared when a capture is cancelled, and may be replaced by resolveCameraUri.
     */
    private Uri cameraUri;

    @BindView(R.id.selectedFolderTextView)
    AppCompatTextView mSelectedFolderTextView;

    @BindView(R.id.cameraImageView)
    AppCompatImageView mCameraImageView;

    @BindView(R.id.directory_list)
    DirectoryListLayout mDirectoryListLayout;

    @BindView(R.id.gallery_long_press_hint)
    View mGalleryLongPressHint;

    /**
     * Null before onViewCreated and after onDestroy; bindImage and the lifecycle methods check for
     * that.
     */
    private FetcherWrapper fetcherWrapper;
    private ImageSelectionAdapter adapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_selection_layout;
    }

    @Override
    protected ImageSelectionPresenter onCreatePresenter(ImageSelectionView view) {
        return createPresenter(view);
    }

    protected ImageSelectionPresenter createPresenter(ImageSelectionView view) {
        return new ImageSelectionPresenter(view);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize fetcher
        fetcherWrapper = new FetcherWrapper(mContext);

        mDirectoryListLayout.setFetcher(fetcherWrapper);
        mDirectoryListLayout.setListener(this);

        // RecyclerView related setup
        adapter = new ImageSelectionAdapter(mContext, this, true, 9);
        // The empty view starts in its loading state, with the progress bar shown and the text
        // hidden, until onDirectoriesLoaded decides whether the directory is truly empty.
        adapter.setEmptyView(createEmptyView());
        setEmptyViewLoading(false);
        // Four columns. This layout manager type lets the long-press handler turn scrolling off
        // and back on.
        final CustomGridLayoutManager mGridLayoutManager = new CustomGridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext));
        mRecyclerView.setAdapter(adapter);
        new RecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(MotionEvent e, RecyclerView.ViewHolder viewHolder,
                                    int position) {
                List<MediaFile> files = adapter.getData();
                // Guards against a tap on the empty view; otherwise position is assumed to index
                // into the data.
                if (files.size() == 0) {
                    return;
                }

                MediaFile mediaFile = files.get(position);
                if (null != mediaFile) {
                    // Converts the file path to a Uri, hands it to subscribers, then closes the
                    // picker.
                    Uri imageUri = AppUtils.pathToUri(mediaFile.getPath());
                    // post the selected uri
                    EventBusUtils.getInstance().post(new UriSelectedEvent(imageUri));
                    popBackStackSafely();
                }
            }

            @Override
            public void onItemLongClick(MotionEvent e, RecyclerView.ViewHolder viewHolder,
                                        int position) {
                // Scrolling is frozen for the whole long press so that finger movement does not
                // scroll the grid. onLongClickUp turns it back on and ends the preview, which the
                // call below starts with the flag set to true.
                mGridLayoutManager.setScrollEnabled(false);

                MediaFile mediaFile = adapter.getData().get(position);

                mPresenter.selectMediaFile(mediaFile, Uri.parse(mediaFile.getPath()), true);

                // A long press hides the hint and stores false, so the hint counts as seen.
                setLongPressHintVisible(false);
            }

            @Override
            public void onLongClickUp(MotionEvent e) {
                mGridLayoutManager.setScrollEnabled(true);

                mPresenter.endPreview();
            }
        };

        ViewUtils.setVisibleOrGone(mCameraImageView, false);
        ViewUtils.setClickListener(mSelectedFolderTextView, this);
        ViewUtils.setClickListener(mToolbarLayout, this);
        ViewUtils.setClickListener(mWallBackImageView, this);
        ViewUtils.setClickListener(mMoreWallImageView, this);
        ViewUtils.setClickListener(mCameraImageView, this);
        ViewUtils.setClickListener(mGalleryLongPressHint, this);

        // The folder arrow starts in its collapsed form; onClick switches it when the list opens
        // and onHidden switches it back.
        updateFolderArrow(false);
    }

    private View createEmptyView() {
        return LayoutInflater.from(mContext).inflate(R.layout.gallery_wall_empty_layout, null);
    }

    @Override
    public void onResume() {
        AppLog.logError(logTag, "onResume: ");
        super.onResume();
        // Despite its name, the call below removes any VideoPreviewFragment2 still attached,
        // unless the fast-click check trips. The fetcher is then let run again after onPause told
        // it to exit tasks early.
        showPreviewFragmentIfNeeded();

        if (fetcherWrapper != null) {
            fetcherWrapper.setExitTasksEarly(false);
        }
    }

    private void showPreviewFragmentIfNeeded() {
        if(AppSettings.getInstance().isFastClick()){
            return;
        }
        if(getActivity() != null) {
            FragmentFactory.removeFragment(mActivity, VideoPreviewFragment2.class);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: queued handler work is dropped, the fetcher is released and nulled so
        // that bindImage stops loading, the shared thumbnail cache is cleared, then the directory
        // list is released.
        handler.removeCallbacksAndMessages(null);

        if (null != fetcherWrapper) {
            fetcherWrapper.release();
            fetcherWrapper = null;
        }
        VideoThumbnailCache.getInstance().clear();

        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.release();
        }

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Restores the camera target that onSaveInstanceState stored as a path, so a capture that
        // finishes after the fragment is recreated can still be resolved.
        String path = savedInstanceState.getString("mUriFromLocalCreated");
        cameraUri = AppUtils.pathToUri(path);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mUriFromLocalCreated", AppUtils.uriToPath(cameraUri));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Work is un-paused but told to exit early, so queued thumbnail loads finish quickly
        // instead of hanging while the screen is away.
        if (null != fetcherWrapper) {
            fetcherWrapper.setPauseWork(false);
            fetcherWrapper.setExitTasksEarly(true);
        }

        if (mDirectoryListLayout != null) {
            mDirectoryListLayout.refresh();
        }

        // The long-press preview is closed on pause so it is not left over the grid when the user
        // returns.
        if (isShowFragment(VideoPreviewFragment2.class)) {
            removeFragment(VideoPreviewFragment2.class);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean interceptBackPressed() {
        // Back first collapses an open directory list; only a second back removes the picker. It
        // always returns true.
        if (ViewUtils.isVisible(mDirectoryListLayout)) {
            mDirectoryListLayout.hide();
            return true;
        }

        removeFragment(ImageSelectionFragment.class);
        return true;
    }

    @Override
    public void bindImage(MediaFile iFile, ImageView imageView, int width, int height) {
        if (fetcherWrapper != null) {
            fetcherWrapper.loadImage(iFile, imageView, width, height);
        }
    }

    @Override
    public void onSelected(Directory dir) {
        // Storing the path lets onDirectoriesLoaded reselect this directory next time. The shared
        // DirectoryManager records it as current, and the grid is refilled with its files.
        AppPreferences.setLastPickerImageDirectoryPath(mContext, dir.getPath());
        mSelectedFolderTextView.setText(dir.getName());

        DirectoryManager manager = DirectoryManager.getInstance(mContext);
        manager.setCurrentDirectory(dir);

        adapter.setNewData(dir.getFiles());
    }

    @Override
    public void onHidden() {
        updateFolderArrow(false);
    }

    private void updateFolderArrow(boolean expand) {
        // Picks the less or more arrow by state, tints it opaque grey with SRC_ATOP so the icon's
        // own transparency is kept, and places it at the end of the folder label.
        Drawable drawable = mContext.getResources().getDrawable(expand ? R.drawable.sign_less : R.drawable
                .sign_more);
        drawable.setColorFilter(0xff808080, PorterDuff.Mode.SRC_ATOP);
        mSelectedFolderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void onClick(View v) {
        // Clicks that the fast-click check flags are dropped before any handling.
        if (AppSettings.getInstance(500L).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.selectedFolderTextView:
                if (mDirectoryListLayout.isExpanded()) {
                    mDirectoryListLayout.hide();
                } else {
                    mDirectoryListLayout.show();
                    updateFolderArrow(true);
                }
                break;

            case R.id.video_gallery_toolbar_layout:
                if (mDirectoryListLayout.isExpanded()) {
                    mDirectoryListLayout.hide();
                }
                break;

            case R.id.wallBackImageView:
                getActivity().onBackPressed();
                break;

            case R.id.moreWallImageView:
                selectFromGallery(5);
                break;
        }
    }

    /**
     * Any exception from the pop is printed and swallowed, and nothing happens once the fragment
     * is detached. The pop itself is queued by the fragment manager rather than run at once.
     */
    public void popBackStackSafely() {
        try {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImagePreview(MediaFile iFile) {
        // Only one preview at a time. The class name serves as both tag and back-stack name, which
        // is what isShowFragment and removeFragment look up. commitAllowingStateLoss avoids the
        // exception from committing after state is saved, at the risk of the transaction being
        // lost on restore.
        if(isShowFragment(VideoPreviewFragment2.class)) {
            return ;
        }

        try {
            Bundle args = BundleBuilder.create()
                    .putString("Key.Video.Preview.Path", iFile.getPath())
                    .build();

            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.full_screen_layout, Fragment.instantiate(mContext,
                            VideoPreviewFragment2.class.getName(),
                            args),
                            VideoPreviewFragment2.class.getName())
                    .addToBackStack(VideoPreviewFragment2.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDirectoriesLoaded(final List dirs) {
        // A null list leaves the empty view spinning. An empty list is still given to the
        // directory list, then the empty view switches to its no-files text.
        if (dirs == null) {
            return;
        }

        mDirectoryListLayout.setData(dirs);

        if (dirs.size() == 0) {
            // no directories found
            setEmptyViewLoading(true);
            return;
        }

        // Use last selection or the first one
        Directory dir = null;
        // Matching is exact string equality on the path. If nothing matches, for example because
        // the saved directory no longer exists, or if no path was saved, the first directory is
        // used.
        String path = AppPreferences.getLastPickerImageDirectoryPath(mContext);

        if (!TextUtils.isEmpty(path)) {
            Iterator iter = dirs.iterator();
            while (iter.hasNext()) {
                Directory directory = (Directory) iter.next();
                if (directory.getPath().equals(path)) {
                    // The last is found
                    dir = directory;
                    break;
                }
            }
        }

        if (null == dir) {
            dir = (Directory) dirs.get(0);
        }

        List mediaFiles = dir.getFiles();
        // An empty directory only switches the empty view; the folder label and the adapter's
        // previous data are left untouched.
        if (mediaFiles.size() == 0) {
            // no files found in this directory
            setEmptyViewLoading(true);
        } else {
            mSelectedFolderTextView.setText(dir.getName());

            adapter.setNewData(mediaFiles);
        }
    }

    /**
     * With false, the progress is shown and the text hidden; with true, the reverse. The adapter's
     * empty view must already be set, as onViewCreated does before its first call.
     */
    private void setEmptyViewLoading(boolean notifyNoFile) {
        View emptyView = adapter.getEmptyView();
        View loadingView = emptyView.findViewById(R.id.gallery_empty_progress);
        View emptyTextView = emptyView.findViewById(R.id.gallery_empty_text);
        ViewUtils.setVisibleOrGone(loadingView, !notifyNoFile);
        ViewUtils.setVisibleOrGone(emptyTextView, notifyNoFile);
    }

    @Subscribe
    public void onEvent(LongPressHintEvent event) {
        setLongPressHintVisible(event.visible);
    }

    private void setLongPressHintVisible(boolean visible) {
        if (visible) {
            // Runs only when the hint is not already visible, so a repeated event does not restart
            // the slide. The hint slides down from one measured height above its place over 200 *
            // 5 / 2 = 500 ms.
            if (!ViewUtils.isVisible(mGalleryLongPressHint)) {
                ViewUtils.setVisibleOrGone(mGalleryLongPressHint, true);
                AppPreferences.setShowGalleryLongPressHint(mContext, true);

                final View view = mGalleryLongPressHint;
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                        new float[]{-view.getMeasuredHeight(), 0.0f});
                animator.setDuration(200 * 5 / 2);
                animator.start();
            }
        } else {
            AppPreferences.setShowGalleryLongPressHint(mContext, false);
            ViewUtils.setVisibleOrGone(mGalleryLongPressHint, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logError(logTag, "onActivityResult: resultCode=" + resultCode);
        // For requests 5, 7 and 11, a success result that carries no Intent counts as a failure.
        // Only request 5 shows the image message; 7 and 11 show the video message. No further
        // handling follows.
        if (requestCode == 5 ||
                requestCode == 7 ||
                requestCode == 11) {
            if (resultCode == Activity.RESULT_OK && data == null) {
                boolean isPhoto = requestCode == 5;
                int errorTextRes = isPhoto ? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
                AppUtils.showMessageAsync(mContext.getApplicationContext(),
                        (CharSequence) getResources().getString(errorTextRes));
                return;
            }
        }
        // Request 11 may return either media type, so it is forwarded only when getMediaType
        // reports 0, the image case according to the comment inside it.
        switch (requestCode) {
            case 5:
                handleSelectedIntent(data);
                break;
            case 11:
                if (data != null && data.getData() != null) {
                    int type = AppUtils.getMediaType(getActivity(), data.getData());
                    // if opening an image is success
                    if (type == 0) {
                        handleSelectedIntent(data);
                    }
                }
                break;
            case 4:
                // For the camera request, a cancelled or failed capture deletes the file reserved
                // at cameraUri and clears the field.
                if (resultCode != Activity.RESULT_OK) {
                    if (cameraUri != null) {
                        FileHelper.deleteFile(AppUtils.uriToPath(cameraUri));
                        cameraUri = null;
                    }
                } else {
                    // The camera may return no Intent; resolveCameraUri then relies on the file at
                    // cameraUri alone.
                    Uri uriFromCamera = data == null ? null : data.getData();
                    resolveCameraUri(uriFromCamera, true);
                    AppUtils.notifyMediaScanner(getActivity(), cameraUri);
                    MediaScannerConnection.scanFile(mContext, new String[]{
                                    AppUtils.uriToPath(cameraUri)},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // A null uri means the scan did not register the file; a
                                    // successful scan selects the file first and then announces
                                    // it.
                                    if (uri == null) {
                                        AppLog.logError(logTag, "onScanCompleted: false");
                                    } else {
                                        AppLog.logError(logTag, "onScanCompleted: ");
                                        handleScannedUri(uri, path);

                                        // post the newly scanned image
                                        EventBusUtils.getInstance().post(new ImageScannedEvent(path, 1));
                                    }
                                }
                            });
                }
                break;
        }
    }

    private boolean isPickImageAction() {
        // Missing arguments or a missing key both count as false.
        return getArguments() != null && getArguments().getBoolean("Key.Pick.Image.Action", false);
    }

    private void handleSelectedIntent(final Intent data) {
        if (data == null) {
            return;
        }

        final Uri iUri = data.getData();
        if (iUri == null) {
            return;
        }

        // In pick mode the Uri goes straight back to the caller and the picker closes. Otherwise
        // it is wrapped in an ImageFile tagged with the other-gallery bucket and sent to the
        // presenter with the flag set to false. That ImageFile's path is the Uri's path component,
        // not a resolved file path.
        if (isPickImageAction()) {
            EventBusUtils.getInstance().post(new UriSelectedEvent(iUri));
            popBackStackSafely();
        } else {
            try {
                // grant read access to the picked uri
                mActivity.grantUriPermission(mActivity.getPackageName(), iUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                ImageFile mediaFile = new ImageFile();
                mediaFile.setPath(iUri.getPath());
                mediaFile.setBucketName(MemoryConfig.otherGallerySource);

                mPresenter.selectMediaFile(mediaFile, iUri, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects a freshly scanned camera image. The MediaStore row fills the ImageFile; if the query
     * returns no cursor or no row, mediaFile stays null and is still passed to the presenter.
     */
    private void handleScannedUri(Uri uri, String path) {
        if (null == uri) {
            return;
        }

        try {
            // grant read access to the scanned uri
            mActivity.grantUriPermission(mActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ImageFile mediaFile = null;

            //query the image file info
            Cursor cursor = mContext.getContentResolver().query(uri, ImageLoader.IMAGE_PROJECTION,
                    null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mediaFile = new ImageFile();

                    // getColumnIndexOrThrow throws when the projection lacks a column; the catch
                    // below then prints the error and nothing is selected.
                    mediaFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));

                    mediaFile.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));

                    mediaFile.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));

                    mediaFile.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));

                    mediaFile.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));

                    mediaFile.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));

                    mediaFile.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));

                    // Last-modified comes from the file system through the path just read, not
                    // from the cursor.
                    mediaFile.setLastModified(FileUtils.getLastModified(mediaFile.getPath()));

                    mediaFile.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)));

                    mediaFile.setSelected(true);
                }

                cursor.close();
            }

            mPresenter.selectMediaFile(mediaFile, uri, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void selectFromGallery(final int requestCode) {
        boolean succeed = false;

        ReportUtils.logEvent("selectFromGallery");
        final String type = requestCode == 5 ? "image/*"
                : requestCode == 7 ? "video/*" : "image/*,video/*";
        try {
            startActivityForResult(IntentFactory.createGalleryIntent(type), requestCode);
            succeed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!succeed) {
                launchGetContent(requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchGetContent(final int requestCode) {
        ReportUtils.logEvent("selectFromGallery");
        final String type = requestCode == 5 ? "image/*"
                : requestCode == 7 ? "video/*" : "video/*,image/*";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);

        // Only launch when some activity handles Intent.ACTION_GET_CONTENT
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            GlobalState.source = GlobalState.SourceType.None;
        }
    }

    /**
     * Works out where the capture really landed. If the reserved file at cameraUri has bytes,
     * CameraUtils resolves it with a ".jpg" or ".mp4" extension. Otherwise the Uri returned by the
     * camera is turned into a path and adopted only if that file has a positive size; for example,
     * an empty reserved file with a returned Uri whose file holds 2 MB switches cameraUri to that
     * file. In every other case cameraUri is left unchanged.
     */
    private void resolveCameraUri(Uri uriFromCamera, boolean photoOrVideo) {
        String savePath = AppUtils.uriToPath(cameraUri);

        // check if the size of the photo saved by original camera app is 0
        if (FileHelper.getFileSize(savePath) > 0) {
            cameraUri = CameraUtils.resolveCapturedUri(mActivity, photoOrVideo ? ".jpg" : ".mp4", cameraUri);
        } else {
            AppLog.logError(logTag, "empty file:" + savePath);
            if (uriFromCamera == null) {
                AppLog.logError(logTag, "uriFromCamera is null");
            } else {
                String path = null;
                if (photoOrVideo) {
                    // resolve the file path
                    path = AppUtils.resolveFilePath(mActivity, uriFromCamera);
                } else {
                    path = AppUtils.getFilePathFromUri(mActivity, uriFromCamera);
                }

                AppLog.logError(logTag, "get file path " + path + " from uri " + uriFromCamera);
                if (!(path == null || FileHelper.getFileSize(path) <= 0)) {
                    this.cameraUri = AppUtils.pathToUri(path);
                }
            }
        }
    }

    @Override
    public void onResult(ResultCallbacks.Result result) {
        super.onResult(result);
        ResultViewHelper.applyResult(getView(), result);
    }

    @Override
    protected String getTAG() {
        return logTag;
    }
}
