/*
 * Runs the single-clip editing screen for three modes: 0 trim, 1 crop and 2 split. Each mode is
 * handled by a delegate that this class forwards lifecycle, seek, drag and speed events to. The
 * delegate reads shared state back through the PlaybackContract methods: the edited clip, a
 * secondary clip, a VideoClip snapshot, overlap info for this clip and the previous one, the
 * requested seek position and a dragging flag. onCreate must run first, since it caches the clip,
 * builds the delegate and seeks to the first frame. slideToPosition turns a handle position into a
 * fraction for the view and seeks; computeMarkerPositions maps audio beat marks onto the clip
 * range.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.VideoPropertyView;
import com.jalralin.utils.DelayHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 视频剪辑操作，处理：
 * 1.视频修剪
 * 2.视频裁剪
 * 3.视频切割
 */
public class VideoCutPresenter extends SingleClipEditPresenter<VideoPropertyView>
        implements PlaybackContract {
    private final String tag2 = "VideoCutPresenter";
    /**
     * Overlap info of the edited clip, taken by initVideoInfo; returned by getMediaProperty.
     */
    private OverlapInfo videoInfoBefore;
    /**
     * Overlap info of the clip just before the edited one, or null when there is none; returned by
     * getCurrentProperty.
     */
    private OverlapInfo videoInfoAfter;
    /**
     * Snapshot of the edited clip's VideoClip; it survives recreation as JSON and the delegate can
     * replace it through setVideoClip.
     */
    private VideoClip clipInfo;
    /**
     * Set and read only through setClip and getCurrentClip.
     */
    private MediaClip secondaryClip;
    // The clip being cut (editedClip as onCreate found it).
    private MediaClip mEditedClip;
    /**
     * Delegate for the current mode; it is null when the mode is not 0 to 2 or when onCreate found
     * no clip, and every forwarding call checks for that.
     */
    private BaseCutDelegate cutHelper;
    /**
     * True from the start of a seek or drag until 500 ms after it ends; isPlaying reports this
     * flag.
     */
    private boolean isDragging;
    /**
     * Seek position relative to the clip's start on the timeline; -1 means none was given.
     */
    private long seekPositionUs, startPositionUs;

    /**
     * 0 trim, 1 crop, 2 split, as in createOperationHelper.
     */
    private int operationType;
    /**
     * Runs the delayed duration toast; onDestroy cancels it.
     */
    private DelayHelper timer;
    private Handler mainHandler;
    /**
     * Last fraction set by slideToPosition; resetProgress sets it to -1 500 ms after each slide.
     */
    private float progress;
    //指示点
    private AudioClipManager clipManager;
    /**
     * One list reused by every computeMarkerPositions call, cleared and refilled each time, so
     * callers always hold the same instance.
     */
    private List<Float> markerPositions;

    public VideoCutPresenter(VideoPropertyView view) {
        super(view);
        operationType = 0;
        mainHandler = new Handler(Looper.getMainLooper());
        seekPositionUs = startPositionUs = -1;
        progress = 0.0f;
        markerPositions = new ArrayList<>();
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);

        clipManager = AudioClipManager.getInstance(mContext);
        mView.setProgressVisible(false);
        mEditedClip = getEditedClip();
        // The timer is made before the null check below, so onDestroy can cancel it even when
        // onCreate returns early.
        timer = new DelayHelper();

        // Returning here leaves cutHelper null, so the forwarding methods do nothing for the rest
        // of the screen's life.
        if (mEditedClip == null) {
            AppLog.logError(tag2, "processInitVideoTrim failed: mediaClip == null");
            return;
        }

        // Only a fresh start reads the position from the arguments; after recreation
        // onRestoreState has already set seekPositionUs.
        if (savedInstanceState == null) {
            initVideoInfo();
            //初始化播放位置
            seekPositionUs = arguments != null ?
                    arguments.getLong("Key.Player.Current.Position", -1) : -1;
            // Turns a timeline position into a clip-relative one: a position of 5,000,000 µs in a
            // clip starting at 3,000,000 gives 2,000,000.
            seekPositionUs -= videoClipManager.getClipStartTime(editedClipIndex);
            startPositionUs = seekPositionUs;
            // A start of exactly 0 is moved to 100 µs, so the stored start position is never zero
            // after this step.
            if (startPositionUs == 0) {
                startPositionUs = 100;
            }
        }

        //更新UI
        mView.showPropertyItem(mEditedClip);
        mView.setPropertyMode(0);
        mView.setPropertyEnabled(AppPreferences.isShowMusicPoint(mContext));
        // The delegate is built with first set to true; saved state is restored into it before
        // onResume so it resumes with the restored values.
        cutHelper = createOperationHelper(operationType, true);
        //视频裁剪参数调节
        mView.setPropertyColumn(operationType);
        mView.setPropertyAlpha(mEditedClip.getSpeed());
        mView.setPropertyIndex(operationType);
        if (cutHelper != null) {
            if (savedInstanceState != null) {
                cutHelper.restoreState(savedInstanceState);
            }
            cutHelper.onResume();
        }

        //初始化画面
        mView.setPropertyAlpha(mEditedClip.getSpeed());
        mView.setPropertyIndex(operationType);
        mView.setPropertyColumn(operationType);

        videoPlayer.prepareSurface();
        // Playback stays off while cutting; onDestroy turns it back on.
        videoPlayer.setPlaybackEnabled(false);
        //seek第一个画面
        long startTimeUs = videoPlayer.getCurrentPosition()
                - videoClipManager.getClipStartTime(editedClipIndex);
        long endTime = videoClipManager.getClipEndTime(editedClipIndex)
                - videoClipManager.getClipStartTime(editedClipIndex);
        // 1/15 s is 66,666 µs. When less than that remains before endTime, the first seek moves
        // 1/20 s (50,000 µs) earlier.
        long duration = TimeUnit.SECONDS.toMicros(1) / 15;
        // With the clip spanning 10,000,000 to 14,000,000 µs on the timeline and the player at
        // 13,960,000, start is 3,960,000 and end is 4,000,000; 3,960,000 + 66,666 passes the end,
        // so the seek goes to 3,910,000.
        if (startTimeUs + duration > endTime) {
            startTimeUs -= TimeUnit.SECONDS.toMicros(1) / 20;
        }
        seekPlayback(startTimeUs, true, true);
    }

    private void initVideoInfo() {
        //提取裁剪前的视频参数
        int index = getEditedClipIndex() - 1;
        MediaClip clip = videoClipManager.getClip(index);
        clipInfo = mEditedClip.getClipInfo();
        videoInfoBefore = mEditedClip.getOverlapInfo().copy();
        videoInfoAfter = (clip != null ? clip.getOverlapInfo().copy() : null);
    }

    /**
     * 创建视频编辑的业务类
     */
    private BaseCutDelegate createOperationHelper(
            int operationType, boolean first) {
        // Any other value, such as the -1 that onRestoreState falls back to, yields null and so no
        // delegate.
        switch (operationType) {
            case 0: //修剪
                return new VideoTrimPresenter(mContext, this, first);
            case 1: //裁剪
                return new VideoCutDelegate(mContext, this, first);
            case 2: //切割
                return new VideoSplitPresenter(mContext, this, first);
        }
        return null;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public String getPresenterName() {
        return "VideoCutPresenter";
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (cutHelper != null) {
            cutHelper.saveState(outState);
        }

        if (clipInfo != null) {
            // A serialization failure is printed and the key is left out; onRestoreState then
            // keeps its current clipInfo.
            try {
                outState.putString("mStoreClipInfo", new Gson().toJson(clipInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The index comes from the view rather than operationType, so the restored mode matches
        // the tab that was shown.
        outState.putInt("mStoreOperationType", mView.getPropertyIndex());
        outState.putLong("mSpecifiedSeekPositionUs", seekPositionUs);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (cutHelper != null) {
            cutHelper.restoreState(savedInstanceState);
        }

        String item = savedInstanceState.getString("mStoreClipInfo");
        // An absent or empty string leaves clipInfo unchanged; a parse error is printed and
        // ignored.
        if (!TextUtils.isEmpty(item)) {
            try {
                clipInfo = new Gson().fromJson(item, VideoClip.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Falls back to -1 when the key is absent.
        operationType = savedInstanceState.getInt("mStoreOperationType", -1);
        seekPositionUs = savedInstanceState.getLong("mSpecifiedSeekPositionUs", -1);
    }

    @Override
    public void onProgress(long currentPosition) {
        super.onProgress(currentPosition);
        int state = videoPlayer.getPlaybackState();
        if (state == 4) {
            return;
        }

        // Each progress tick hands the edited clip and the position to the delegate, except when
        // the playback state is 4.
        if (cutHelper != null) {
            cutHelper.setClipTime(getClipAtPosition(), currentPosition);
        }
    }

    @Override
    public void rewindToStart() {
        if (cutHelper != null) {
            cutHelper.rewindToStart();
        }
    }

    @Override
    public long getSeekPosition() {
        return seekPositionUs;
    }

    @Override
    public void setPlaybackPosition(long seekPositionUs) {
        this.seekPositionUs = seekPositionUs;
    }

    @Override
    public void setVideoClip(VideoClip videoClip) {
        this.clipInfo = videoClip;
    }

    @Override
    public OverlapInfo getMediaProperty() {
        return videoInfoBefore;
    }

    @Override
    public OverlapInfo getCurrentProperty() {
        return videoInfoAfter;
    }

    @Override
    public void togglePlay() {
        if (cutHelper != null) {
            cutHelper.togglePlay();
        }
    }

    @Override
    public MediaClip getClipAtPosition() {
        return mEditedClip;
    }

    public void onSeekStart() {
        isDragging = true;
        if (cutHelper != null) {
            cutHelper.onPause();
        }
    }

    @Override
    public VideoPlayer getPlayer() {
        return videoPlayer;
    }

    @Override
    public VideoPropertyView getView() {
        return mView;
    }

    @Override
    public MediaClip getCurrentClip() {
        return secondaryClip;
    }

    @Override
    public void setClip(MediaClip clip) {
        this.secondaryClip = clip;
    }

    public void onSlide(float speed) {
        if (cutHelper != null) {
            cutHelper.setSpeed(speed);
        }
    }

    private void clearDragging() {
        isDragging = false;
    }

    public void onSeekFinished() {
        // The delegate stops at once, but the dragging flag clears only after 500 ms, so isPlaying
        // keeps reporting true for that time after release.
        mainHandler.postDelayed(() -> clearDragging(), 500);
        if (cutHelper != null) {
            cutHelper.onStop();
        }
    }

    public void onDragStart() {
        // Marks dragging before the delegate releases, so isPlaying is already true while it does.
        isDragging = true;
        if (cutHelper != null) {
            cutHelper.onRelease();
        }
    }

    @Override
    public void setPlaybackMode(int clipIndex) {
        seekToClipInternal(clipIndex);
    }

    @Override
    public void seekPlayback(long seekPositionUs, boolean firstSeek, boolean seekToStartIfEnd) {
        seekTo(seekPositionUs, firstSeek, seekToStartIfEnd);
    }

    @Override
    public boolean isPlaying() {
        return isDragging;
    }

    @Override
    public VideoClip getVideoClip() {
        return clipInfo;
    }

    public float applySpeedFactor(double progress, boolean left, boolean lazy) {
        // Without a delegate the input comes back unchanged as a float.
        float speed = (float) progress;
        if (cutHelper != null) {
            speed = cutHelper.calcSpeedFactor(progress, left);
            // When lazy is false and the delegate changed the value by more than 0.001, the
            // duration toast is scheduled after 2000 ms.
            if (!lazy && Math.abs(progress - speed) > 0.001f) {
                timer.scheduleAction(2000, t -> updatePositionUi(t));
            }
        }
        return speed;
    }

    private void updatePositionUi(long timeDelay) {
        cutHelper.showDurationToast();
    }

    private void resetSeeking() {
        isDragging = false;
    }

    public void postSeek(boolean showSpeedUp) {
        // Like onSeekFinished, the dragging flag clears 500 ms later. The base class's seek
        // runnable then goes to the delegate, and in view operation 1 the property lock follows
        // the delegate's playing state.
        mainHandler.postDelayed(() -> resetSeeking(), 500);
        if (cutHelper != null) {
            cutHelper.postOnMainThread(mSeekRunnable, showSpeedUp);

            if (mView.getCurrentOperation() == 1) {
                mView.setPropertyLocked(cutHelper.isPlayingState());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (cutHelper != null) {
            // The delegate seeks to the player's current position before the view is reset. The
            // fragment is removed 200 ms later with a second reset, and true marks the press as
            // handled.
            cutHelper.seekToPosition(videoPlayer.getCurrentPosition());
        }
        mView.resetPropertyView();
        mHandler.postDelayed(() -> closeTrimFragment(), 200);
        return true;
    }

    private void closeTrimFragment() {
        mView.resetPropertyView();
        mView.removeFragment(VideoTrimFragment.class);
    }

    @Override
    public boolean checkMediaState() {
        int error = checkAudioFiles();
        // 0 means the files are present; the result is then the delegate's isAtEnd, or false with
        // no delegate.
        if (error == 0) {
            return cutHelper != null ? cutHelper.isAtEnd() : false;
        } else {
            // Code 6405 is shown with its tip text. Any other code goes out as message 4114, with
            // the video text for 6403 and the music text otherwise. True is returned for every
            // non-zero code.
            if (error == 6405) {
                mView.showErrorCode(error, getErrorTips(error));
            } else {
                mView.showErrorMessage(4114, error,
                        error == 6403 ?
                                mContext.getString(R.string.original_video_not_found)
                                : mContext.getString(R.string.original_music_not_found));
            }
            return true;
        }
    }

    /**
     * The text shown with a missing-media error code: the photo (6406), the music (6404) or the
     * video (any other code) is gone.
     */
    private String getErrorTips(int errorCode) {
        return mContext.getString(errorCode == 6406 ? R.string.original_image_not_found
                : errorCode == 6404 ? R.string.original_music_not_found : R.string.original_video_not_found);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending toast and stops the player, then turns playback back on after
        // onCreate turned it off and shows progress again.
        timer.cancel();
        videoPlayer.stop();
        videoPlayer.setPlaybackEnabled(true);
        mView.setProgressVisible(true);
    }

    public void onPlayPause() {
        if (cutHelper != null) {
            cutHelper.onPrepare();
            mView.setPropertyMode(0);
        }
    }

    public void setOperationType(int index) {
        // Picking the current mode again does nothing, so the delegate keeps its state. A new mode
        // gets a fresh delegate built with first set to false.
        if (this.operationType != index) {
            this.operationType = index;
            cutHelper = createOperationHelper(index, false);
            if (cutHelper != null) {
                cutHelper.onResume();
            }
        }
    }

    public void leaveOperation() {
        if (cutHelper != null) {
            cutHelper.onSeekComplete();
        }
    }

    public List<Float> computeMarkerPositions(int startOrEnd) {
        try {
            // With no clip manager the previous results come back unchanged; the list is cleared
            // only after this check.
            if (videoClipManager == null) {
                return markerPositions;
            }

            markerPositions.clear();

            final MediaClip currentClip = videoClipManager.getClip(editedClipIndex);
            if (currentClip == null) {
                return markerPositions;
            }

            long originBeginTime;
            long originEndTime;

            // For mode 0 the range runs to the clip's timeline end plus its trimmed-off tail at
            // play speed. A clip ending at 6,000,000 µs, with source end 10,000,000, cut end
            // 8,000,000 and speed 2, gives an end of 7,000,000. Otherwise the end is the start
            // plus the clip duration.
            if (startOrEnd == 0) {
                originBeginTime = videoClipManager.getClipStartTime(editedClipIndex);
                originEndTime = (long) (videoClipManager.getClipEndTime(editedClipIndex)
                        + (currentClip.getSourceEndTime() - currentClip.getCutEndTime()) / currentClip.getSpeed());
            } else {
                originBeginTime = videoClipManager.getClipStartTime(editedClipIndex);
                originEndTime = originBeginTime + currentClip.getDuration();
            }

            final List<AudioClip> clips = clipManager.getSortedVideoClips();
            for (AudioClip clip : clips) {
                // Timeline time of the audio source's zero. With startTime 1,000,000, trimStart
                // 500,000 and trimEnd 3,500,000 it is 500,000, and the kept part spans 1,000,000
                // to 4,000,000.
                final long originStartTime = clip.startTime - clip.trimStart;
                final long clipBeginTime = clip.trimStart + originStartTime;
                final long clipEndTime = clip.trimEnd + originStartTime;

                // Audio that ends at or before the range start adds no marks.
                if (clipEndTime <= originBeginTime) {
                    continue;
                }

                final List<Long> marks = clip.marks;
                for (long tm : marks) {
                    // Marks are source-relative; adding the origin puts them on the timeline, so a
                    // mark at 2,000,000 lands at 2,500,000 in the example above.
                    tm = tm + originStartTime;
                    if (tm < clipBeginTime || tm > clipEndTime) {
                        continue;
                    }

                    // Marks outside the audio's kept part or outside the range are dropped, so
                    // each stored value lies within 0 to 1.
                    if (tm < originBeginTime || tm > originEndTime) {
                        continue;
                    }

                    // A mark at 2,500,000 in a range of 2,000,000 to 7,000,000 gives 0.1.
                    float percent = (tm - originBeginTime) / (float) (originEndTime - originBeginTime);
                    markerPositions.add(percent);
                }
            }

        } catch (Exception e) {
            // Marks added before an exception are still returned.
            e.printStackTrace();
        }

        return markerPositions;
    }

    public void slideToPosition(long endTime, int startOrEnd,
                                long maxOverlap, long currentOverlap) {
        // Starts a drag first, so the delegate is released and isPlaying reports true for the
        // whole slide.
        onDragStart();
        MediaClip currentClip = getClipAtPosition();
        if (currentClip == null) {
            return;
        }

        // The branch is chosen by the view's current operation, not by operationType.
        final int actionType = mView.getCurrentOperation();
        if (actionType == 0) { //修剪
            // Speed is a divisor here; at speed 2 a handle at exactly 500,000 µs is moved to
            // 501,000.
            if (endTime == TimeUnit.SECONDS.toMicros(1) / currentClip.getSpeed()) {
                endTime += 1000;
            }
            // Position as a fraction of the cut range the trim bar spans, at play speed: endTime
            // 2,000,000 µs, range 8,000,000 µs and speed 2 give 0.5.
            double time = (endTime + 0.0) / (currentClip.getCutEndTime() - currentClip.getCutStartTime()) * currentClip.getSpeed();
            // The adjusted value is not used in this branch; progress and the view take the
            // unadjusted fraction.
            applySpeedFactor(time, startOrEnd == 1, true);
            progress = (float) time;
            //视频裁剪参数调节
            cutHelper.onResume();
            mView.setPropertyBeta((float) time);
            postSeek(startOrEnd == 1);
            // The view gets the handle time in source time, scaled up by speed.
            mView.setPropertyStartAnimated(startOrEnd == 1, (long) (endTime * currentClip.getSpeed()));
            mHandler.postDelayed(() -> updateProgressDelayed(time), 100);
            mView.setPropertyEnabled(AppPreferences.isShowMusicPoint(mContext));
        } else if (actionType == 1) { //裁剪
            // The start handle (1) is held at or below currentOverlap and the end handle (2) at or
            // above maxOverlap. With maxOverlap 2,000,000, an end handle at 1,500,000 becomes
            // 2,000,000.
            if (startOrEnd == 1 && endTime > currentOverlap) {
                endTime = currentOverlap;
            } else if (startOrEnd == 2 && endTime < maxOverlap) {
                endTime = maxOverlap;
            }
            // Fraction of the whole source length at play speed: 3,000,000 µs of a 12,000,000
            // source at speed 2 gives 0.5.
            double time = (endTime + 0.0) / (currentClip.getSourceEndTime() - currentClip.getSourceStartTime()) * currentClip.getSpeed();
            applySpeedFactor(time, startOrEnd == 1, true);
            progress = (float) time;
            //视频裁剪参数调节
            mView.setPropertyBeta((float) time);
            if (startOrEnd == 1) {
                mView.setPropertyGamma((float) time);
            } else {
                mView.setPropertyDelta((float) time);
            }
            postSeek(startOrEnd == 1);
            seekByClipEdge(endTime, actionType, currentClip);
            mHandler.postDelayed(() -> updateProgressOffset(time), 100);
        } else {
            if (endTime == TimeUnit.SECONDS.toMicros(1) / currentClip.getSpeed()) {
                endTime += 1000;
            }
            // Fraction of the clip's duration: 1,500,000 of 3,000,000 gives 0.5.
            double time = (endTime + 0.0) / (currentClip.getDuration());
            applySpeedFactor(time, startOrEnd == 0, true);
            progress = (float) time;

            //视频裁剪参数调节
            mView.setPropertyEpsilon((float) time);
            mView.setPropertyBeta((float) time);
            // Split seeks with the handle time scaled up by speed.
            seekByClipEdge((long) (endTime * currentClip.getSpeed()), actionType, currentClip);
            postSeek(true);
            mHandler.postDelayed(() -> updateProgressPosition(time), 100);
        }
        // After 500 ms progress is set to -1, and the lock follows the delegate's playing state.
        mHandler.postDelayed(() -> resetProgress(), 500);
        mView.setPropertyLocked(cutHelper.isPlayingState());
    }

    private void updateProgressDelayed(double time) {
        mView.setPropertyBeta((float) time);
    }

    private void updateProgressOffset(double time) {
        mView.setPropertyBeta((float) time);
    }

    private void updateProgressPosition(double time) {
        mView.setPropertyBeta((float) time);
    }

    private void resetProgress() {
        progress = -1;
    }

    private void seekByClipEdge(long endTime, int actionType, MediaClip currentClip) {
        // Half a 1/10 s step: the handle plus 50,000 µs.
        long seekTime = endTime + TimeUnit.SECONDS.toMicros(1) / 20;
        // The offset is the source start for trim and crop, and the cut start for split.
        long offset = actionType != 2 ? currentClip.getSourceStartTime() : currentClip.getCutStartTime();
        // Both seek flags are true only when the handle is at least 50,000 µs in and 50,000 µs
        // past it still fits the source. With a source duration of 10,000,000, a handle at
        // 9,980,000 gives 10,030,000, so both flags are false.
        if (endTime >= TimeUnit.SECONDS.toMicros(1) / 20 && seekTime <= currentClip.getSourceDuration()) {
            seekTo(endTime - offset, true, true);
        } else {
            seekTo(endTime - offset, false, false);
        }
    }
}
