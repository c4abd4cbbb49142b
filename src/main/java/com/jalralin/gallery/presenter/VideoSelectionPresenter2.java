/*
 * Presenter for the gallery selection screen. A picked media file is checked on disk and turned
 * into a Uri, then added both to the view's cart and to a ClipHandler; a video of three minutes or
 * more also opens the import screen at clamped clip indices. onCreate restores the saved indices
 * and player position, and rebuilds the cart from the picker's selected list when persistentBundle
 * is non-null. onStart re-checks that selected files still exist, and onStop resets picker state,
 * clears selected clips and posts reset events. The picker selection and the clip handler's clip
 * list are the shared state kept in step.
 */
package com.jalralin.gallery.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.event.EffectEvent;
import com.jalralin.event.ImportClipEvent;
import com.jalralin.event.ResetNativeWindowEvent;
import com.jalralin.event.ShowAdEvent;
import com.jalralin.exception.IllegalAppendClipIndexException;
import com.jalralin.exception.IllegalCurrentClipIndexException;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.gallery.adapter.GalleryCartAdapter;
import com.jalralin.gallery.model.GalleryItem;
import com.jalralin.gallery.fragments.GalleryPreviewFragment;
import com.jalralin.gallery.mvp.view.VideoSelectionView;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.VideoPreviewFragment2;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.crashlytics.android.Crashlytics;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Passes itself to ClipHandler as the ExamineView, so the handler can call back into this
 * presenter.
 */
public class VideoSelectionPresenter2 extends BasePresenter<VideoSelectionView> implements ExamineView {
    /**
     * The index of the clip currently being imported
     */
    private int currentClipIndex;
    /**
     * Append point of import point of video
     */
    private int appendClipIndex;
    /**
     * Stays -1 until onCreate replaces it with the saved position or 0; cancelSelection hands it
     * to the clip handler.
     */
    private long playerPosition = -1;
    private MediaClipManager projectManager;
    private DirectoryManager filePickerManager;
    /**
     * Cached subscription flag, read in onCreate and again in refreshPurchased.
     */
    private boolean purchased;

    private ClipHandler clipHandler;

    public VideoSelectionPresenter2(VideoSelectionView videoSelectionView) {
        super(videoSelectionView);
        projectManager = MediaClipManager.getInstance(mContext);
        filePickerManager = DirectoryManager.getInstance(mContext);
        // Built before onCreate, which must call initialize on it before any clip is added.
        clipHandler = new ClipHandler(mContext, mView, this);
    }

    @Override
    public String getName() {
        return "VideoSelectionPresenter";
    }

    public int getSelectedCount() {
        return filePickerManager.getSelectedCount();
    }

    /**
     * Adds the file to the picker's selection; onFileSelected calls this only after the file has
     * passed the existence, fragment and duplicate checks.
     */
    private <T extends MediaFile> void deselectFile(T fileInfo) {
        filePickerManager.addToSelection(fileInfo);
    }

    /**
     * Removes the file from the picker's selection.
     */
    public <T extends MediaFile> void selectFile(T fileInfo) {
        filePickerManager.removeFromSelection(fileInfo);
    }

