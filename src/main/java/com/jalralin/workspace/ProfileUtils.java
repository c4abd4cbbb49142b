/*
 * Helpers for project profiles: a JSON validity check, generation of a new profile file path, and
 * mapping of workspace result codes to user messages.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle project profile
 */
public class ProfileUtils {
    /**
     * Accepts only a non-empty string that parses as a JSON object; a JSON array is rejected.
     */
    public static boolean isValidJson(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return false;
        }
        try {
            new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * @return a new "Video_*.profile" path in the video profile directory
     */
    public static String  getProfilePath(Context context) {
        return FileUtils.generateFilePath(AppUtils.getVideoProfileDirectory(context) + "/Video_", ".profile");
    }

    /**
     * Codes -1000, -1001 and -1 give the no-draft text and -2 the missing-video text, matching
     * openWorkspace's -1 and -2; any other code, such as its -6, gives an empty string.
     */
    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case -1000:
            case -1001:
            case -1:
                return context.getResources().getString(R.string.no_draft_profile);
            case -2:
                return context.getResources().getString(R.string.original_video_not_found);
        }
        return "";
    }
}
