/*
 * Examines picked videos one at a time: each clip is loaded into the shared player, and the code
 * waits for a render callback or a timeout. A URI comes in through addClip, and examineClip loads
 * it with VideoClipLoader. examineClipInternal then puts the loaded clip at index 0 of the player,
 * seeks to its start and arms a timeout. Either onLayoutChanged or the timeout ends the attempt
 * through onExamineFinished or onExamineError, and both call dispatchNextExamine, which starts the
 * next pending clip. The examining clip and the blockage flag are kept in the ClipManager
 * singleton, and they decide whether a new examination may start.
 */
package com.jalralin.gallery.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.gallery.mvp.view.IVideoFileSelectionView;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.presenter.VideoClipLoader;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;

class VideoSelectionDelegate extends BasePresenter2<IVideoFileSelectionView, ExamineView> implements ExamineView, VideoPlayer.RenderListener {
    private final String TAG = "VideoSelectionDelegate";
    /**
     * Shared singleton player; examination and restoreClips both work on its clip list.
     */
    private VideoPlayerPresenter videoPlayer;
    private Runnable applyAllRunnable;
    private MediaClipManager clipManager;
    private ClipManager examineClipManager;
    private Handler handler;
    /**
     * Holds the player's position at construction, not a length; restoreClips seeks back to it.
     */
    private final long playerDuration;

    VideoSelectionDelegate(Context context, IVideoFileSelectionView contextView, ExamineView view) {
        super(context, contextView, view);
        // Bound to the constructing thread's looper, so the timeout runs on that thread.
        handler = new Handler(Looper.myLooper());
        videoPlayer = VideoPlayerPresenter.getInstance();
        clipManager = MediaClipManager.getInstance(context);
        examineClipManager = ClipManager.getInstance();
        videoPlayer.setPlayerListener(null);
        // Read before clearAllClips empties the player, so the position from before the picker
        // opened is kept.
        playerDuration = videoPlayer.getCurrentPosition();
    }

    void clearAllClips() {
        deleteAllClips();
    }

