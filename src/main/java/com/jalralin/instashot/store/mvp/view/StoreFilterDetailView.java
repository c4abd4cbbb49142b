package com.jalralin.instashot.store.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.mvp.contract2.MvpView;

import java.util.List;

/**
 * The dialog that shows the filters of a pack being unlocked, over a frame of the clip.
 */
public interface StoreFilterDetailView extends MvpView {
    void showFilters(List<ImageFilterInfo> filters);

    void showBackground(Bitmap bitmap);
}
