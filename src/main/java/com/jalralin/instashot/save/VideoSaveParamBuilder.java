/*
 * Checks that each video clip's file and each music file exists, then fills a new VideoProject
 * with the set path, size and bit rate, a fixed frame rate, the clip manager's speed, sound flag
 * and duration, new audio clips, the clips, effects and overlay items and the screen rectangle.
 * The project is written to AppPreferences before build returns it; SaveTaskHelper.cleanUp later
 * reads it from there.
 */
package com.jalralin.instashot.save;

import android.content.Context;
import android.graphics.Rect;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.EditorException;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the save parameters (a VideoProject) from the editor's clips, audio, items and effects,
 * and stores them for the result screen and the save service.
 */
public class VideoSaveParamBuilder {

    /**
     * Written into every project; nothing here changes it.
     */
    private static final int FRAME_RATE = 30;

    private final Context context;
    private final MediaClipManager clipManager;
    private final AudioClipManager audioClipManager;
    /**
     * Handed to the project as this same list, so later changes to it show in the project too.
     */
    private final List<BaseItem> items;
    private final List<MediaClip> effects;
    /**
     * Unset fields keep their Java defaults (null and 0) and go into the project unchecked.
     */
    private String outputPath;
    private int width;
    private int height;
    private int bitRate;

    /**
     * audioBitRate is the editor's audio bit rate setting; the engine keeps its own.
     */
    public VideoSaveParamBuilder(Context context, MediaClipManager clipManager,
                                 AudioClipManager audioClipManager, List<BaseItem> items,
                                 List<MediaClip> effects, int audioBitRate) {
        this.context = context;
        this.clipManager = clipManager;
        this.audioClipManager = audioClipManager;
        this.items = items;
        this.effects = effects;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * In kbps.
     */
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Throws EditorException 4357 when a clip's file is gone and 4358 when a music file is gone.
     * The encoded frames go next to the output file (outputPath + ".h264" and ".h").
     */
    public VideoProject build() {
        // All clips are checked before any music file and before the project is made, so a missing
        // file throws with nothing stored.
        List<VideoClip> clips = clipManager.getVideoClips();
        for (VideoClip clip : clips) {
            if (clip.getFileInfo() == null || !FileUtils.isFileExist(clip.getFileInfo().getPath())) {
                throw new EditorException(4357, "Video file not found");
            }
        }
        List<AudioClip> audioTracks = new ArrayList<>();
        for (AudioClip clip : audioClipManager.getSortedVideoClips()) {
            if (!FileUtils.isFileExist(clip.path)) {
                throw new EditorException(4358, "Music file not found");
            }
            // A new AudioClip made from each of the manager's clips, kept in the manager's sorted
            // order.
            audioTracks.add(new AudioClip(clip));
        }

        VideoProject project = new VideoProject();
        project.savePath = outputPath;
        project.outputPath = outputPath;
        project.width = width;
        project.height = height;
        project.bitrate = bitRate;
        project.frameRate = FRAME_RATE;
        project.speed = (float) clipManager.getSpeed();
        project.soundEnabled = clipManager.isKeepAudio();
        project.totalDuration = clipManager.getTotalDuration();
        project.clips = clips;
        project.audioTracks = audioTracks;
        // The effects are copied into a new list, while the clips and overlay items are the very
        // lists the builder was given.
        project.effects = new ArrayList<>(effects);
        project.overlayItems = items;
        Rect rect = GlobalState.screenRect;
        // The screen rectangle as it is at build time, in left, top, right, bottom order.
        project.displayParams = new int[]{rect.left, rect.top, rect.right, rect.bottom};
        // Stored only after every check has passed, so a throw above leaves any project stored
        // earlier in place.
        AppPreferences.setVideoTransCodeInfo(context, project);
        return project;
    }
}
