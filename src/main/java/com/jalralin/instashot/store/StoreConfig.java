package com.jalralin.instashot.store;

import android.content.Context;

import com.jalralin.baseutils.net.download.StreamReader;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Settings that come with the store config: the downloaded store_config_android.json (the debug
 * one in debug mode) when there is one, else the copy in the app's assets. "pro_required" says
 * whether editing needs Pro; a config without it does not. The file is read on every call, so a
 * newly downloaded config counts at once.
 */
public class StoreConfig {
    private static StoreConfig instance;

    public static synchronized StoreConfig getInstance() {
        if (instance == null) {
            instance = new StoreConfig();
        }
        return instance;
    }

    public boolean isProRequired() {
        JSONObject config = readConfig(InstashotApplication.getAppContext());
        return config != null && config.optBoolean("pro_required", false);
    }

    private JSONObject readConfig(Context context) {
        String name = AppPreferences.isDebugMode(context) ? "store_config_android_debug.json"
                : "store_config_android.json";
        String path = AppUtils.getStoreDirectory(context) + File.separator + name;
        try {
            String content;
            if (FileUtils.isFileExists(path)) {
                content = StreamReader.readText(new File(path), "utf-8");
            } else {
                content = StreamReader.readText(context.getAssets().open("store_config_android.json"), "utf-8");
            }
            return content == null ? null : new JSONObject(content);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
