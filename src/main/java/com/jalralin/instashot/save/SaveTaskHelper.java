package com.jalralin.instashot.save;

import android.content.Context;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.utils.FileUtils;

/**
 * Leftovers of an earlier save.
 */
public class SaveTaskHelper {

    /**
     * Deletes the temporary files of the stored save (its encoded frames and extra temp file).
     * The stored save itself stays, so it can still be redone.
     */
    public static void cleanUp(Context context) {
        VideoProject project = AppPreferences.getVideoTransCodeInfo(context);
        if (project == null) {
            return;
        }
        if (project.outputPath != null) {
            FileUtils.delete(project.outputPath + ".h264");
            FileUtils.delete(project.outputPath + ".h");
        }
        if (project.encoder != null) {
            FileUtils.delete(project.encoder);
        }
    }
}
