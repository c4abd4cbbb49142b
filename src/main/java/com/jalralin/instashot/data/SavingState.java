package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Whether the editor is saving a video: kept in GlobalState for this process and in the
 * preferences for the next start.
 */
public class SavingState {

    public static void setState(Context context, boolean saving) {
        GlobalState.isSaving = saving;
        AppPreferences.getPreferences(context).edit().putBoolean("IsSavingVideo", saving).apply();
    }

    public static void markStarted(Context context) {
        setState(context, true);
    }

    public static void markFailed(Context context) {
        setState(context, false);
    }
}
