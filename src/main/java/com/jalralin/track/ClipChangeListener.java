package com.jalralin.track;

import com.jalralin.instashot.videoengine.VideoClipInfo;

/**
 * BaseClipItemManager implements onItemCleared by clearing all rows and resetting the timeline.
 */
public interface ClipChangeListener<E extends VideoClipInfo> {
    /**
     * Called to reset clip list, clear all clips.
     */
    void onItemCleared();

    /**
     * Called to update an existing item of clip list.
     * @param item item to update.
     */
    void onItemChanged(E item);

    /**
     * Called to insert a item to clip list.
     * @param item item to insert.
     */
    void onItemInserted(E item);

    /**
     * Called to remove a item from clip list.
     * @param item item to remove.
     */
    void onItemRemoved(E item);

}
