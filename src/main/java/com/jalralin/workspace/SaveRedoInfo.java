package com.jalralin.workspace;

import android.content.Context;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.VideoProject;

/**
 * The project of a save that did not finish. A save stores its project
 * (AppPreferences.setVideoTransCodeInfo) when it starts and the result page clears it when the
 * save is done with, so a project found here belongs to a save that was interrupted.
 */
public class SaveRedoInfo {
    public VideoProject project;

    public SaveRedoInfo(Context context) {
        restore(context);
    }

    /**
     * Reads the stored project again; false when none is stored.
     */
    public boolean restore(Context context) {
        project = AppPreferences.getVideoTransCodeInfo(context);
        return project != null;
    }

    /**
     * True when there is no project or it has no clip to save.
     */
    public boolean isEmpty() {
        return project == null || project.clips == null || project.clips.isEmpty();
    }

    /**
     * Stores the project where the result page reads it.
     */
    public void save(Context context) {
        AppPreferences.setVideoTransCodeInfo(context, project);
    }
}
