package com.jalralin.instashot.data;

import com.jalralin.instashot.videoengine.AudioClip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The saved audio clips of a project, as JSON.
 */
public class AudioClipInfo {

    @SerializedName("ACM_1")
    public List<AudioClip> clips;

    /**
     * Null or unreadable JSON gives null.
     */
    public static AudioClipInfo parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Clips are built through their constructor so that their defaults are in place.
            Gson gson = new GsonBuilder().registerTypeAdapter(AudioClip.class, new InstanceCreator<AudioClip>() {
                @Override
                public AudioClip createInstance(Type type) {
                    return new AudioClip(null);
                }
            }).create();
            return gson.fromJson(json, AudioClipInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
}
