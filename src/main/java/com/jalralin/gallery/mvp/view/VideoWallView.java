package com.jalralin.gallery.mvp.view;

import com.zenvafen.filepicker.entity.VideoFile;
import com.jalralin.gallery.presenter.VideoWallPresenter;

/**
 * The gallery page of videos.
 */
public interface VideoWallView extends WallView<VideoFile, VideoWallPresenter> {
}
