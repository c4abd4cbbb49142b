/*
 * Drives the aspect-ratio and background screen for the clip being edited, keeping the
 * StickerView, the clip manager's canvas ratio and every clip's position mode, background colours
 * and blur level in step. onCreate reads the edited clip, pushes its size, ratio and colours to
 * the view, and sets up mColorStore, which records the chosen background colours and whether they
 * need a pro purchase. Ratio, position-mode, drag and background actions change the clips and then
 * request a render. onConfirm either hides the background panel while a pro-only background is
 * locked, or applies fallback colours, saves the last background settings and removes the
 * fragment. The store listener added in the constructor is removed in onDestroy.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.adapter.entity.FrameItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.fragment.video.VideoRatioFragment;
import com.jalralin.instashot.store.StoreEffectState;
import com.jalralin.instashot.store.billing.BillingPreferences;
import com.jalralin.instashot.store.client.ColorStoreClient;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreElementListener;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.util.GlMatrixUtils;
import com.jalralin.mvp.view.StickerView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.CropRectHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoRatioPresenter extends SingleClipEditPresenter<StickerView> implements StoreElementListener {

    /**
     * Background colours currently applied to all clips; mColorStore gets and drops entries keyed
     * by this same array.
     */
    private int[] mColorBounds;
    /**
     * -1 while the original ratio is selected, otherwise the canvas ratio.
     */
    private float mRatio;
    /**
     * Set only by initRatio and onRestoreInstanceState.
     */
    private float mPreviousRatio;
    private boolean mIsOriginal;
    private List<FrameItem> mRatioItems;
    private final OnlineStoreClient mStoreCenter;
    private CropRectHelper mCropRectHelper;
    private final ColorStoreClient mColorClient;
    private final StoreEffectState mColorStore;
    /**
     * Edited clip captured in onCreate; fitClipToFrame, getCurrentColors and
     * getCurrentPositionMode read this rather than editedClip.
     */
    private MediaClip mOriginMediaClip;

    public VideoRatioPresenter(StickerView view) {
        super(view);
        mStoreCenter = OnlineStoreClient.getInstance();
        // Category 8 is cast to ColorStoreClient; onListUpdated reacts to the same category.
        mColorClient = (ColorStoreClient) mStoreCenter.getCategory(8);
        // Registered for store list updates until onDestroy removes it.
        mStoreCenter.addDataListener(this);
        mColorStore = StoreEffectState.getInstance();
    }

    @Override
    public String getPresenterName() {
        return "VideoRatioPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);

        mOriginMediaClip = getEditedClip();
        if (mOriginMediaClip == null) {
            AppLog.logError(getPresenterName(), "onPresenterCreated failed: mMediaClip == null");
            // Returning here leaves mRatioItems, mCropRectHelper and mColorBounds unset and skips
            // the seek and colour store setup.
            return;
        }

        mRatioItems = FrameItem.getFrameItems(mContext);
        mView.setSize(mOriginMediaClip.getWidth(), mOriginMediaClip.getHeight());

        initRatio();
        onInitViews();

        mColorBounds = mOriginMediaClip.getBackgroundColors();
        // Any blur level other than -1 locks the view; only a colour background (-1) has its
        // colours pushed to the view.
        if (mOriginMediaClip.getBlurLevel() != -1) {
            mView.setLocked(true);
        } else {
            mView.setLocked(false);
            mView.setColors(getCurrentColors());
        }
        mView.setPositionControlsEnabled(true);
        mView.setBackgroundControlsEnabled(true);

        startSeek(editedClipIndex);

        // On a restore the store keeps its entries so the earlier selection survives recreation.
        if (!restoring) {
            mColorStore.clear();
        }

        // Done after the optional clear so the store always starts with the clip's own colours and
        // the selected style name.
        mColorStore.setBounds(mColorBounds);
        mColorStore.setName(AppPreferences.getSelectedNormalColor(mContext));
    }

    private void initRatio() {
        mIsOriginal = mVideoClipManager.isOriginalRatio();
        // -1 marks the original ratio, the same value selectOriginalRatio and mode 7 push to the view.
        mRatio = mIsOriginal ? -1.0f : (float) mVideoClipManager.getRatio();
        mPreviousRatio = mRatio;
        mView.setScale(mRatio);
        mView.selectItem(findRatioIndex(mRatio));
        mView.refreshList();

        // The four helper thresholds are given in dp and converted to pixels so they scale with
        // screen density.
        mCropRectHelper = new CropRectHelper(
                AppUtils.dpToPx(mContext, 10.0f),
                AppUtils.dpToPx(mContext, 20.0f),
                AppUtils.dpToPx(mContext, 5.0f),
                AppUtils.dpToPx(mContext, 10.0f)
        );
    }

    public int getCurrentPositionMode() {
        // Falls back to mode 1 when onCreate found no edited clip.
        return mOriginMediaClip == null ? 1 : mOriginMediaClip.getPositionMode();
    }

    /**
     * 选中比例Item
     */
    public void selectRatio(float ratio) {
        mView.setScale(ratio);

        setAspectRatio(ratio);

        // Mode 2 is kept; any other mode, including 7 from the original ratio, becomes 1.
        if (getCurrentPositionMode() != 2) {
            changePositionMode(1);
        } else {
            changePositionMode(2);
        }
        // Cleared only after changePositionMode, which reads isOriginalRatio first; coming from
        // the original ratio it therefore takes its isOriginal branch and moves other clips out of
        // mode 7.
        mVideoClipManager.setOriginalRatio(false);
        mRatio = ratio;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mPreviousRatio is saved here; the other fields are rebuilt in onCreate.
        outState.putFloat("mPreviousRatio", mPreviousRatio);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getFloat yields 0 if the key is absent.
        mPreviousRatio = savedInstanceState.getFloat("mPreviousRatio");
    }

    @Override
    public boolean onBackPressed() {
        // Confirms on back but always returns false, whatever onConfirm did.
        onConfirm();
        return false;
    }

    @Override
    public boolean onConfirm() {
        // Paused first so the position read next stays fixed for updateSeekPosition.
        mVideoPlayer.pause();
        long currentSeekPosition = mVideoPlayer.getCurrentPosition();
        // A locked pro background only hides the panel and keeps the fragment open, except when
        // the blur level is 3.
        if (isBackgroundLocked() && mOriginMediaClip.getBlurLevel() != 3) {
            hideBackgroundPanel();
        } else {
            // For a non-pro user with no store entries, every clip gets the store's bounds or, if
            // none, a pair of -16777216, the value of Color.BLACK.
            if (!mColorStore.hasEntries() && !BillingPreferences.isPro(mContext)) {
                for (MediaClip mediaClip : mVideoClipManager.getClips()) {
                    int[] colorbound = mColorStore.getBounds();
                    if (colorbound == null) {
                        colorbound = new int[]{-16777216, -16777216};
                    }
                    mediaClip.setBackgroundColors(colorbound);
                }
            }
            MediaClip clip = getEditedClip();
            if (clip != null) {
                // Blur level 3 likewise pushes the store's bounds (or the black pair) to every
                // clip.
                if (clip.getBlurLevel() == 3) {
                    for (MediaClip mediaClip : mVideoClipManager.getClips()) {
                        int[] colorbound = mColorStore.getBounds();
                        if (colorbound == null) {
                            colorbound = new int[]{-16777216, -16777216};
                        }
                        mediaClip.setBackgroundColors(colorbound);
                    }
                }
                int[] colors = clip.getBackgroundColors();
                // An empty colour array is not saved, and neither is the orientation.
                if (colors.length > 0) {
                    AppPreferences.setLastBackgroundColors(mContext, colors);
                    AppPreferences.setLastBackgroundOrientation(mContext, clip.getBackgroundOrientation());
                }
                AppPreferences.setLastBlurLevel(mContext, editedClip.getBlurLevel());
            }
            // Seeking is finished before the view gets the position captured at the start.
            finishSeek(editedClipIndex);
            mView.updateSeekPosition(editedClipIndex, currentSeekPosition);
            mView.removeFragment(VideoRatioFragment.class);
        }
        return true;
    }

    private void hideBackgroundPanel(){
        mView.hideBackgroundPanel();
    }
    private boolean isBackgroundLocked() {
        // Locked when the user is not pro and the store holds any pro-only name.
        return !BillingPreferences.isPro(mContext) &&
                mColorStore.hasProNames();
    }

    /**
     * Drag handler: converts the clip centre and bounds from GL units to screen pixels, asks
     * CropRectHelper for a translation relative to the screen centre, then divides by the screen
     * size to get GL units back, e.g. 540 px on a 1080 px wide screen becomes 0.5.
     */
    public void onMove(float offsetX, float offsetY) {
        if (editedClip == null) return;
        float[] mCenterPos = getEditedClip().getCenterPosition();
        RectF mcropBounds = getEditedClip().getBoundsRect();

        mCenterPos[0] = GlMatrixUtils.toPixelX(mCenterPos[0], GlobalState.screenRect.width());
        mCenterPos[1] = GlMatrixUtils.toPixelY(mCenterPos[1], GlobalState.screenRect.height());

        mcropBounds.left = GlMatrixUtils.toPixelX(mcropBounds.left, GlobalState.screenRect.width());
        mcropBounds.right = GlMatrixUtils.toPixelX(mcropBounds.right, GlobalState.screenRect.width());

        mcropBounds.top = GlMatrixUtils.toPixelY(mcropBounds.top, GlobalState.screenRect.height());
        mcropBounds.bottom = GlMatrixUtils.toPixelY(mcropBounds.bottom, GlobalState.screenRect.height());

        // 相对于画板中心点移动后的新坐标
        PointF space = mCropRectHelper.calculateTranslation(offsetX, offsetY, mCenterPos[0] - GlobalState.screenRect.width() / 2, mCenterPos[1] - GlobalState.screenRect.height() / 2,
                mcropBounds, GlobalState.screenRect);
        // The view flags follow the helper's attachment state, inverted.
        mView.setEnabledState(!mCropRectHelper.isHorizontalAttached());
        mView.setVerticalGuideVisible(!mCropRectHelper.isVerticalAttached());

        // 转回画板坐标
        getEditedClip().setTranslation(space.x / GlobalState.screenRect.width(), space.y / GlobalState.screenRect.height());
        mVideoPlayer.requestRender();
    }

    public void clearGuides() {
        // Resets the helper's attachment state and turns both view flags off.
        mCropRectHelper.reset();
        mView.setEnabledState(false);
        mView.setVerticalGuideVisible(false);
    }

    /**
     * 底部点击 None Blur 切换
     *
     * @param locked Blur or Background
     */
    public void applyBackgroundMode(boolean locked) {
        // Toggles between a colour background (blur -1) and level 3; the locked argument only
        // reaches the view.
        if (editedClip == null) {
            return;
        }
        mView.setLocked(locked);
        int backMode = -1;
        if (editedClip.getBlurLevel() != -1) {
            // Switching to colours without a pro name or pro purchase drops the current entry and
            // takes whatever bounds the store still holds.
            if (!mColorStore.hasProName() && !BillingPreferences.isPro(mContext)) {
                mColorStore.removeEntry(mColorBounds);
                mColorBounds = mColorStore.getBounds();
            }
            mView.setColors(mColorBounds);
        } else {
            backMode = 3;
        }

        // Every clip gets the same colours and blur level, so clips never disagree on background.
        for (int i = 0; i < mVideoClipManager.getClipCount(); i++) {
            MediaClip mediaClip = mVideoClipManager.getClip(i);
            if (mediaClip != null) {
                mediaClip.setBackgroundColors(mColorBounds);
                mediaClip.setBlurLevel(backMode);
            }
        }

        mVideoPlayer.requestRender();
        fitClipToFrame();
    }

    /**
     * 自定义渐变背景
     */
    public boolean onBackgroundColorChanged(ShapeElement element) {
        // Replaces the store entry for the old colours with the element's, then gives every clip
        // those colours, the element's orientation and blur level -1.
        if (editedClip == null) {
            AppLog.logError("VideoRatioPresenter", "processBackgroundColorChanged failed: currentClip == null");
            return false;
        }
        mColorStore.removeEntry(mColorBounds);
        mColorBounds = element.colors;
        mColorStore.setBounds(mColorBounds);
        for (int i = 0; i < mVideoClipManager.getClipCount(); i++) {
            MediaClip mediaClip = mVideoClipManager.getClip(i);
            if (mediaClip != null) {
                mediaClip.setBlurLevel(-1);
                mediaClip.setBackgroundColors(element.colors);
                mediaClip.setBackgroundOrientation(element.order);
            }
        }
        // 复位锁定背景状态
        mView.setLocked(false);
        mVideoPlayer.requestRender();

        fitClipToFrame();
        return true;
    }


    // 画面完全覆盖画布时重新调整缩放
    private void fitClipToFrame() {
        // Acts only when the clip covers the whole canvas. If the canvas and clip ratios differ by
        // at most 0.1 (1.0 vs 1.05, say), the clip is centred at its fitted (base) scale. Otherwise
        // it is reset to its base scale.
        if (isClipInsideFrame()) {
            // The centre is moved to the origin by translating by its negation, then the scale is
            // set from the base scale.
            if (Math.abs(mVideoClipManager.getRatio() - mOriginMediaClip.getRatio()) <= 0.1f) {
                float[] matrix = mOriginMediaClip.getCenterPosition();
                float newScale = mOriginMediaClip.getBaseScale();
                mOriginMediaClip.postTranslate(-matrix[0], -matrix[1]);
                mOriginMediaClip.setScale(newScale / mOriginMediaClip.getBaseScale());
            } else {
                mOriginMediaClip.resetPosition();
                if (mOriginMediaClip.getPositionMode() == 7) {
                    // In mode 7 the free scale is also divided out.
                    mOriginMediaClip.setScale(1.0f / mOriginMediaClip.getBaseScale() / mOriginMediaClip.getFreeScale());
                } else {
                    mOriginMediaClip.setScale(1.0f / mOriginMediaClip.getBaseScale());
                }
            }
            updatePreviewAndRender();
        }
    }

    /**
     * Corner points 0,1 and 6,7 form a y-up rect; true when the points at plus and minus 0.99 all
     * lie inside, e.g. corners at plus and minus 1.2 give true, so the clip covers nearly the
     * whole canvas.
     */
    private boolean isClipInsideFrame() {
        float[] matrix = mOriginMediaClip.getCornerPoints();
        RectF cropBounds = new RectF(matrix[0], matrix[1], matrix[6], matrix[7]);
        return containsPoint(cropBounds, -0.99f, 0.99f)
                && containsPoint(cropBounds, 0.99f, 0.99f)
                && containsPoint(cropBounds, -0.99f, -0.99f)
                && containsPoint(cropBounds, 0.99f, -0.99f);

    }

    /**
     * Needs a non-empty y-up rect (top above bottom); edges count as inside, so (0.99, -0.99) lies
     * in the rect from -1 to 1.
     */
    private boolean containsPoint(RectF border, float x, float y) {
        return border.left < border.right && border.bottom < border.top
                && x >= border.left && x <= border.right && y >= border.bottom && y <= border.top;
    }

    public void selectOriginalRatio() {
        // Mode 7 runs before the flag is set; its branch resets every clip and does not depend on
        // the flag.
        changePositionMode(7);
        mVideoClipManager.setOriginalRatio(true);
        mRatio = -1.0f;
    }

    /**
     * 改变画面元素显示状态
     *
     * @param mode
     */
    public void changePositionMode(int mode) {
        // Mode 7 applies to every clip; otherwise only the edited clip takes the new mode, and
        // under the original ratio other clips leave mode 7 for mode 1; every clip's position is
        // reset either way.
        if (editedClip == null) {
            AppLog.logError("VideoRatioPresenter", "changePositionMode failed: mEditingMediaClip == null");
            return;
        }
        // Runs first so the canvas ratio is already synced before getAspectRatioValue is called.
        syncPrimaryClipRatio(mode);
        boolean isOriginal = mVideoClipManager.isOriginalRatio();
        setAspectRatio(getAspectRatioValue(mode));
        if (mode == 7) {
            for (int i = 0; i < mVideoClipManager.getClipCount(); i++) {
                MediaClip mediaClip = mVideoClipManager.getClip(i);
                mediaClip.setPositionMode(mode);
                mediaClip.resetPosition();
            }
        } else if (isOriginal) {
            for (int i = 0; i < mVideoClipManager.getClipCount(); i++) {
                MediaClip mediaClip = mVideoClipManager.getClip(i);
                if (mediaClip == editedClip) {
                    mediaClip.setPositionMode(mode);
                } else if (mediaClip.getPositionMode() == 7) {
                    mediaClip.setPositionMode(1);
                }
                mediaClip.resetPosition();
            }
        } else {
            for (int i = 0; i < mVideoClipManager.getClipCount(); i++) {
                MediaClip mediaClip = mVideoClipManager.getClip(i);
                if (mediaClip == editedClip) {
                    mediaClip.setPositionMode(mode);
                }
                mediaClip.resetPosition();
            }
        }
        AppPreferences.setVideoPositionMode(mContext, mode);
        if (mode == 7) {
            mView.setScale(-1.0f);
        }
        updatePreviewAndRender();
    }

    // 自由模式下以主素材的比例作为画布比例
    private void syncPrimaryClipRatio(int mode) {
        // The canvas takes the clip's ratio only in mode 7 and only when the edited clip is the
        // first clip.
        if (mode != 7 ||
            mVideoClipManager.getClip(0) != mOriginMediaClip) return;
        mVideoClipManager.setRatio(mOriginMediaClip.getRatio());
    }

    private int findRatioIndex(float ratio) {
        return FrameItem.findRatioIndex(mRatioItems, ratio);
    }

    @Override
    public void onListUpdated(int categoryType, List<StoreElement> elements) {
        // Only the colour category refreshes the list; other categories are ignored.
        if (categoryType == 8) {
            mView.showStoreElements(getColorElements());
        }
    }

    @Override
    public void onElementUpdated(StoreElement item) {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStoreCenter.removeDataListener(this);
        mView.setVerticalGuideVisible(false);
        mView.setEnabledState(false);
    }

    public List<ShapeElement> getColorElements() {
        // Lists the colour elements of the style name saved in preferences.
        return loadElements(new String[] {AppPreferences.getSelectedNormalColor(mContext)});
    }

    List<ShapeElement> loadElements(String[] ds) {
        // A null array throws; an empty one yields an empty list; results are concatenated in name
        // order.
        if (ds == null) {
            throw new IllegalArgumentException("ds == null");
        }
        List<ShapeElement> elements = new ArrayList<>();
        for (String subName : ds) {
            elements.addAll(mColorClient.filterByColorStyle(subName));
        }
        return elements;
    }

    private void onInitViews() {
    }

    public int[] getCurrentColors() {
        if (mOriginMediaClip.getBlurLevel() == 3) {
            // Blur level 3 reports two zero ints, i.e. Color.TRANSPARENT.
            return new int[2];
        }

        return mColorBounds;
    }

    public void setClipAlpha(float value) {
        if (editedClip != null) {
            // The value is applied as the edited clip's scale; nothing happens without an edited
            // clip.
            editedClip.setScale(value);

            updatePreviewAndRender();
        }
    }

    public void resetBackground() {
        String freeName = mColorStore.getFreeName();
        // An empty free name falls back to the fixed style id.
        AppPreferences.setSelectedNormalColor(mContext, TextUtils.isEmpty(freeName) ? "com.jalralin.instashot.color.0" : freeName);
        mView.showStoreElements(getColorElements());
        // With store entries, their bounds are kept, the view shows a transparent swatch and
        // locks, and every clip moves to blur level 3.
        if (mColorStore.hasEntries()) {
            mColorBounds = mColorStore.getBounds();
            mView.setColors(new int[]{Color.TRANSPARENT});
            mView.setLocked(true);
            // 清除所有片段背景
            for (MediaClip clip : mVideoClipManager.getClips()) {
                clip.setBlurLevel(3);
            }
        }
        // The store is cleared whether or not it had entries.
        mColorStore.clear();
        mVideoPlayer.requestRender();
    }

    @Override
    protected boolean canClickOutside() {
        // Taps outside are refused while a pro-only background is locked.
        return !isBackgroundLocked();
    }
}
