/*
 * Callbacks that MediaClipManager invokes after it inserts, moves, trims, removes, replaces or
 * clears clips, or when notifyChanged is called.
 */
package com.jalralin.instashot.common;

import java.util.List;

public interface MediaClipListener {
    void onClipsReplaced(List<MediaClip> mediaClips);

    void onClipMoved(MediaClip clip, int from, int to);

    void onClipInserted(int index, MediaClip clip);

    void onClipTrimmed(int index, MediaClip clip, boolean notify);

    void onClipRemoved(int index, MediaClip clip);

    void onCleared();

    void onChanged();
}
