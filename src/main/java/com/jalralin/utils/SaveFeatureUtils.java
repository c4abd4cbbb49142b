package com.jalralin.utils;

import android.content.Context;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.history.ClipHistoryManager;

import java.util.List;

/**
 * Which editing features the project being saved uses, for the save report: speed, flip,
 * filters, effects, transitions, rotation, background colour or blur, zoom, music, voice-over,
 * and the canvas ratio.
 */
public class SaveFeatureUtils {

    private static List<MediaClip> clips(Context context) {
        return MediaClipManager.getInstance(context).getClips();
    }

    public static boolean hasSpeed(Context context) {
        return ClipStateUtils.hasSpeedChanged(context);
    }

    /**
     * A mirrored clip has a texture matrix that turns the picture over (negative determinant).
     */
    public static boolean hasFlip(Context context) {
        for (MediaClip clip : clips(context)) {
            float[] m = clip.getTextureMatrix();
            if (m != null && m[0] * m[5] - m[1] * m[4] < 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFilter(Context context) {
        for (MediaClip clip : clips(context)) {
            if (clip.hasFilter()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasEffect(Context context) {
        return !ClipHistoryManager.getInstance(context).getClips().isEmpty();
    }

    public static boolean hasTransition(Context context) {
        for (MediaClip clip : clips(context)) {
            if (clip.getTransitionDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRotation(Context context) {
        for (MediaClip clip : clips(context)) {
            if (clip.getRotation() % 360 != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBackground(Context context) {
        return ClipStateUtils.hasBorderColor(context);
    }

    public static boolean hasBlurBackground(Context context) {
        for (MediaClip clip : clips(context)) {
            if (clip.getBlurLevel() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A clip scaled up beyond its fitted size.
     */
    public static boolean hasZoomIn(Context context) {
        for (MediaClip clip : clips(context)) {
            if (clip.getFreeScale() > 1f) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAudioOfType(Context context, int sourceType) {
        for (AudioClip clip : AudioClipManager.getInstance(context).getSortedClips()) {
            if (clip.sourceType == sourceType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Music from the library or the store (audio source type 0).
     */
    public static boolean hasMusic(Context context) {
        return hasAudioOfType(context, 0);
    }

    /**
     * A voice-over (audio source type 2).
     */
    public static boolean hasRecord(Context context) {
        return hasAudioOfType(context, 2);
    }

    public static String getRatioName(Context context) {
        return ClipStateUtils.getFirstClipRatio(context);
    }
}
