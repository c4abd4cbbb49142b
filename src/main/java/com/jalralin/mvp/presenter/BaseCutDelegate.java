/*
 * Keeps the shared state and player plumbing for a clip-cutting screen, with subclasses supplying
 * the preparation, speed, seek-completion and end checks. The constructor reads the view, player,
 * clips and properties from a PlaybackContract, then looks up the cut clip's index in the
 * MediaClipManager, and can optionally reset each clip's player state around that index. A trim
 * goes first to the clip manager, then is aligned and pushed to the player as a clip property.
 * seekToPosition re-inserts every other clip, copies the trim offset and transition from the
 * player's video clip, trims, clamps the position and syncs the view. Most view and player seek
 * helpers divide times by the clip speed first; seekPlayerRaw does not.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.VideoPropertyView;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

abstract class BaseCutDelegate {
    /**
     * 100 ms expressed in microseconds, i.e. 100000.
     */
    static final long SCROLL_INTERVAL_US = TimeUnit.MILLISECONDS.toMicros(100);

    Context context;
    // The same context under the name the trim delegate uses.
    Context mContext;

    MediaClipManager clipManager;

    VideoPropertyView cutView;

    PlaybackContract player;

    /**
     * Taken from player.getCurrentProperty() in the constructor, while previewVideo comes from
     * getMediaProperty().
     */
    OverlapInfo originVideo;

    VideoPlayer trackController;

    /**
     * Used by applyTrim to align the clip after a successful trim.
     */
    FixedTimeToPxDiff pxDiff;

    // Data
    long cutStartTime = 0L;
    /**
     * Along with cutStartTime, read by seekToStartOrEnd (minus the clip's trim offset) and written
     * to the saved-state Bundle.
     */
    long cutEndTime = 0L;
    long cutPositionUs = 0L;

    /** The position to seek the player to. */
    long seekPositionUs = 0L;

    /**
     * Starts true and is changed by togglePlay, rewindToStart and postOnMainThread.
     */
    boolean isPlaying = true;

    /**
     * Re-shows the property item with the clip manager's current total duration when posted.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            cutView.showPropertyItem(clipManager.getTotalDuration());
        }
    };

    OverlapInfo previewVideo;
    MediaClip sourceClip;
    MediaClip cutClip;
    // The same clip under the name the trim delegate uses.
    MediaClip mCurrentCutClip;
    /**
     * Set from clipManager.indexOf in updateClipIndex, or restored from the Bundle with -1 when
     * the key is absent.
     */
    int currentClipIndex;

    /**
     * Reads every player-derived field first, because updateClipIndex needs both cutClip and
     * clipManager, and resetClipStates needs the resulting index.
     */
    BaseCutDelegate(Context context, PlaybackContract player, final boolean restart) {
        this.context = context;
        this.mContext = context;
        this.player = player;

        cutView = player.getView();
        trackController = player.getPlayer();

        sourceClip = player.getCurrentClip();
        cutClip = mCurrentCutClip = player.getClipAtPosition();
        previewVideo = player.getMediaProperty();
        originVideo = player.getCurrentProperty();

        clipManager = MediaClipManager.getInstance(context);
        pxDiff = new FixedTimeToPxDiff(context);

        updateClipIndex();
        if (restart) {
            resetClipStates(currentClipIndex);
        }
    }

    /**
     * Maps a time in microseconds to a progress value within the clip's cut start/end range
     * through ClipTimeUtils.
     */
    float toPx(MediaClip clip, long us) {
        return ClipTimeUtils.timeToProgress(us, clip.getCutStartTime(), clip.getCutEndTime());
    }

    //
    // 1. Initialization
    //

    VideoClip getVideoInfo() {
        return player.getVideoClip();
    }

    void updateClipIndex() {
        currentClipIndex = clipManager.indexOf(cutClip);
    }

    //
    // 2. Save & restore instance state
    //

    public void saveState(Bundle outState) {
        // These keys must match the ones read in restoreState.
        outState.putInt("mCurrentCutClipIndex", currentClipIndex);
        outState.putLong("mCurrentCutStartTime", cutStartTime);
        outState.putLong("mCurrentCutEndTime", cutEndTime);
        outState.putLong("mCurrentCutPositionUs", cutPositionUs);
        outState.putLong("mCurrentSeekPositionUs", seekPositionUs);
    }

    public void restoreState(Bundle savedState) {
        // A missing index falls back to -1, and missing times fall back to 0.
        currentClipIndex = savedState.getInt("mCurrentCutClipIndex", -1);
        cutStartTime = savedState.getLong("mCurrentCutStartTime");
        cutEndTime = savedState.getLong("mCurrentCutEndTime");
        cutPositionUs = savedState.getLong("mCurrentCutPositionUs");
        seekPositionUs = savedState.getLong("mCurrentSeekPositionUs");
    }

    //
    // 3. Clip operations
    //

    public abstract void onPrepare();

    public abstract float calcSpeedFactor(final double speedFactor, final boolean increase);

    /**
     * Clear the source clip and detach it from the player.
     */
    void clearSourceClip() {
        if (sourceClip != null) {
            // Runs only when a source clip is still attached, so repeated calls after the first do
            // nothing.
            trackController.setCurrentClip(1);
            sourceClip = null;
            player.setClip(null);
        }
    }

    /**
     * Apply the new start and end time to the cut clip at the specified index.
     *
     * @param clipIndex the index
     * @param newStart  The new start time.
     * @param newEnd    The new end time.
     * @return true if the clip could not be trimmed
     */
    boolean applyTrim(int clipIndex, long newStart, long newEnd) {
        // The return value is inverted: true means the clip manager refused the trim, and callers
        // treat true as a reason to stop.
        trackController.resume();
        if (!clipManager.trimClip(cutClip, newStart, newEnd)) {
            return true;
        }

        // Alignment and the player update happen only after a successful trim, so a refused trim
        // leaves the player's clip property unchanged.
        pxDiff.alignClip(cutClip, clipIndex, true);
        trackController.setClipProperty(clipIndex, cutClip.getClipProperty());

        return false;
    }

    /**
     * Push the properties of the clips in [startIndex, endIndex] to the player.
     *
     * @param startIndex the given start clip index
     */
    void refreshClipRange(int startIndex, int endIndex) {
        // Adding one makes the range inclusive: (2, 4) refreshes clips 2, 3 and 4, and null clips
        // are skipped.
        final int size = endIndex + 1;

        for (int i = startIndex; i < size; ++i) {
            final MediaClip c = clipManager.getClip(i);
            if (c != null) {
                trackController.setClipProperty(i, c.getClipProperty());
            }
        }
    }

    void refreshClip(int clipIndex) {
        MediaClip c = clipManager.getClip(clipIndex);
        if (c != null) {
            trackController.setClipProperty(clipIndex, c.getClipProperty());
        }
    }

    //
    // 4. Control methods
    //

    public abstract void onResume();

    /**
     * Re-insert the other clips into the player, apply the cut and seek to a valid position [0, duration).
     *
     * @param position the given position
     */
    public void seekToPosition(long position) {
        if (cutClip == null) {
            return;
        }

        trackController.resume();
        clearSourceClip();

        // The current clip is left out of the re-insertion because it is trimmed separately below;
        // updateClipsExcept also seeks the track to 0.
        updateClipsExcept(Arrays.<Integer>asList(currentClipIndex));
        trackController.stop();

        // Check whether the clip really need to be refreshed
        boolean refresh = false;
        // The comparison must happen before the values are overwritten on the next lines, or
        // refresh would always be false.
        if (cutClip.getTrimOffset() != getVideoInfo().getTrimOffset() || cutClip.getTransitionDuration() != getVideoInfo().getTransitionDuration()) {
            refresh = true;
        }

        cutClip.setTrimOffset(getVideoInfo().getTrimOffset());
        cutClip.setTransitionDuration(getVideoInfo().getTransitionDuration());

        // The start and end come from the player's video clip, so the cut clip takes on the
        // player's trim.
        if (applyTrim(currentClipIndex, getVideoInfo().getStartTime(), getVideoInfo().getEndTime())) {
            return;
        }

        // Duration is recomputed only when the trim offset or transition actually changed.
        if (refresh) {
            cutClip.updateDuration();
        }

        // Validate the position
        position = Math.max(0, Math.min(position, cutClip.getDuration() - 10));
        // Synchronize the player and the cut view.
        seekPlayerRaw(clipManager.getClipStartTime(currentClipIndex) + position, true, true);
        cutView.updateClipPosition(currentClipIndex, position);

        // The label shows the absolute timeline time (clip start plus offset), while
        // updateClipPosition gets the clip-relative offset.
        cutView.showError(TimeFormatter.formatWithTenths(clipManager.getClipStartTime(currentClipIndex) + position));

        cutView.showPropertyItem(clipManager.getTotalDuration());
        onClipSelected();

        final RecyclerView recyclerView = TrackClipManager.getInstance(context).getSeekBar();

        if (recyclerView != null) {
            try {
                // The listener removes itself on the first layout pass, so refreshTrack runs once
                // after the seek bar lays out; any exception is printed and not rethrown.
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                cutView.refreshTrack();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cutView.showPropertyItem(clipManager.getTotalDuration());
    }

    /**
     * When playing, calls resume() and marks the state as not playing; otherwise calls play().
     */
    public void togglePlay() {
        if (trackController.isPlaying()) {
            trackController.resume();
            isPlaying = false;
        } else {
            trackController.play();
            isPlaying = true;
        }
        // Each branch leaves isPlaying matching the new playback state.
    }

    public void rewindToStart() {
        // Zero divided by the speed stays 0, so this always seeks to the timeline start.
        seekPlayer(0, true, true);
        trackController.play();
        isPlaying = true;
    }

    public void onPause() {
        trackController.resume();
    }

    public void onStop() {
        trackController.resume();
    }

    /**
     * The flag is set before posting, so the runnable sees the new value when it runs.
     */
    public void postOnMainThread(Runnable runnable, boolean isPlaying) {
        this.isPlaying = isPlaying;
        ThreadUtils.post(runnable);
    }

    public void onRelease() {
    }

    //
    // 5. UI interface
    //

    public abstract void onSeekComplete();

    public abstract boolean isPlayingState();

    public abstract boolean isAtEnd();

    void onClipSelected() {

    }

    protected void updateClipProgress(int clipIndex, long position) {
        // Seeks within the given clip using a clip-relative position, then mirrors that position
        // in the view and shows the absolute time.
        trackController.seek(clipIndex, position, false);
        cutView.updateClipPosition(clipIndex, position);
        cutView.showError(TimeFormatter.formatWithTenths(clipManager.getClipStartTime(clipIndex) + position));
    }


    //
    // 6. Data interface
    //

    private void resetClipStates(final int clipIndex) {
        // Seek to the start of the current clip.
        trackController.seekTo(clipManager.getClipStartTime(clipIndex));

        // Clips before the current one get state 0, clips after it state 1.
        for (int clipIterator = 0; clipIterator < clipManager.getClipCount(); ++clipIterator) {
            // The current clip itself gets no call: with clipIndex 2 and five clips, clips 0 and 1
            // get state 0, clip 2 none, and clips 3 and 4 state 1.
            if (clipIndex > clipIterator) {
                trackController.setCurrentClip(0);
            } else if (clipIndex < clipIterator) {
                trackController.setCurrentClip(1);
            }
        }
    }

    /**
     * A clip whose file is missing is only logged and is still inserted; the loop ends by seeking
     * the track to 0.
     */
    void updateClipsExcept(List<Integer> exceptIndexes) {
        trackController.resume();

        // Re-insert every clip except the given ones
        for (int i = 0; i < clipManager.getClipCount(); ++i) {
            MediaClip c = clipManager.getClip(i);
            if (!exceptIndexes.contains(i)) {
                if (!FileUtils.exists(c.getFileInfo().getPath())) {
                    AppLog.logError("BaseCutDelegate", "File " + c.getFileInfo().getPath() + " does not exist!");
                }

                trackController.insertClip(c, i);
            }
        }

        trackController.seekTo(0);
    }

    //
    // 7. Tools
    //

    void seekToStartOrEnd(boolean seekToBegin) {
        // The chosen cut time is made relative to the trim offset: a cutStartTime of 3,000,000
        // with an offset of 1,000,000 gives 2,000,000.
        final long w = (seekToBegin ? cutStartTime : cutEndTime) - cutClip.getTrimOffset();
        cutView.setPropertyEnabledAt(seekToBegin, w);
    }

    void setCursorTime(long time) {
        // Dividing by speed converts source time to on-screen time: at 2x, 4,000,000 becomes
        // 2,000,000.
        time = (long) (time / cutClip.getSpeed());
        cutView.setPropertyEnd(time);
    }

    void seekView(long position, boolean animated) {
        position = (long) (position / cutClip.getSpeed());
        cutView.setPropertyStartAnimated(position, animated);
    }

    void seekViewSmooth(long position) {
        // Same as seekView with the animation always on.
        position = (long) (position / cutClip.getSpeed());
        cutView.setPropertyStartAnimated(position, true);
    }

    void releaseClip(final int clipIndex) {
        // Releases the cut clip itself and then calls resume() on the track.
        cutClip.release();
        trackController.resume();
    }

    void seekToClip(final int clipIndex) {
        // Nothing happens without a player; otherwise the view's clip position is reset to 0.
        if (player != null) {
            player.setPlaybackMode(clipIndex);
            cutView.updateClipPosition(clipIndex, 0);
        }
    }

    void seekPlayer(long pos, boolean force, boolean snapExtreme) {
        // The division by speed happens even when there is no player, so cutClip must be non-null
        // here.
        pos = (long) (pos / cutClip.getSpeed());
        if (player != null) {
            player.seekPlayback(pos, force, snapExtreme);
        }
    }

    void seekPlayerRaw(long position, boolean force, boolean snapExtreme) {
        // Passes the position through without speed scaling, for callers that already have an
        // absolute timeline time.
        if (player != null) {
            player.seekPlayback(position, force, snapExtreme);
        }
    }

    /**
     * Show a toast "..the shortest duration.., xxx"
     */
    void showDurationToast() {
        final float speed = cutClip.getSpeed();
        String durationInfo;
        // At normal speed a fixed message is used; otherwise 1/speed is formatted into the message
        // and the speed is appended, so speed 2 gives 0.5 and " (2.0x)".
        if (speed == 1.0f) {
            durationInfo = cutView.getViewResources().getString(R.string.video_duration_is_least_than_1s);
        } else {
            final float we = 1.0f / speed;
            durationInfo = String.format(cutView.getViewResources().getString(R.string.video_duration_is_least_than_xs), we) + " (" + speed + "x)";
        }
        AppUtils.showMessageAsync(context, (CharSequence) durationInfo);
    }

    /**
     * Set speed
     */
    public abstract void setSpeed(float speed);

    public abstract void setClipTime(MediaClip clipInfo, long cursor);
}
