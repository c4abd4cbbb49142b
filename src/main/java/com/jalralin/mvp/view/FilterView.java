/*
 * View contract for VideoFilterPresenter. Its calls apply a FilterProperty with a bitmap and
 * resource path, select and scroll to filters by index, and read the current ImageFilterInfo.
 */
package com.jalralin.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.mvp.presenter.VideoFilterPresenter;
import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

public interface FilterView extends BaseMvpView<VideoFilterPresenter> {
    void attachPresenter(boolean attached);

    void applyFilter(FilterProperty filterProperty, Bitmap bitmap, String resPath);

    void selectFilter(int which);

    int getCurrentPosition();

    ImageFilterInfo getFilterItem();

    void refreshList();

    void scrollToFilter(int which);
}
