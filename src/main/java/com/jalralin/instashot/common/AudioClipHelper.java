/*
 * Holds the clip checks that AudioClipManager uses: one drops clips whose files are gone, and two
 * hand trimming work to ClipTrimUtils.
 */
package com.jalralin.instashot.common;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.track.ClipChangeListener;
import com.jalralin.utils.FileUtils;

import java.util.Iterator;
import java.util.List;

public class AudioClipHelper {

    /**
     * Validate whether all loaded saveClip are available
     */
    static boolean removeInvalidClips(List<com.jalralin.instashot.common.AudioClip> mAudioClips,
                              ClipChangeListener<com.jalralin.instashot.common.AudioClip> listener) {
        // A null or empty list counts as nothing to check and returns true. For a filled list the
        // result is false only when every clip was removed; for example, 3 clips with 2 missing
        // files leave 1 and return true.
        if (mAudioClips != null && mAudioClips.size() > 0) {
            Iterator<com.jalralin.instashot.common.AudioClip> iterator = mAudioClips.iterator();
            while (iterator.hasNext()) {
                com.jalralin.instashot.common.AudioClip audioClip = iterator.next();
                // Null entries are kept. Only clips whose path no longer exists are removed,
                // through the iterator so the loop can continue, and the listener is told of each
                // one.
                if (audioClip == null || FileUtils.exists(audioClip.path)) {
                    continue;
                }

                iterator.remove();
                if (listener != null) {
                    listener.onItemRemoved(audioClip);
                }
                AppLog.logError("AudioClipHelper", "checkAudioClips: remove audioClip");
            }

            AppLog.logError("AudioClipHelper", "checkAudioClips finished, audio clips size=" + mAudioClips.size());
            return mAudioClips.size() > 0;
        }
        AppLog.logError("AudioClipHelper", "checkAudioClips failed, audioClips == null|| audioClips.size() <= 0");
        return true;
    }

    public static boolean deleteOrRestoreClip(VideoPlayer player, com.jalralin.instashot.common.AudioClip clip, long cur) {
        return ClipTrimUtils.deleteOrRestoreClip(player, clip, cur);
    }

    public static boolean clampClipDuration(boolean leftTrim, com.jalralin.instashot.common.AudioClip clip, long cur) {
        return ClipTrimUtils.clampClipDuration(leftTrim, clip, cur);
    }
}
