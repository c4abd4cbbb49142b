/*
 * Keeps the app-wide ordered list of media clips together with the project settings around it:
 * speed, canvas ratio, keep-audio flag and a cached total duration. List edits follow a fixed
 * order: first clamp the overlaps (transitions) of the clips that become neighbours, then change
 * the list, then recompute each clip's timestamp and the total in updateTimestamps, and last
 * notify the MediaClipListener and the ClipsChangedListener. An overlap is stored on the earlier
 * clip of a pair and is kept no longer than the shorter effective duration of the two. Two timing
 * models coexist: getTimelineStart/End subtract whole overlaps, while getBeginOffset/EndOffset
 * split each overlap half and half. The first getInstance restores the list from preferences, and
 * saveState writes it back.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.exception.GetClipsDurationException;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.ClipManagerInfo;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.widget.MediaClipItem;
import com.jalralin.utils.FileUtils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MediaClipManager {
    public interface ClipsChangedListener {
        void onClipsChanged();
    }

    private static final String TAG = MediaClipManager.class.getSimpleName();

    /**
     * Published only after restoreState has run, so with volatile another thread never sees a
     * half-restored instance.
     */
    private static volatile MediaClipManager sInstance;
    private ClipsChangedListener mClipsChangedListener;
    private Context mContext;
    private MediaClipListener clipListener;
    private MediaClip mCurrentMediaClip;
    /**
     * Sum of getPositionOffset over all clips. It is a cache that only updateTimestamps refreshes,
     * so each mutator must call that after changing durations or overlaps.
     */
    private long mTotalDuration = 0;
    /**
     * Project speed: setSpeed pushes it to every clip as a stretch ratio, while setSpeedOnly just
     * records it.
     */
    private double mSpeed = 1.0;
    /**
     * Holds the value returned by getAspectRatio and every other ratio getter. A value of -1 means
     * unset, and insertClipAndUpdate then fills it from the inserted clip's width over height.
     */
    private double mTrimEnd = -1;
    private boolean mKeepAudio = true;
    /**
     * The canvas keeps the first clip's own ratio.
     */
    private boolean mOriginalRatio;
    /**
     * The canvas ratio used in the original-ratio mode.
     */
    private double mOriginalModeRatio = -1;
    /**
     * Synchronized LinkedList: single calls lock internally, but iteration must hold the list's
     * own lock, which most loops here take. On a LinkedList, get(i) walks the list, so index loops
     * grow quadratically with the clip count.
     */
    private final List<MediaClip> mClipList = Collections.synchronizedList(new LinkedList<MediaClip>());

    private MediaClipManager(Context context) {
        this.mContext = context;
        // The default clip listener is the MediaClipItemManager singleton. setClipListener can
        // replace it or set it to null, and every notification in this class checks for null.
        this.clipListener = MediaClipItemManager.getInstance();
    }

    /**
     * Serialises speed, ratio, keep-audio flag, cached total and a VideoClip copy of each clip
     * into preferences as JSON; restoreState reads the same fields back. The original-ratio fields
     * are not part of the saved state.
     */
    public void saveState() {
        ClipManagerInfo clipManagerInfo = new ClipManagerInfo();
        clipManagerInfo.speed = mSpeed;
        clipManagerInfo.trimEnd = mTrimEnd;
        clipManagerInfo.keepAudio = mKeepAudio;
        clipManagerInfo.duration = mTotalDuration;
        clipManagerInfo.clips = getVideoClips();
        AppPreferences.setMediaClipMgr(mContext, clipManagerInfo.toJson());
    }

    public void restoreState(ClipManagerInfo managerInfo) {
        // A null info or a null clip list leaves the current clips untouched.
        if (managerInfo == null || managerInfo.clips == null) {
            AppLog.logError(TAG, "createMediaClipsFromSavedState: managerInfo == null || managerInfo.mMediaClipInfoList == null");
            return;
        }

        mClipList.clear();
        if (clipListener != null) {
            // onCleared lets the listener empty its own items before the inserts below rebuild the
            // list.
            clipListener.onCleared();
        }

        for (int i = 0; i < managerInfo.clips.size(); i++) {
            VideoClip clip = managerInfo.clips.get(i);
            clip.updateTrackDuration();
            // The last saved clip has no successor, so its overlap is cleared; otherwise
            // getPositionOffset would still subtract half of it from the total.
            if (i == managerInfo.clips.size() - 1) {
                clip.getOverlapInfo().reset();
            }
            // Each clip is appended at index i. insertClipAndUpdate sets the ratio from a clip
            // only while it is still -1, and the saved trimEnd assigned below then overwrites it.
            insertClipAndUpdate(i, new MediaClip(clip));
        }
        AppLog.logError(TAG, "createMediaClipsFromSavedState: mediaClipInfoList size=" + managerInfo.clips.size());
        mSpeed = managerInfo.speed;
        mTrimEnd = managerInfo.trimEnd;
        updateTimestamps();
        mKeepAudio = managerInfo.keepAudio;
        if (clipListener != null) {
            // Listeners learn of the restored list in one call, because insertClipAndUpdate
            // notifies no listener.
            clipListener.onClipsReplaced(mClipList);
        }
    }

    /**
     * Shallow snapshot: a new list holding the same MediaClip objects, so edits made to those
     * clips still reach the manager.
     */
    public LinkedList<MediaClip> copyClips() {
        return new LinkedList<>(mClipList);
    }

    public List<VideoClip> getVideoClips() {
        List<VideoClip> clipInfoList = new ArrayList<>();
        synchronized (mClipList) {
            for (MediaClip clip : mClipList) {
                clipInfoList.add(clip.toVideoClip());
            }
            return clipInfoList;
        }
    }

    public static MediaClipManager getInstance(Context context) {
        // Double-checked locking: the unlocked read is the fast path, and the second check inside
        // the lock stops two threads from both building an instance. Only the first caller's
        // context is used, reduced to the application context.
        if (sInstance == null) {
            synchronized (MediaClipManager.class) {
                if (sInstance == null) {
                    MediaClipManager mediaClipManager = new MediaClipManager(context.getApplicationContext());
                    // The new manager is restored from the JSON saved in preferences before it is
                    // published.
                    mediaClipManager.restoreState(ClipManagerInfo.fromJson(AppPreferences.getMediaClipMgr(context)));
                    sInstance = mediaClipManager;
                }
            }
        }

        return sInstance;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
        synchronized (mClipList) {
            // Every clip's duration is updated first, because the overlap pass below compares the
            // neighbours' new effective durations.
            for (MediaClip clip : mClipList) {
                clip.setStretchRatio(speed);
                clip.updateDuration();
            }
            // Each clip is clamped against its successor. For the last clip, getClipAt(i + 1) is
            // null, so getDurationBetween returns 0 and the overlap is reset.
            for (int i = 0; i < mClipList.size(); i++) {
                updateOverlap(mClipList.get(i), i, i + 1);
            }
        }
        updateTimestamps();
    }

    public void setSpeedOnly(double speed) {
        // Records the speed without touching the clips, overlaps or timestamps.
        mSpeed = speed;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public int getPositionMode() {

        // Mode 7 wins if any clip uses it, otherwise the result is 1; with no clips, the mode
        // stored in preferences is returned.
        if(mClipList.size() > 0){
            synchronized (mClipList){
                for (MediaClip mediaClip : mClipList){
                    if(mediaClip.getPositionMode() == 7){
                        return 7;
                    }
                }
                return 1;
            }
        }else{
            return AppPreferences.getVideoPositionMode(mContext);
        }
    }

    public long getDurationBetween(int srcClipIndex, int dstClipIndex) {
        MediaClip srcClip = getClipAt(srcClipIndex);
        MediaClip dstClip = getClipAt(dstClipIndex);
        // Returns 0 when either index is out of range, and updateOverlap treats that as no pair
        // and resets the overlap. Example: effective durations 2000 and 1500 give 1500, the
        // longest an overlap between them may last.
        if (srcClip == null || dstClip == null) {
            return 0;
        }

        return Math.min(srcClip.getEffectiveDuration(), dstClip.getEffectiveDuration());
    }

    private void insertClipAndUpdate(int index, MediaClip clip) {
        // Runs before the add, so getClipAt(index) is still the clip that will follow the new one,
        // and getClipAt(index - 1) is the one before it.
        clampOverlap(index, clip);

        mClipList.add(index, clip);
        // The first clip inserted while the ratio is -1 sets it to width over height; for example,
        // 1920x1080 gives about 1.778.
        if (mTrimEnd < 0) {
            mTrimEnd = (float) clip.getWidth() / (clip.getHeight());
        }
        updateTimestamps();

        ExtractVideoHelper.getInstance().scheduleUpdate(index, 0);
    }

    /**
     * Offset is the clip's duration minus half of the previous clip's overlap
     * and half of its own overlap
     */
    public long getPositionOffset(int clipIndex) {
        MediaClip prevClip = getClipAt(clipIndex - 1);
        MediaClip clip = getClipAt(clipIndex);
        if (clip == null) {
            return 0;
        }

        // Example: with durations 4000 and 3000 and a 1000 overlap on clip 0, clip 0 gives 4000 -
        // 500 = 3500 and clip 1 gives 3000 - 500 - 0 = 2500, for a total of 6000.
        long offset = clip.getDuration();
        if (prevClip != null) {
            offset -= prevClip.getOverlapInfo().getDuration() / 2;
        }
        offset -= clip.getOverlapInfo().getDuration() / 2;

        return offset;
    }

    private void updateTimestamps() {
        // The total adds the half-overlap offsets, while each timestamp comes from
        // getTimelineStart, which subtracts whole overlaps. In the example above, clip 1's
        // timestamp is 3000 while getBeginOffset(1) is 3500.
        mTotalDuration = 0;
        synchronized (mClipList) {
            for (int i = 0; i < mClipList.size(); i++) {
                mTotalDuration += getPositionOffset(i);
            }

            for (int i = 0; i < mClipList.size(); i++) {
                mClipList.get(i).setTimestamp(getTimelineStart(i));
            }
        }
    }

    public void insertClip(int index, MediaClip clip) {
        // An index equal to the size appends; larger indices are logged and ignored.
        if (index > mClipList.size()) {
            AppLog.logError(TAG, "The parameter is invalid, index=" + index + ", clipList size=" + mClipList.size());
            return;
        }
        insertClipAndUpdate(index, clip);
        if (clipListener != null) {
            clipListener.onClipInserted(index, clip);
        }
        if (mClipsChangedListener != null) {
            mClipsChangedListener.onClipsChanged();
        }
    }

    public void removeClip(int index) {
        // Out-of-range indices are ignored without logging.
        if (index >= 0 && index < mClipList.size()) {
            // Must run before the remove, while the neighbours still sit at index - 1 and index +
            // 1.
            adjustOverlapForRemoval(index);

            MediaClip clip = mClipList.remove(index);
            // The removed clip is released before onClipRemoved receives it.
            clip.release();
            updateTimestamps();

            if (clipListener != null) {
                clipListener.onClipRemoved(index, clip);
            }
            if (mClipsChangedListener != null) {
                mClipsChangedListener.onClipsChanged();
            }
        }
    }

    public void moveClip(int fromPosition, int toPosition) {
        // Both positions must be existing indices. Equal positions pass the check and only
        // recompute timestamps and notify.
        if (fromPosition < 0 || toPosition < 0 || fromPosition > mClipList.size() - 1 || toPosition > mClipList.size() - 1) {
            return;
        }

        MediaClip mediaClip = mClipList.get(fromPosition);
        // Overlaps are adjusted against the order before the move, which reorderOverlap expects,
        // so this runs before the list changes.
        reorderOverlap(fromPosition, toPosition);
        mClipList.remove(fromPosition);
        mClipList.add(toPosition, mediaClip);
        updateTimestamps();

        // Only a clip that lands first replaces the canvas ratio with its own aspect ratio; moving
        // the first clip elsewhere leaves the ratio as it was.
        if (toPosition == 0) {
            mTrimEnd = mediaClip.getAspectRatio();
        }

        if (clipListener != null) {
            clipListener.onClipMoved(mediaClip, fromPosition, toPosition);
        }
        if (mClipsChangedListener != null) {
            mClipsChangedListener.onClipsChanged();
        }
    }

    private void adjustOverlapForRemoval(int index) {
        MediaClip prevClip = getClipAt(index - 1);
        MediaClip removeClip = getClipAt(index);
        MediaClip nextClip = getClipAt(index + 1);
        if (removeClip == null) {
            return;
        }

        // The two neighbours become adjacent, so the previous clip's overlap is clamped against
        // the clip after the removed one.
        if (prevClip != null && nextClip != null) {
            updateOverlap(prevClip, index - 1, index + 1);
        } else {
            // Removing the last clip makes the previous clip last, so its overlap is reset.
            // Removing the first clip needs no change.
            if (nextClip == null && prevClip != null) {
                prevClip.getOverlapInfo().reset();
            }
        }
    }

    private void clampOverlap(int toIndex, MediaClip moveClip) {
        if (moveClip == null) {
            return;
        }
        // Only shortens overlaps, never lengthens them. Example: a previous clip of 2000
        // effective, a new clip of 1500 and a previous overlap of 1800 give an overlap cut to
        // 1500. When appending, the new clip's own overlap is left as is, since no clip follows
        // it.
        MediaClip currentClip = getClipAt(toIndex);
        MediaClip previousClip = getClipAt(toIndex - 1);

        if (previousClip != null) {
            OverlapInfo overlapInfo = previousClip.getOverlapInfo();
            long overlapDuration = Math.min(previousClip.getEffectiveDuration(), moveClip.getEffectiveDuration());
            if (overlapInfo.getDuration() > overlapDuration) {
                overlapInfo.setDuration(overlapDuration);
            }
        }

        if (currentClip != null) {
            OverlapInfo overlapInfo = moveClip.getOverlapInfo();
            long overlapDuration = Math.min(currentClip.getEffectiveDuration(), moveClip.getEffectiveDuration());
            if (overlapInfo.getDuration() > overlapDuration) {
                overlapInfo.setDuration(overlapDuration);
            }
        }
    }

    private void refreshOverlapAround(int clipIndex) {
        // Used after one clip's length changes: it re-clamps the pair ending at the clip and the
        // pair starting at it. At the last index the second pair has no successor, so the clip's
        // overlap is reset.
        MediaClip previousClip = getClipAt(clipIndex - 1);
        MediaClip currentClip = getClipAt(clipIndex);

        if (previousClip != null) {
            updateOverlap(previousClip, clipIndex - 1, clipIndex);
        }

        if (currentClip != null) {
            updateOverlap(currentClip, clipIndex, clipIndex + 1);
        }
    }

    private void reorderOverlap(int srcPos, int dstPos) {
        if (srcPos < 0 || dstPos < 0) {
            return;
        }

        // Indices refer to the order before the move. A move is a remove followed by an add at
        // dstPos, so the clips between the two positions shift by one toward srcPos.
        MediaClip srcClip = getClipAt(srcPos);
        MediaClip mPreSrcClip = getClipAt(srcPos - 1);
        MediaClip mNextSrcClip = getClipAt(srcPos + 1);

        MediaClip dstClip = getClipAt(dstPos);
        MediaClip mPrevDstClip = getClipAt(dstPos - 1);
        MediaClip mNextDstClip = getClipAt(dstPos + 1);

        if (srcClip == null || dstClip == null) {
            return;
        }

        // Forward move: the clip at dstPos ends up just before src, and the clip at dstPos + 1, if
        // any, ends up just after it; without that clip, src becomes last.
        if (srcPos < dstPos) {
            // Reset overlap of the dst clips
            updateOverlap(dstClip, dstPos, srcPos);
            if (mNextDstClip != null) {
                updateOverlap(srcClip, dstPos + 1, srcPos);
            } else {
                srcClip.getOverlapInfo().reset();
            }

            // Reset overlap of the previous clip
            if (mPreSrcClip != null) {
                // The clips on either side of srcPos close the gap and become neighbours.
                updateOverlap(mPreSrcClip, srcPos - 1, srcPos + 1);
            }
        }
        // Backward move: src lands at dstPos, after the clip at dstPos - 1 and before the old
        // dstClip. Example: A B C D with D moved from 3 to 1 gives A D B C, so A is clamped
        // against D, D against B, and C becomes last.
        if (srcPos > dstPos) {
            // Reset overlap of the previous clip
            if (mPrevDstClip != null && mPrevDstClip != srcClip) {
                updateOverlap(mPrevDstClip, dstPos - 1, srcPos);
            }

            // Reset overlap of the src clips
            updateOverlap(srcClip, dstPos, srcPos);
            if (mPreSrcClip != null) {
                updateOverlap(mPreSrcClip, srcPos - 1, srcPos + 1);
                // src was last, so its previous clip becomes last and loses its overlap.
                if (mNextSrcClip == null) {
                    mPreSrcClip.getOverlapInfo().reset();
                }
            }
        }
    }


    private void updateOverlap(MediaClip clip, int startIndex, int endIndex) {
        if (clip == null) {
            return;
        }
        OverlapInfo overlapInfo = clip.getOverlapInfo();
        if (overlapInfo != null) {
            // Shrinks only: a longer overlap is cut to the pair's limit, a shorter one stays, and
            // a limit of 0 (a missing clip or a zero-length clip) clears it.
            long overlapDuration = getDurationBetween(startIndex, endIndex);
            if (overlapDuration == 0) {
                overlapInfo.reset();
            } else {
                if (overlapInfo.getDuration() > overlapDuration) {
                    overlapInfo.setDuration(overlapDuration);
                }
            }
        }
    }

    private boolean applyTrim(int index, long srcOffset, long dstOffset, boolean notify, boolean updateOverlap) {
        MediaClip mediaClip = mClipList.get(index);
        boolean applied = mediaClip.setTrimRange(srcOffset, dstOffset);
        // A refused range stops here, before any overlap, timestamp or listener work.
        if (!applied) {
            return false;
        }

        try {
            // The matching timeline item is refreshed. A missing item or any failure there is
            // printed and ignored, so the trim still completes.
            MediaClipItem clipItem = MediaClipItemManager.getInstance().getClipItems().get(index);
            clipItem.updateClipInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The only caller, trimClip, passes true.
        if (updateOverlap) {
            refreshOverlapAround(index);
        }

        updateTimestamps();
        mClipList.set(index, mediaClip);

        if (clipListener != null) {
            // The clip listener always hears of the trim along with the notify flag; only the
            // ClipsChangedListener is skipped when notify is false.
            clipListener.onClipTrimmed(index, mediaClip, notify);
        }
        if (notify && mClipsChangedListener != null) {
            mClipsChangedListener.onClipsChanged();
        }

        return true;
    }

    public boolean trimClip(MediaClip clip, long startTime, long endTime) {
        return trimClip(clip, startTime, endTime, true);
    }

    public boolean trimClip(MediaClip clip, long startTime, long endTime, boolean editState) {
        // The lookup is based on equals; a clip not in the list returns false with no changes
        // made.
        int index = mClipList.indexOf(clip);
        if (index < 0) {
            return false;
        }
        return applyTrim(index, startTime, endTime, editState, true);
    }

    public void notifyChanged() {
        if (clipListener != null) {
            clipListener.onChanged();
        }
        if (mClipsChangedListener != null) {
            mClipsChangedListener.onClipsChanged();
        }
    }

    public void setClipSpeed(MediaClip clip, float speed, boolean isDrag) {
        clip.setSpeed(speed);
        // indexOf runs after setSpeed. A clip not in the list gives index -1, and
        // refreshOverlapAround then finds no clips to adjust.
        refreshOverlapAround(mClipList.indexOf(clip));
        updateTimestamps();

        if (clipListener != null) {
            clipListener.onClipTrimmed(mClipList.indexOf(clip), clip, isDrag);
        }

        // isDrag serves as the notify flag here, the same role notify plays in applyTrim.
        if (isDrag && mClipsChangedListener != null) {
            mClipsChangedListener.onClipsChanged();
        }
    }

    public void setClipSpeed(MediaClip clip, float speed) {
        setClipSpeed(clip, speed, true);
    }

    public long getTotalDuration() {
        return mTotalDuration;
    }

    public long getTimelineStart(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= mClipList.size()) {
            return -1;
        }

        // Whole-overlap model: each earlier clip adds its duration minus its full overlap, so clip
        // 1 in the 4000/3000 example starts at 3000. An out-of-range index gives -1 without any
        // report.
        long offset = 0;
        for (int i = 0; i < clipIndex; i++) {
            MediaClip clip = mClipList.get(i);
            offset += clip.getDuration() - clip.getOverlapInfo().getDuration();
        }
        return offset;
    }

    public long getBeginOffset(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= mClipList.size()) {
            // Unlike getTimelineStart, a bad index is also reported to Crashlytics.
            Crashlytics.logException(new GetClipsDurationException("Beginning, clipIndex=" + clipIndex + ", Size=" + mClipList.size()));
            return -1;
        }

        // Sum of the earlier position offsets; clip 1 in the example begins at 3500.
        long offset = 0;
        for (int i = 0; i < clipIndex; i++) {
            offset += getPositionOffset(i);
        }
        return offset;
    }

    public long getTimelineEnd(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= mClipList.size()) {
            return -1;
        }

        // Adds the durations of clips 0 through clipIndex and subtracts the overlaps of all but
        // the last of them. Clip 1 ends at 4000 - 1000 + 3000 = 6000, and clip 0 at 4000.
        long offset = 0;
        int totalItems = Math.min(clipIndex + 1, mClipList.size());
        synchronized (mClipList) {
            for (int i = 0; i < totalItems; i++) {
                MediaClip clip = mClipList.get(i);
                offset += clip.getDuration();
                if (i < totalItems - 1) {
                    offset -= clip.getOverlapInfo().getDuration();
                }
            }
        }
        return offset;
    }

    public long getEndOffset(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= mClipList.size()) {
            Crashlytics.logException(new GetClipsDurationException("Ending, clipIndex=" + clipIndex + ", Size=" + mClipList.size()));
            return -1;
        }

        // Sum of the position offsets up to and including clipIndex: clip 0 ends at 3500 and clip
        // 1 at 6000. For the last clip this matches the cached total after updateTimestamps.
        long offset = 0;
        int max = Math.min(clipIndex + 1, mClipList.size());

        for (int i = 0; i < max; i++) {
            offset += getPositionOffset(i);
        }
        return offset;
    }

    public MediaClip getClipAt(int index) {
        if (index < 0 || index >= mClipList.size()) {
            return null;
        }
        return mClipList.get(index);
    }

    public int getClipIndexAt(long currentPosition) {
        synchronized (mClipList) {
            // Ranges are half-open [begin, end), and the exact end of the last clip is also
            // accepted so that the total duration maps to it. With offsets 3500 and 2500: 3500
            // gives 1, 6000 gives 1 and 6001 gives -1. Each step recomputes the offsets from the
            // start of the list.
            for (int i = 0; i < mClipList.size(); i++) {
                long start = getBeginOffset(i);
                long end = getEndOffset(i);
                if (currentPosition >= start && currentPosition < end) {
                    return i;
                }
                if (i == mClipList.size() - 1 && currentPosition == end) {
                    return i;
                }
            }
            return -1;
        }
    }

    public MediaClip getClipAtTime(long currentPosition) {
        synchronized (mClipList) {
            // Same matching as getClipIndexAt, but it returns the clip itself, or null.
            for (int i = 0; i < mClipList.size(); i++) {
                MediaClip clip = mClipList.get(i);
                long start = getBeginOffset(i);
                long end = getEndOffset(i);
                if (currentPosition >= start && currentPosition < end) {
                    return clip;
                }
                if (i == mClipList.size() - 1 && currentPosition == end) {
                    return clip;
                }
            }
        }
        return null;
    }

    public int indexOfClip(MediaClip clip) {
        return mClipList.indexOf(clip);
    }

    public int getClipCount() {
        return mClipList.size();
    }

    public int countImages() {
        int result = 0;
        synchronized (mClipList) {
            for (MediaClip clip : mClipList) {
                if (clip.isImage()) {
                    result++;
                }
            }
            return result;
        }
    }

    public void clear() {
        // Clips are released before the list is emptied. clear neither resets the keep-audio flag
        // nor calls the ClipsChangedListener.
        releaseClips();
        mClipList.clear();
        mTotalDuration = 0;

        mSpeed = 1.0;
        mTrimEnd = -1;
        if (clipListener != null) {
            clipListener.onCleared();
            clipListener.onChanged();
        }

        // Stores null as the saved state, replacing what saveState wrote.
        AppPreferences.setMediaClipMgr(mContext, null);
        AppLog.logError(TAG, "cleanClips");
    }

    private void releaseClips() {
        synchronized (mClipList) {
            for (MediaClip clip : mClipList) {
                clip.release();
            }
        }
    }

    public double getAspectRatio() {
        return mTrimEnd;
    }

    public void setAspectRatio(double aspectRatio) {
        mTrimEnd = aspectRatio;
    }

    public void setSelectedClip(MediaClip clip) {
        mCurrentMediaClip = clip;
    }

    public boolean checkMediaClips() {
        AppLog.logError(TAG, "checkMediaClips");
        synchronized (mClipList) {
            Iterator<MediaClip> iterator = mClipList.iterator();
            while (iterator.hasNext()) {
                MediaClip clip = iterator.next();
                // pos is looked up before removing, so it is the clip's current index after
                // earlier removals in this same pass.
                int pos = mClipList.indexOf(clip);
                if (clip == null) {
                    continue;
                }

                // A missing file at the path only clears the path; the clip is kept as long as its
                // file info points to an existing file.
                if (!FileUtils.isFileExist(clip.getPath())) {
                    clip.setPath(null);
                }
                if (clip.getFileInfo() != null && FileUtils.isFileExist(clip.getFileInfo().getPath())) {
                    continue;
                }

                // Overlaps are fixed while the clip is still at pos; then the clip is released and
                // removed through the iterator, the only way to remove during this iteration.
                adjustOverlapForRemoval(pos);
                clip.release();
                iterator.remove();

                if (clipListener != null) {
                    clipListener.onClipRemoved(pos, clip);
                }
                AppLog.logError(TAG, "checkMediaClips: remove mediaClip");
            }
        }
        updateTimestamps();

        if (mClipsChangedListener != null) {
            mClipsChangedListener.onClipsChanged();
        }

        // True when at least one clip remains.
        return mClipList != null && mClipList.size() > 0;
    }

    public boolean hasValidTexture() {
        synchronized (mClipList) {
            for (MediaClip mediaClip : mClipList) {
                // A texture id of -1 counts as no texture, and clips in position mode 7 are
                // skipped.
                if (mediaClip.getTextureId() != -1 && mediaClip.getPositionMode() != 7) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isKeepAudio() {
        return mKeepAudio;
    }

    public void setKeepAudio(boolean keepAudio) {
        mKeepAudio = keepAudio;
    }

    public int countNonImageClips() {
        int count = 0;
        for (MediaClip mc : mClipList) {
            if (mc.isImage()) {
                count++;
            }
        }

        return mClipList.size() - count;
    }

    public void reset() {
        // clear already resets speed and ratio; reset also restores the keep-audio flag to true.
        clear();
        mSpeed = 1.0;
        mTrimEnd = -1;
        mKeepAudio = true;
    }

    public void setClipsChangedListener(ClipsChangedListener clipsChangedListener) {
        this.mClipsChangedListener = clipsChangedListener;
    }

    public void notifyClipChanged(int index) {
        // Timestamps are recomputed even for an out-of-range index; only the ClipsChangedListener
        // call depends on a valid index.
        updateTimestamps();

        MediaClip clip = getClipAt(index);
        if (clip == null) {
            return;
        }

        if (mClipsChangedListener != null) {
            mClipsChangedListener.onClipsChanged();
        }
    }

    public long getPrevHalfOverlap(int clipIndex) {
        // clipIndex must lie between 0 and the clip count. For any other value, getClipAt returns
        // null and the call on it throws NullPointerException.
        if (clipIndex == 0) {
            return 0;
        }
        return getClipAt(clipIndex - 1).getOverlapInfo().getDuration() / 2;
    }


    public MediaClip getClip(int index) {
        return getClipAt(index);
    }

    public MediaClip getMediaClip(int index) {
        return getClipAt(index);
    }

    public LinkedList<MediaClip> getClips() {
        return copyClips();
    }

    /**
     * A clip of the list whose file info or times changed (a clip that finished loading): the
     * timestamps, its timeline item and the clips-changed listener follow it.
     */
    public void updateClip(MediaClip clip) {
        int index = indexOfClip(clip);
        if (index < 0) {
            return;
        }
        updateTimestamps();
        if (clipListener != null) {
            clipListener.onClipTrimmed(index, clip, true);
        }
        if (mClipsChangedListener != null) {
            mClipsChangedListener.onClipsChanged();
        }
    }

    public int indexOf(MediaClip clip) {
        return indexOfClip(clip);
    }

    public int getClipIndex(long position) {
        return getClipIndexAt(position);
    }

    /**
     * Where the clip begins on the timeline, in the half-overlap model of getBeginOffset: a
     * transition is shared half and half by its two clips.
     */
    public long getClipStartTime(int clipIndex) {
        return getBeginOffset(clipIndex);
    }

    public long getClipEndTime(int clipIndex) {
        return getEndOffset(clipIndex);
    }

    /**
     * Where the transition from clip clipIndex into the next one begins: half of it lies before
     * the clip's end (the half-overlap model of getClipEndTime).
     */
    public long getTransitionStartTime(int clipIndex) {
        MediaClip clip = getClipAt(clipIndex);
        // Example: clip 0 ends at 3500 with a 1000 overlap, so the transition starts at 3000, the
        // same as getTimelineStart(1). An invalid index gives -1 from getClipEndTime.
        long half = clip != null ? clip.getOverlapInfo().getDuration() / 2 : 0;
        return getClipEndTime(clipIndex) - half;
    }

    public boolean updateClipTime(MediaClip clip, long startTime, long endTime) {
        return trimClip(clip, startTime, endTime);
    }

    public boolean updateClipTime(MediaClip clip, long startTime, long endTime, boolean notify) {
        return trimClip(clip, startTime, endTime, notify);
    }

    public void updateTotalDuration() {
        updateTimestamps();
    }

    public void setClipListener(MediaClipListener clipListener) {
        this.clipListener = clipListener;
    }

    public boolean isOriginalRatio() {
        return mOriginalRatio;
    }

    public void setOriginalRatio(boolean originalRatio) {
        // Only stored here; this class reads it nowhere except in isOriginalRatio.
        mOriginalRatio = originalRatio;
    }

    public double getRatio() {
        // getRatio, getDisplayRatio and their setters all read and write the single value behind
        // getAspectRatio.
        return getAspectRatio();
    }

    public void setRatio(double ratio) {
        setAspectRatio(ratio);
    }

    public double getDisplayRatio() {
        return getAspectRatio();
    }

    public void setDisplayRatio(double ratio) {
        setAspectRatio(ratio);
    }

    public double getOriginalModeRatio() {
        return mOriginalModeRatio;
    }

    public void setOriginalModeRatio(double ratio) {
        mOriginalModeRatio = ratio;
    }

    public int size() {
        return getClipCount();
    }

    public int indexAt(long position) {
        return getClipIndexAt(position);
    }

    /**
     * Index of the clip set by setSelectedClip, or -1.
     */
    public int getSelectedIndex() {
        return mCurrentMediaClip != null ? indexOfClip(mCurrentMediaClip) : -1;
    }

    /**
     * Length of the first clip's original material (its untrimmed bounds) in µs; 0 without a
     * clip.
     */
    public double getOriginDuration() {
        MediaClip clip = getClipAt(0);
        return clip != null ? clip.getOriginEndTime() - clip.getOriginStartTime() : 0;
    }
}
