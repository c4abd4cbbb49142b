package com.jalralin.instashot.store.mvp.view;

import com.jalralin.instashot.filter.info.ImageFilterInfo;

import java.util.List;

/**
 * The dialog that shows the filters of a pack being unlocked, over a frame of the clip.
 */
public interface StoreFilterDetailView extends StoreDetailView {
    void showFilters(List<ImageFilterInfo> filters);
}
