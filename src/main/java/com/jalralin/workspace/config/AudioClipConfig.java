/*
 * Holds the project's audio clips as one JSON array string and turns it back into AudioClip
 * objects. Its Gson extends the shared builder from BaseProfileConfig with a creator for
 * AudioClip. upgrade rewrites the stored JSON, so it has to run before getAudioClips reads a
 * profile saved by an older version.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.data.AudioClipInfo;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AudioClipConfig extends BaseProfileConfig {

    public AudioClipConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        // The returned Gson is dropped. The call only adds the Matrix adapter and the modifier
        // exclusions to the shared gsonBuilder, which this method then extends.
        super.createGson(context);
        return gsonBuilder.registerTypeAdapter(AudioClip.class, new BaseInstanceCreator<AudioClip>(context) {
            @Override
            public AudioClip createInstance(Type type) {
                return new AudioClip(null);
            }
        }).create();
    }

    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
        if (mConfigJson == null) {
            AppLog.logError("AudioClipConfig", "onUpgrade: mConfigJson is null");
            return;
        }
        // Swap the values stored under ACI_8 and ACI_9
        swapAciChannels(oldVersion);
    }

    private void swapAciChannels(int oldVersion) {
        // The swap has to run only once per profile, because a second pass would restore the old
        // order, so it is limited to versions below 58. If a clip lacks one of the two keys, the
        // other key ends up holding JSON null.
        if (oldVersion < 58) {
            JsonArray JsonArray = gson.fromJson(mConfigJson, JsonArray.class);
            for (int i = 0; i < JsonArray.size(); i++) {
                JsonElement iAudioClipJsonElement = JsonArray.get(i);
                JsonObject iAudioClipJsonObject = iAudioClipJsonElement.getAsJsonObject();
                JsonElement aci8 = iAudioClipJsonObject.get("ACI_8");
                JsonElement aci9 = iAudioClipJsonObject.get("ACI_9");
                iAudioClipJsonObject.remove("ACI_8");
                iAudioClipJsonObject.remove("ACI_9");
                iAudioClipJsonObject.add("ACI_8", aci9);
                iAudioClipJsonObject.add("ACI_9", aci8);
            }
            mConfigJson = JsonArray.toString();
        }
    }

    public AudioClipInfo getAudioClips() {
        AudioClipInfo audioData = new AudioClipInfo();
        try {
            // If parsing fails, the error is printed and the info is still returned, with clips
            // left at its AudioClipInfo default.
            audioData.clips = gson.fromJson(mConfigJson, new TypeToken<List<AudioClip>>() {
            }.getType());
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return audioData;
    }
}
