/*
 * Shows the songs of one album taken from store list 5 and reports a picked song to the rest of
 * the app. The album is found by the index stored in the arguments under
 * "Key.Selected.Store.Music". This lookup runs in onCreate and again when the store reports that
 * list 5 has loaded, so the view fills in once the data arrives. Picking a song starts a download
 * if its file is missing; otherwise it marks the row and posts an AudioSelectedEvent. The selected
 * row survives recreation through "mCurrentSelectedItem".
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.event.PopBackStackEvent;
import com.jalralin.instashot.fragment.video.AudioDetailsFragment;
import com.jalralin.instashot.store.element.AlbumCollection;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.AudioListView;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailsPresenter extends BaseAudioPresenter<AudioListView> {

    /**
     * Album for the selected index. It stays null until the store list holds an album collection
     * at that index, and every reader checks for null.
     */
    private AlbumCollection storeAlbum;

    public AlbumDetailsPresenter(AudioListView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);

        // On a cold start the store list may still be empty, so this can be null here and the list
        // is shown later from onListLoaded.
        storeAlbum = getAlbumElement(getSelectedIndex(arguments));
        if (storeAlbum != null) mView.showAudioList(storeAlbum.musics);
    }

    private AlbumCollection getAlbumElement(int index) {
        // Works on a copy of the store's list. An index outside the list, including the -1 used
        // when the argument is missing, gives null; so does an element that is not an album
        // collection. For example, index 3 against a list of 2 returns null.
        List<StoreElement> list = new ArrayList<>(mStoreManager.getElements(5));
        if (index >= 0 && index < list.size()) {
            StoreElement element = list.get(index);
            if (element.isAlbumCollection()) return element.asAlbumCollection();
        }
        return null;
    }

    private int getSelectedIndex(Bundle bundle) {
        return bundle != null ? bundle.getInt("Key.Selected.Store.Music", -1) : -1;
    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        // Saves the view's current position rather than mSelectedPosition, so a row picked after
        // onCreate is kept.
        bundle.putInt("mCurrentSelectedItem", mView.getSelectedPosition());
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // Writes into the base-class field; the value is -1 when the key was never saved.
        mSelectedPosition = bundle.getInt("mCurrentSelectedItem", -1);
    }

    public void onSelectMediaItem(MusicElement data, int position) {
        AppLog.logError("AlbumDetailsPresenter", "processSelectedMediaItem, AudioItem");
        // A missing file goes to the base class download path and leaves the highlighted row
        // unchanged.
        if (data.isMissing()) {
            downloadAudio(data);
        } else {
            mView.setSelectedPosition(position);
            // The view's class name travels with the event so receivers can tell which list posted
            // it.
            EventBusUtils.getInstance().post(new AudioSelectedEvent(
                    new AudioItem(data), mView.getClass().getName()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int findItemPosition(StoreElement element) {
        // Matches by id through TextUtils.equals. It returns -1 when no album is loaded or no song
        // has the element's id.
        if (storeAlbum != null && storeAlbum.musics != null) {
            for (int i = 0; i < storeAlbum.musics.size(); i++) {
                if (TextUtils.equals(storeAlbum.musics.get(i).getId(), element.getId()))
                    return i;
            }
        }
        return -1;
    }

    @Override
    public void onListLoaded(int event, List<StoreElement> list) {
        // Only loads of list 5 concern this screen; other events are ignored.
        if (event == 5) {
            storeAlbum = getAlbumElement(getSelectedIndex(mView.getArguments()));
            if (storeAlbum != null) mView.showAudioList(storeAlbum.musics);
        }
    }

    public void closeDetails() {
        try {
            // This cast requires the view to be an AudioDetailsFragment nested in a parent
            // fragment. Any exception here is caught, so nothing is popped and no event is posted.
            Fragment fragment = ((AudioDetailsFragment) mView).getParentFragment();
            FragmentManager fragmentManager = fragment.getChildFragmentManager();

            // Pops from the parent's child back stack first, then tells listeners through
            // PopBackStackEvent.
            fragmentManager.popBackStack();
            EventBusUtils.getInstance().post(new PopBackStackEvent());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getPresenterName() {
        return "AlbumDetailsPresenter";
    }
}
