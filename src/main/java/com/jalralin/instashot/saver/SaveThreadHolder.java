package com.jalralin.instashot.saver;

import android.content.Context;
import android.os.Handler;

import com.jalralin.instashot.videoengine.VideoProject;

/**
 * Holds the save's audio thread, which writes the project's sound while the frames are encoded;
 * the task waits for it before muxing. The engine of this build writes the video stream only, so
 * no audio thread is started and getThread() stays null.
 */
public class SaveThreadHolder {
    private static SaveThreadHolder instance;

    private final Context context;
    private Handler handler;
    private VideoProject saveParams;
    private Thread thread;

    private SaveThreadHolder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SaveThreadHolder getInstance(Context context) {
        if (instance == null) {
            instance = new SaveThreadHolder(context);
        }
        return instance;
    }

    public Thread getThread() {
        return thread;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSaveParams(VideoProject saveParams) {
        this.saveParams = saveParams;
    }
}
