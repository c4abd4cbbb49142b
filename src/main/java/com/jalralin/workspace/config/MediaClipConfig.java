/*
 * Stores the project's video clips as a JSON array string together with four scalar values. The
 * scalars are written under MCC_0 to MCC_3 and can also be read from the keys e to h. upgrade
 * migrates the clip JSON and positionMode for profiles saved by older versions. getMediaClipData
 * packs everything into a ClipManagerInfo.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.data.ClipManagerInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MediaClipConfig extends BaseProfileConfig {
    @SerializedName(value = "MCC_0", alternate = "e")
    public double offsetX;

    @SerializedName(value = "MCC_1", alternate = "f")
    public double offsetY;

    @SerializedName(value = "MCC_2", alternate = "g")
    public long duration;

    @SerializedName(value = "MCC_3", alternate = "h")
    public boolean positionMode;

    public MediaClipConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        return gsonBuilder.registerTypeAdapter(VideoClip.class, new BaseInstanceCreator<VideoClip>(context) {
            @Override
            public VideoClip createInstance(Type type) {
                return new VideoClip();
            }
        }).create();
    }

    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
        if (mConfigJson == null) {
            AppLog.logError("MediaClipConfig", "onUpgrade: mConfigJson is null");
            return;
        }
        // Move the background color into a color array
        if (oldVersion < 37) {
            JsonArray ClipsJsonArray = gson.fromJson(mConfigJson, JsonArray.class);
            for (int i = 0; i < ClipsJsonArray.size(); i++) {
                JsonElement videoClipJsonElement = ClipsJsonArray.get(i);
                JsonObject videoClipJsonObject = videoClipJsonElement.getAsJsonObject();
                JsonElement bgColor = videoClipJsonObject.get("MCI_19");
                videoClipJsonObject.addProperty("MCI_27", Integer.valueOf(0));
                videoClipJsonObject.add("MCI_28", wrapInArray(bgColor));
            }
            mConfigJson = ClipsJsonArray.toString();
            AppLog.logError("MediaClipConfig", "upgrade: bgColor");
        }

        // This step runs after the one above, so a profile from version 30 gets both. positionMode
        // becomes true as soon as any clip's MCI_13 equals 7, otherwise false. mConfigJson is not
        // changed here.
        if (oldVersion < 42) {
            JsonArray ClipsJsonArray = gson.fromJson(mConfigJson, JsonArray.class);
            positionMode = false;
            for (int i = 0; i < ClipsJsonArray.size(); i++) {
                JsonElement videoClipJsonElement = ClipsJsonArray.get(i);
                JsonObject videoClipJsonObject = videoClipJsonElement.getAsJsonObject();
                JsonElement volume = videoClipJsonObject.get("MCI_13");
                if (volume.getAsInt() == 7) {
                    positionMode = true;
                    AppLog.logError("MediaClipConfig", "upgrade: positionMode");
                    break;
                }
            }
        }
    }

    /**
     * Wraps the element in a new JsonArray; a null element is stored as JSON null.
     */
    private JsonElement wrapInArray(JsonElement element) {
        JsonArray nullArray = new JsonArray();
        nullArray.add(element);
        return nullArray;
    }

    public ClipManagerInfo getMediaClipData() {
        ClipManagerInfo info = new ClipManagerInfo();
        try {
            // Maps the values by position: offsetX to speed, offsetY to trimEnd, duration to
            // duration and positionMode to keepAudio. These are set even when clip parsing fails.
            info.speed = offsetX;
            info.trimEnd = offsetY;
            info.duration = duration;
            info.keepAudio = positionMode;
            info.clips = gson.fromJson(mConfigJson, new TypeToken<List<VideoClip>>() {}.getType());
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return info;
    }
}
