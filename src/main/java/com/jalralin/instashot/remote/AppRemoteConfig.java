package com.jalralin.instashot.remote;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.udpate.CloudConfigHelper;
import com.jalralin.utils.ConfigUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The remote config. When it is made (once per application, at start) it fetches the cloud config
 * file from the address the "cloudConfigUrl" setting names (the "AppConfig" settings file, beside
 * the log server; empty means no fetch) on a worker thread, and stores every value of that JSON
 * object through CloudConfigHelper ("name_JSONInfo"). Values are read from that store, so the last
 * fetched ones hold while offline.
 */
public class AppRemoteConfig {
    private static AppRemoteConfig sInstance;

    private final Context context;

    private AppRemoteConfig(Context context) {
        this.context = context;
        final String url = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
                .getString("cloudConfigUrl", "");
        if (!TextUtils.isEmpty(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(url);
                }
            }, "AppRemoteConfig").start();
        }
    }

    public static synchronized AppRemoteConfig getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.context != appContext) {
            sInstance = new AppRemoteConfig(appContext);
        }
        return sInstance;
    }

    private void fetch(String url) {
        String content = CloudConfigHelper.fetchCloudConfig(context, url);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(content);
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                CloudConfigHelper.saveJsonInfo(context, key, config.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value as a JSON array of integers, e.g. "[3,6]"; null when there is none or it
     * is not such an array.
     */
    public int[] getIntArray(String key) {
        String value = ConfigUtils.getStringValue(context, key, null);
        if (value == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(value);
            int[] values = new int[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getInt(i);
            }
            return values;
        } catch (Exception e) {
            return null;
        }
    }
}
