/*
 * Builds the audio effect list only from the bundled effects resource. loadLocalElements records
 * the header version and turns every later entry into an EffectCollection. applyProfile then posts
 * that list to the handler twice without reading the profile.
 */
package com.jalralin.instashot.store.client;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.io.stream.StreamReader;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.EffectCollection;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectsStoreClient extends AbstractStoreClient {
    EffectsStoreClient(Context context, Handler handler) {
        super(context, handler);
        cachePath = AppUtils.getSoundDirectory(context);
    }

    @Override
    void applyProfile(JSONArray array) {
        List<StoreElement> allElements = new ArrayList<>();
        List<StoreElement> visibleElements = new ArrayList<>();
        allElements.addAll(loadLocalElements());
        // Both messages, what 2 then what 1, use arg1 7 and share the same list instance.
        handler.obtainMessage(2, 7, -1,
                allElements).sendToTarget();
        handler.obtainMessage(1, 7, -1,
                allElements).sendToTarget();
    }

    @Override
    List<StoreElement> loadLocalElements() {
        List<StoreElement> localElements = new ArrayList<>();
        try {
            String source = StreamReader.readString(context.getResources().openRawResource(
                    R.raw.effects_cloud), "utf-8");
            JSONArray jsonArray = new JSONArray(source);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // The header is recognised only at index 0 and only when it has a version;
                // otherwise index 0 is parsed as an effect. The start version is set once, while
                // it is -1, but the local version is overwritten on each load, even with a lower
                // number.
                if (i == 0 && jsonObject.has("version")) {
                    int version = jsonObject.optInt("version");
                    if (AppPreferences.getUserAudioEffectStartVersion(context) == -1) {
                        AppPreferences.setUserAudioEffectStartVersion(context, version);
                    }
                    AppPreferences.setLocalAudioEffectVersion(context, version);
                    continue;
                }

                localElements.add(new EffectCollection(context, jsonObject));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return localElements;
    }
}
