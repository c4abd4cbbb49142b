package com.jalralin.instashot.store.client;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.store.element.GuideElement;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The help pages (Q&A) come only from the store profile; the app bundles none.
 */
public class HelpStoreClient extends AbstractStoreClient {
    private final String logTag = "OnlineHelpClient";

    HelpStoreClient(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    void applyProfile(JSONArray array) {
        if (array == null) {
            AppLog.logError(logTag, "Profile Not Configured Help store");
            return;
        }
        List<StoreElement> elements = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entry 0 may carry only the version, as in the other categories.
            if (object == null || (i == 0 && object.has("version"))) {
                continue;
            }
            elements.add(new GuideElement(context, object));
        }
        handler.obtainMessage(2, 6, -1, elements).sendToTarget();
        handler.obtainMessage(1, 6, -1, elements).sendToTarget();
    }

    /**
     * Nothing of this category is bundled with the app.
     */
    @Override
    List<StoreElement> loadLocalElements() {
        return new ArrayList<>();
    }
}
