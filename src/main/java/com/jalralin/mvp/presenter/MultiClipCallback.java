/*
 * Callbacks a presenter receives about timeline clips: reset, seeks, updates to one clip,
 * selection, removal, list changes and size changes.
 */
package com.jalralin.mvp.presenter;

import java.util.List;

public interface MultiClipCallback
{
    void onReset();
    void seekTo(long timeMs, boolean updateTimeline, boolean seekPlay);
    void onClipUpdated(int index, long timeMs, boolean updateTimeline, boolean seekPlay);
    void onClipsSelected(List<Integer> clipIndexList);
    void onItemsRemoved(List<Integer> newIndex);
    void onClipListChanged();
    void onSizeChanged(int width, int height);
}
