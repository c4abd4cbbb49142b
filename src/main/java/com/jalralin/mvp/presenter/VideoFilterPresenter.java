/*
 * Runs the single-clip filter screen. It edits the FilterProperty of the clip that the parent
 * presenter selected and re-renders the player frame after each change. Comparison swaps the
 * clip's property for FilterProperty.DEFAULT and keeps the real one in currentFilter. Confirming
 * and applying to all clips both check getView for a locked Pro filter. If the filter is locked,
 * the list is refreshed and the work waits in pendingAction for onAdClosed; if not, it runs at
 * once and removes VideoFilterFragment. A purchase-preference listener is registered in onCreate
 * and removed in onDestroy.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.jalralin.baseutils.cache.BitmapCache;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.filter.FilterAdjuster;
import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.mvp.view.FilterView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ImageLoader2;
import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

/**
 * 单个滤镜表现层
 */
public class VideoFilterPresenter extends SingleClipEditPresenter<FilterView> implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set on every setCompareMode call, while compareEnabled changes only when the state flips.
     * While it is true, onConfirm and onAdClicked do nothing.
     */
    private boolean compareMode;
    /**
     * Set by onConfirm or onAdClicked to close the screen, and run by onAdClosed.
     */
    private Runnable pendingAction;
    /**
     * Holds the clip's own filter property while comparison shows FilterProperty.DEFAULT in its place. onDoneClick
     * and compare-off put it back.
     */
    private FilterProperty currentFilter;
    /**
     * 比较滤镜标志位
     */
    private boolean compareEnabled = false;
    /**
     * -1 means no saved tab. onRestoreState fills it from the saved state, and onCreate selects it
     * only when it is not -1.
     */
    private int previousSelectedTab = -1;

    public VideoFilterPresenter(FilterView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle currentState) {
        super.onCreate(intent, savedInstanceState, currentState);

        // Without an edited clip nothing else is set up, including the thumbnail and the
        // preference listener.
        if (editedClip == null) {
            return;
        }

        if (editedClip != null) {
            // startSeek here is matched by finishSeek in syncFilterToTimeline. The clip's property
            // is captured so that comparison has something to put back.
            startSeek(editedClipIndex);
            currentFilter = editedClip.getFilterProperty();
        }

        if (previousSelectedTab != -1) {
            view.selectFilter(previousSelectedTab);
        }

        loadClipThumbnail(editedClip);

        PurchasePrefs.getPrefs(context).registerOnSharedPreferenceChangeListener(this);

        // Tells the view whether the timeline holds more than one clip.
        view.attachPresenter(clipManager.getClipCount() > 1);
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Stored under the same key that onRestoreState reads, with -1 as the fallback.
        outState.putInt("mPreviousSelectedTab", view.getCurrentPosition());
    }

    @Override
    public void onDoneClick() {
        if (compareMode) {
            MediaClip mediaClip = getEditedClip();
            if (mediaClip == null) {
                AppLog.logError("VideoFilterPresenter", "processCompareFilter failed: mediaClip == null");
                return;
            }

            // While comparing, the clip holds FilterProperty.DEFAULT. The real property is put back before the
            // parent finishes the edit.
            mediaClip.setFilterProperty(currentFilter);
        }
        super.onDoneClick();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        previousSelectedTab = savedInstanceState.getInt("mPreviousSelectedTab", -1);
    }

    private void loadClipThumbnail(MediaClip mediaClip) {
        if (mediaClip == null) {
            return;
        }
        int filterSize = AppUtils.dpToPx(context, 72.0F);
        // Fits a 72 dp square to the clip's aspect ratio. The bitmap is handed to the view with
        // the clip's current property and a key made from its encoded path plus "_".
        Point size = ClipSizeHelper.calculateSize(filterSize, filterSize, (float) mediaClip.getWidth() / mediaClip.getHeight());
        ImageLoader2.with(context)
                .load(mediaClip, size.x, size.y, new BitmapCache.BitmapLoadCallback() {
                    @Override
                    public Bitmap.Config getConfig() {
                        return Bitmap.Config.RGB_565;
                    }

                    @Override
                    public void onStart(Object tag) {
                    }

                    @Override
                    public void onLoaded(Object tag, BitmapDrawable drawable) {
                        if (mediaClip != null && BitmapUtils.isValid(drawable)) {
                            Bitmap bitmap = BitmapUtils.toBitmap(drawable);
                            view.applyFilter(mediaClip.getFilterProperty(), bitmap, mediaClip.getUri().getEncodedPath() + "_");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppLog.logErrorWithThrowable("VideoFilterPresenter", "extract filter thumbnail failed", throwable);
                    }

                    @Override
                    public void onComplete() {
                        AppLog.logError("VideoFilterPresenter", "extract filter thumbnail finished");
                    }
                });
    }

    /**
     * Changes the property object in place: first the type and lookup path, then reset, then a
     * frame refresh.
     */
    public void applyLookupFilter(int type, String lookupPath) {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            return;
        }

        FilterProperty property = mediaClip.getFilterProperty();
        property.setType(type);
        property.setLookupPath(lookupPath);
        property.reset();
        refreshPlayerFrame();
    }

    /**
     * Example: calling with true twice saves and replaces the property once, and the second call
     * only sets compareMode. Calling with false puts currentFilter back.
     */
    public void setCompareMode(boolean enabled) {
        compareMode = enabled;
        if (compareEnabled == enabled) {
            return;
        }
        compareEnabled = enabled;
        MediaClip mediaClip = getEditedClip();

        if (mediaClip == null) {
            AppLog.logError("VideoFilterPresenter", "processCompareFilter failed: mediaClip == null");
            return;
        }

        if (enabled) {
            currentFilter = mediaClip.getFilterProperty();
            mediaClip.setFilterProperty(FilterProperty.DEFAULT);
        } else {
            mediaClip.setFilterProperty(currentFilter);
        }
        refreshPlayerFrame();
    }

    /**
     * Delegates to onConfirm and always returns false.
     */
    @Override
    public boolean onBackPressed() {
        onConfirm();
        return false;
    }

    /**
     * Records the selected filter's thumbnail path in StoreElementUtils.currentName, which getView
     * reads next. If the filter is locked, the list is refreshed and applyAndClose waits. If not,
     * it runs at once and pendingAction is cleared. The method returns false on every path.
     */
    @Override
    public boolean onConfirm() {
        if (compareMode) {
            return false;
        }

        videoPlayer.pause();
        ImageFilterInfo filterItem = view.getFilterItem();
        if (filterItem == null) {
            return false;
        }
        StoreElementUtils.currentName = filterItem.getThumbPath();
        pendingAction = () -> applyAndClose();
        if (getView()) {
            finishView();
        } else {
            pendingAction.run();
            pendingAction = null;
        }
        return false;
    }

    /**
     * Syncs the timeline before the fragment is removed.
     */
    private void applyAndClose() {
        syncFilterToTimeline();
        view.removeFragment(VideoFilterFragment.class);
    }

    /**
     * 和时间线同步
     */
    private void syncFilterToTimeline() {
        // Pauses the player, ends the seek that onCreate started, and moves the track to the
        // edited clip at the player's current position.
        if (videoPlayer != null) {
            videoPlayer.pause();
            long currentPosition = videoPlayer.getCurrentPosition();
            finishSeek(editedClipIndex);
            view.setTrackOffset(editedClipIndex, currentPosition);
        }
    }

    private void finishView() {
        view.refreshList();
    }

    /**
     * Same check as onConfirm, except the waiting action copies the filter to every clip before
     * closing.
     */
    public void onAdClicked() {
        if (compareMode) {
            return;
        }
        videoPlayer.pause();

        ImageFilterInfo filterItem = view.getFilterItem();
        if (filterItem == null) {
            return;
        }

        StoreElementUtils.currentName = filterItem.getThumbPath();
        pendingAction = () -> applyToAllAndClose();
        if (getView()) {
            finishView();
        } else {
            pendingAction.run();
            pendingAction = null;
        }
    }

    private void applyToAllAndClose() {
        applyToAllClips();
        view.removeFragment(VideoFilterFragment.class);
    }

    /**
     * copy属性到所有视频
     */
    private void applyToAllClips() {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip != null) {
            FilterProperty filterProperty = mediaClip.getFilterProperty();
            try {
                for (int i = 0; i < clipManager.getClipCount(); i++) {
                    MediaClip clip = clipManager.getClip(i);
                    if (clip != mediaClip) {
                        clip.setFilterProperty((FilterProperty) filterProperty.clone());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshPlayerFrame();
        }

        syncFilterToTimeline();
    }

    public void onAdClosed() {
        // Runs whichever action onConfirm or onAdClicked stored.
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    @Override
    protected boolean checkBeforeExit() {
        // With no selected item, exit is allowed. Otherwise the answer comes from applyFilter,
        // with no action to run.
        ImageFilterInfo filterItem = view.getFilterItem();
        if (filterItem == null) {
            return true;
        } else {
            return applyFilter(filterItem.getThumbPath(), null);
        }
    }

    /**
     * Whether the filter known by that name may stay on the clip: not while it is a Pro filter
     * still locked. A given action runs when it may.
     */
    private boolean applyFilter(String filterName, Runnable action) {
        // getView reads currentName, so the name has to be set first.
        StoreElementUtils.currentName = filterName;
        if (getView()) {
            return false;
        }
        if (action != null) {
            action.run();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        PurchasePrefs.getPrefs(context).unregisterOnSharedPreferenceChangeListener(this);
    }

    public boolean getView() {
        // A filter is not locked when the user is subscribed, the item's Pro type is 0, or the
        // flag for currentName is false. Example: a non-subscriber on a Pro type 1 item whose flag
        // is true gets true. A subscriber short-circuits before getFilterItem is called.
        if (PurchasePrefs.isProSubscribed(context) || view.getFilterItem().getProType() == 0 ||
                !PurchasePrefs.getFlag(context, StoreElementUtils.currentName)) {
            return false;
        }
        return true;
    }

    public void resetFilter() {
        // Feeds FilterProperty.DEFAULT's values through applyLookupFilter, then scrolls the list back to the first
        // entry.
        FilterProperty filterProperty = FilterProperty.DEFAULT;
        applyLookupFilter(filterProperty.getType(), filterProperty.getLookupPath());
        view.scrollToFilter(0);
        view.notifyItemChanged(31);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        AppLog.logError("VideoFilterPresenter", "key=" + key);
    }

    @Override
    public String getLogTag() {
        return "VideoFilterPresenter";
    }

    public boolean isCompareMode() {
        return compareMode;
    }

    public FilterProperty getCurrentFilter() {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            // Returns a fresh property rather than null when no clip is being edited.
            return new FilterProperty();
        }
        return mediaClip.getFilterProperty();
    }

    public void setFilterType(int type) {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            return;
        }
        FilterProperty property = mediaClip.getFilterProperty();
        // A non-zero colour sets the highlights tint strength to 0.5, and colour 0 sets it to 0.
        property.setHighlightsTintColor(type);
        if (property.getHighlightsTintColor() != 0) {
            property.setHighlightsTint(0.5f);
        } else {
            property.setHighlightsTint(0.0f);
        }
        refreshPlayerFrame();
    }

    public void setFilterBrightness(float value) {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            return;
        }
        // Writes the shadows tint strength. The int overload below sets the colour instead, so an
        // int argument picks that one.
        mediaClip.getFilterProperty().setShadowsTint(value);
        refreshPlayerFrame();
    }

    /**
     * The shadows tint colour (0 = none); a colour comes with half strength, as the highlights'
     * does in setFilterType.
     */
    public void setFilterBrightness(int color) {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            return;
        }
        FilterProperty property = mediaClip.getFilterProperty();
        property.setShadowsTintColor(color);
        property.setShadowsTint(color != 0 ? 0.5f : 0.0f);
        refreshPlayerFrame();
    }

    public void setFilterContrast(float value) {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            return;
        }
        // Writes the highlights tint strength.
        mediaClip.getFilterProperty().setHighlightsTint(value);
        refreshPlayerFrame();
    }

    public void setFilterSaturation(float value) {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            return;
        }
        // Writes the property's alpha.
        mediaClip.getFilterProperty().setAlpha(value);
        refreshPlayerFrame();
    }

    public void applyFilterAdjustment(int property, int value) {
        MediaClip mediaClip = getEditedClip();
        if (mediaClip == null) {
            return;
        }
        // FilterAdjuster decides which field the property code changes and how value maps onto it.
        FilterAdjuster.adjust(mediaClip.getFilterProperty(), property, value);
        refreshPlayerFrame();
    }
}
