package com.jalralin.mvp.base;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.RenderViewport;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.workspace.BaseWorkspace;

/**
 * Base of the editor's presenters. It holds the editor's shared player and managers (each under
 * the names the presenters use for it) and the project's workspace: the workspace is saved when
 * the presenter pauses, and on a restart after the process was killed (saved state, with the
 * managers emptied) it is opened again before the subclasses read the managers. The other methods
 * are the apply/back and check hooks the editing screens override.
 */
public abstract class MvpPresenter<V> extends BasePresenter<V> {
    protected Handler uiHandler;
    protected Handler mainHandler;
    protected VideoPlayerPresenter videoPlayer;
    protected MediaClipManager videoClipManager;
    protected MediaClipManager clipManager;
    protected MediaClipManager mMediaClipManager;
    protected AudioClipManager audioClipManager;
    protected TrackClipManager timelineManager;
    protected TrackClipManager mTrackClipManager;
    protected FixedTimeToPxDiff timeToPxDiff;
    // The clip timeline's enabled state (its selection handles); screens switch it off while open.
    protected MediaClipItemManager mTimelineHelper;
    protected MediaClipItemManager mStateController;
    // The preview area: the rect for a ratio, and the area the project is shown in.
    protected RenderViewport mPreviewRectHelper;
    protected PreviewContainer mPreviewContainer;
    protected BaseWorkspace workspace;

    public MvpPresenter(V view) {
        super(view);
        uiHandler = handler;
        mainHandler = handler;
        videoPlayer = VideoPlayerPresenter.getInstance();
        videoClipManager = MediaClipManager.getInstance(context);
        clipManager = videoClipManager;
        mMediaClipManager = videoClipManager;
        audioClipManager = AudioClipManager.getInstance(context);
        timelineManager = TrackClipManager.getInstance(context);
        mTrackClipManager = timelineManager;
        timeToPxDiff = new FixedTimeToPxDiff(context);
        mTimelineHelper = MediaClipItemManager.getInstance();
        mStateController = mTimelineHelper;
        mPreviewRectHelper = RenderViewport.getInstance(context);
        mPreviewContainer = new PreviewContainer();
    }

    protected abstract BaseWorkspace createWorkspace();

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        workspace = createWorkspace();
        if (savedInstanceState != null && workspace.shouldRestoreFromGc(context)) {
            workspace.openWorkspace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (workspace != null) {
            workspace.saveWorkspace();
        }
    }

    /**
     * Releases the screen's playback before it goes, then runs the given action;
     * pausePlaybackAsync is the editor's name for the same step.
     */
    public void onRelease(Runnable runnable) {
        pausePlaybackAsync(runnable);
    }

    public void pausePlaybackAsync(Runnable runnable) {
        videoPlayer.pause();
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * The apply and back actions of the editing screens, each under the name its screen uses.
     * True when the presenter handled it; by default there is nothing to apply.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onConfirm() {
        return false;
    }

    public boolean apply() {
        return false;
    }

    public boolean onApply() {
        return false;
    }

    public boolean confirmSelection() {
        return false;
    }

    public boolean applyVolume() {
        return false;
    }

    public boolean dismissFragment() {
        return false;
    }

    public boolean applyTrim() {
        return false;
    }

    public boolean processApply() {
        return false;
    }

    public boolean applyCrop() {
        return false;
    }

    public boolean cancelCrop() {
        return false;
    }

    public void onDoneClick() {
    }

    public void onPrepare() {
    }

    public void replay() {
    }

    /**
     * Checks the editing screens override. By default media needs no check, nothing is locked or
     * hidden, and editing, selecting, tapping outside and restoring the player are allowed.
     */
    public boolean checkMediaState() {
        return false;
    }

    protected boolean checkBeforeExit() {
        return true;
    }

    protected boolean canProcess() {
        return true;
    }

    protected boolean canClickOutside() {
        return true;
    }

    protected boolean isEditable() {
        return true;
    }

    protected boolean isTransitionAllowed() {
        return true;
    }

    protected boolean canRestorePlayer() {
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isTrackEditable() {
        return true;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    /**
     * Ads: a screen wants a rewarded ad and a banner unless it says otherwise (the ad stand-in
     * shows none).
     */
    public boolean isRewardAdRequired() {
        return true;
    }

    public boolean isBannerAdEnabled() {
        return true;
    }

    /**
     * Where the project is shown: the preview rect is kept in GlobalState.screenRect, where the
     * overlay items and the canvas screens read it.
     */
    protected static class PreviewContainer {

        /**
         * @param render whether the caller renders a frame right after (the rect is kept either way)
         */
        public void updateRect(Rect rect, boolean render) {
            GlobalState.screenRect.set(rect);
        }
    }
}
