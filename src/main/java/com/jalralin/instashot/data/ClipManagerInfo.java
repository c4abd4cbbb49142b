package com.jalralin.instashot.data;

import android.util.Log;

import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import java.util.List;

public class ClipManagerInfo {
    public List<VideoClip> clips;
    public double speed = 1.0;
    public double trimEnd = -1;
    public boolean keepAudio = true;
    public long duration = 0;

    /**
     * Return the JSON string that represents this ClipManagerInfo object
     */
    public String toJson() {
        // Gson writes every field under its own name, so renaming a field changes the stored JSON
        // key.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Create a ClipManagerInfo object from a JSON string, or null if parsing fails
     */
    public static ClipManagerInfo fromJson(String infoString) {
        // Null or empty input also gives null. Keys missing from the JSON keep the field defaults,
        // e.g. speed 1.0.
        Gson gson = new Gson();
        ClipManagerInfo info = null;
        try {
            // Logs the whole input string at error level on every call.
            Log.e("", "MediaClipManagerInfo=" + infoString);
            info = gson.fromJson(infoString, ClipManagerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }
}
