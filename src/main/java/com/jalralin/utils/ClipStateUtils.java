/*
 * Read-only queries over the current project's clips, each fetching a fresh list from a manager
 * singleton for the given context and scanning it. Most read MediaClipManager's media clips;
 * hasPipOrSticker and hasPipClip read AudioClipManager's sorted clips by their clipType field, and
 * hasUnfinishedMedia reads ClipHistoryManager's videoengine clips. Every has* method returns true
 * at the first matching clip and false for an empty list.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Color;

import com.jalralin.instashot.adapter.entity.FrameItem;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.history.ClipHistoryManager;

import java.util.List;

public class ClipStateUtils {

    public static boolean hasFilterOrEffect(Context context) {
        List<MediaClip> list = MediaClipManager.getInstance(context).getClips();
        for (MediaClip clip : list) {
            if (clip.hasFilter() || clip.hasEffect()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSpeedChange(Context context) {
        List<MediaClip> list = MediaClipManager.getInstance(context).getClips();
        for (MediaClip clip : list) {
            // Any nonzero speed mode counts; hasSpeedChanged below tests the speed value instead.
            if (clip.getSpeedMode() != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBorderColor(Context context) {
        List<MediaClip> list = MediaClipManager.getInstance(context).getClips();
        for (MediaClip clip : list) {
            // Only the first gradient color is compared with opaque black, so a clip whose first
            // color is black counts as unchanged whatever its later colors are.
            if (clip.getGradientColors()[0] != Color.BLACK) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBlendMode(Context context) {
        List<MediaClip> list = MediaClipManager.getInstance(context).getClips();
        for (MediaClip clip : list) {
            if (clip.getBlendMode() != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPipOrSticker(Context context) {
        List<AudioClip> list = AudioClipManager.getInstance(context).getSortedClips();
        for (AudioClip clip : list) {
            // Matches clipType values 0 and 1; hasPipClip matches 2 from the same sorted list.
            if (clip.clipType == 0 || clip.clipType == 1) {
                return true;
            }
        }
        return false;
    }

    public static int getFirstClipType(Context context) {
        MediaClipManager clipManager = MediaClipManager.getInstance(context);
        // Index 0 is read twice from the manager; -1 means there is no first clip.
        if (clipManager.getClip(0) != null) {
            return clipManager.getClip(0).getType();
        }
        return -1;
    }

    public static boolean hasDurationChange(Context context) {
        // Runs only when a first clip exists. For example, origin 5.0 and a clip of 5.05 differ by
        // 0.05, under the 0.1 tolerance, so that is no change, while a clip of 5.2 is.
        if (getFirstClipType(context) != -1) {
            MediaClipManager clipManager = MediaClipManager.getInstance(context);
            double originDuration = clipManager.getOriginDuration();
            List<MediaClip> list = clipManager.getClips();
            for (MediaClip clip : list) {
                if (Math.abs(originDuration - clip.getDuration()) >= 0.1f) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasUnreadyMedia(Context context) {
        List<MediaClip> list = MediaClipManager.getInstance(context).getClips();
        for (MediaClip clip : list) {
            // Clips without media info are skipped rather than treated as unready.
            if (clip.getMediaInfo() != null && !clip.getMediaInfo().isReady()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasUnfinishedMedia(Context context) {
        List<com.jalralin.instashot.videoengine.MediaClip> clipList =
                ClipHistoryManager.getInstance(context).getClips();
        for (com.jalralin.instashot.videoengine.MediaClip clip : clipList) {
            // Reads the history manager's clips (the effect track), not the current ones. An
            // effect still being placed keeps the 1 µs length addClip gives it.
            if (clip.duration <= 1L) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasStickerOverlay(Context context) {
        List<MediaClip> list = MediaClipManager.getInstance(context).getClips();
        for (MediaClip clip : list) {
            // An overlay counts only when it is both present and enabled.
            if (clip.getStickerOverlay() != null && clip.getStickerOverlay().isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPipClip(Context context) {
        List<AudioClip> clipList = AudioClipManager.getInstance(context).getSortedClips();
        for (AudioClip clip : clipList) {
            if (clip.clipType == 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSpeedChanged(Context context) {
        List<MediaClip> list = MediaClipManager.getInstance(context).getClips();
        for (MediaClip clip : list) {
            // This is an exact float comparison with 1.0, so any stored speed other than exactly 1
            // counts.
            if (clip.getSpeed() != 1.0f) {
                return true;
            }
        }
        return false;
    }

    public static String getFirstClipRatio(Context context) {
        MediaClip clip = MediaClipManager.getInstance(context).getClip(0);
        if (clip != null) {
            // Position mode 7 returns the label "Original" without consulting the ratio.
            if (clip.getPositionMode() == 7) {
                return "Original";
            } else {
                // Otherwise the double ratio is narrowed to float and turned into a label by
                // FrameItem.
                return FrameItem.getRatioLabel((float) clip.getRatio());
            }
        }
        // With no first clip, the literal text "clip == null" is returned, not null.
        return "clip == null";
    }


}
