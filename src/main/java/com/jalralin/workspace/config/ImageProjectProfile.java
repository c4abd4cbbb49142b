package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;

/**
 * The profile of a photo project: the item configs of BaseProjectProfile only.
 */
public class ImageProjectProfile extends BaseProjectProfile {

    public ImageProjectProfile(Context context) {
        super(context);
    }

    /**
     * The string is parsed as JSON text. Returns false when it is empty or cannot be parsed.
     */
    @Override
    public boolean loadProfile(final Context context, final String json) {
        ImageProjectProfile newProfile = null;
        try {
            newProfile = gson.fromJson(json, ImageProjectProfile.class);
        } catch (Throwable ex) {
            ex.printStackTrace();
            AppLog.logErrorWithThrowable("ImageProjectProfile", "Open image profile occur exception", ex);
        }
        if (newProfile == null) return false;

        this.version = newProfile.version;
        this.coverConfig = newProfile.coverConfig;
        this.textConfig = newProfile.textConfig;
        this.emojiConfig = newProfile.emojiConfig;
        this.stickerConfig = newProfile.stickerConfig;
        this.animationConfig = newProfile.animationConfig;
        this.enabledDrawWatermarkLeft = newProfile.enabledDrawWatermarkLeft;
        this.enabledDrawWatermarkLogo = newProfile.enabledDrawWatermarkLogo;
        return true;
    }
}
