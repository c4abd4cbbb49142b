/*
 * View contract for VideoTextFontPresenter. It lists StoreElement themes, selects and scrolls to
 * them by index, reads the selected index, and takes progress and state ints.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.VideoTextFontPresenter;

import java.util.List;

public interface ThemeView extends MvpView<VideoTextFontPresenter> {
    void showThemes(List<StoreElement> themes);

    void selectTheme(int which);

    int getSelectedIndex();

    void setProgress(int progress);

    void scrollToTheme(int which);

    void setState(int state);
}
