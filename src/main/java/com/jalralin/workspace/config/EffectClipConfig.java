package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.ClipList;
import com.jalralin.instashot.videoengine.MediaClip;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The clips of the effect track, kept as the JSON of their list.
 */
public class EffectClipConfig extends BaseProfileConfig {

    public EffectClipConfig(Context context) {
        super(context);
    }

    /**
     * Effect clip JSON has no format migration in any version.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {

    }

    /**
     * Never returns null. A parse failure is printed and leaves clips unset.
     */
    public ClipList parse() {
        ClipList clipList = new ClipList();
        try {
            clipList.clips = gson.fromJson(mConfigJson, new TypeToken<List<MediaClip>>() {
            }.getType());
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return clipList;
    }
}
