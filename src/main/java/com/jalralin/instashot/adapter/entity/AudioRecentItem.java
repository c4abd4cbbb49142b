package com.jalralin.instashot.adapter.entity;

import com.jalralin.room.entity.RecentAudio;

/**
 * A row of the recent audio list: the recent file and whether it is selected in edit mode.
 */
public class AudioRecentItem {
    public RecentAudio audioItem;
    public String path;
    public boolean selected;

    public AudioRecentItem(RecentAudio audioItem) {
        this.audioItem = audioItem;
        this.path = audioItem.path;
    }
}
