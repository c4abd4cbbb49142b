package com.jalralin.instashot.store.client;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.store.element.EffectStoreElement;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video effect packs come only from the store profile (the bundled one holds a small pack). Entry
 * 0 carries the version of the effect data.
 */
public class VideoEffectStoreClient extends AbstractStoreClient {
    private final String logTag = "OnlineVideoEffectClient";

    VideoEffectStoreClient(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    void applyProfile(JSONArray array) {
        if (array == null) {
            AppLog.logError(logTag, "Profile Not Configured Video Effect store");
            return;
        }
        List<StoreElement> elements = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            if (i == 0 && object.has("version")) {
                int version = object.optInt("version");
                // Written before the packs are built: each pack reads both versions to flag its
                // new items. The start version is the first one seen (0 = none recorded yet).
                if (AppPreferences.getUserVideoEffectStartVersion(context) == 0) {
                    AppPreferences.setUserVideoEffectStartVersion(context, version);
                }
                AppPreferences.setLocalVideoEffectVersion(context, version);
                continue;
            }
            EffectStoreElement element = new EffectStoreElement(context, object);
            elements.add(element);
            StoreElementUtils.updateEffectCollection(context, element.category, element.effectItems.size());
            element.isNew = StoreElementUtils.isEffectFlagged(context, element.category);
        }
        handler.obtainMessage(2, 9, -1, elements).sendToTarget();
        handler.obtainMessage(1, 9, -1, elements).sendToTarget();
    }

    /**
     * The bundled packs come through the bundled store profile, not from here.
     */
    @Override
    List<StoreElement> loadLocalElements() {
        return new ArrayList<>();
    }
}
