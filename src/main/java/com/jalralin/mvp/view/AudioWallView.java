/*
 * Declares a view bound to AlbumWallPresenter through IntValueView: it shows a list of
 * StoreElement, exposes its AudioWallAdapter items as an Iterable that can be walked, and returns
 * its support-library Fragment.
 */
package com.jalralin.mvp.view;

import android.support.v4.app.Fragment;

import com.jalralin.instashot.adapter.AudioWallAdapter;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.contract2.IntValueView;
import com.jalralin.mvp.presenter.AlbumWallPresenter;

import java.util.List;

/**
 * The audio store wall: albums and effect packs.
 */
public interface AudioWallView extends IntValueView<AlbumWallPresenter> {
    void showStoreElements(List<StoreElement> elements);

    Iterable<AudioWallAdapter.AdapterItem> getAdapterItems();

    Fragment getFragment();
}
