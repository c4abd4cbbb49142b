package com.jalralin.workspace;

import android.content.Context;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.VideoProject;

/**
 * The project of a save that did not finish. A save stores its project
 * (AppPreferences.setVideoTransCodeInfo) when it starts; the result page records the save's result
 * (AppPreferences.setSaveVideoResult) and clears the project only when it goes back to the editor,
 * so a project is kept here only while no finished save is recorded for it.
 */
public class SaveRedoInfo {
    public VideoProject project;

    public SaveRedoInfo(Context context) {
        restore(context);
    }

    /**
     * Reads the stored project again; false when none is stored or its save finished.
     */
    public boolean restore(Context context) {
        project = AppPreferences.getSaveVideoResult(context) > 0 ? null : AppPreferences.getVideoTransCodeInfo(context);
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