    /**
     * From the camera, only currently selected files are matched by key; otherwise the picker's
     * whole file map is used. Items with no matching key keep their current media file, and the
     * full list is then redrawn.
     */
    public void updateAdapterSelection(GalleryCartAdapter adapter, boolean isFromCamera) {
        List<GalleryItem> itemList = adapter.getData();
        if (isFromCamera) {
            Map<String, MediaFile> selectionMap = filePickerManager.getSelectedFiles();
            for (GalleryItem item : itemList) {
                if (selectionMap.containsKey(item.getKey())) {
                    MediaFile mediaFile = selectionMap.get(item.getKey());
                    item.setMediaFile(mediaFile);
                }
            }
        } else {
            Map<String, MediaFile> fileMap = filePickerManager.getFileMap();
            for (GalleryItem item : itemList) {
                if (fileMap.containsKey(item.getKey())) {
                    MediaFile mediaFile = fileMap.get(item.getKey());
                    item.setMediaFile(mediaFile);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void refreshPurchased() {
        purchased = PurchasePrefs.isProSubscribed(mContext);
    }

    public void resetClips() {
        clipHandler.clearAllClips();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentBundle) {
        super.onCreate(intent, savedInstanceState, persistentBundle);
        clipHandler.initialize();
        // With no saved bundle both indices start at 0 and the player position at 0.
        currentClipIndex = readCurrentClipIndex(savedInstanceState);
        appendClipIndex = readAppendClipIndex(savedInstanceState);
        playerPosition = readPlayerPosition(savedInstanceState);
        mView.updateCartState();

        // Clears the handler's selected clips first, so re-adding the picker's list does not
        // duplicate clips.
        if (persistentBundle != null) { // the activity was re-created
            // reconstruct the selected clips
            restoreSelectedFiles();
        }
        purchased = PurchasePrefs.isProSubscribed(mContext);
    }

    private void restoreSelectedFiles() {
        List<MediaFile> files = filePickerManager.getSelectedList();
        clipHandler.clearSelectedClips();
        for (MediaFile file : files) {
            addFileToCart(file);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        validateSelectedFiles();
    }

    /**
     * Each selected file missing on disk gets a toast and is handed to the view's onItemSelected;
     * files that still exist are left alone.
     */
    private void validateSelectedFiles() {
        List<MediaFile> selectedFiles = filePickerManager.getSelectedList();
        for (MediaFile file : selectedFiles) {
            if (!FileUtils.isFileExists(file.getPath())) {
                String message = getFileNotFoundMessage(file);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                mView.onItemSelected(file);
            }
        }
    }

    @Override
    public void onDestroy() {
        filePickerManager.release();
        super.onDestroy();
    }

    private int readCurrentClipIndex(Bundle bundle) {
        // A null bundle or missing key both give 0.
        return bundle != null ? bundle.getInt("Key.Current.Clip.Index", 0) : 0;
    }

    private int readAppendClipIndex(Bundle bundle) {
        return bundle != null ? bundle.getInt("Key.Append.Clip.Index", 0) : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picker saves its state through its own saveState, while the clip handler writes into
        // outState.
        filePickerManager.saveState();
        if (clipHandler != null) {
            clipHandler.saveState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-fetches the picker singleton before restoring from context; the clip handler is
            // restored even when the bundle is null.
            filePickerManager = DirectoryManager.getInstance(mContext);
            filePickerManager.restoreState(mContext);
        }
        if (clipHandler != null) {
            clipHandler.restoreState(savedInstanceState);
        }
    }

    /**
     * Order matters: the existence check, the block while the import or preview fragments are
     * shown, and the duplicate-Uri check each return early before any cart or clip change.
     */
    public void onFileSelected(MediaFile selectedFile) {
        if (!FileUtils.isFileExists(selectedFile.getPath())) {
            String message = getFileNotFoundMessage(selectedFile);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mView.isShowFragment(VideoImportFragment.class)
                || mView.isShowFragment(GalleryPreviewFragment.class)
                || mView.isShowFragment(VideoPreviewFragment2.class)) {
            AppLog.logError(getName(), "selectedFile, Blocking-in import or Press preview UI");
            return;
        }

        Uri uri = AppUtils.pathToUri(selectedFile.getPath());
        if (clipHandler.containsUri(uri)) {
            AppUtils.showMessageAsync(mContext, (CharSequence) mView.getLocalizedResources().getString(R.string.repeatedly_selected_file));
            return;
        }

        GalleryItem item = new GalleryItem(selectedFile, uri.toString());
        // Keeps the picker selection in step with the cart and clip list.
        deselectFile(selectedFile);
        mView.addCartItem(item);
        clipHandler.addClip(uri, getMediaType(selectedFile), isLongVideo(selectedFile));

        mView.updateCartState();

        // Rechecked after addClip, so import opens only if the handler kept the clip. For example,
        // a 200-second video is 200,000,000 µs, which is at least 180,000,000, so import opens.
        if (clipHandler.containsUri(uri)) {
            if (isLongVideo(selectedFile)) {
                int appendIndex = getAppendClipIndex();
                int currentIndex = getCurrentClipIndex();
                mView.showVideoImport(uri, currentIndex, appendIndex, false);
            }
        }
    }

    /**
     * Used when rebuilding the cart: same path as onFileSelected but without the fragment and
     * duplicate checks, the picker selection, the cart-state update or the import screen.
     */
    private void addFileToCart(MediaFile selectedFile) {
        if (!FileUtils.isFileExists(selectedFile.getPath())) {
            String message = getFileNotFoundMessage(selectedFile);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = AppUtils.pathToUri(selectedFile.getPath());
        GalleryItem item = new GalleryItem(selectedFile, uri.toString());
        mView.addCartItem(item);
        clipHandler.addClip(uri, getMediaType(selectedFile), isLongVideo(selectedFile));
    }

    /**
     * Skips the existence check and the cart view: the path is dropped from the frame extractor,
     * then only the clip handler gets the clip.
     */
    public void addExtractedFile(MediaFile selectedFile) {
        Uri uri = AppUtils.pathToUri(selectedFile.getPath());
        ExtractMpegFrames.getInstance().removeVideo(selectedFile.getPath());
        clipHandler.addClip(uri, getMediaType(selectedFile), isLongVideo(selectedFile));
    }

    private boolean isLongVideo(MediaFile file) {
        // Durations are read as milliseconds and converted to microseconds; any other type counts
        // as short.
        if (file instanceof VideoFile) {
            long duration = TimeUnit.MILLISECONDS.toMicros(((VideoFile) file).getDuration());
            return isOverThreeMinutes(duration);
        } else if (file instanceof VideoOrImageFile) {
            long duration = TimeUnit.MILLISECONDS.toMicros(((VideoOrImageFile) file).getDuration());
            return isOverThreeMinutes(duration);
        }
        return false;
    }

    private boolean isOverThreeMinutes(long durationUs) {
        long threeMinUs = TimeUnit.MINUTES.toMicros(3);
        // Inclusive: exactly three minutes (180,000,000 µs) already counts as long.
        return durationUs >= threeMinUs;
    }

    private String getFileNotFoundMessage(MediaFile file) {
        // The video text is used for VideoFile or a non-image VideoOrImageFile; every other case
        // gets the image text.
        if (file instanceof VideoFile || (file instanceof VideoOrImageFile && !((VideoOrImageFile) file).isImage())) {
            return mContext.getString(R.string.original_video_not_found);
        }
        return mContext.getString(R.string.original_image_not_found);
    }

    private int getCurrentClipIndex() {
        int clipSize = clipHandler.getClipCount();
        // An index past the end is logged as a non-fatal report and clamped to the last clip. For
        // example, index 5 with 3 clips returns 2; with 0 clips it returns -1.
        if (currentClipIndex < clipSize) {
            return currentClipIndex;
        }
        String message = "mCurrentClipIndex=" + currentClipIndex + ", clipSize=" + clipSize;
        Crashlytics.logException(new IllegalCurrentClipIndexException(message));
        return clipSize - 1;
    }

    private int getAppendClipIndex() {
        int clipSize = clipHandler.getClipCount();
        // Equal to the clip count is allowed, meaning append at the end; larger values clamp to
        // the count, so 7 with 4 clips gives 4.
        if (appendClipIndex <= clipSize) {
            return appendClipIndex;
        }
        String message = "appendClipIndex=" + appendClipIndex + ", clipSize=" + clipSize;
        Crashlytics.logException(new IllegalAppendClipIndexException(message));
        return clipSize;
    }

    private long readPlayerPosition(Bundle savedInstanceState) {
        long position = 0L;
        if (savedInstanceState != null) {
            position = savedInstanceState.getLong("Key.Player.Current.Position", 0);
            // Also writes the field directly, though onCreate assigns the returned value as well.
            playerPosition = position;
        }
        return position;
    }

    // 0 = video, 1 = image
    private int getMediaType(MediaFile mediaFile) {
        // Unknown subtypes and non-image VideoOrImageFile values fall through to 0.
        if (mediaFile instanceof VideoFile) {
            return 0;
        } else if (mediaFile instanceof ImageFile) {
            return 1;
        } else if (mediaFile instanceof VideoOrImageFile && ((VideoOrImageFile) mediaFile).isImage()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases handler messages and picker state first, then clears selected clips, then posts
        // the reset, ad and effect (-1) events.
        releaseResources();

        clipHandler.clearSelectedClips();

        mEventBus.post(new ResetNativeWindowEvent());
        mEventBus.post(new ShowAdEvent());
        mEventBus.post(new EffectEvent(-1));
        AppLog.logError(getName(), "postMessage ResetNativeWindowEvent");
    }

    public void applySelection() {
        // 正在显示导入界面
        if (mView.isShowFragment(VideoImportFragment.class)) {
            AppLog.logError(getName(), "apply failed, showing import ui");
            return;
        }

        if (!clipHandler.hasSelection()) {
            AppLog.logError(getName(), "No videos or images selected");
            return;
        }

        int appendIndex = getAppendClipIndex();
        // When the clip handler reports full at the append index, the pre-examine view is shown
        // and an ImportClipEvent for that index is posted; an empty project returns silently, and
        // the other branch only logs.
        if (clipHandler.isFull(appendIndex)) {
            if (projectManager.getClipCount() == 0) {
                return;
            }
            mView.showPreExamine(true, getSelectedCount(), getSelectedCount());
            EventBusUtils.getInstance().post(new ImportClipEvent(appendIndex, 0));
        } else {
            // 是否还有剩余片段没有检查完
            if (clipHandler.hasRemainingClips(appendIndex)) {
                AppLog.logError(getName(), "Continue to check the remaining clips");
            }
        }
    }

    /**
     * Clears both the picker selection and the handler's selected clips; the cart view is not
     * touched here.
     */
    public void resetSelection() {
        filePickerManager.clearSelection();
        clipHandler.clearSelectedClips();
    }

    public void cancelSelection() {
        // 正在显示导入界面
        if (mView.isShowFragment(VideoImportFragment.class)) {
            AppLog.logError(getName(), "Cancel failed, showing import ui");
            return;
        }

        // Shows the pre-examine view, then cancels the clip at the clamped current index, passing
        // the saved player position.
        mView.showPreExamine(true, getSelectedCount(), getSelectedCount());
        int currentIndex = getCurrentClipIndex();
        clipHandler.cancelClipAt(currentIndex, playerPosition);
    }

    public void onBackClicked() {
        // Every frame extraction is released first; an empty project returns to MainActivity and
        // finishes this activity, otherwise the selection is cancelled.
        ExtractMpegFrames.getInstance().releaseAll(true);

        if (projectManager.getClipCount() <= 0) {
            mView.getActivity().startActivity(new Intent(mContext, MainActivity.class));
            mView.getActivity().finish();
        } else {
            cancelSelection();
        }
    }

    public void releaseResources() {
        // A null token removes every pending callback and message on the handler.
        mHandler.removeCallbacksAndMessages(null);
        filePickerManager.resetState();
    }

    public void onFileSelectedPreview(MediaFile selectedFile) {
        // Null is ignored; images go to the extracted-file preview, and everything else goes to
        // the video preview.
        if (selectedFile == null) {
            return;
        }
        if (selectedFile instanceof ImageFile ||
                (selectedFile instanceof VideoOrImageFile && ((VideoOrImageFile) selectedFile).isImage())) {
            mView.addExtractedFileForPreview(selectedFile);
        } else {
            mView.showVideoPreview(selectedFile);
        }
    }

    /**
     * The gallery screen's name for onFileSelectedPreview.
     */
    public void showPreview(MediaFile selectedFile) {
        onFileSelectedPreview(selectedFile);
    }

    public void removePreviewFragment() {
        // Pro users keep whatever preview is shown; otherwise the gallery preview is removed if
        // shown, else the video preview.
        if (AppSettings.getInstance().isProUser()) {
            return;
        }
        if (mView.isShowFragment(GalleryPreviewFragment.class)) {
            mView.removeFragment(GalleryPreviewFragment.class);
        } else {
            mView.removeFragment(VideoPreviewFragment2.class);
        }
    }

    public void updateClipRange(int start, int end) {
        // Start and end are passed on unchecked.
        clipHandler.setRange(start, end);
    }

    public void stopPlayback() {
        clipHandler.stopPlayback();
    }

    public boolean isClipsReady() {
        return clipHandler.isReady();
    }
}
