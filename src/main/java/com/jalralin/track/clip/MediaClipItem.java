/*
 * Clip item for an AudioClip. It shows the clip's display name when set, or else a fallback built
 * from the path at construction. clipType classifies it as video or image (0 or 3), audio (1) or
 * sticker (2).
 */
package com.jalralin.track.clip;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.common.AudioClip;

import java.io.File;

public class MediaClipItem extends BaseClipItem<AudioClip> {
    private String displayNameFallback;

    public MediaClipItem(AudioClip clip) {
        super(clip);
        // Any Throwable while building the fallback is printed and leaves the fallback null, so
        // construction still succeeds.
        try {
            if (TextUtils.isEmpty(displayNameFallback)) {
                displayNameFallback = StringUtils.join(File.separator, clip.path, ".");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDisplayName() {
        // The clip's own display name wins over the fallback whenever it is non-empty.
        if (clip != null && !TextUtils.isEmpty(clip.displayName)) {
            return clip.displayName;
        }
        return displayNameFallback;
    }

    @Override
    public String getPath() {
        return clip.path;
    }

    public boolean isVideoOrImage() {
        return clip.clipType == 0 || clip.clipType == 3;
    }


    public boolean isAudio() {
        return clip.clipType == 1;
    }

    public boolean isSticker() {
        return clip.clipType == 2;
    }

    /**
     * Where the item shows on the timeline.
     */
    public long getVISStart() {
        return getStartTime();
    }

    public long getVISEnd() {
        return getEndTime();
    }
}
