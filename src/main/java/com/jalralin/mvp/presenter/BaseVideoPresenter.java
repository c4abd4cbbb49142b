/*
 * Base presenter for the video editor screens. It ties the shared player, clip managers, timeline
 * manager and overlay items to an EditorView. Every seek follows one pattern: cancel pending
 * callbacks, disable the timeline, move it, seek the player, then post either a repeat seek or
 * mPlayingUpdater, which enables the timeline after the delay once the player is prepared. Player
 * progress returns through onProgress, which converts timeline time to clip time for the track
 * view and records the position that restore and refreshPosition use. Overlay taps are routed to
 * sticker or text editing over the event bus, and the lifecycle hooks cancel pending runnables and
 * drop the clip listener.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.CloseTextEvent;
import com.jalralin.event.OpenFragmentEvent;
import com.jalralin.event.SelectItemEvent;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.QAndAFragment;
import com.jalralin.instashot.fragment.video.VideoStickerFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.base.MvpPresenter;
import com.jalralin.mvp.view.EditorView;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatter;
import com.jalralin.workspace.BaseWorkspace;
import com.jalralin.workspace.VideoWorkspace;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseVideoPresenter<V extends EditorView>
        extends MvpPresenter<V> implements VideoPlayerListener {
    private static final String TAG = "BaseVideoPresenter";
    // offset in µs subtracted from positions at or past the end of the timeline
    private static final long DEFAULT_SEEK_STEP = TimeUnit.MILLISECONDS.toMicros(10);
    // delay in ms before the timeline is enabled again after a seek
    private static final int SEEK_DELAY = 500;
    /**
     * Last known playback position in µs. It is written by onProgress and the position setters,
     * read from the saved bundle as -1 when the key is absent, and used instead of the player's
     * position by refreshPosition while restoring.
     */
    long restorePositionUs = 0;
    /**
     * This field defines whether the state of this presenter is being restored.
     */
    boolean restoring;
    /**
     * Posted after each seek. It enables the timeline only if the player is prepared by then;
     * otherwise the timeline stays disabled until a later seek or layout change posts it again.
     */
    private final Runnable mPlayingUpdater = new Runnable() {
        @Override
        public void run() {
            if (mVideoPlayer.isPrepared()) {
                mView.setTimelineEnabled(true);
            }
        }
    };
    /**
     * A single reused instance, so setSeekPosition overwrites any earlier target and
     * removeCallbacks cancels the pending repeat before a new one is posted.
     */
    final ForceSeekRunnable mSeekRunnable = new ForceSeekRunnable();
    /**
     * While true, onProgress and updatePositionUi leave the track offset and time text alone;
     * togglePlayback clears it when playback starts.
     */
    boolean seeking = false;
    /**
     * Cleared in onDestroy and reported by isInitialized.
     */
    boolean initialized = false;
    protected VideoPlayerPresenter mVideoPlayer;
    protected AudioClipManager mAudioClipManager;
    protected MediaClipManager mVideoClipManager;
    protected TrackClipManager mTimelineManager;
    protected FixedTimeToPxDiff mTimeToPxDiff;
    /**
     * The overlay items, one GraphicItemManager under the three names the subclasses use.
     */
    protected final GraphicItemManager graphicItemManager;
    protected final GraphicItemManager itemManager;
    protected final GraphicItemManager mItemView;

    /**
     * The player and the clip, audio and track managers are shared instances obtained through
     * getInstance, while the time-to-pixel helper is created anew for each presenter.
     */
    public BaseVideoPresenter(V baseView) {
        super(baseView);
        mVideoPlayer = VideoPlayerPresenter.getInstance();
        mAudioClipManager = AudioClipManager.getInstance(mContext);
        mVideoClipManager = MediaClipManager.getInstance(mContext);
        mTimelineManager = TrackClipManager.getInstance(mContext);
        mTimeToPxDiff = new FixedTimeToPxDiff(mContext);
        graphicItemManager = GraphicItemManager.getInstance(mContext);
        itemManager = graphicItemManager;
        mItemView = graphicItemManager;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Stops at the first audio clip whose file is missing. Either branch below then yields 6404,
     * so the result is 0 when every path exists and 6404 otherwise; checkClips is still called in
     * the missing case.
     */
    int checkAudioFiles() {
        int errorReason = 0;
        for (AudioClip audioClip : mAudioClipManager.getSortedClips()) {
            if (!FileUtils.exists(audioClip.path)) {
                AppLog.logError(TAG, "InputAudioFile " + audioClip.path + " does not exist!");
                errorReason = 6404;
                break;
            }
        }
        if (errorReason != 0) {
            if (!mAudioClipManager.checkClips()) {
                return 6404;
            }
        }

        return errorReason;
    }

    /**
     * Checks clips in order and stops at the first problem: a missing source file gives 6406 for
     * an image and 6403 for a video, and a non-empty second path that is missing gives 6406.
     */
    int checkVideoFiles() {
        int errorReason = 0;
        for (MediaClip clip : mVideoClipManager.getClips()) {
            final VideoClip videoClip = clip;
            if (!FileUtils.exists(videoClip.getFileInfo().getPath())) {
                AppLog.logError(TAG, "InputVideoFile " + videoClip.getFileInfo().getPath()
                        + " does not exist!");
                errorReason = videoClip.isImage() ? 6406 : 6403;
                break;
            }
            else if (!TextUtils.isEmpty(videoClip.getPath())
                    && !FileUtils.exists(videoClip.getPath())) {
                AppLog.logError(TAG, "InputBackgroundFile " + videoClip.getPath()
                        + " does not exist!");
                errorReason = 6406;
                break;
            }
        }
        // A found error is replaced by 6405 when the manager then reports no clips.
        if (errorReason != 0) {
            if (mVideoClipManager.getClipCount() <= 0) {
                return 6405;
            }
        }

        return errorReason;
    }

    public boolean isRestoring() {
        return restoring;
    }

    /**
     * Fits the project's stored aspect ratio into the preview area through the inherited rect
     * helper.
     */
    Rect getPreviewRect() {
        float aspectRatio = (float) mVideoClipManager.getAspectRatio();
        return mPreviewRectHelper.getFittedRect(aspectRatio);
    }

    void updatePreviewRect(int index, float aspectRatio) {
        Rect textureRect = mPreviewRectHelper.getFittedRect(aspectRatio);
        mView.setPlayerSize(textureRect.width(), textureRect.height());
        mPreviewContainer.updateRect(textureRect, false);
    }

    /**
     * The preview is resized to the new ratio first. The manager is written only when its stored
     * ratio differs, so the call from rotateClip, made after the ratio is already stored, skips
     * the write.
     */
    public void setAspectRatio(final float aspectRatio) {
        updatePreviewRect(mView.getSelectedIndex(), aspectRatio);
        double ratio = mVideoClipManager.getAspectRatio();
        if (ratio != aspectRatio) {
            mVideoClipManager.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Converts a timeline position to a position inside clip clipIndex, with -1 meaning the value
     * is already timeline time. Example: a clip starting at 5,000,000 µs and timeline 8,000,000
     * give 3,000,000.
     */
    protected long toClipTime(final int clipIndex, final long timelineTime) {
        if (clipIndex == -1) {
            return timelineTime;
        }

        long clipTime = timelineTime - mVideoClipManager.getClipStartTime(clipIndex);
        MediaClip clip = mVideoClipManager.getClip(clipIndex);
        // At or past the source duration, any clip but the last is pulled back by 1 µs. For clip 0
        // of three, with duration 3,000,000 and timeline 3,000,000, the result is 2,999,999, just
        // below the duration.
        if (clip != null && clipTime >= clip.getSourceDuration()) {
            if (clipIndex < mVideoClipManager.getClipCount() - 1) {
                clipTime--;
            }
        }
        // never return a negative time
        return Math.max(0, clipTime);
    }

    /**
     * Inverse of toClipTime for a real index: it adds the clip's start time, and -1 returns the
     * value unchanged.
     */
    long toTimelineTime(int clipIndex, long clipTime) {
        final long startTime = mVideoClipManager.getClipStartTime(clipIndex);
        if (clipIndex != -1) {
            return startTime + clipTime;
        }
        return clipTime;
    }

    /**
     * Seeks to the start of clip clipIndex and resets the track view's offset for that clip to 0.
     */
    void seekToClip(final int clipIndex) {
        seekToClipInternal(clipIndex);
        mView.setTrackOffset(clipIndex, 0);
    }

    /**
     * Runs the same cancel, disable, seek and re-enable sequence as seekTo, but without moving the
     * timeline view or scheduling a repeat seek.
     */
    void seekToClipInternal(final int clipIndex) {
        if (mVideoPlayer == null) {
            return;
        }
        ThreadUtils.removeCallbacks(mPlayingUpdater);
        ThreadUtils.removeCallbacks(mSeekRunnable);
        mView.setTimelineEnabled(false);
        mVideoPlayer.seek(clipIndex, 0, true);
        ThreadUtils.postDelayed(mPlayingUpdater, SEEK_DELAY);
    }

    /**
     * Seeks to an absolute timeline position; negative times and a missing player are ignored.
     * Cancelling both pending runnables first leaves a single scheduled follow-up, so rapid seeks
     * re-enable the timeline only after the last one.
     */
    void seekTo(final long timeInUs, boolean forceIfPaused, final boolean enableFilter) {
        if (mVideoPlayer == null || timeInUs < 0) {
            return;
        }
        ThreadUtils.removeCallbacks(mPlayingUpdater);
        ThreadUtils.removeCallbacks(mSeekRunnable);
        mView.setTimelineEnabled(false);
        mView.seekTimeline(timeInUs);
        mView.updateState(1);
        // Clip index -1 passes timeInUs as timeline time, the same form ForceSeekRunnable uses.
        mVideoPlayer.seek(-1, timeInUs, enableFilter);
        // Without forceIfPaused the seek is repeated after 500 ms and the timeline re-enabled 400
        // ms later, about 900 ms in all. With it, only the re-enable is posted, at 500 ms.
        if (!forceIfPaused) {
            // repeat the seek once the delay has passed
            mSeekRunnable.setSeekPosition(timeInUs);
            ThreadUtils.postDelayed(mSeekRunnable, SEEK_DELAY);
        } else {
            ThreadUtils.postDelayed(mPlayingUpdater, SEEK_DELAY);
        }
    }

    /**
     * Moves only the timeline view and state. The player is not sought, and no runnable is
     * cancelled or posted.
     */
    void previewSeekTo(final long timeInUs, boolean forceIfPaused, final boolean enableFilter) {
        if (mVideoPlayer == null || timeInUs < 0) {
            return;
        }
        mView.setTimelineEnabled(false);
        mView.seekTimeline(timeInUs);
        mView.updateState(1);
    }

    /**
     * The player seeks within the clip while the timeline is moved to the derived timeline time.
     * The delayed repeat gets the derived timeline time.
     */
    public void onClipUpdated(final int clipIndex, final long clipTime, boolean forceIfPaused, final boolean enableFilter) {
        if (mVideoPlayer == null || clipTime < 0) {
            return;
        }
        // Example: clip 2 starting at 6,000,000 µs with clipTime 500,000 gives 6,500,000 for the
        // timeline view and the repeat seek, while the player itself seeks by clip index and clip
        // time.
        long timelineTime = toTimelineTime(clipIndex, clipTime);
        ThreadUtils.removeCallbacks(mPlayingUpdater);
        ThreadUtils.removeCallbacks(mSeekRunnable);
        mView.setTimelineEnabled(false);
        mView.seekTimeline(timelineTime);
        mView.updateState(1);
        mVideoPlayer.seek(clipIndex, clipTime, enableFilter);
        if (!forceIfPaused) {
            // repeat the seek once the delay has passed
            mSeekRunnable.setSeekPosition(timelineTime);
            ThreadUtils.postDelayed(mSeekRunnable, SEEK_DELAY);
        } else {
            ThreadUtils.postDelayed(mPlayingUpdater, SEEK_DELAY);
        }
    }

    public void pausePlayback() {
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    public long getTotalDuration() {
        return mVideoClipManager.getTotalDuration();
    }

    public int getClipCount() {
        return mVideoClipManager.getClipCount();
    }

    /**
     * Maps the layout state being left to a track icon removal: states 2 and 4 remove the play
     * icon track, 3 removes the stop icon, and any other state does nothing.
     */
    void setPlayButton(int state) {
        switch (state) {
            case 2:
            case 4:
                mView.removeTrack(R.drawable.icon_video_play);
                break;
            case 3:
                mView.removeTrack(R.drawable.icon_video_stop);
                break;
        }
    }

    /**
     * Pushes the current properties of each listed clip to the player; indexes without a clip are
     * skipped.
     */
    void onClipsSelected(List<Integer> list) {
        for (Integer clipIndex : list) {
            MediaClip clip = mVideoClipManager.getClip(clipIndex);
            if (clip != null) {
                mVideoPlayer.setClipProperty(clipIndex, clip.toVideoClipProperty());
            }
        }
    }

    /**
     * The range is inclusive: start 2 and end 4 refresh three clips.
     */
    void onSizeChanged(int start, int end) {
        for (int i = start; i <= end; i++) {
            MediaClip clip = mVideoClipManager.getClip(i);
            if (clip != null) {
                mVideoPlayer.setClipProperty(i, clip.toVideoClipProperty());
            }
        }
    }

    /**
     * Each clip's timestamp is its start on the timeline, in µs.
     */
    protected void updateClipDurations() {
        final List<MediaClip> clips = mVideoClipManager.getClips();
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            long clipStartTime = mVideoClipManager.getClipStartTime(i);
            clip.setTimestamp(clipStartTime);
        }
    }

    /**
     * Reuses onItemsRemoved with a one-element list, so only this clip gets a property update
     * while every other clip is set on the player again.
     */
    protected void updateClipAt(int clipIndex) {
        onItemsRemoved(Collections.singletonList(clipIndex));
    }

    /**
     * Calls setCurrentClip for every clip index except position: 0 for indexes below it, 1 for
     * those above. With position 1 and three clips the calls are 0 then 1, so the final call
     * decides the player's state.
     */
    protected void updateTrackState(int position) {
        for(int i = 0; i < mVideoClipManager.getClipCount(); i ++) {
            if(position > i) {
                mVideoPlayer.setCurrentClip(0);
            } else if(position < i) {
                mVideoPlayer.setCurrentClip(1);
            }
        }
    }

    /**
     * Walks every clip. A missing file is only logged, and the clip is still handed to the player.
     * getClip is used without a null check, so each index below the count must hold a clip.
     */
    protected void onItemsRemoved(List<Integer> affectedEntries) {
        for (int i = 0; i < mVideoClipManager.getClipCount(); i++) {
            MediaClip clip = mVideoClipManager.getClip(i);
            if (!FileUtils.exists(clip.getFileInfo().getPath())) {
                AppLog.logError(TAG, "File " + clip.getFileInfo().getPath() +
                        " does not exist!");
            }

            // A null list reloads every clip with setClip. Otherwise the listed indexes only get
            // their properties refreshed, and the rest are reloaded.
            if (affectedEntries == null) {
                mVideoPlayer.setClip(clip, i);
            } else {
                if (!affectedEntries.contains(i)) {
                    mVideoPlayer.setClip(clip, i);
                } else {
                    VideoClipProperty clipProperty = clip.toVideoClipProperty();
                    mVideoPlayer.setClipProperty(i, clipProperty);
                }
            }
        }
    }

    float getAspectRatioValue(int aspectRatio) {
        double value;
        if (aspectRatio == 7) {
            value = mVideoClipManager.getAspectRatio();
        } else {
            value = mVideoClipManager.getAspectRatio();
        }
        return (float) value;
    }

    /**
     * A saved blur level of -1 returns the last saved background colors; any other level returns
     * two black entries.
     */
    int[] getBackgroundColors() {
        if (AppPreferences.getLastBlurLevel(mContext) == -1) {
            return AppPreferences.getLastBackgroundColors(mContext);
        } else {
            return new int[]{Color.BLACK, Color.BLACK};
        }
    }

    /**
     * Routes a tap on an overlay item. Items that are neither a sticker or animation nor text are
     * ignored.
     */
    public void onItemSingleTap(View view, BaseItem baseItem) {
        if (ItemTypes.isEmojiStickerOrAnimation(baseItem)) {
            // With the sticker panel open, the panel is told which sticker was tapped by its
            // position in the sticker list; indexOf gives -1 for an item missing from that list.
            if(mView.hasFragment(VideoStickerFragment.class)) {
                EventBusUtils.getInstance().post(new SelectItemEvent(mItemView.getStickers().indexOf(baseItem), true));
                if(mItemView.getStickerCount() == 0) {
                    mView.updateTrackLayout();
                    mTimelineManager.focusActivePanel();
                }
            } else {
                // Without the panel, the item is selected directly and the track is updated. The
                // cast requires the item to be a VideoClipInfo, otherwise a ClassCastException is
                // thrown.
                mItemView.selectItem(baseItem);
                //更新片段
                mTimelineManager.updateItem((VideoClipInfo) baseItem);
                //更新片段
                mTimelineManager.refreshSelectedPanel();
                mItemView.refresh();
                mView.updateTrackLayout();
                if(mItemView.getStickerCount() == 0) {
                    mTimelineManager.focusActivePanel();
                }
                mView.updateState(1);
            }
        } else if (ItemTypes.isTextItem(baseItem)) {
            if(mView.hasFragment(VideoTextFragment.class)) {
                // The second event argument is false here and true in the sticker branch.
                EventBusUtils.getInstance().post(new SelectItemEvent(mItemView.getTexts().indexOf(baseItem), false));
                if(mItemView.getTextCount() == 0) {
                    mTimelineManager.focusActivePanel();
                    mView.updateTrackLayout();
                }
            } else {
                mItemView.selectItem(baseItem);
                mTimelineManager.updateItem((VideoClipInfo) baseItem);
                mTimelineManager.refreshSelectedPanel();
                mItemView.refresh();
                if(mItemView.getTextCount() == 0) {
                    mTimelineManager.focusActivePanel();
                }
                mView.updateTrackLayout();
                mView.updateState(1);
            }
        }
    }

    public void onItemSwapped(View view, BaseItem src, BaseItem dest) {
    }

    public void onItemMoving(View view, BaseItem src) {
    }

    public void onItemSwapping(View view, BaseItem src, BaseItem dest) {
    }

    public void onItemSwapStart(View view, BaseItem src, BaseItem dest) {
    }

    /**
     * Dragging and swapping overlay items are both reported off here, which the empty swap
     * callbacks above match. Subclasses can override either.
     */
    public boolean isItemDragEnabled() {
        return false;
    }

    public boolean isItemSwapEnabled() {
        return false;
    }

    /**
     * Opens an editor for the double-tapped item unless the AppSettings flag is on. Stickers and
     * animations open the sticker fragment with Key.Add.Type -1, and any other item opens the text
     * fragment. An item the manager cannot index (-1) is ignored.
     */
    public void onItemDoubleTap(View view, BaseItem baseItem) {
        if (AppSettings.getInstance().isEnabled()) {
            return;
        }
        if (ItemTypes.isEmojiStickerOrAnimation(baseItem)) {
            int index = mItemView.getItemIndex(baseItem);
            if (index == -1) {
                return;
            }
            Bundle bundle = BundleBuilder.newBuilder()
                    .putInt("Key.Selected.Text.Index", index)
                    .putInt("Key.Add.Type", -1)
                    .build();
            EventBusUtils.getInstance().post(new OpenFragmentEvent(VideoStickerFragment.class, bundle, true, false, true));
        } else {
            int index = mItemView.getItemIndex(baseItem);
            if (index == -1) {
                return;
            }
            Bundle bundle = BundleBuilder.newBuilder()
                    .putInt("Key.Selected.Text.Index", index)
                    .build();
            EventBusUtils.getInstance().post(new OpenFragmentEvent(VideoTextFragment.class, bundle, true, false, true));
        }
    }

    /**
     * Like onItemDoubleTap but acts on destItem. Tapping text while the text fragment is shown
     * posts CloseTextEvent instead of reopening it, and items that are neither stickers nor text
     * are ignored.
     */
    public void onItemSwapTap(View view, BaseItem srcItem, BaseItem destItem) {
        if (AppSettings.getInstance().isEnabled()) {
            return;
        }
        if (ItemTypes.isEmojiStickerOrAnimation(destItem)) {
            int index = mItemView.getItemIndex(destItem);
            if (index == -1) {
                return;
            }
            Bundle bundle = BundleBuilder.newBuilder()
                    .putInt("Key.Selected.Text.Index", index)
                    .putInt("Key.Add.Type", -1)
                    .build();
            EventBusUtils.getInstance().post(new OpenFragmentEvent(VideoStickerFragment.class, bundle, true, false, true));
        } else if (ItemTypes.isTextItem(destItem)) {
            if(mView.hasFragment(VideoTextFragment.class)) {
                EventBusUtils.getInstance().post(new CloseTextEvent());
            } else {
                int index = mItemView.getItemIndex(destItem);
                if (index == -1) {
                    return;
                }
                Bundle bundle = BundleBuilder.newBuilder()
                        .putInt("Key.Selected.Text.Index", index)
                        .build();
                EventBusUtils.getInstance().post(new OpenFragmentEvent(VideoTextFragment.class, bundle, true, false, true));
            }
        }
    }

    @Override
    protected BaseWorkspace createWorkspace() {
        return new VideoWorkspace(mContext);
    }

    /**
     * A missing player counts as ready.
     */
    public boolean isPlayerReady() {
        return mVideoPlayer == null || mVideoPlayer.isPrepared();
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        // restoring is true whenever the presenter is created with a saved state bundle.
        restoring = savedInstanceState != null;
    }

    @Override
    public void onDestroy() {
        // Audio clip state is saved before initialized is cleared and the base teardown runs.
        if (mAudioClipManager != null) {
            mAudioClipManager.saveInstanceState(mContext);
        }
        initialized = false;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes both pending runnables from the inherited handler and drops the clip listener
        // set on the manager.
        mHandler.removeCallbacks(mPlayingUpdater);
        mHandler.removeCallbacks(mSeekRunnable);
        if (mVideoClipManager != null) {
            mVideoClipManager.setClipListener(null);
        }
    }

    @Override
    public void onRelease(Runnable runnable) {
        super.onRelease(runnable);
        // Same cleanup as onDetach, done after the base release.
        mHandler.removeCallbacks(mPlayingUpdater);
        mHandler.removeCallbacks(mSeekRunnable);
        if (mVideoClipManager != null) {
            mVideoClipManager.setClipListener(null);
        }
    }

    @Override
    public void onLayoutChanged(int fromState, int toState, int ty, int uy) {
        // fromState picks the icon to remove and how the timeline is disabled. State 1 re-enables
        // it after 500 ms, states 2 to 4 leave it disabled with no re-enable scheduled, and other
        // states change nothing.
        setPlayButton(fromState);
        switch (fromState) {
            case 1:
                disableTimelineBriefly();
                break;
            case 2:
                disableTimeline();
                break;
            case 3:
                disableTimeline();
                break;
            case 4:
                disableTimeline();
                break;
        }
    }

    private void disableTimelineBriefly() {
        ThreadUtils.removeCallbacks(mPlayingUpdater);
        ThreadUtils.removeCallbacks(mSeekRunnable);
        mView.setTimelineEnabled(false);
        ThreadUtils.postDelayed(mPlayingUpdater, SEEK_DELAY);
    }

    /**
     * mSeekRunnable is left pending, so a repeat seek that is already scheduled still runs and
     * posts the re-enable itself.
     */
    private void disableTimeline() {
        ThreadUtils.removeCallbacks(mPlayingUpdater);
        mView.setTimelineEnabled(false);
    }

    @Override
    public void onProgress(final long timeInUs) {
        // Recorded on every callback, so restorePositionUs follows playback.
        setRestorePosition(timeInUs);
        MediaClip clip = mVideoClipManager.getClipAtTime(timeInUs);
        int clipIndex = mVideoClipManager.indexOfClip(clip);
        // While seeking, the track offset and time text are not updated, but the timeline is still
        // moved below.
        if (!seeking) {
            if (clipIndex >= 0) {
                long clipTime = toClipTime(clipIndex, timeInUs);
                mView.setTrackOffset(clipIndex, clipTime);

                String formattedTime = TimeFormatter.formatWithTenths(timeInUs);
                mView.showError(formattedTime);
            }
        }
        mView.seekTimeline(toTimelineTime(timeInUs));
        mView.updateState(1);
    }

    /**
     * Positions at or past the total duration are moved back 10 ms: in a 10,000,000 µs project,
     * 10,000,000 becomes 9,990,000. Earlier positions pass unchanged.
     */
    protected long toTimelineTime(long timeInUs) {
        return timeInUs >= getTotalDuration() ? timeInUs - DEFAULT_SEEK_STEP : timeInUs;
    }

    /**
     * Called once the editing panel's view exists: from then on this presenter gets the player's
     * callbacks.
     */
    public void onViewReady() {
        initPlayer();
    }

    /**
     * Enables the filter and registers this presenter for both render and progress callbacks;
     * onProgress is only called once this has run.
     */
    public void initPlayer() {
        mVideoPlayer.setFilterEnabled(true);
        mVideoPlayer.setRenderListener(this);
        mVideoPlayer.setProgressListener(this);
    }

    /**
     * A null surface is logged and ignored. Otherwise the surface is attached, the render surface
     * resized and a frame requested.
     */
    public void setSurface(Object surface, int width, int height) {
        if (surface == null) {
            AppLog.logError(TAG, "nativeWindow is not available");
            return;
        }
        mVideoPlayer.setSurface(surface);
        mVideoPlayer.resizeRenderSurface(width, height);
        mVideoPlayer.requestRender();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoPlayer != null) {
            // Saves the player's current position, not restorePositionUs.
            outState.putLong("mRestorePositionUs", mVideoPlayer.getCurrentPosition());
            AppLog.logError(TAG, getClassName()+", saveVideoState-mRestorePositionUs="+
                    mVideoPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // -1 when the bundle holds no saved position.
        restorePositionUs = savedInstanceState.getLong("mRestorePositionUs", -1);
        AppLog.logError(TAG, getClassName()+", restoreVideoState-mRestorePositionUs="+
                restorePositionUs);
    }

    /**
     * Like updatePreviewRect but passes true to updateRect. The frame request is posted to the
     * handler, so it runs in a later message after the resize.
     */
    public void updatePreviewAndRender() {
        float aspectRatio = (float) mVideoClipManager.getAspectRatio();
        Rect previewRect = mPreviewRectHelper.getFittedRect(aspectRatio);
        mView.setPlayerSize(previewRect.width(), previewRect.height());
        mPreviewContainer.updateRect(previewRect, true);
        mHandler.post(() -> renderFrame());
    }

    private void renderFrame() {
        mVideoPlayer.requestRender();
    }

    /**
     * Clears seeking before play, so onProgress resumes updating the track offset.
     */
    public void togglePlayback() {
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        } else {
            seeking = false;
            mVideoPlayer.play();
        }
    }

    public void stopPlayer() {
        mVideoPlayer.restartPlayback();
    }

    public void refreshPlayerFrame() {
        if (mVideoPlayer != null) {
            mVideoPlayer.requestRender();
        }
    }

    /**
     * The int parameter limits this setter to positions up to Integer.MAX_VALUE, about 2147
     * seconds in µs.
     */
    void setRestorePositionValue(int value){
        restorePositionUs = value;
    }

    /**
     * Updates the track time and time text only when not seeking and the player is not prepared;
     * the total duration text is refreshed every time.
     */
    private void updatePositionUi(final long timeInUs) {
        MediaClip clip = mVideoClipManager.getClipAtTime(timeInUs);
        final int clipIndex = mVideoClipManager.indexOfClip(clip);
        if (!seeking && !mVideoPlayer.isPrepared()) {
            if (clipIndex >= 0) {
                // Track time is relative to the clip's start: 7,000,000 in a clip starting at
                // 5,000,000 gives 2,000,000.
                mView.setTrackTime(clipIndex, timeInUs - clip.getStartTime());

                String formattedTime = TimeFormatter.formatWithTenths(timeInUs);
                mView.showError(formattedTime);
            }
        }

        // Display the total duration of the video
        String totalDuration = TimeFormatter.formatWithTenths(
                mVideoClipManager.getTotalDuration());
        mView.showMessage(totalDuration);
    }

    public void refreshPosition() {
        // During a restore the stored position is shown instead of the player's.
        final long currentPosition = restoring ? restorePositionUs :
                mVideoPlayer.getCurrentPosition();
        updatePositionUi(currentPosition);
    }

    /**
     * Position mode 7 passes through unchanged; every other mode maps to 1.
     */
    public int getPlaybackMode() {
        int playbackMode;
        int positionMode = AppPreferences.getVideoPositionMode(mContext);
        switch (positionMode) {
            case 7:
                playbackMode = 7;
                break;
            default:
                playbackMode = 1;
                break;
        }
        return playbackMode;
    }

    public void openQAndA(int expendType) {
        // Playback is paused before the help fragment is opened.
        mVideoPlayer.pause();

        Bundle bundle = BundleBuilder.newBuilder()
                .putInt("Key.QA.Title.Color", R.color.bg_tool_bar_color)
                .putInt("Key.QA.Background.Color", R.color.white_color)
                .putInt("Key.QA.Text.Color", R.color.white_color)
                .putInt("Key.QA.Expend.Type", expendType)
                .build();
        EventBusUtils.getInstance().post(new OpenFragmentEvent(QAndAFragment.class, bundle, true, true));
    }

    /**
     * Stores the position to restore playback from.
     *
     * @param timeInUs The position in µs.
     */
    void setRestorePosition(long timeInUs) {
        restorePositionUs = timeInUs;
    }

    /**
     * The editor's name for setRestorePosition.
     */
    public void setPlaybackPosition(long positionUs) {
        setRestorePosition(positionUs);
    }

    /**
     * The editor's name for onClipUpdated.
     */
    public void seekToClipPosition(int clipIndex, long clipTimeUs, boolean forceIfPaused, boolean enableFilter) {
        onClipUpdated(clipIndex, clipTimeUs, forceIfPaused, enableFilter);
    }

    /**
     * Flips the clip and renders a new frame.
     *
     * @param currentClip The MediaClip to be flipped.
     * @param flip        The flip flag passed to the clip.
     */
    public void flipClip(MediaClip currentClip, boolean flip) {
        // A null clip is logged and ignored, as in rotateClip.
        if (currentClip == null) {
            AppLog.logError(TAG, "doFlip: The currently obtained clip is null");
            return;
        }
        currentClip.setFlipped(flip);
        mVideoPlayer.requestRender();
    }

    public void flipHorizontal(MediaClip currentClip) {
        // Passes false as the flip flag.
        flipClip(currentClip, false);
    }

    /**
     * Rotates the clip by 90 degrees and renders a new frame.
     *
     * @param currentClip The MediaClip to be rotated.
     * @param anti        The rotation flag passed to the clip.
     */
    public void rotateClip(MediaClip currentClip, boolean anti) {
        if (currentClip == null) {
            AppLog.logError(TAG, "doRotate90: The currently obtained clip is null");
            return;
        }
        currentClip.rotateBy90(anti);
        // When the first clip reaches rotation value 7, the project ratio is inverted, so 1.7778
        // becomes 0.5625. setAspectRatio then resizes the preview, and because the manager already
        // holds the new value, its write is skipped.
        if (currentClip.getRotation() == 7
                && mVideoClipManager.indexOfClip(currentClip) == 0) {
            mVideoClipManager.setAspectRatio(1.0d / mVideoClipManager.getAspectRatio());
            setAspectRatio((float) mVideoClipManager.getAspectRatio());
        }
        mVideoPlayer.requestRender();
    }

    public void rotateClip90(MediaClip currentClip) {
        rotateClip(currentClip, false);
    }

    /**
     * Repeat seek posted by seekTo and onClipUpdated. It seeks to the stored timeline position
     * with the filter enabled, then schedules the timeline re-enable 400 ms later.
     */
    private class ForceSeekRunnable implements Runnable {
        long seekPositionUs = 0;

        void setSeekPosition(long timeInUs) {
            seekPositionUs = timeInUs;
        }

        @Override
        public void run() {
            if (mVideoPlayer != null) {
                AppLog.logError(TAG, "forceSeekTo:" + seekPositionUs);
                mVideoPlayer.seek(-1, seekPositionUs, true);
                ThreadUtils.postDelayed(mPlayingUpdater, SEEK_DELAY - 100);
            }
        }
    }
}
