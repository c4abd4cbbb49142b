/*
 * A small record of which screen the app was in, whether it was inside it, the process id and the
 * app version code, written to and read back from a JSON string. toString is the writer and parse
 * the reader, and both use the same four keys. Each outcome is reported to the workspace tracker
 * as success or failure.
 */
package com.jalralin.workspace;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.ga.WorkspaceTracker;

import org.json.JSONObject;

public class CrashFootprint {
    private String screen;
    private Boolean inScreen;
    private int pid;
    private int versionCode;

    public String getScreen() {
        return screen;
    }

    public CrashFootprint setScreen(String screen) {
        this.screen = screen;
        return this;
    }

    public Boolean getInScreen() {
        return inScreen;
    }

    public CrashFootprint setInScreen(Boolean inScreen) {
        this.inScreen = inScreen;
        return this;
    }

    public CrashFootprint setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public CrashFootprint setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    @Override
    public String toString() {
        // On a put failure the object keeps whatever keys were added before it, so the returned
        // string may be partial rather than empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mScreen", screen);
            jsonObject.put("mIsInScreen", inScreen);
            jsonObject.put("mPid", pid);
            jsonObject.put("mVersionCode", versionCode);

            WorkspaceTracker.trackFootprintFormat(true);
        } catch (Exception e) {
            e.printStackTrace();
            WorkspaceTracker.trackFootprintFormat(false);
            AppLog.logErrorWithThrowable("CrashFootprint", "format JSON failed: occur exception", e);
        }
        return jsonObject.toString();
    }

    /**
     * Returns null for empty or malformed input. Keys missing from valid JSON fall back to the opt
     * defaults of empty string, false and 0, so setInScreen always gets a non-null value here.
     */
    public static CrashFootprint parse(String json) {
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        CrashFootprint footprint = new CrashFootprint();
        try {
            JSONObject object = new JSONObject(json);
            footprint.setScreen(object.optString("mScreen"))
                    .setInScreen(object.optBoolean("mIsInScreen"))
                    .setPid(object.optInt("mPid"))
                    .setVersionCode(object.optInt("mVersionCode"));
            WorkspaceTracker.trackFootprintParse(true);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable("CrashFootprint", "Parse CrashFootprint failed: json exception", e);
            WorkspaceTracker.trackFootprintParse(false);
            return null;
        }
        return footprint;
    }
}