    /**
     * Fires when no finishing render callback arrived in time, and fails the examining clip so
     * that the queue moves on instead of stalling.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // State 0 is the idle state of the player
            if (videoPlayer.getState() == 0) {
                AppLog.logError(TAG, "examine timeout, The player may have been released, STATE_IDLE");
                return;
            }
            MediaClip mediaClip = examineClipManager.getExaminingClip();
            if (mediaClip != null) {
                AppLog.logError(TAG, "examine timeout, index=" + examineClipManager.indexOf(mediaClip.getUri()) + ", uri=" + mediaClip.getUri());
                showToast("Timeout");
                onExamineError(mediaClip.getUri());
            } else {
                AppLog.logError(TAG, "examine timeout, null currentClip");
            }
        }
    };

    /**
     * Called before each dispatch, so a timeout left over from one clip cannot fail the next one.
     */
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            AppLog.logError(TAG, "remove TimeoutRunnable");
        }
    }

    private void startTimeout(long duration) {
        if (timeoutRunnable != null) {
            handler.postDelayed(timeoutRunnable, duration);
            AppLog.logError(TAG, "postDelayed TimeoutRunnable");
        }
    }

    private void deleteAllClips() {
        // -10000 removes every clip from the player
        videoPlayer.deleteClip(-10000);
        AppLog.logError(TAG, "delete all clips, state=" + videoPlayer.getState());
    }

    /**
     * Clips under examination are added at index 0 by addClipToPlayer, which is why index 0 is
     * deleted here before the clip is released and cleared.
     */
    private void deleteExaminingClip() {
        MediaClip clip = examineClipManager.getExaminingClip();
        if (clip != null) {
            videoPlayer.deleteClip(0);
            clip.release();
            AppLog.logError(TAG, "deleteExaminingClip, examiningClip=" + AppUtils.uriToPath(clip.getUri()));
            examineClipManager.setExaminingClip(null);
        } else {
            AppLog.logError(TAG, "No need to delete the current clip, mTempCutClip = null");
        }
    }

    /**
     * Re-adds every MediaClipManager clip at its own index, then seeks to the position saved in
     * the constructor. Missing files are logged but still added. The presenter calls this before
     * the delegate's onDestroy.
     */
    public void restoreClips() {
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            MediaClip clip = clipManager.getClip(i);
            if (!FileUtils.isFileExists(clip.getVideoFileInfo().getPath())) {
                AppLog.logError(TAG, "File " + clip.getVideoFileInfo().getPath() + " does not exist!");
            }
            videoPlayer.addClip(clip, i);
        }
        videoPlayer.seekTo(-1, playerDuration, true);
        AppLog.logError(TAG, "restoreClipToPlayer");
    }

    private void addClipToPlayer(MediaClip clip) {
        videoPlayer.addClip(clip, 0);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        examineClipManager.onRestoreInstanceState(context, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        examineClipManager.onSaveInstanceState(context, outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending apply-all action, so it cannot run after the pause.
        if (applyAllRunnable != null) {
            applyAllRunnable = null;
            AppLog.logError(TAG, "pause, reset mApplyAllAvailableClipRunnable=null");
        }
    }

    /**
     * The blockage flag is set first, so loader callbacks still in flight fail checkVideoInfo and
     * examineClipInternal returns early. Detaching the render listener stops late onLayoutChanged
     * calls.
     */
    void forceCancelExamine() {
        examineClipManager.setBlockageExamine(true);
        cancelTimeout();
        deleteExaminingClip();
        videoPlayer.setRenderListener(null);
        AppLog.logError(TAG, "forceCancelExamine");
    }

    boolean containsClip(Uri uri) {
        return examineClipManager.contains(uri);
    }

    /**
     * When added is true the URI is only registered. When it is false, examination starts only if
     * the manager still holds the URI after addClip.
     */
    void addClip(Uri uri, int position, boolean added) {
        examineClipManager.addClip(uri, position);
        if (!added && examineClipManager.contains(uri)) {
            examineClip(uri);
        }
    }

    /**
     * Caches the clip's VideoClip in its wrapper and sets its state to 0, so findClipByUri and
     * later dispatches can reuse it without reloading.
     */
    private void onExamineFinished(MediaClip currentClip) {
        if (currentClip != null) {
            ClipWrapper wrapper = examineClipManager.findClip(currentClip);
            if (wrapper != null) {
                wrapper.videoClip = currentClip.toVideoClip();
                wrapper.state = 0;
            }
            AppLog.logError(TAG, "examineClipFinished, clipWrapper=" + wrapper);
        } else {
            AppLog.logError(TAG, "dispatchPreExamineFinish, mediaClip=null");
        }
        dispatchNextExamine("finish");
    }

    /**
     * Marks the wrapper -1 and hands the URI to the view; in VideoSelectionPresenter that starts
     * audio extraction by reloading the URI.
     */
    private void onExamineError(Uri uri) {
        ClipWrapper clipWrapper = examineClipManager.findClip(uri);
        if (clipWrapper != null) {
            clipWrapper.state = -1;
            view.onUriPicked(clipWrapper.uri);
        }
        AppLog.logError(TAG, "dispatchPreExamineError, clipWrapper=" + clipWrapper);
        dispatchNextExamine("error");
    }

    /**
     * setExaminingClip(null) removes the old clip from the player and clears the blockage flag;
     * without that, examineClipInternal would refuse the next clip.
     */
    private void dispatchNextExamine(String status) {
        cancelTimeout();
        setExaminingClip(null);
        ClipWrapper clipWrapper = examineClipManager.getNextClip();
        if (clipWrapper != null && clipWrapper.isPending()) {
            // A wrapper that was loaded before is examined from its cached VideoClip, which skips
            // VideoClipLoader.
            if (clipWrapper.videoClip != null) {
                examineClipInternal(new MediaClip(clipWrapper.videoClip));
            } else {
                examineClip(clipWrapper.uri);
            }
        }
        AppLog.logError(TAG, status + ", dispatchPreExamineNext, clipWrapper=" + clipWrapper);
        // Runs after every finish or error, so the apply-all action fires as soon as the last clip
        // is examined.
        runApplyAllRunnable();
    }

    /**
     * Runs at most once, only when every clip has been examined. With no selected clips it only
     * hides the progress indicator, and the field is cleared either way.
     */
    private void runApplyAllRunnable() {
        if (applyAllRunnable != null && examineClipManager.isAllExamined()) {
            if (examineClipManager.getSelectedClips().size() == 0) {
                view.setWatchAdProgressVisible(false);
            } else {
                applyAllRunnable.run();
            }
            applyAllRunnable = null;
        }
    }

    /**
     * Unknown URIs are ignored. Pending wrappers are loaded, and wrappers that are neither pending
     * nor available go straight to onUriPicked.
     */
    private void examineClip(final Uri uri) {
        ClipWrapper clipWrapper = examineClipManager.findClip(uri);
        AppLog.logError(TAG, "examineClip, " + clipWrapper);
        if (clipWrapper != null) {
            if (clipWrapper.isPending()) {
                final ClipWrapper finalClipWrapper = clipWrapper;
                VideoClipLoader loader = new VideoClipLoader(context, new VideoClipLoader.ClipLoadListener() {
                    @Override
                    public void onClipCreated(MediaClip mediaClip) {
                        // The VideoClip is cached even if examination is not started below, so a
                        // later dispatch can reuse it.
                        finalClipWrapper.videoClip = mediaClip.toVideoClip();
                        ClipWrapper currentWrapper = examineClipManager.findClip(finalClipWrapper.uri);
                        // Loading is asynchronous, so the wrapper is looked up again in case it
                        // was removed or changed state meanwhile.
                        if (currentWrapper != null && currentWrapper.isPending()) {
                            examineClipInternal(mediaClip);
                        }
                        AppLog.logError(TAG, "onMediaClipPrepared, clipWrapper=" + finalClipWrapper);
                    }

                    public void onClipReady(MediaClip mediaClip) {
                        AppLog.logError(TAG, "onMediaClipCompletion, mediaClip=" + mediaClip.getUri());
                    }

                    public void onLoadStarted() {
                    }

                    public void onError(int error) {
                        onExamineError(uri);
                        showToast("Error: " + error);
                        AppLog.logError(TAG, "onMediaClipError, error " + error + ", uri " + uri);
                    }

                    public boolean checkVideoInfo(VideoFileInfo info) {
                        // Rejects the load while another clip is being examined or after
                        // forceCancelExamine.
                        return info != null && !examineClipManager.isBlockageExamine();
                    }
                }, clipWrapper.loaderOption);
                loader.loadClip(uri);
            } else if (!clipWrapper.isAvailable()) {
                this.view.onUriPicked(uri);
            }
        }
    }

    private void showToast(String s) {
        if (!AppUtils.isVersionSuffixValid(context)) {
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Always removes the previous clip from the player first. The blockage flag follows whether a
     * clip is set, so a non-null clip blocks new examinations until it is cleared.
     */
    private void setExaminingClip(MediaClip mediaClip) {
        deleteExaminingClip();
        examineClipManager.setExaminingClip(mediaClip);
        examineClipManager.setBlockageExamine(mediaClip != null);
        if (mediaClip != null) {
            AppLog.logError(TAG, "setExaminingClip, index=" + examineClipManager.indexOf(mediaClip.getUri()) + ", uri=" + AppUtils.uriToPath(mediaClip.getUri()) + ", isBlockageExamine " + examineClipManager.isBlockageExamine());
        } else {
            AppLog.logError(TAG, "setExaminingClip, null examiningClip, isBlockageExamine " + examineClipManager.isBlockageExamine());
        }
    }

    private boolean isExamineBlocked() {
        MediaClip clip = examineClipManager.getExaminingClip();
        if (clip != null) {
            AppLog.logError(TAG, "Blocking examine clip, index=" + examineClipManager.indexOf(clip.getUri()) + ", uri=" + AppUtils.uriToPath(clip.getUri()) + ", isBlockageExamine " + examineClipManager.isBlockageExamine());
        } else {
            AppLog.logError(TAG, "Blocking examine clip, clip == null, isBlockageExamine " + examineClipManager.isBlockageExamine());
        }
        return examineClipManager.isBlockageExamine();
    }

    private void examineClipInternal(MediaClip clip) {
        if (isExamineBlocked()) {
            return;
        }
        // The clip is marked as examining before the listener is attached and the clip is added,
        // so a render callback that fires at once finds it.
        setExaminingClip(clip);
        videoPlayer.setRenderListener(this);
        try {
            addClipToPlayer(clip);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable(TAG, "initVideoPlayer occur exception", e);
            // Clears the examining state and the block on failure, so later clips can still be
            // examined after the exception propagates.
            examineClipManager.setExaminingClip(null);
            examineClipManager.setBlockageExamine(false);
            throw new ErrorCodeException(4107);
        }
        AppLog.logError(TAG, "examineClipInternal, seek after initVideoPlayer, " + AppUtils.uriToPath(clip.getUri()));
        videoPlayer.seekTo(0, 0L, true);
        // Timeout is twice the clip duration plus a fixed margin
        startTimeout((long) (2 * clip.getVideoFileInfo().getDuration() * 1000) + (clip.needsExtendedTimeout() ? 10000 : 5000));
    }

    @Override
    public void onLayoutChanged(int lastFrameFlags, int rotation, int width, int height) {
        // Flags 2, 3 and 4 all end the current examination as a success; other values leave it
        // running until the timeout.
        switch (lastFrameFlags) {
            case 2:
            case 3:
            case 4:
                onExamineFinished(examineClipManager.getExaminingClip());
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the timeout and detaches the render listener, so neither calls into the delegate
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimeout();
        videoPlayer.setRenderListener(null);
        examineClipManager.release();
        applyAllRunnable = null;
    }

    /**
     * Parses a fresh Uri from the string form before the lookup. Returns null for unknown URIs and
     * for clips whose load never produced a VideoClip.
     */
    public VideoClip findClipByUri(Uri uri) {
        ClipWrapper wrapper = examineClipManager.findClip(Uri.parse(uri.toString()));
        if (wrapper != null) {
            return wrapper.videoClip;
        }
        return null;
    }
}
