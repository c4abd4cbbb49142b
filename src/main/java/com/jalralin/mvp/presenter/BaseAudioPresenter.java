/*
 * Shared base for audio store presenters: it registers with the OnlineStoreClient singleton for
 * list and state callbacks on create and unregisters on destroy. downloadAudio records the
 * element's download key in a set and asks the store to redownload it. Store callbacks are ignored
 * unless their key is in that set; otherwise they are mapped to a row through the subclass's
 * findItemPosition to update progress, status or removal. A status for the key held in
 * GlobalState.lastSavedPath also marks the row selected and posts an AudioSelectedEvent.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.widget.Toast;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreListListener;
import com.jalralin.instashot.store.client.StoreStateListener;
import com.jalralin.instashot.store.element.EffectElement;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.IntValueView;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.EventBus;
import com.cc.promote.utils.NetworkUtils;

import java.util.Set;

public abstract class BaseAudioPresenter<V extends IntValueView> extends BasePresenter<V>
        implements StoreListListener, StoreStateListener {
    int mSelectedPosition = -1;

    OnlineStoreClient mStoreManager;
    /**
     * Keys of downloads started here; an entry is removed only on error and all are dropped on
     * destroy.
     */
    private Set<String> mDownloadingKeys = new ArraySet<>();

    BaseAudioPresenter(V view) {
        super(view);
        mStoreManager = OnlineStoreClient.getInstance();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        mStoreManager.addStoreListener(this);
        mStoreManager.addStateListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and stopping both set view state 2.
        mView.setState(2);
    }

    @Override
    public void onStop() {
        super.onStop();
        mView.setState(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDownloadingKeys.clear();
        mStoreManager.removeStoreListener(this);
        mStoreManager.removeStateListener(this);
    }


    /**
     * Starts downloading the element unless it is already being downloaded.
     */
    public void downloadAudio(StoreElement element) {
        AppLog.logError("BaseAudioPresenter", "processDownloadMediaItem, audioItem");
        // Elements other than music or effects always need the network; the two known types need
        // it only when missing.
        boolean needsNetwork = true;
        if (element instanceof MusicElement) {
            needsNetwork = ((MusicElement) element).isMissing();
        } else if (element instanceof EffectElement) {
            needsNetwork = ((EffectElement) element).isMissing();
        }
        if (needsNetwork && !NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the duplicate check, so tapping an element already downloading still makes it
        // the one selected when its status arrives.
        GlobalState.lastSavedPath = getDownloadKey(element);
        if (mDownloadingKeys.contains(getDownloadKey(element))) {
            AppLog.logError("BaseAudioPresenter", "download: isDownloading return");
            return;
        }
        mDownloadingKeys.add(getDownloadKey(element));
        mStoreManager.redownload(element);
    }

    @Override
    public void onElementAdded(StoreElement element) {
        // Callbacks for elements not downloaded through this presenter are ignored, as in each
        // handler below.
        if (!mDownloadingKeys.contains(getDownloadKey(element))) {
            return;
        }

        int position = findItemPosition(element);
        if (position != -1) {
            mView.notifyItemChanged(position);
        }
    }

    @Override
    public void onElementProgress(StoreElement element, int progress) {
        if (!mDownloadingKeys.contains(getDownloadKey(element))) {
            return;
        }

        int position = findItemPosition(element);
        if (position != -1) {
            mView.updateProgress(progress, position);
        }
    }

    @Override
    public void onElementStatus(StoreElement element, String status) {
        if (!mDownloadingKeys.contains(getDownloadKey(element))) {
            return;
        }

        int position = findItemPosition(element);
        if (position != -1) {
            mView.notifyItemStatusChanged(position);
        }
        // The status row is selected only for the most recently requested key, with an event built
        // from the matching element type.
        if (getDownloadKey(element).equals(GlobalState.lastSavedPath)) {
            mView.notifyItemSelected(position);
            if (element instanceof MusicElement) {
                EventBus.getInstance().post(new AudioSelectedEvent(
                        new AudioItem((MusicElement) element),
                        mView.getClass().getName()));
            } else if (element instanceof EffectElement) {
                EventBus.getInstance().post(new AudioSelectedEvent(
                        new AudioItem((EffectElement) element),
                        mView.getClass().getName()));
            }
        }
    }

    private String getDownloadKey(StoreElement element) {
        // Effects are keyed by effect id, every other element by store id.
        return element instanceof EffectElement ? ((EffectElement) element).getEffectId()
                : element.getId();
    }

    @Override
    public void onElementError(StoreElement element, int errorCode) {
        if (!mDownloadingKeys.contains(getDownloadKey(element))) {
            return;
        }

        // Dropping the key lets a later downloadAudio retry, and the row is removed from the view.
        mDownloadingKeys.remove(getDownloadKey(element));
        int position = findItemPosition(element);
        if (position != -1) {
            mView.notifyItemRemoved(position);
        }
    }

    protected abstract int findItemPosition(StoreElement element);

}
