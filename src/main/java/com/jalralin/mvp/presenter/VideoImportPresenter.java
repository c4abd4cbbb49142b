/*
 * Drives a trim screen for one imported video: the clip plays alone in the shared player, the user
 * moves its in and out points, and then the clip is either inserted into the project clip list or
 * handed back to a selection screen through events. onCreate clears the player and resolves a Uri.
 * It then reuses a clip the precut delegate already holds, or asks VideoClipLoader for one. Both
 * paths end in onClipCreated and then onClipReady, which set the playback range and arm a timeout.
 * Seek and cut gestures run as start, then repeated progress calls, then stop, all reading and
 * writing mTempCutClip and mCurrentSeekPositionUs. onApply, onBackPressed and onDestroy remove the
 * temporary clip from the player and put the project clips back.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.event.ExamineFailedEvent;
import com.jalralin.event.ImportDestroyedEvent;
import com.jalralin.event.ImportFragmentClosedEvent;
import com.jalralin.event.PrecutClipEvent;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.RectFitUtils;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.ga.ImportAnalytics;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.mvp.precut.VideoPrecutContract;
import com.jalralin.mvp.precut.VideoPrecutDelegate;
import com.jalralin.mvp.view.AudioView;
import com.jalralin.utils.AnalyticsLogger;
import com.jalralin.utils.AppEventBus;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.DelayHelper;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.ImageLoader2;
import com.jalralin.utils.PlayerUtils;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

public class VideoImportPresenter extends BaseVideoPresenter<AudioView> implements VideoPrecutContract, VideoClipLoader.ClipLoadListener {
    /**
     * Becomes true on back-out to the selection screen, on an apply with no clip, and in
     * onDestroy; checkVideoInfo returns its negation, so later video info checks are refused.
     */
    private boolean mIsLoadingFinished;
    /**
     * Absolute source time in microseconds, in the same frame as the clip's origin start and end;
     * it survives recreation through onSaveInstanceState.
     */
    private long mCurrentSeekPositionUs = 0L;
    private boolean mStopCut = true;
    /**
     * While true, onProgress leaves the time label and progress bar alone so player callbacks do
     * not fight a drag; it is cleared 500 ms after a stop.
     */
    private boolean mIsSeeking = false;
    /**
     * Player position read from the arguments; restorePlayer seeks back to it when apply finds no
     * clip.
     */
    private long mRestorePositionUs = -1L;
    private int mCurrentEditingClipIndex;
    /**
     * Project index at which the trimmed copy is inserted and that the view jumps to after apply.
     */
    private int mAppendClipIndex;
    /**
     * Delays the minimum-duration hint; it is cancelled in onDestroy.
     */
    private DelayHelper mProgressTimer;
    /**
     * Tracks examine and trim state per Uri, and may already hold a prepared clip for a Uri.
     */
    private VideoPrecutDelegate fileHelper;
    /**
     * The clip being trimmed; it is the only clip in the player, at index 0, until apply or
     * teardown.
     */
    private MediaClip mTempCutClip;
    private Uri mSavedUri;
    /**
     * Main-looper handler used only for the delayed flag resets, separate from the inherited
     * uiHandler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Hides the content and shows a spinner; onCreate runs it directly, and onClipReady makes the
     * content visible again.
     */
    private Runnable mShowPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            mView.setContentVisible(false);
            mView.showProgressBar(true);
        }
    };

    /**
     * Posted by scheduleTimeout; if no cancelTimeout removes it first, the examination fails with
     * a "Timeout" reason.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            failExamine("Timeout");
            AppLog.logError("VideoImportPresenter", "examine error: Timeout");
        }
    };

    /**
     * Read from the intent; canRestorePlayer returns its negation.
     */
    private boolean mIsShowFileSelectionFragment;

    public VideoImportPresenter(AudioView view) {
        super(view);
        // The delegate gets this presenter as its VideoPrecutContract, so it can call back into
        // the methods below.
        fileHelper = new VideoPrecutDelegate(mContext, view, this);
    }

    @Override
    public String getTAG() {
        return "VideoImportPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Empties the player so the trimmed clip can be added alone at index 0.
        videoPlayer.removeAllClips();

        mIsShowFileSelectionFragment = readShowFileSelection(intent);
        mRestorePositionUs = readPlayerPosition(args);
        setRestorePositionValue(-1);
        mAppendClipIndex = readAppendClipIndex(args);
        mCurrentEditingClipIndex = readCurrentClipIndex(args);

        // Disabled here and re-enabled in onDestroy, so the two calls must stay paired.
        mStateController.setEnabled(false);
        videoPlayer.reset();
        videoPlayer.setAutoRefresh(false);
        resetPlayerPosition();
        mShowPlayerRunnable.run();
        mProgressTimer = new DelayHelper();

        // A selected Uri in the arguments wins over the saved-file Uri in the intent.
        mSavedUri = resolveUri(intent, args);
        // A clip already held is kept; otherwise the delegate's prepared clip for this Uri is
        // used. Only when neither exists is the clip loaded, with this presenter passed as the
        // listener.
        if (mTempCutClip == null) {
            mTempCutClip = fileHelper.getMediaClip(mSavedUri);
        }
        if (mTempCutClip != null) {
            // The synchronous path calls both steps in the same order the loader path reaches
            // them.
            onClipCreated(mTempCutClip);
            onClipReady(mTempCutClip);
        } else {
            new VideoClipLoader(mContext, this).loadClip(mSavedUri);
        }
    }

    @Override
    public boolean checkVideoInfo(VideoFileInfo videoFileInfo) {
        return !mIsLoadingFinished;
    }

    @Override
    public void onClipCreated(MediaClip mediaClip) {
        // The view update is posted to uiHandler, while the player gets the clip at once.
        uiHandler.post(() -> applyClipToView(mediaClip));
        try {
            showClipInPlayer(mediaClip);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable("VideoImportPresenter", "initVideoPlayer occur exception", e);
            // Any failure while adding the clip is logged and rethrown as ErrorCodeException with
            // code 4107.
            throw new ErrorCodeException(4107);
        }
        VideoFileInfo videoFileInfo = mediaClip.getVideoFileInfo();
        AppLog.logError("VideoImportPresenter", "视频相关信息：\n文件扩展名：" +
                PathUtils.getFileExtension(videoFileInfo.getPath()) + ", \n" + videoFileInfo);
    }

    private void applyClipToView(MediaClip mediaClip) {
        updateClipViews(mediaClip);
        mView.setMediaClip(mediaClip);
    }


    @Override
    public void onClipReady(MediaClip mediaClip) {
        // The clip is stored before refreshCurrentClip, which reads the field to set the range,
        // seek and arm the timeout.
        mTempCutClip = mediaClip;
        refreshCurrentClip();
        int itemWidth = AppUtils.dpToPx(mContext, 8f);
        // The box is a square whose side is the smaller screen dimension minus 8 dp, fitted to the
        // clip's ratio. For example, a 1080 px short side at 3x density starts from a 1056 px
        // square.
        Rect rect = computeCropRect(itemWidth, (float) mediaClip.getRatio());
        mView.setContentVisible(true);
        mView.setVideoViewSize(rect.width(), rect.height());
    }

    @Override
    public void onError(int errorCode) {
        failExamine("Error: " + errorCode);
        // When the screen was opened from the selection fragment, that screen learns of the
        // failure through ExamineFailedEvent instead of a dialog.
        if (!mView.isFromSelectionFragment()) {
            mView.showErrorDialog(errorCode, PlayerUtils.getErrorMessage(errorCode));
        }
    }

    private void failExamine(String reason) {
        // The timeout is cancelled first so it cannot fire a second failure after this one.
        cancelTimeout();
        fileHelper.applyExamineError(mSavedUri);
        if (mView.isFromSelectionFragment()) {
            eventBus.post(new ExamineFailedEvent(mSavedUri));
        }
        showToast(reason);
    }

    private Uri readSelectedUri(Bundle args) {
        return args != null ? (Uri) args.getParcelable("Key.Selected.Uri") : null;
    }

    private Uri readSavedFileUri(Intent intent) {
        return intent != null ? (Uri) intent.getParcelableExtra("Key.Save.File.Path") : null;
    }

    /**
     * A null clip leaves the timeout armed and the delegate untouched.
     */
    private void cancelTrim(MediaClip mediaClip) {
        if (mediaClip == null) {
            return;
        }
        cancelTimeout();
        fileHelper.applyExamineFinish(mediaClip);
    }

    private void cancelTimeout() {
        if (mTimeoutRunnable != null) {
            uiHandler.removeCallbacks(mTimeoutRunnable);
            AppLog.logError("VideoImportPresenter", "remove TimeoutRunnable");
        }
    }

    private void scheduleTimeout() {
        // Only a Uri the delegate has not yet examined gets a timeout. The method reads
        // mTempCutClip without a check, so it relies on its caller holding a clip.
        if (!fileHelper.isExamined(mSavedUri)) {
            // The timeout delay in milliseconds is twice the reported duration (in ms) plus 3000.
            // For example, a duration of 5 s waits 13000 ms before failExamine("Timeout") runs.
            uiHandler.postDelayed(mTimeoutRunnable, (long) (mTempCutClip.getVideoFileInfo().getDuration() * 1000) * 2L + 3000L);
            AppLog.logError("VideoImportPresenter", "postDelayed TimeoutRunnable");
        } else {
            AppLog.logError("VideoImportPresenter", "No need to initiate a timeout task, clip isAvailable");
        }
    }

    private void showToast(String message) {
        // The toast appears only when isVersionSuffixValid returns false.
        if (!AppUtils.isVersionSuffixValid(mContext)) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each read helper falls back to 0, false or null when its Bundle or Intent is null.
     */
    private int readCurrentClipIndex(Bundle args) {
        return args != null ? args.getInt("Key.Current.Clip.Index", 0) : 0;
    }

    private int readAppendClipIndex(Bundle args) {
        return args != null ? args.getInt("Key.Append.Clip.Index", 0) : 0;
    }

    private long readPlayerPosition(Bundle args) {
        return args != null ? args.getLong("Key.Player.Current.Position", 0L) : 0L;
    }

    private boolean readShowFileSelection(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.Show.File.Selection", false);
    }

    private Uri resolveUri(Intent intent, Bundle args) {
        Uri uri = readSelectedUri(args);
        if (uri != null) {
            return uri;
        }
        return readSavedFileUri(intent);
    }

    @Override
    protected boolean canRestorePlayer() {
        return !mIsShowFileSelectionFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The clip is stored as Gson JSON of its VideoClip form, because MediaClip is rebuilt from
        // that type on restore.
        super.onSaveInstanceState(bundle);
        bundle.putLong("mCurrentSeekPositionUs", mCurrentSeekPositionUs);
        if (mTempCutClip != null) {
            bundle.putString("mTempCutClip", new Gson().toJson(mTempCutClip.toVideoClip()));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        mCurrentSeekPositionUs = bundle.getLong("mCurrentSeekPositionUs");
        // Restore happens only when no clip is held. A bad JSON string is swallowed and leaves the
        // field null, so the null-guarded paths take over.
        if (mTempCutClip == null) {
            String json = bundle.getString("mTempCutClip");
            if (!TextUtils.isEmpty(json)) {
                try {
                    mTempCutClip = new MediaClip(new Gson().fromJson(json, VideoClip.class));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onProgress(long positionUs) {
        // positionUs counts from the cut start because the player range is set to the cut. For
        // example, an origin start of 0, a cut start of 2,000,000 and a positionUs of 500,000 show
        // 2,500,000 µs.
        videoPlayer.refresh();
        if (!mIsSeeking && mTempCutClip != null) {
            mView.updateCurrentTime(mTempCutClip.getCutStartTime() + positionUs - mTempCutClip.getOriginStartTime());
            mView.setCurrentProgress(timeToProgress(positionUs + mTempCutClip.getCutStartTime(), mTempCutClip));
        }
    }

    @Override
    public void onLayoutChanged(int state, int arg1, int arg2, int arg3) {
        super.onLayoutChanged(state, arg1, arg2, arg3);
        switch (state) {
            case 2:
            case 3:
            case 4:
                // Layout states 2, 3 and 4 mark the examination finished for the current clip.
                cancelTrim(mTempCutClip);
                break;
            default:
                break;
        }
    }

    @Override
    public void togglePlayback() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        } else {
            videoPlayer.start();
        }
        mStopCut = true;
    }

    @Override
    public void replay() {
        // The seek goes to the start of the current player range, which is the cut start after a
        // stop.
        seekTo(0L, true, true);
        videoPlayer.start();
        mStopCut = true;
    }

    private void showClipInPlayer(MediaClip mediaClip) {
        // Index 0 is the only slot in use because onCreate emptied the player.
        videoPlayer.addClip(mediaClip, 0);
    }

    private Rect computeCropRect(int itemWidth, float aspectRatio) {
        int contentWidth = AppUtils.getMinScreenSize(mContext) - itemWidth;
        Rect area = new Rect(0, 0, contentWidth, contentWidth);
        return RectFitUtils.fitToAspect(area, aspectRatio);
    }

    private void resetPlayerPosition() {
        videoPlayer.removeClip(-10000);
    }

    private void refreshClips() {
        // Puts back every project clip except the temporary one, at its own index. A missing file
        // is only logged, and the clip is still added.
        for (int i = 0; i < videoClipManager.size(); i++) {
            MediaClip clip = videoClipManager.getClip(i);
            if (clip != mTempCutClip) {
                if (!FileUtils.isFileExists(clip.getVideoFileInfo().getPath())) {
                    AppLog.logError("VideoImportPresenter", "File " + clip.getVideoFileInfo().getPath() + " does not exist!");
                }
                videoPlayer.addClip(clip, i);
            }
        }
    }

    private void updateClipViews(MediaClip mediaClip) {
        if (mediaClip == null) {
            return;
        }
        // Cut times are shown relative to the origin start, and the shown duration is clamped at
        // 0.
        mView.setUnedited(mediaClip.getEditCount() <= 0);
        mView.setStartProgress(timeToProgress(mediaClip.getCutStartTime(), mediaClip));
        mView.setEndProgress(timeToProgress(mediaClip.getCutEndTime(), mediaClip));
        mView.setCurrentProgress(timeToProgress(mCurrentSeekPositionUs, mediaClip));
        mView.updateCutTime(true, mediaClip.getCutStartTime() - mediaClip.getOriginStartTime());
        mView.updateCutTime(false, mediaClip.getCutEndTime() - mediaClip.getOriginStartTime());

        mView.updateCutDuration(Math.max(mediaClip.getCutDuration(), 0L));
    }

    private float timeToProgress(long timeUs, MediaClip mediaClip) {
        // Converts an absolute time into a fraction of the clip's origin span, which is the scale
        // all progress bars here use.
        return ClipTimeUtils.timeToProgress(timeUs, mediaClip.getOriginStartTime(), mediaClip.getOriginEndTime());
    }

    private void prepareCutClip(MediaClip mediaClip) {
        // A copy is inserted, so the temporary clip can be released afterwards without touching
        // the project entry.
        MediaClip mediaClip2 = mediaClip.copy();
        videoClipManager.insertClip(mAppendClipIndex, mediaClip2);
        timeToPxDiff.alignClip(mediaClip2, mAppendClipIndex, true);
        int mode = getPlaybackMode();
        mediaClip2.setRatio((double) getAspectRatioValue(mode));
        mediaClip2.setPositionMode(mode);
        // The start, end, min-start and max-end times all collapse to the cut range, so the
        // inserted clip starts exactly at the trim. updateDuration runs last, after those bounds
        // are set.
        mediaClip2.setStartTime(mediaClip2.getCutStartTime());
        mediaClip2.setEndTime(mediaClip2.getCutEndTime());
        mediaClip2.setMinStartTime(mediaClip2.getCutStartTime());
        mediaClip2.setMaxEndTime(mediaClip2.getCutEndTime());
        mediaClip2.setBlurLevel(AppPreferences.getLastBlurLevel(mContext));
        mediaClip2.setBackgroundColors(getBackgroundColors());

        mediaClip2.updateDuration();
    }

    public void startSeek() {
        AppLog.logDebug("VideoImportPresenter", "startSeek");
        mIsSeeking = true;
        // Pausing here, with mIsSeeking set, keeps onProgress from moving the bar during the drag.
        videoPlayer.pause();
    }

    public void seekToProgress(float ratio) {
        if (mTempCutClip == null) {
            AppLog.logError("VideoImportPresenter", "cutProgress failed: mediaClip == null");
            return;
        }
        mCurrentSeekPositionUs = ClipTimeUtils.progressToTime(mTempCutClip.getOriginStartTime(), mTempCutClip.getOriginEndTime(), ratio);
        if (!ExtractVideoHelper.getInstance().isExtracting(mTempCutClip)) {
            // The player seek is relative to the cut start and clamped at 0. For example,
            // 5,000,000 µs with a cut start of 2,000,000 seeks to 3,000,000. The time label
            // updates even when extraction skips the seek.
            seekTo(Math.max(mCurrentSeekPositionUs - mTempCutClip.getCutStartTime(), 0L), false, false);
        }
        mView.updateCurrentTime(mCurrentSeekPositionUs - mTempCutClip.getOriginStartTime());
    }

    public void stopSeek() {
        // The reset is scheduled before the null check, so the flag clears even when no clip is
        // held.
        mHandler.postDelayed(this::resetSeekFlag, 500L);
        if (mTempCutClip == null) {
            AppLog.logError("VideoImportPresenter", "stopSeek failed: mediaClip == null");
            return;
        }
        seekTo(Math.max(mCurrentSeekPositionUs - mTempCutClip.getCutStartTime(), 0L), true, true);
    }

    private void resetSeekFlag() {
        mIsSeeking = false;
    }

    public void startCut() {
        AppLog.logDebug("VideoImportPresenter", "startCut");
        mIsSeeking = true;
        videoPlayer.pause();
        // Widens playback to the whole clip so the user can scrub outside the current cut while
        // moving a handle. The clip is read without a check, so a clip must be loaded first.
        setClipRange(mTempCutClip, 0L, mTempCutClip.getTotalDuration());
    }

    private void setClipRange(MediaClip mediaClip, long startTime, long endTime) {
        // The clip's own property object is changed and then pushed to player index 0.
        VideoClipProperty clipInfo = mediaClip.getVideoClipProperty();
        clipInfo.startTime = startTime;
        clipInfo.endTime = endTime;
        videoPlayer.updateClipProperty(0, clipInfo);
    }

    /**
     * Moves one cut edge to the given ratio and keeps at least 1,000,000 µs between the in and out
     * points. It returns the corrected ratio so the caller can snap the handle back.
     */
    public float adjustCutProgress(double ratio, boolean isTrimIn, boolean fromUser) {
        if (mTempCutClip == null) {
            AppLog.logError("VideoImportPresenter", "cutProgress failed: mediaClip == null");
            return (float) ratio;
        }
        float newRatio = (float) ratio;
        if (isTrimIn) {
            mCurrentSeekPositionUs = ClipTimeUtils.progressToTime(mTempCutClip.getOriginStartTime(), mTempCutClip.getOriginEndTime(), ratio);
            long offsetUs = mTempCutClip.getCutEndTime() - mCurrentSeekPositionUs;
            // For example, a cut end of 3,000,000 and a requested start of 2,500,000 leave a
            // 500,000 µs gap. The start is pulled back to 2,000,000 and the ratio is recomputed.
            if (offsetUs < 1000000L) {
                mCurrentSeekPositionUs = Math.max(0L, mTempCutClip.getCutEndTime() - 1000000L);
                newRatio = ClipTimeUtils.timeToProgress(mCurrentSeekPositionUs, mTempCutClip.getOriginStartTime(), mTempCutClip.getOriginEndTime());
            }
            mTempCutClip.setCutStartTime(mCurrentSeekPositionUs);
        } else {
            mCurrentSeekPositionUs = ClipTimeUtils.progressToTime(mTempCutClip.getOriginStartTime(), mTempCutClip.getOriginEndTime(), ratio);
            long offsetUs = mCurrentSeekPositionUs - mTempCutClip.getCutStartTime();
            if (offsetUs < 1000000L) {
                // The out point is pushed to the cut start plus one second, capped at the total
                // duration.
                mCurrentSeekPositionUs = Math.min(mTempCutClip.getTotalDuration(), mTempCutClip.getCutStartTime() + 1000000L);
                newRatio = ClipTimeUtils.timeToProgress(mCurrentSeekPositionUs, mTempCutClip.getOriginStartTime(), mTempCutClip.getOriginEndTime());
            }
            mTempCutClip.setCutEndTime(mCurrentSeekPositionUs);
        }

        // The hint is scheduled only for calls not marked fromUser whose ratio moved by more than
        // 0.001, with a 2000 ms delay argument.
        if (!fromUser && Math.abs(newRatio - ratio) > 0.001F) {
            mProgressTimer.scheduleAction(2000L, l -> updatePositionUi(l));
        }

        // Both cut times have already been written, so this call gets the final pair.
        mTempCutClip.updateCutRange(mTempCutClip.getCutStartTime(), mTempCutClip.getCutEndTime());
        mView.updateCurrentTime(mCurrentSeekPositionUs - mTempCutClip.getOriginStartTime());
        updateClipViews(mTempCutClip);
        if (!ExtractVideoHelper.getInstance().isExtracting(mTempCutClip)) {
            seekTo(mCurrentSeekPositionUs, false, false);
        }
        return newRatio;
    }

    private void updatePositionUi(long seekDiffUs) {
        // The delay argument is ignored.
        showMinDurationHint();
    }

    void showMinDurationHint() {
        float speed = mTempCutClip.getSpeed();
        String durationHint;
        // At speed 1 a fixed message is used. Otherwise the minimum is formatted as 1/speed, so a
        // speed of 2.0 gives 0.5 with " (2.0x)" appended.
        if (speed == 1.0f) {
            durationHint = mView.getActivity().getString(R.string.video_duration_is_least_than_1s);
        } else {
            durationHint = String.format(mView.getActivity().getString(R.string.video_duration_is_least_than_xs), 1f / speed) + " (" + speed + "x)";
        }
        AppUtils.showMessageAsync(mContext, (CharSequence) durationHint);
    }


    public void stopCut(boolean trimIn) {
        if (mTempCutClip == null) {
            AppLog.logError("VideoImportPresenter", "stopCut failed: mediaClip == null");
            return;
        }
        AppLog.logDebug("VideoImportPresenter", "stopCut=" + trimIn);
        // The seeking flag clears after 500 ms, the same as in stopSeek.
        mHandler.postDelayed(this::resetCutFlag, 500L);

        mStopCut = trimIn;
        // Narrows playback back to the cut after startCut widened it.
        setClipRange(mTempCutClip, mTempCutClip.getCutStartTime(), mTempCutClip.getCutEndTime());
        // The player lands on the edge just edited: position 0 is the cut start for trim-in, and
        // the cut duration is the cut end otherwise.
        seekTo(trimIn ? 0L : mTempCutClip.getCutDuration(), true, true);
    }

    private void resetCutFlag() {
        mIsSeeking = false;
    }

    private void refreshCurrentClip() {
        if (mTempCutClip != null) {
            setClipRange(mTempCutClip, mTempCutClip.getCutStartTime(), mTempCutClip.getCutEndTime());
            seekTo(Math.max(mCurrentSeekPositionUs - mTempCutClip.getCutStartTime(), 0L), true, true);
            scheduleTimeout();
        }
    }


    private void deleteCurrentClip() {
        if (mTempCutClip != null) {
            // Removes player slot 0 and releases the clip. The field still refers to it, and
            // onApply reads its size and durations afterwards.
            videoPlayer.removeClip(0);
            mTempCutClip.release();
        }
        AppLog.logError("VideoImportPresenter", "deleteCurrentClip, mTempCutClip=" + mTempCutClip);
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    public boolean onBackPressed() {
        cancelTimeout();
        // The delegate is told the trim was dropped before any branch runs. A true return means
        // this presenter handled the back press.
        fileHelper.cancelTrim(mTempCutClip);
        videoPlayer.pause();
        // When started from the selection screen with no player to restore, the screen closes
        // itself and posts the prepared clip for that Uri, if the delegate has one.
        if (!mView.isNeedRestorePlayer() && mView.isFromSelectionFragment()) {
            mView.removeFragment(VideoImportFragment.class);
            mIsLoadingFinished = true;

            deleteCurrentClip();
            AppLog.logError("VideoImportPresenter", "cancel, is from selection fragment");
            AppEventBus.getInstance().post(new ImportFragmentClosedEvent());
            MediaClip mediaClip = fileHelper.getMediaClip(mSavedUri);
            if (mediaClip != null) {
                AppEventBus.getInstance().post(new PrecutClipEvent(mSavedUri, mediaClip));
            }
            return true;
        }
        // With no project clips, or when opened from a share action, false is returned so the back
        // press goes on to the caller.
        if (videoClipManager.size() <= 0) {
            AppLog.logError("VideoImportPresenter", "cancel, clip size <= 0");
            return false;
        }
        if (mView.isFromShareAction()) {
            AppLog.logError("VideoImportPresenter", "cancel, isFromShareAction=true");
            return false;
        }
        return true;
    }

    @Override
    public boolean onApply() {
        // Nothing is applied while isPlayerReady() is true (a seek has not settled).
        if (isPlayerReady()) {
            return false;
        }
        AnalyticsLogger.sendEvent(mContext, "VideoImportPresenter", "Click", "Apply");
        // With no clip, the screen closes; the player is restored first only when the view asks
        // for it.
        if (mTempCutClip == null && !mView.isNeedRestorePlayer()) {
            mView.removeFragment(VideoImportFragment.class);
            AppLog.logError("VideoImportPresenter", "apply failed, mTempCutClip = null, No need to restore the player");
            return false;
        }
        if (mTempCutClip == null) {
            restorePlayer();
            mView.removeFragment(VideoImportFragment.class);
            mIsLoadingFinished = true;
            AppLog.logError("VideoImportPresenter", "apply failed, mTempCutClip = null, Need to restore the player");
            return false;
        }

        // Whole seconds come from integer division. For example, a 1,900,000 µs clip counts as 1
        // and a 999,999 µs cut counts as 0, so the toast shows and nothing is applied.
        boolean shouldShowToast = mTempCutClip.getTotalDuration() / 1000000L >= 1L &&
                mTempCutClip.getCutDuration() / 1000000L < 1L;
        if (shouldShowToast) {
            Resources resources = mContext.getResources();
            Toast.makeText(mContext,
                    resources.getString(R.string.video_too_short_after_cut_hint) + " > 1s",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // The trim is recorded with the delegate before either hand-off path runs.
        fileHelper.applyTrim(mTempCutClip);
        // On the selection-screen path the prepared clip goes back by event and false is returned,
        // even though the trim was recorded.
        if (!mView.isNeedRestorePlayer() && mView.isFromSelectionFragment()) {
            mView.removeFragment(VideoImportFragment.class);
            deleteCurrentClip();
            AppEventBus.getInstance().post(new ImportFragmentClosedEvent());
            MediaClip mediaClip = fileHelper.getMediaClip(mSavedUri);
            AppEventBus.getInstance().post(new PrecutClipEvent(mSavedUri, mediaClip));
            return false;
        }

        videoPlayer.pause();
        // The copy is inserted before the temporary clip is removed and the project clips are
        // re-added, so the new entry is in the list refreshClips walks.
        prepareCutClip(mTempCutClip);
        deleteCurrentClip();
        refreshClips();
        applySingleClipSpeed();
        videoPlayer.refresh();
        mRestoreFragmentRunnable.run();
        mView.seekToClip(mAppendClipIndex, 0L);
        mView.setTotalDuration(videoClipManager.getTotalDuration());
        int previewSize = AppUtils.dpToPx(mContext, 72f);
        // Thumbnail size fits the clip's width-to-height ratio into a 72 dp square.
        Point point = ClipSizeHelper.calculateSize(previewSize, previewSize, (float) mTempCutClip.getVideoWidth() / mTempCutClip.getVideoHeight());
        ImageLoader2.loadThumbnail(mContext, mTempCutClip, point.x, point.y);
        // Analytics get the original and cut durations in whole seconds, bucketed by
        // formatDurationRange.
        ImportAnalytics.logOriginalDuration(AppUtils.formatDurationRange((int) (mTempCutClip.getTotalDuration() / 1000000)));
        ImportAnalytics.logCutDuration(AppUtils.formatDurationRange((int) (mTempCutClip.getCutDuration() / 1000000)));
        return true;
    }

    private void restorePlayer() {
        // Used when apply has no clip: the project clips are put back and the player returns to
        // the position read in onCreate.
        deleteCurrentClip();
        refreshClips();
        seekTo(mRestorePositionUs, true, true);
        videoPlayer.refresh();
        mView.setTotalDuration(videoClipManager.getTotalDuration());
    }

    private void applySingleClipSpeed() {
        // Only with exactly one clip are the preview rect and the manager ratio set to the aspect
        // value for the current playback mode.
        if (videoClipManager.size() == 1) {
            float aspectRatio = getAspectRatioValue(getPlaybackMode());
            updatePreviewRect(mView.getVideoView(), aspectRatio);
            double speed = videoClipManager.getRatio();
            if (speed != aspectRatio) {
                videoClipManager.setRatio(aspectRatio);
            }
        }
    }

    @Override
    public int getPlaybackMode() {
        // Preference value 7 is passed through; every other value becomes 1.
        return AppPreferences.getVideoPositionMode(mContext) == 7 ? 7 : 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set first so any checkVideoInfo call made during teardown is refused.
        mIsLoadingFinished = true;
        if (videoPlayer != null) {
            videoPlayer.pause();
            // Reverses the onCreate player setup: auto refresh back on and all clips removed.
            videoPlayer.setAutoRefresh(true);
            videoPlayer.removeAllClips();
        }
        mProgressTimer.cancel();
        cancelTimeout();
        fileHelper.destroy();
        mStateController.setEnabled(true);
        eventBus.post(new ImportDestroyedEvent());
    }

    /**
     * Closes this fragment, and also the selection fragment if it is showing.
     */
    private Runnable mRestoreFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            mView.removeFragment(VideoImportFragment.class);
            if (mView.isShowFragment(VideoSelectionFragment.class)) {
                mView.removeFragment(VideoSelectionFragment.class);
            }
        }
    };

    /**
     * Replays a full handle drag from code: widen the range, move the edge with fromUser true so
     * no hint is scheduled, seek, then narrow the range again. playPosition 1 is the in point, and
     * any other value is the out point.
     */
    public void playFromPosition(long seekUs, int playPosition) {
        startCut();
        MediaClip clip = getMediaClip();
        // Nudge an exact one-second position slightly forward
        if (seekUs == TimeUnit.SECONDS.toMicros(1L)) {
            seekUs += 1000L;
        }
        // The ratio is the position over the origin span. For example, a span of 10,000,000 with a
        // nudged seekUs of 1,001,000 gives 0.1001.
        double ratio = (double) seekUs / (clip.getOriginEndTime() - clip.getOriginStartTime());
        boolean isTrimIn = playPosition == 1;
        adjustCutProgress(ratio, isTrimIn, true);

        seekTo(seekUs, true, true);
        mView.setCurrentProgress((float) ratio);

        // The bars are set again 100 ms later, after stopCut's seek has been issued.
        uiHandler.postDelayed(() -> updatePlayProgress(playPosition, ratio), 100L);
        stopCut(playPosition == 1);
        mView.updateCutTime(isTrimIn, seekUs);
    }

    private void updatePlayProgress(int playPosition, double ratio) {
        // Position 1 moves the start handle, and anything else moves the end handle.
        if (playPosition == 1) {
            mView.setStartProgress((float) ratio);
        } else {
            mView.setEndProgress((float) ratio);
        }
        mView.setCurrentProgress((float) ratio);
    }

    @Override
    public void onLoadStarted() {
    }

    public MediaClip getMediaClip() {
        return mTempCutClip;
    }

}
