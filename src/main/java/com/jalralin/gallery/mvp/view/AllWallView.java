package com.jalralin.gallery.mvp.view;

import com.zenvafen.filepicker.entity.VideoOrImageFile;
import com.jalralin.gallery.presenter.AllWallPresenter;

/**
 * The gallery page that shows videos and images together.
 */
public interface AllWallView extends WallView<VideoOrImageFile, AllWallPresenter> {
}
