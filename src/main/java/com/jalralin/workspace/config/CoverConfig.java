/*
 * Stores the project's cover candidates as a JSON list of paths and picks the first one that
 * FileUtils.isFileValid accepts.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CoverConfig extends BaseProfileConfig {

    public CoverConfig(Context context) {
        super(context);
    }

    public List<String> getCoverPaths() {
        try {
            // Uses a plain Gson. A null mConfigJson yields null, and a parse error is printed and
            // also yields null.
            return new Gson().fromJson(mConfigJson, new TypeToken<List<String>>() {
            }.getType());
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return null;
    }

    public String findValidCover() {
        try {
            List<String> Images = getCoverPaths();
            // A null list throws here, and the catch then returns null.
            for (String imagePath : Images) {
                if (FileUtils.isFileValid(imagePath))
                    return imagePath;
            }
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return null;
    }
}
