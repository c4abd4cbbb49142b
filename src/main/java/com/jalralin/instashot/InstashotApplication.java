package com.jalralin.instashot;

import android.app.Application;
import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.remote.AppRemoteConfig;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.CrashHandler;
import com.jalralin.utils.ReportUtils;

/**
 * The program's application: it keeps itself where the singletons, fragments and presenters
 * reach it, before any of them is built, and runs the set-ups that nothing else calls.
 */
public class InstashotApplication extends Application {
    private static InstashotApplication sInstance;

    public static Context getAppContext() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static InstashotApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ReportUtils.init(this, false);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Made at start so the cloud config is fetched (from the server its setting names).
        AppRemoteConfig.getInstance(this);
        AppLog.openAppender(AppUtils.getLogDirectory(this), getFilesDir().getPath() + "/xlog");
        ExtractMpegFrames.getInstance().init(this);
        // The store catalogue: the bundled config first, then the server's when its setting names one.
        OnlineStoreClient.getInstance().updateConfigInBackground();
        OnlineStoreClient.getInstance().checkConfigUpdate();
    }
}
