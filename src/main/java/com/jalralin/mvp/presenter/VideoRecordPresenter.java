/*
 * Presenter for a voice-over screen that records microphone audio over the video timeline.
 * Recording starts at the playhead: a RecordClip is created, and once the track panel has laid
 * out, the video is muted and played while the AudioRecorder writes to the clip's path.
 * stopRecording hands that file to an AudioConverter, and audioInfoCallback turns the result into
 * an AudioClip that is added to the player and the audio clip manager. mRecordManager is a shared
 * instance holding the session's recorded clips and its current clip. apply, back press and
 * discard each reset it, post EffectEvent(0) and scroll the timeline back to the playhead after
 * 300 ms.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.EffectEvent;
import com.jalralin.event.TrackEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioConverter;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.record.AudioRecorder;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.instashot.videoengine.VideoFileInfo2;
import com.jalralin.instashot.widget.HorizontalClipsSeekBar;
import com.jalralin.mvp.view.RecordView;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.clip.MediaClipItemManager;
import com.jalralin.track.clip.RecordClip;
import com.jalralin.utils.AppBus;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordPresenter extends MultipleClipEditPresenter<RecordView> {
    /**
     * Built in onCreate and resetRecorder, and stays null if construction fails, so each use
     * checks for null first.
     */
    private AudioRecorder recorder;
    private RecordClipManager mRecordManager = RecordClipManager.getInstance(mContext);
    private AudioConverter mAudioConverter;
    private AudioClip mCurrentAudio;

    public VideoRecordPresenter(RecordView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        // If the recorder cannot be built, the fragment is removed, but setup below still runs.
        super.onCreate(intent, args, savedInstanceState);

        try {
            recorder = new AudioRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessageAsync(mContext, "Recording function is not available");
            mView.removeFragment(VideoRecordFragment.class);
        }
        mAudioConverter = new AudioConverter();

        mView.setRecording(false, mRecordManager.getClipCount());

        List<AudioClip> recordVideoClipList = mRecordManager.getAudioClips();
        List<AudioClip> sourceList = audioClipManager.getAudioClips();
        List<AudioClip> removeClipList = new ArrayList<>();
        // After a state restore, the clip strip shows only source clips whose path matches no
        // recorded clip.
        if (savedInstanceState != null) {
            for (AudioClip removeAudio : sourceList) {
                boolean exists = false;
                for (AudioClip recordVideoAudio : recordVideoClipList) {
                    if (recordVideoAudio.path.equals(removeAudio.path)) {
                        exists = true;
                    }
                }
                if (!exists) {
                    removeClipList.add(removeAudio);
                }
            }
            mView.showClips(removeClipList);
        } else {
            // On a fresh start, the selected audio clip becomes the current RecordClip and the
            // strip shows every other clip.
            final int currentClipIndex = mView.getCurrentPosition();
            if (currentClipIndex != -1) {
                mCurrentAudio = audioClipManager.getClip(currentClipIndex);
                if (mCurrentAudio != null) {
                    for (AudioClip removeAudio : sourceList) {
                        if (removeAudio.equals(mCurrentAudio)) {
                            RecordClip part = new RecordClip(removeAudio);
                            mRecordManager.setCurrentClip(part);
                            mRecordManager.addClip(part);
                            mRecordManager.addAudioClip(removeAudio);
                            updateAddButton();
                        } else {
                            removeClipList.add(removeAudio);
                        }
                    }
                    mView.showClips(removeClipList);

                    // The clip's absolute start is split into a video clip index and an offset
                    // inside it; a start of 5,000,000 in a clip that begins at 3,000,000 gives
                    // offset 2,000,000.
                    long av = mCurrentAudio.getStartTime();
                    int index = videoClipManager.getClipIndex(av);
                    long offset = av - videoClipManager.getClipStartTime(index);

                    // Posted so the scroll runs after the current message, while the seek below
                    // happens at once.
                    handler.post(() -> showPositionAt(index, offset));

                    seekToClipPosition(index, offset, true, true);
                }
            } else {
                mView.showClips(sourceList);
            }
        }
    }

    private void showPositionAt(int clipIndex, long offset) {
        mView.scrollToClip(clipIndex, offset);
    }

    @Override
    public void onSaveState(Bundle args) {
        super.onSaveState(args);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recording still running on resume is stopped, which also starts conversion of what was
        // captured.
        if (recorder != null && recorder.isRecording()) {
            stopRecording();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    public boolean onBackPressed() {
        mVideoPlayer.pause();
        // Always consumes the back press: with recorded clips the user is asked to discard,
        // otherwise the session is reset and the timeline re-scrolled.
        if (mRecordManager.getClipCount() != 0) {
            mView.showDiscardDialog();
        } else {
            mRecordManager.reset();
            mVideoPlayer.pause();

            // The position is read before the event is posted, so the delayed scroll can return to
            // it.
            final long currentPos = mVideoPlayer.getCurrentPosition();
            AppBus.getInstance().post(new EffectEvent(0));
            handler.postDelayed(() -> scrollTo(currentPos), 300);
        }
        return true;
    }

    private void scrollTo(long currentPos) {
        int index = videoClipManager.getClipIndex(currentPos);
        long clipOffset = currentPos - videoClipManager.getClipStartTime(index);
        mView.scrollToClip(index, clipOffset);
    }

    /**
     * Captures the playhead before clearing, then re-scrolls to it 300 ms after EffectEvent(0) is
     * posted.
     */
    public void discardRecordings() {
        mVideoPlayer.pause();
        final long currentPos = mVideoPlayer.getCurrentPosition();
        clearAllClips();
        AppBus.getInstance().post(new EffectEvent(0));
        handler.postDelayed(() -> restorePosition(currentPos), 300);
    }

    private void restorePosition(long currentPos) {
        int index = videoClipManager.getClipIndex(currentPos);
        long clipOffset = currentPos - videoClipManager.getClipStartTime(index);
        mView.scrollToClip(index, clipOffset);
    }

    public void deleteCurrentClip() {
        // Only the recorded clip under the playhead can be deleted; nothing happens when the
        // playhead is on no clip.
        RecordClip part = mRecordManager.getClipAt(mVideoPlayer.getCurrentPosition());
        if (part == null) {
            return;
        }
        mVideoPlayer.pause();
        // The clip's start is kept so the player and timeline can be moved back to where it began.
        long time = part.startTime;
        mRecordManager.removeClip(part);

        AudioClip removeAudio = mRecordManager.getAudioClip(part);
        if (removeAudio != null) {
            mVideoPlayer.removeAudio(removeAudio);
            int index = videoClipManager.getClipIndex(time);
            long offset = time - videoClipManager.getClipStartTime(index);
            seekTo(time, true, true);
            mView.scrollToClip(index, offset);
            audioClipManager.removeClip(removeAudio);
            mRecordManager.removeAudioClip(removeAudio);
        }
        // Runs whether or not an audio clip was found, so the record button state reflects the new
        // clip count.
        mView.setRecording(false, mRecordManager.getClipCount());
        updateAddButton();
    }

    private void clearAllClips() {
        // Each recorded audio is removed from both the player and the shared audio clip manager
        // before the record manager is reset.
        for (AudioClip audioClip : mRecordManager.getAudioClips()) {
            mVideoPlayer.removeAudio(audioClip);
            audioClipManager.removeClip(audioClip);
        }
        mRecordManager.reset();
    }

    @Override
    public boolean apply() {
        mVideoPlayer.pause();

        AudioClip recordClip = mCurrentAudio;
        // Panels are refreshed unless the only recorded audio is still the clip the screen opened
        // with.
        if (recordClip != null && !(mRecordManager.getAudioClips().size() == 1 && mRecordManager.getAudioClips().contains(recordClip))) {
            timelineManager.refreshPanels();
        }
        mRecordManager.reset();
        final long currentPos = mVideoPlayer.getCurrentPosition();

        AppBus.getInstance().post(new EffectEvent(0));
        handler.postDelayed(() -> updatePositionUi(currentPos), 300);
        return true;
    }

    private void updatePositionUi(long currentPos) {
        int index = videoClipManager.getClipIndex(currentPos);
        long clipOffset = currentPos - videoClipManager.getClipStartTime(index);
        mView.scrollToClip(index, clipOffset);
    }

    @Override
    public void onLayoutChanged(int clipNum, int childCount, int scrollX, int width) {
        super.onLayoutChanged(clipNum, childCount, scrollX, width);
        // Only layout codes 2, 3 and 4 change the record controls; any other value just goes to
        // the superclass.
        switch (clipNum) {
            case 2:
                updateAddButton();
                break;

            case 3:
                mView.setRecordEnabled(false);
                break;

            case 4:
                if (recorder != null && recorder.isRecording()) {
                    stopRecording();
                }
                updateAddButton();
                break;
        }
    }


    public boolean startRecording() {
        if (isPlayerReady()) {
            return false;
        }

        // A new recording starts only when no recording is running; otherwise the view shows that
        // recording is unavailable.
        if (recorder == null || !recorder.isRecording()) {
            final long currentPos = mVideoPlayer.getCurrentPosition();
            RecordClip part = null;
            // No clip is created near the end of the video or when playback has finished
            if (mVideoPlayer.getState() != 4 && !(videoClipManager.getTotalDuration() - currentPos <= 300000)) {
                part = mRecordManager.createClip(currentPos);
            }
            if (part == null) {
                AppUtils.showMessageAsync(mContext, mView.getHostContext().getString(R.string.can_not_add_item));
                return false;
            }
            mView.setRecording(true, mRecordManager.getClipCount());
            mRecordManager.setCurrentClip(part);
            mRecordManager.addClip(part);

            final RecordClip recordClip = part;
            // Recording waits for the next global layout so the track panel has laid out the new
            // clip first; the listener removes itself and runs once.
            mView.getTrackPanel().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mView.getTrackPanel().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // If the panel cannot place the item, the clip is removed and the clips
                    // refreshed, so no empty clip remains.
                    if (mView.getTrackPanel().prepareRecordItem(recordClip.row, recordClip.column, recordClip.duration)) {
                        // The video's own audio is muted before recording and playback start, and
                        // stopRecording unmutes it.
                        muteAudio();
                        recorder.start(recordClip.path);
                        mVideoPlayer.start();
                    } else {
                        mRecordManager.removeClip(recordClip);
                        mRecordManager.refreshClips();
                        mView.setRecording(false, mRecordManager.getClipCount());
                        updateAddButton();
                        AppUtils.showMessageAsync(mContext, mView.getHostContext().getString(R.string.can_not_add_item));
                    }
                }
            });

            return true;
        }
        mView.showRecordUnavailable();
        return false;
    }

    public void stopRecording() {
        // The progress indicator stays up until audioInfoCallback finishes; on an exception it is
        // hidden here.
        mView.showProgress(true);
        try {
            mVideoPlayer.pause();
            // The recorder is stopped before the converter is given the current clip's path.
            recorder.stop();
            unmuteAudio();
            mAudioConverter.convert(mContext, 2,
                    mRecordManager.getCurrentClip().path, audioInfoCallback);
        } catch (Exception e) {
            e.printStackTrace();
            mView.showProgress(false);
        }
    }

    private void muteAudio() {
        mVideoPlayer.muteAudioTracks();
        mVideoPlayer.setVolume(0);
    }

    private void unmuteAudio() {
        mVideoPlayer.unmuteAudioTracks();
        mVideoPlayer.setVolume(1f);
    }

    public void updateControls() {
        if (mRecordManager.getClipCount() != 0) {
            mView.refreshTrack();
        }
    }

    public void updateAddButton() {
        // Recording is allowed only over a recorded clip slot, with no overlap, while the player
        // is paused.
        RecordClip part = mRecordManager.getClipAt(mVideoPlayer.getCurrentPosition());
        mView.setRecordEnabled(part != null && !isOverlapping() && !mVideoPlayer.isPlaying());
    }

    public boolean isOverlapping() {
        final long currentPos = mVideoPlayer.getCurrentPosition();
        // Overlap means a recorded clip and at least one active media item both cover the
        // playhead.
        return mRecordManager.hasClipAt(currentPos, false) && MediaClipItemManager.getInstance(mContext).countActiveAt(currentPos) > 0;
    }

    public HorizontalClipsSeekBar.ClipSeekListener createSeekListener() {
        return new HorizontalClipsSeekBar.ClipSeekListener() {

            @Override
            public void onPositionChanged(View scrollView, int clipIndex, long offset, int leftViewLength, boolean isLeft) {
                // Drag positions go to onSeeking, a settled scroll goes to onSeekEnd, and touch
                // down pauses and hides the controls.
                onSeeking(clipIndex, offset);
            }

            @Override
            public void onScrollTo(View view, int clipIndex, long offset) {
                pauseIfPlaying();
            }

            @Override
            public void onScrollIdle(View view, int clipIndex, long offset) {
                onSeekEnd(clipIndex, offset);
            }

            @Override
            public void onTouchUp() {
                mView.setVisibleState(true);
            }

            @Override
            public void onTouchDown() {
                mVideoPlayer.pause();
                mView.setVisibleState(false);
            }
        };
    }

    public void onSeeking(int clipIndex, long offset) {
        // Sets seeking until onSeekEnd clears it.
        seeking = true;
        mView.setVisibleState(false);
        // Clip-relative positions become absolute time; clip 2 starting at 4,000,000 with offset
        // 500,000 gives 4,500,000.
        final long t = videoClipManager.getClipStartTime(clipIndex) + offset;
        final long duration = videoClipManager.getTotalDuration();
        mView.setCurrentTime(TimeFormatter.formatWithTenths(t));
        mView.setTotalTime(TimeFormatter.formatWithTenths(duration));
        // While dragging, seekTo gets false for both flags; onSeekEnd repeats the seek with true
        // for both once scrolling stops.
        seekTo(t, false, false);
    }

    private AudioConverter.ConvertCallback audioInfoCallback = new AudioConverter.ConvertCallback() {

        @Override
        public void onStartConvert() {
            mView.showProgress(true);
        }

        @Override
        public void onFinishConvert(VideoFileInfo2 fileInfo, int errorCode) {
            // Runs for both success and failure: progress is hidden and recording mode is cleared
            // before the result is handled.
            mView.showProgress(false);
            mView.setRecording(false, mRecordManager.getClipCount());
            if (fileInfo != null) {
                RecordClip recordedClip = mRecordManager.getCurrentClip();
                // The converted file becomes an untrimmed clip at the recording's start time, with
                // volume and speed 1 and source type 2.
                AudioClip addAudioClip = new AudioClip(null);
                addAudioClip.displayName = recordedClip.name;
                addAudioClip.path = fileInfo.getPath();
                addAudioClip.startTime = recordedClip.startTime;
                addAudioClip.duration = fileInfo.getDuration();
                addAudioClip.trimStart = 0L;
                addAudioClip.trimEnd = addAudioClip.duration;
                addAudioClip.volume = 1.0f;
                addAudioClip.speed = 1.0f;
                addAudioClip.sourceType = 2;
                // Recordings that are too short are discarded
                if (addAudioClip.getCutDuration() >= 300 * 1000) {
                    mRecordManager.addAudioClip(addAudioClip);
                    mView.getTrackPanel().refreshItems();
                    mRecordManager.setRecordedDuration(fileInfo.getDuration());

                    audioClipManager.addClip(addAudioClip);
                    mVideoPlayer.addAudio(addAudioClip);

                    // Seeking one unit past the new clip's end leaves the playhead just after the
                    // recording.
                    long seekPos = addAudioClip.getEndTime() + 1;
                    seekTo(seekPos, true, true);
                } else {
                    AppLog.logError(getTag(), "onFinishConvert: duration to short " + addAudioClip.getCutDuration());
                    mView.getTrackPanel().refreshItems();
                    mRecordManager.removeClip(recordedClip);
                }

            } else {
                AppLog.logError(getTag(), "onFinishConvert: error");
                mView.getTrackPanel().refreshItems();
                RecordClip recordedClip = mRecordManager.getCurrentClip();
                if (recordedClip != null) {
                    mRecordManager.removeClip(recordedClip);
                }
            }
            // Cleared on every outcome, so the next startRecording sets a fresh current clip.
            mRecordManager.setCurrentClip(null);
        }
    };

    public void pauseIfPlaying() {
        // Pause playing state
        if (mVideoPlayer.getState() == 3) {
            mVideoPlayer.pause();
        }
    }

    /**
     * Ends a scroll gesture: shows controls, seeks to the settled position, sets playback state 1
     * and re-checks the record button.
     */
    public void onSeekEnd(int clipIndex, long offset) {
        mView.setVisibleState(true);
        final long t = videoClipManager.getClipStartTime(clipIndex) + offset;

        seekTo(t, true, true);
        mView.setCurrentTime(TimeFormatter.formatWithTenths(t));
        mView.setPlaybackState(1);
        updateAddButton();
        seeking = false;
    }

    public TrackAdapter<RecordClip> createTrackAdapter() {
        // Track panel changes become TrackEvents with codes 1, 2 and 3 for clips changed, attached
        // and detached.
        return new TrackAdapter<RecordClip>() {
            @Override
            public void onClipsChanged(View trackPanel, List<RecordClip> partList) {
                mView.onRecordEvent(new TrackEvent(1));
            }

            @Override
            public void onTrackAttached(View view) {
                mView.onRecordEvent(new TrackEvent(2));
            }

            @Override
            public void onTrackDetached(View view) {
                mView.onRecordEvent(new TrackEvent(3));
            }

            @Override
            public void onTrackTouch(View v, MotionEvent event, int index) {
                // Touching a recorded clip seeks to its start and enables recording 50 ms later.
                RecordClip part = mRecordManager.getClip(index);
                if (part != null) {
                    seekTo(part.startTime, true, true);
                    handler.postDelayed(() -> enableTrackInteraction(), 50);
                }
            }

            private void enableTrackInteraction() {
                mView.setRecordEnabled(true);
            }

            @Override
            public void onScrollEnabled(boolean enable) {
                mView.setVisibleState(enable);
            }
        };
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * The old recorder is released before a new one is built; if building fails, the fragment is
     * removed.
     */
    public void resetRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        try {
            recorder = new AudioRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            mView.removeFragment(VideoRecordFragment.class);
        }
    }

    @Override
    public String getTag() {
        return "VideoRecordPresenter";
    }
}
