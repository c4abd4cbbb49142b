package com.jalralin.baseutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings for the shared helpers: the application context, where logs and saves go,
 * and where error logs are sent. The log server and feedback address are settings kept in the
 * "AppConfig" preferences file (keys "logServerUrl", "feedbackEmail"); with no log server set,
 * sending logs is disabled.
 */
public class AppConfig {
    private static final String PREFS_NAME = "AppConfig";
    private static final String DEFAULT_FEEDBACK_EMAIL = "feedback@mail.example";

    private static volatile AppConfig sInstance;

    public static AppConfig getInstance() {
        if (sInstance == null) {
            synchronized (AppConfig.class) {
                if (sInstance == null) {
                    sInstance = new AppConfig();
                }
            }
        }
        return sInstance;
    }

    public Context getContext() {
        return InstashotApplication.getAppContext();
    }

    public Context getAppContext() {
        return getContext();
    }

    private SharedPreferences getSettings() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isSendLogEnabled() {
        return getContext() != null && !TextUtils.isEmpty(getLogServerUrl());
    }

    public String getLogServerUrl() {
        return getSettings().getString("logServerUrl", "");
    }

    public String getFeedbackEmail() {
        return getSettings().getString("feedbackEmail", DEFAULT_FEEDBACK_EMAIL);
    }

    public String getLogDir(Context context) {
        return AppUtils.getLogDirectory(context);
    }

    /**
     * Names (without the ".xlog" extension) of the log files now in the log directory.
     */
    public List<String> getLogFileNames() {
        List<String> names = new ArrayList<>();
        String[] files = new File(getLogDir(getContext())).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".xlog");
            }
        });
        if (files != null) {
            for (String file : files) {
                names.add(file.substring(0, file.length() - ".xlog".length()));
            }
        }
        return names;
    }

    public String getSaveDir(Context context) {
        return AppPreferences.getSavePath(context);
    }

    public String getDeviceId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
