/*
 * Declares a view bound to AlbumDetailsPresenter through IntValueView: it shows a list of
 * MusicElement, keeps a selected position that can be read and set, and hands out its argument
 * Bundle.
 */
package com.jalralin.mvp.view;

import android.os.Bundle;

import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.mvp.contract2.IntValueView;
import com.jalralin.mvp.presenter.AlbumDetailsPresenter;

import java.util.List;

/**
 * The music list of one album.
 */
public interface AudioListView extends IntValueView<AlbumDetailsPresenter> {
    void showAudioList(List<MusicElement> musics);

    int getSelectedPosition();

    void setSelectedPosition(int position);

    Bundle getArguments();
}
