/*
 * Drives the crop screen for one clip. On entry it snapshots the clip and the clip manager's
 * ratios, shows the clip uncropped at its own aspect ratio, and hands the previous crop to the
 * view as the starting rectangle. The screen is left through cancelCrop or applyCrop. cancelCrop
 * restores the snapshot, while applyCrop restores it and then sets the crop read from the view;
 * both then call finishSeek, showClipTrack and onPrepare. While registered, the presenter redraws
 * the crop view on every preview layout change, and either exit path or onPrepare unregisters it.
 * saveState and restoreState carry the snapshot and the current crop as JSON across recreation.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.GlMatrixUtils;
import com.jalralin.instashot.adapter.entity.CropItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.RenderLayoutListener;
import com.jalralin.instashot.common.RenderViewport;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.TransitionView;
import com.jalralin.utils.ReportUtils;
import com.google.gson.Gson;

import java.util.List;

public class VideoCropPresenter extends SingleClipEditPresenter<TransitionView> implements RenderLayoutListener {
    /**
     * Clip as it was before editing; both exit paths copy it back into the edited clip before
     * anything else is changed.
     */
    private VideoClip mOldMediaClipInfo;
    /**
     * Display ratio before editing; cancelCrop always restores it, and applyCrop restores it
     * unless the position-mode 1 / playback-mode 7 branch uses the cropped ratio.
     */
    private double mOldDisplayRatio;
    /**
     * Original-mode ratio before editing; cancelCrop restores it, while applyCrop overwrites it
     * with the crop's ratio when the position mode is 1.
     */
    private double mOldOriginalModeRatio;
    /**
     * Copy of the crop from before editing, carried across recreation by saveState and
     * restoreState.
     */
    private CropInfo mOldCropProperty;
    /**
     * Ratio choices used to turn the current crop's ratio into a list index.
     */
    private List<CropItem> mRatioItems;
    /**
     * Crop used as the view's starting rectangle; saveState refreshes it from the view so an
     * in-progress rectangle survives recreation.
     */
    private CropInfo mCurrentCropProperty;

    public VideoCropPresenter(TransitionView transitionView) {
        super(transitionView);

        // Registering here makes onRenderLayoutChange rebuild the crop view whenever the preview
        // size changes.
        mPreviewRectHelper.addListener(this);
    }

    @Override
    public void initFromIntent(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.initFromIntent(intent, savedInstanceState, bundle);

        mRatioItems = CropItem.getCropItems(context);
        MediaClip currentClip = getEditedClip();
        // Without an edited clip, the view gets no crop parameters and player updates are not
        // suspended.
        if (currentClip == null) {
            return;
        }
        // The snapshot is only taken when bundle is null; otherwise the snapshot fields keep their
        // current values, such as those set by restoreState.
        if (bundle == null) {
            saveOriginalState(currentClip);
        }

        // The clip is shown uncropped while editing. The earlier crop survives only in the cloned
        // mCurrentCropProperty, which updateCropView passes to the view as the starting rectangle.
        currentClip.setCropInfo(new CropInfo());
        startSeek(editedClipIndex);

        setUpMediaClipInfoForCrop(currentClip);

        updateCropView();
        // The index comes from mCurrentCropProperty: it is 0 when there is no crop or the crop is
        // not cropped.
        view.setTransitionType(getSelectedRatioIndex());
        view.setProgressVisible(false);
        // Player updates stay off while cropping; onPrepare turns them back on with
        // setUpdateEnabled(true).
        videoPlayer.suspendUpdates();
        videoPlayer.setUpdateEnabled(false);
        view.updateEditMode(1);
    }

    /**
     * If cloning throws, both crop copies stay null. getSelectedRatioIndex then returns 0 and getCropRectF
     * returns null.
     */
    private void saveOriginalState(MediaClip currentClip) {
        try {
            mOldCropProperty = (CropInfo) currentClip.getCropInfo().clone();
            mCurrentCropProperty = (CropInfo) currentClip.getCropInfo().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mOldMediaClipInfo = currentClip.toVideoClip();
        mOldDisplayRatio = clipManager.getDisplayRatio();
        mOldOriginalModeRatio = clipManager.getOriginalModeRatio();
    }

    private void setUpMediaClipInfoForCrop(MediaClip currentClip) {
        if (currentClip == null) {
            AppLog.logError("VideoCropPresenter", "setUpMediaClipInfoForCrop failed: clip == null");
            return;
        }

        // Both the display ratio and the original-mode ratio are set to the clip's own ratio, so
        // the preview frame matches the uncropped picture.
        currentClip.setPositionMode(7);
        float clipRatio = getClipRatio(currentClip);
        clipManager.setDisplayRatio(clipRatio);
        clipManager.setOriginalModeRatio(clipRatio);
        setAspectRatio(clipRatio);
        videoPlayer.updateFrame();
    }

    // Width-to-height ratio of the clip, taking its rotation into account
    private float getClipRatio(MediaClip currentClip) {
        // Example: a 1920x1080 clip at rotation 0 or 180 gives 1.777…, and at 90 or 270 gives
        // 1080/1920 = 0.5625. The float cast avoids integer division, so a zero side gives
        // Infinity or NaN rather than an exception.
        return currentClip.getRotation() % 180 == 0
                ? (float) currentClip.getWidth() / currentClip.getHeight()
                : (float) currentClip.getHeight() / currentClip.getWidth();
    }

    /**
     * Fits a rectangle of the display ratio into the preview. It then gives the view the saved
     * crop scaled to that rectangle's size, the selected item's ratio type and the rectangle's
     * size.
     */
    private void updateCropView() {
        Rect framingRect = getCropRect((float) clipManager.getDisplayRatio());
        int ratioIndex = getSelectedRatioIndex();
        int targetRatio = getRatioValue(ratioIndex);
        // Null when there is no current crop, which leaves the view without a starting rectangle.
        RectF rectF = getCropRectF(framingRect.width(), framingRect.height());

        view.setCropParams(rectF, targetRatio, framingRect.width(), framingRect.height());
        view.setSelectedRatio(ratioIndex);
    }

    /**
     * Falls back to ratio type 1 when there is no current crop or the view has no item at that
     * index.
     */
    private int getRatioValue(int ratioIndex) {
        CropItem cropItemByIndex = null;
        if (mCurrentCropProperty != null) {
            cropItemByIndex = view.getCropItem(ratioIndex);
        }
        return cropItemByIndex != null ? cropItemByIndex.getRatioType() : 1;
    }

    private Rect getCropRect(float clipRatio) {
        return mPreviewRectHelper.getFittedRect(clipRatio);
    }

    // 得到Rect
    private RectF getCropRectF(int w, int h) {
        return mCurrentCropProperty != null ? mCurrentCropProperty.getCropRect(w, h) : null;
    }

    private int getSelectedRatioIndex() {
        return mCurrentCropProperty == null || !mCurrentCropProperty.isCropped() ?
                0 :
                CropItem.findRatioIndex(mRatioItems, mCurrentCropProperty.getCropRatio());
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        // restoreState reads these back with getDouble, which yields 0.0 when a key is absent.
        outState.putDouble("mOldDisplayRatio", mOldDisplayRatio);
        outState.putDouble("mOldOriginalModeRatio", mOldOriginalModeRatio);
        Gson gson = new Gson();
        // Each object is written only when non-null; restoreState skips absent or empty strings,
        // so those fields keep their previous values.
        if (mOldCropProperty != null) {
            outState.putString("mOldCropProperty", gson.toJson(mOldCropProperty));
        }
        mCurrentCropProperty = view.getCropInfo();
        if (mCurrentCropProperty != null) {
            outState.putString("mCurrentCropProperty", gson.toJson(mCurrentCropProperty));
        }
        if (mOldMediaClipInfo != null) {
            outState.putString("mOldMediaClipInfo", gson.toJson(mOldMediaClipInfo));
        }
    }

    @Override
    public void restoreState(Bundle extras) {
        super.restoreState(extras);
        mOldDisplayRatio = extras.getDouble("mOldDisplayRatio");
        mOldOriginalModeRatio = extras.getDouble("mOldOriginalModeRatio");

        String json;
        Gson gson = new Gson();
        json = extras.getString("mOldCropProperty");
        if (!TextUtils.isEmpty(json)) {
            // A parse failure is printed and leaves the field unchanged, as in the two blocks
            // below.
            try {
                mOldCropProperty = gson.fromJson(json, CropInfo.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        json = extras.getString("mCurrentCropProperty");
        if (!TextUtils.isEmpty(json)) {
            try {
                mCurrentCropProperty = gson.fromJson(json, CropInfo.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        json = extras.getString("mOldMediaClipInfo");
        if (!TextUtils.isEmpty(json)) {
            try {
                mOldMediaClipInfo = gson.fromJson(json, VideoClip.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public boolean cancelCrop() {
        videoPlayer.pause();
        // The position is taken before the clip is restored, so showClipTrack returns the track to
        // where playback was.
        long currentPosition = videoPlayer.getCurrentPosition();
        ReportUtils.appendLog("VideoCrop:Crop:Cancel");
        // Unregistering first means layout changes caused by restoring the ratio no longer redraw
        // the crop view.
        mPreviewRectHelper.removeListener(this);
        MediaClip currentClip = getEditedClip();
        if (currentClip != null) {
            clipManager.setDisplayRatio(mOldDisplayRatio);
            clipManager.setOriginalModeRatio(mOldOriginalModeRatio);
            setAspectRatio((float) mOldDisplayRatio);

            currentClip.copyFrom(mOldMediaClipInfo);
            currentClip.updateMatrix();
        }
        finishSeek(editedClipIndex);
        view.showClipTrack(editedClipIndex, currentPosition);
        onPrepare();
        // Only cancelCrop removes the crop fragment itself.
        view.removeFragment(VideoCropFragment.class);
        return true;
    }


    @Override
    public boolean applyCrop() {
        videoPlayer.pause();
        long currentPosition = videoPlayer.getCurrentPosition();
        ReportUtils.appendLog("VideoCrop:Crop:Apply");
        mPreviewRectHelper.removeListener(this);
        final MediaClip currentClip = getEditedClip();
        // With no edited clip this returns false without finishing the seek, and the listener is
        // already removed.
        if (currentClip == null) {
            return false;
        }
        CropInfo cropProperty = view.getCropInfo();
        // A missing crop from the view is treated as an uncropped CropInfo.
        if (cropProperty == null) {
            cropProperty = new CropInfo();
        }

        int supportedCropMode = getPlaybackMode();

        if (clipManager.getPositionMode() == 1) {
            // For a rotated clip the ratio is measured with width and height swapped, matching the
            // orientation the preview shows.
            float ratio = cropProperty.getAspectRatio(currentClip.getWidth(), currentClip.getHeight());
            float val = currentClip.getRotation() % 180 != 0
                    ? cropProperty.getAspectRatio(currentClip.getHeight(), currentClip.getWidth())
                    : ratio;
            clipManager.setOriginalModeRatio(val);
        }

        // The snapshot is restored first, so the crop is applied to the pre-edit clip and not to
        // the mode-7 setup used while editing.
        currentClip.copyFrom(mOldMediaClipInfo);
        // 去掉旋转和翻转
        GlMatrixUtils.setIdentity(currentClip.getTransformMatrix());
        currentClip.setCropInfo(cropProperty);

        // The display ratio follows the cropped ratio only when the position mode is 1 and the
        // playback mode is 7; in every other case the pre-edit display ratio returns.
        if (clipManager.getPositionMode() == 1 && supportedCropMode == 7) {
            setAspectRatio((float) clipManager.getOriginalModeRatio());
            clipManager.setDisplayRatio(clipManager.getOriginalModeRatio());
        } else {
            setAspectRatio((float) mOldDisplayRatio);
            clipManager.setDisplayRatio(mOldDisplayRatio);
        }

        currentClip.updateMatrix();

        finishSeek(editedClipIndex);
        view.showClipTrack(editedClipIndex, currentPosition);
        onPrepare();
        return true;
    }


    @Override
    public void setAspectRatio(float ratio) {
        // The preview container is resized before the clip is checked, so the container updates
        // even without an edited clip.
        Rect videoRect = mPreviewRectHelper.getFittedRect(ratio);
        mPreviewContainer.updateRect(videoRect, true);
        MediaClip currentClip = getEditedClip();
        if (currentClip == null) {
            return;
        }
        currentClip.setRatio(ratio);
        currentClip.updateMatrix();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        mPreviewRectHelper.removeListener(this);
        view.setProgressVisible(true);
        videoPlayer.refresh();
        videoPlayer.setUpdateEnabled(true);
        view.updateEditMode(1);
        getClipRatio(videoPlayer.getCurrentClip());
    }

    @Override
    public void onRenderLayoutChange(RenderViewport viewport, int viewWidth, int viewHeight) {
        // Runs on every preview layout change while registered, keeping the crop rectangle in step
        // with the new preview size.
        updateCropView();
    }

    @Override
    public String getPresenterName() {
        return "VideoCropPresenter";
    }
}
