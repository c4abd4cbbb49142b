/*
 * Holds app-wide mutable state in static fields: where the current media came from, editing,
 * saving and paused flags, references to the current activities, screen and video sizes, and the
 * last saved path.
 */
package com.jalralin.instashot.data;

import android.app.Activity;
import android.graphics.Rect;

public class GlobalState {
    public enum SourceType {
        None,
        VideoFromGallery,
        VideoFromCamera,
        PhotoFromGallery,
        PhotoFromCamera
    }

    public static SourceType source = SourceType.None;
    public static boolean isEditing = false;
    public static boolean isSaving = false;
    public static boolean isPaused = false;
    public static int exportCount = 0;
    public static Activity cameraActivity = null;
    public static Activity editActivity = null;
    public static Activity previewActivity = null;
    public static Rect screenRect = new Rect();
    /**
     * Each thread has its own value, which stays null until that thread sets it.
     */
    public static ThreadLocal<Integer> cacheId = new ThreadLocal<>();
    public static int videoWidth = 0;
    public static int videoHeight = 0;
    public static boolean isTrimmed = false;
    public static String lastSavedPath;
}
