package com.jalralin.utils;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.data.GlobalState;

/**
 * Shares a saved video. There is no caption: the share intents carry the file alone and "open
 * with" takes the file's own type.
 */
public class VideoShareHelper extends BaseShareHelper {

    public VideoShareHelper(AppCompatActivity activity, ShareSource source, String filePath) {
        super(activity, source, filePath, null);
    }

    /**
     * Only a video that exists can be shared.
     */
    @Override
    public boolean canShare() {
        return FileUtils.exists(filePath);
    }

    /**
     * The share screen has closed (20484 other apps, 20485 Instagram): the page is back in front.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20484 || requestCode == 20485) {
            AppLog.logError("VideoShareHelper", "share returned, requestCode=" + requestCode + ", resultCode=" + resultCode);
            GlobalState.isPaused = false;
        }
    }
}
