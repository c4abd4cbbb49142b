/*
 * Lists audio files converted earlier and stored through AudioDao, and adds each newly converted
 * file as its event arrives. loadAudioList reads every row on the io scheduler, drops rows whose
 * file no longer exists and reverses the order. It then hands the list to the view on the main
 * thread. onAudioConvertEvent shows and selects the new item at once while the database insert
 * runs in the background. All Rx work is held in one CompositeDisposable that onDestroy disposes.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.event.AudioConvertEvent;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.MediaListView;
import com.jalralin.room.AudioDao;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.room.entity.AudioItem2;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AudioConvertPresenter extends BaseAudioPresenter<MediaListView> {

    /**
     * Position restored from saved state; -1 means there is nothing to reselect.
     */
    private int selectedItem;
    private AudioDao audioDao;
    private final io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();

    public AudioConvertPresenter(MediaListView view) {
        super(view);
        selectedItem = -1;
        audioDao = AudioDao.getInstance(mContext);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        // Reapplies a position only if restoreState set one before this call.
        if (selectedItem != -1)
            mView.setSelectedPosition(selectedItem);
        mView.setDisplayType(2);
        loadAudioList();
    }

    private void queryAudioItems(io.reactivex.ObservableEmitter emitter) throws Exception {
        emitter.onNext(audioDao.getAll());
    }

    public void loadAudioList() {
        // The query and the filter both run on io, because doOnNext comes before observeOn. Only
        // showItems runs on the main thread. The subscription is kept so onDestroy can cancel a
        // load still in flight.
        subscriptions.add(io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<List>) this::queryAudioItems).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext((io.reactivex.functions.Consumer<List>) AudioConvertPresenter::filterExistingAudio)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::showAudioList));
    }

    /**
     * Removes rows in place through the iterator, and the cast assumes every row is an AudioItem2.
     * Reversing puts the last stored row first. For example, rows A, B, C where B's file was
     * deleted are shown as C, A.
     */
    private static void filterExistingAudio(List list) throws Exception {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            AudioItem2 item = (AudioItem2) iterator.next();
            if (!FileUtils.isFileExists(item.filePath)) {
                iterator.remove();
            }
        }
        Collections.reverse(list);
    }

    private void showAudioList(List list) throws Exception {
        mView.showItems(list);
    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        bundle.putInt("mCurrentSelectedItem", mView.getSelectedPosition());
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // Holds the value until onCreate hands it to the view.
        selectedItem = bundle.getInt("mCurrentSelectedItem", -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending loads and inserts so no result reaches a destroyed view. Per RxJava,
        // anything added to the composite after this is disposed immediately.
        subscriptions.dispose();
    }

    @Override
    public void onListLoaded(int event, List<StoreElement> list) {
        // Not implemented for this presenter
    }

    @Override
    protected int findItemPosition(StoreElement element) {
        return 0;
    }

    @Override
    public String getPresenterName() {
        return "AudioConvertPresenter";
    }

    public void onAudioConvertEvent(AudioConvertEvent event) {
        // The duration is stored as text with tenths, formatted before the item exists.
        AudioItem2 item = new AudioItem2(event.path, event.name, TimeFormatter.formatWithTenths(event.duration));

        // Posted through mHandler, so the view update and the AudioSelectedEvent run on that
        // handler's thread whatever thread delivered the conversion event.
        mHandler.post(() -> notifyAudioAdded(item));

        AudioConvertPresenter self = this;
        // The insert runs on io independently of the posted UI update, so the item can appear in
        // the list before it is stored.
        subscriptions.add(io.reactivex.Completable.create(emitter -> self.insertAudioItem(item, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe());
    }

    private void notifyAudioAdded(AudioItem2 item) {
        mView.showItem(item);
        EventBusUtils.getInstance().post(new AudioSelectedEvent(
                new AudioItem(item),
                mView.getClass().getName()));
    }

    private void insertAudioItem(AudioItem2 item, io.reactivex.CompletableEmitter emitter) throws Exception {
        audioDao.insert(item);
    }
}
