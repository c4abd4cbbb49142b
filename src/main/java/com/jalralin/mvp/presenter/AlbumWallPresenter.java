/*
 * Shows a wall of store music elements and lets the user pick one. On create, and each time the
 * store reports a list of type 5, it copies the store's type-5 elements, shows them and has the
 * AudioPresenter helper reload its items. A picked element is either sent to the inherited
 * downloadAudio path or marked selected and announced with an AudioSelectedEvent carrying the
 * view's class name. The base class's download callbacks find rows through findItemPosition, which
 * matches adapter items of type 2 by element id.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.adapter.AudioWallAdapter;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.AudioWallView;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.EventBus;
import com.jalralin.baseutils.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class AlbumWallPresenter extends BaseAudioPresenter<AudioWallView>
        implements ContainerTask {

    /**
     * Built in the constructor with this presenter as its callback target; each use is still
     * null-checked.
     */
    private AudioPresenter mAdapterHelper;
    private List<StoreElement> mElements;

    public AlbumWallPresenter(AudioWallView view) {
        super(view);
        mAdapterHelper = new AudioPresenter(mContext, mView, this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        // Wraps the store's type-5 elements in a new list owned by this presenter, which onDestroy
        // later clears.
        mElements = new ArrayList<>(mStoreManager.getElements(5));
        mView.showStoreElements(mElements);
        if (mAdapterHelper != null) {
            mAdapterHelper.loadItems();
        }
    }

    @Override
    public void onListLoaded(int type, List<StoreElement> items) {
        // Only list type 5 triggers a reload; every other type is ignored.
        if (type == 5) {
            mElements = new ArrayList<>(mStoreManager.getElements(5));
            mView.showStoreElements(mElements);
            if (mAdapterHelper != null) {
                mAdapterHelper.loadItems();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mElements.clear();
        if (mAdapterHelper != null) {
            mAdapterHelper.onDestroy();
        }
    }


    @Override
    public String getPresenterName() {
        return "AlbumWallPresenter";
    }

    public AudioPresenter getAdapterHelper() {
        return mAdapterHelper;
    }

    public void refresh() {
        if (mAdapterHelper != null) {
            mAdapterHelper.loadItems();
        }
    }

    public void processSelectedItem(MusicElement media, int position) {
        AppLog.logError(getPresenterName(), "processSelectedMediaItem, MusicElement");
        // A missing element is downloaded instead; once its download reports a status,
        // BaseAudioPresenter selects it and posts the event.
        if (media.isMissing()) {
            downloadAudio(media);
        } else {
            mView.notifyItemSelected(position);
            final AudioSelectedEvent event = new AudioSelectedEvent(new AudioItem(media),
                    mView.getClass().getName());
            EventBus.getInstance().post(event);
        }
    }

    @Override
    protected int findItemPosition(StoreElement element) {
        // Counts every adapter item, not only type-2 ones, so the result indexes the full adapter
        // list; a match on the third item returns 2, and no match returns -1.
        int position = 0;
        for (AudioWallAdapter.AdapterItem adapterItem
                : mView.getAdapterItems()) {
            if (adapterItem.getItemType() == 2
                    && element.getId().equals(adapterItem.getElement().getId())) {
                return position;
            }
            position++;
        }
        return -1;
    }

    @Override
    public void runInContainer(ViewGroup adContainer, Runnable runnable) {
        String bannerId = "YOUR_BANNER_AD_UNIT_ID";
        // The view's activity must be a BaseActivity or the cast throws; the runnable is handed to
        // showBanner with the container.
        showBanner(((BaseActivity) mView.getActivity()).getAdHost(), adContainer, bannerId, runnable);
    }
}
