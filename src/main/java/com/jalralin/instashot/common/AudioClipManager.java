/*
 * Keeps the app-wide list of music clips, restores it from preferences when the singleton is first
 * built, and writes it back on request. Every insert, removal or reload of the list is reported to
 * the MediaClipItemManager listener so the track view follows. The exception is cleanClips, which
 * clears the list and the saved data without telling the listener. Readers get copies, either
 * sorted by row then start time or in insertion order, and getClipsAt picks one clip per row
 * around a playback time.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.AudioClipInfo;
import com.jalralin.track.ClipChangeListener;
import com.jalralin.track.clip.ClipTimeline;
import com.jalralin.track.clip.MediaClipItemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AudioClipManager {

    private static AudioClipManager instance;

    private Context context = null;
    private List<com.jalralin.instashot.common.AudioClip> clipList = new ArrayList<>();
    private ClipChangeListener<com.jalralin.instashot.common.AudioClip> clipListener;

    /**
     * Orders clips by row, then by start time: row 0 at 4000 comes before row 1 at 1000, and row 1
     * at 1000 comes before row 1 at 3000.
     */
    private Comparator<com.jalralin.instashot.videoengine.AudioClip> comparator = new Comparator<com.jalralin.instashot.videoengine.AudioClip>() {
        public int compare(com.jalralin.instashot.videoengine.AudioClip c1, com.jalralin.instashot.videoengine.AudioClip c2) {
            if (c1.row > c2.row)
                return 1;
            if (c1.row < c2.row)
                return -1;
            if (c1.startTime > c2.startTime)
                return 1;
            if (c1.startTime < c2.startTime)
                return -1;
            return 0;
        }
    };

    private AudioClipManager(Context context) {
        this.context = context;
        clipListener = MediaClipItemManager.getInstance(context);
    }

    /**
     * The manager is built and filled from saved preferences before it is assigned to instance, so
     * the first caller that gets it already sees the restored clips. Only the application context
     * is stored by the manager.
     */
    public static AudioClipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioClipManager.class) {
                if (instance == null) {
                    AudioClipManager manager = new AudioClipManager(context.getApplicationContext());
                    AudioClipInfo audioClipSaveState = AudioClipInfo.parse(AppPreferences.getAudioClipMgr(context));
                    manager.restoreClips(audioClipSaveState);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public void saveInstanceState(Context context) {
        // An empty list returns without writing, so the last saved clips stay in preferences;
        // cleanClips is what erases them.
        if (clipList == null || clipList.size() == 0) {
            AppLog.logError("AudioClipManager", "saveInstanceState failed, mClipList == null or mClipList is empty");
            return;
        }

        AudioClipInfo audioClipSaveState = new AudioClipInfo();
        // The sorted copy, typed as videoengine clips, is what AudioClipInfo serializes.
        audioClipSaveState.clips = getSortedVideoClips();
        String savedData = audioClipSaveState.serialize();
        AppPreferences.setAudioClipMgr(context, savedData);
    }

    public void restoreClips(AudioClipInfo info) {
        if (info != null && info.clips != null) {
            // Reloading replaces the whole list: the listener is cleared first, then told of each
            // wrapped clip in saved order. Null info or null clips leaves the list untouched.
            clipList.clear();

            if (clipListener != null) {
                clipListener.onItemCleared();
            }

            for (com.jalralin.instashot.videoengine.AudioClip audioClip : info.clips) {
                com.jalralin.instashot.common.AudioClip item = new com.jalralin.instashot.common.AudioClip(audioClip);
                clipList.add(item);
                if (clipListener != null) {
                    clipListener.onItemInserted(item);
                }
            }

            AppLog.logError("AudioClipManager", "createAudioClipsFromSavedState finished, mClipList size=" + clipList.size());
            return;
        }
        AppLog.logError("AudioClipManager", "createAudioClipsFromSavedState: managerInfo == null || managerInfo.mAudioClips == null");
    }

    public void addClip(com.jalralin.instashot.common.AudioClip audioClip) {
        if (audioClip == null) {
            AppLog.logError("AudioClipManager", "add clip failed, audioClip == null");
            return;
        }

        clipList.add(audioClip);
        if (clipListener != null) {
            clipListener.onItemInserted(audioClip);
        }
    }

    /**
     * True when the manager holds music clips (restored from the saved state or added) to hand to
     * the player.
     */
    public boolean isLoaded() {
        return !clipList.isEmpty();
    }

    public boolean checkClips() {
        return AudioClipHelper.removeInvalidClips(clipList, clipListener);
    }

    public List<com.jalralin.instashot.common.AudioClip> getSortedClips() {
        List<com.jalralin.instashot.common.AudioClip> result = new ArrayList<>(clipList);
        Collections.sort(result, comparator);
        return result;
    }

    public List<com.jalralin.instashot.videoengine.AudioClip> getSortedVideoClips() {
        List<com.jalralin.instashot.videoengine.AudioClip> result = new ArrayList<>(clipList);
        Collections.sort(result, comparator);
        return result;
    }

    public com.jalralin.instashot.common.AudioClip getClip(int index) {
        // An out-of-range index logs and returns null rather than throwing.
        if (index >= 0 && index < clipList.size()) {
            return clipList.get(index);
        }

        AppLog.logError("AudioClipManager", "get clip failed, index out of bounds, index=" + index + ", clipList size=" + clipList.size());
        return null;
    }

    public int indexOfClip(com.jalralin.instashot.common.AudioClip clip) {
        return clipList.indexOf(clip);
    }

    public int getClipCount() {
        return clipList.size();
    }

    public void cleanClips() {
        // The listener is not notified here. The saved data is set to null, so a later restore
        // from preferences finds nothing.
        clipList.clear();
        AppPreferences.setAudioClipMgr(context, null);
        AppLog.logError("AudioClipManager", "cleanClips");
    }

    public void removeClip(com.jalralin.instashot.common.AudioClip audioClip) {
        if (audioClip != null) {
            clipList.remove(audioClip);
        }
        // The listener is told even when the clip was not in the list, since the result of remove
        // is not checked.
        if (clipListener != null && audioClip != null) {
            clipListener.onItemRemoved(audioClip);
        }
    }

    public List<AudioClip> getClipsAt(long time) {
        // Keeps at most one clip per row: the first clip in insertion order that is playing at
        // time (both ends inclusive) or that starts less than ClipTimeline.maxDuration after time.
        // For example, at time 1000 a clip starting at 500 and lasting 1000 covers 500 to 1500, so
        // it is taken for its row. Later clips on that row are then skipped.
        Map<Integer, AudioClip> collectMap = new ArrayMap<>();
        for (AudioClip clip : clipList) {
            if (clip != null && !collectMap.containsKey(clip.row)) {
                if (clip.startTime <= time && time <= clip.startTime + clip.getDuration()) {
                    collectMap.put(clip.row, clip);
                } else if (clip.startTime > time && clip.startTime - time < ClipTimeline.maxDuration) {
                    collectMap.put(clip.row, clip);
                }
            }
        }
        return new ArrayList<>(collectMap.values());
    }


    public com.jalralin.instashot.common.AudioClip getAudioClip(int index) {
        return getClip(index);
    }

    /**
     * The clips in the order they were added.
     */
    public List<com.jalralin.instashot.common.AudioClip> getAudioClips() {
        return new ArrayList<>(clipList);
    }
}
