package com.jalralin.instashot.saver;

/**
 * What a save task reports to whoever runs it (the save service).
 */
public interface SaveCallback {
    void onSaveStarted();

    /**
     * progress of max (the task counts 0..100).
     */
    void onProgressUpdate(int max, int progress);

    /**
     * The task's result: 0 the file is saved, else an error code (5120 when it was cancelled).
     */
    void onSaveFinished(int result);
}
