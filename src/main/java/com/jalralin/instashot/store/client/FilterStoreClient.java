/*
 * Builds the filter list from the bundled filters resource. Each entry after the version header
 * becomes a FilterStoreElement: its category count is recorded and its new flag is read back. The
 * whole list is then put in position order. applyProfile posts it twice to the handler without
 * reading the profile.
 */
package com.jalralin.instashot.store.client;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.io.stream.StreamReader;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.store.element.FilterStoreElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterStoreClient extends AbstractStoreClient {
    private final String logTag = "OnlineFilterClient";

    FilterStoreClient(Context context, Handler handler) {
        super(context, handler);
        cachePath = AppUtils.getFilterStoreDirectory(context);
    }

    @Override
    void applyProfile(JSONArray array) {
        List<StoreElement> allElements = new ArrayList<>();
        List<StoreElement> visibleElements = new ArrayList<>();
        allElements.addAll(loadLocalElements());
        // Both messages, what 2 then what 1, use arg1 2 and the same list.
        handler.obtainMessage(2, 2, -1, allElements).sendToTarget();
        handler.obtainMessage(1, 2, -1, allElements).sendToTarget();
    }

    @Override
    List<StoreElement> loadLocalElements() {
        List<StoreElement> localElements = new ArrayList<>();
        try {
            String source = StreamReader.readString(context.getResources().openRawResource(R.raw.filters_packs), "utf-8");
            JSONArray jsonArray = new JSONArray(source);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (i == 0) {
                    // getInt makes the header mandatory. If index 0 has no integer version, the
                    // JSONException skips every filter and the position ordering, and an empty
                    // list is returned.
                    int version = object.getInt("version");
                    if (AppPreferences.getUserFilterStartVersion(context) == -1) {
                        AppPreferences.setUserFilterStartVersion(context, version);
                    }
                    AppPreferences.setLocalFilterVersion(context, version);
                    continue;
                }
                FilterStoreElement filterElement = new FilterStoreElement(context, object);
                localElements.add(filterElement);

                // The item count is stored before isFilterFlagged is read, so the flag is computed
                // after this pack's count is recorded.
                StoreElementUtils.updateFilterCollection(context, filterElement.category,
                        filterElement.filterItems.size());
                filterElement.isNew = StoreElementUtils.isFilterFlagged(context, filterElement.category);
            }
            // Ordering runs once on the whole list after parsing, so it sees every filter.
            StoreElementUtils.applyPositionOrder(context, localElements);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return localElements;
    }
}
