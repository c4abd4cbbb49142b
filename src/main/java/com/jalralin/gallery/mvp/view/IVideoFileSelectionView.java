/*
 * Methods a presenter calls on the single-video picker: it passes the loaded folders and a picked
 * uri, asks for a file preview, toggles two indicators and checks isResumed.
 */
package com.jalralin.gallery.mvp.view;

import android.net.Uri;

import com.jalralin.mvp.contract2.MvpView;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

/**
 * The screen that picks one video file (to take its audio).
 */
public interface IVideoFileSelectionView extends MvpView {
    void onDirectoriesLoaded(List<Directory> directories);

    void setWatchAdProgressVisible(boolean visible);

    void setLongPressHintVisible(boolean visible);

    void onUriPicked(Uri uri);

    void onFilePreview(MediaFile file);

    boolean isResumed();
}
