package com.jalralin.instashot.record;

import android.content.Context;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.Counter;
import com.jalralin.track.clip.RecordClip;
import com.jalralin.track.clip.RecordTrackProvider;
import com.jalralin.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The voice-over parts of the record screen: their places on the timeline (shown by
 * RecordTrackProvider) and the audio clips recorded into them.
 */
public class RecordClipManager {

    private static RecordClipManager sInstance;

    private final Context context;
    private final List<RecordClip> clips = new ArrayList<>();
    private final List<AudioClip> audioClips = new ArrayList<>();
    private RecordClip currentClip;
    /**
     * How many recordings were made; names them "Record 1", "Record 2" ...
     */
    private int recordCount;

    private RecordClipManager(Context context) {
        this.context = context;
    }

    public static RecordClipManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecordClipManager.class) {
                if (sInstance == null) {
                    sInstance = new RecordClipManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private RecordTrackProvider getTrack() {
        return RecordTrackProvider.getInstance(context);
    }

    public int getClipCount() {
        return clips.size();
    }

    public RecordClip getClip(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public List<RecordClip> getRecordClips() {
        return new ArrayList<>(clips);
    }

    /**
     * The part spanning position, both ends included.
     */
    public RecordClip getClipAt(long position) {
        for (RecordClip clip : clips) {
            if (clip.getStartTime() <= position && position <= clip.getEndTime()) {
                return clip;
            }
        }
        return null;
    }

    /**
     * Whether a part spans position; its end counts only with includeEnd.
     */
    public boolean hasClipAt(long position, boolean includeEnd) {
        for (RecordClip clip : clips) {
            if (clip.getStartTime() <= position
                    && (position < clip.getEndTime() || (includeEnd && position == clip.getEndTime()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new part from position up to the next part or the end of the video, with a file to record
     * into. Null when position is inside a part or nothing is left after it.
     */
    public RecordClip createClip(long position) {
        if (hasClipAt(position, true)) {
            return null;
        }
        long end = MediaClipManager.getInstance(context).getTotalDuration();
        for (RecordClip clip : clips) {
            if (clip.getStartTime() > position) {
                end = Math.min(end, clip.getStartTime());
            }
        }
        if (end <= position) {
            return null;
        }
        RecordClip clip = new RecordClip();
        clip.startTime = position;
        clip.duration = end - position;
        clip.name = "Record " + (++recordCount);
        clip.path = AppUtils.getRecordDirectory(context) + File.separator + "record_"
                + System.currentTimeMillis() + ".wav";
        return clip;
    }

    public void addClip(RecordClip clip) {
        clips.add(clip);
        getTrack().addItem(clip);
    }

    public void removeClip(RecordClip clip) {
        clips.remove(clip);
        getTrack().removeItem(clip);
        if (currentClip == clip) {
            currentClip = null;
        }
    }

    /**
     * Shows the parts on the track again.
     */
    public void refreshClips() {
        getTrack().clear();
        for (RecordClip clip : clips) {
            getTrack().addItem(clip);
        }
    }

    public RecordClip getCurrentClip() {
        return currentClip;
    }

    public void setCurrentClip(RecordClip clip) {
        currentClip = clip;
    }

    /**
     * The current part ends where its recording ended.
     */
    public void setRecordedDuration(long duration) {
        if (currentClip != null) {
            currentClip.duration = duration;
            getTrack().updateItem(currentClip);
        }
    }

    public List<AudioClip> getAudioClips() {
        return audioClips;
    }

    public void addAudioClip(AudioClip clip) {
        audioClips.add(clip);
    }

    public void removeAudioClip(AudioClip clip) {
        audioClips.remove(clip);
    }

    /**
     * The audio recorded into a part: the one starting where the part starts.
     */
    public AudioClip getAudioClip(RecordClip clip) {
        for (AudioClip audioClip : audioClips) {
            if (audioClip.startTime == clip.startTime) {
                return audioClip;
            }
        }
        return null;
    }

    public int getRecordLayer(RecordClip clip) {
        return clip.row;
    }

    /**
     * Continues the recording names from a draft's count.
     */
    public void restoreClips(Counter counter) {
        if (counter != null) {
            recordCount = counter.value;
        }
    }

    /**
     * Forgets every part and recording of the record screen.
     */
    public void reset() {
        clips.clear();
        audioClips.clear();
        currentClip = null;
        getTrack().clear();
    }
}
