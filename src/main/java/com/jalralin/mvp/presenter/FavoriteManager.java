/*
 * Wraps FavoriteDatabase so every read and write runs on the io scheduler, with results delivered
 * on the main thread to a callback or straight to an ImageView. Toggling checks whether the item
 * is already stored, by store id for online items and by file path otherwise, and then inserts or
 * deletes it. It then updates the icon, shows a message, recounts favorites and posts a
 * FavoriteCountEvent. All subscriptions share one CompositeDisposable: disposeAll ends them, and
 * anything added afterwards is disposed at once.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.event.FavoriteCountEvent;
import com.jalralin.instashot.R;
import com.jalralin.room.FavoriteDatabase;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;

import java.util.Collections;
import java.util.List;

public class FavoriteManager {

    private FavoriteDatabase favoriteDb;
    /**
     * Owns every subscription this class starts, so disposeAll stops callbacks into views that may
     * be gone.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    FavoriteManager(Context context) {
        favoriteDb = FavoriteDatabase.getInstance(context);
    }

    private void emitAllFavorites(io.reactivex.ObservableEmitter emitter) throws Exception {
        emitter.onNext(favoriteDb.getAll());
    }

    /**
     * The database order is reversed on the io thread before queryAll runs, so the last stored
     * favorite comes first.
     */
    void loadFavorites(FavoriteQueryCallback callback) {
        disposables.add(io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<List>) this::emitAllFavorites).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext((io.reactivex.functions.Consumer<List>) Collections::reverse)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(callback::queryAll));
    }

    private void emitFavoriteState(String id, io.reactivex.ObservableEmitter emitter) throws Exception {
        emitter.onNext(favoriteDb.containsStoreId(id));
    }

    /**
     * Looks the id up as a store id, the key used for online items.
     */
    void loadFavoriteIcon(String id, ImageView favoriteIcon) {
        disposables.add(io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Boolean>) emitter -> emitFavoriteState(id, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(favorite -> showFavoriteIcon(favoriteIcon, favorite))
        );
    }

    private static void showFavoriteIcon(ImageView favoriteIcon, Boolean favorite) throws Exception {
        favoriteIcon.setImageResource(favorite ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
    }

    private void emitFavoriteExists(String id, io.reactivex.ObservableEmitter emitter) throws Exception {
        emitter.onNext(favoriteDb.containsPath(id));
    }

    /**
     * Same icon update as loadFavoriteIcon, but the argument is looked up as a file path, the key
     * used for local items.
     */
    void checkFavorite(String id, ImageView favoriteIcon) {
        disposables.add(io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Boolean>) emitter -> emitFavoriteExists(id, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(favorite -> applyFavoriteIcon(favoriteIcon, favorite))
        );
    }

    private static void applyFavoriteIcon(ImageView favoriteIcon, Boolean favorite) throws Exception {
        favoriteIcon.setImageResource(favorite ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
    }

    void toggleFavorite(AudioItem item, ImageView favoriteIcon, FavoriteCallback callback) {
        disposables.add(io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Boolean>) emitter -> toggleInDatabase(item, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(favorite -> onFavoriteToggled(callback, favoriteIcon, favorite))
        );
    }

    private void toggleInDatabase(AudioItem item, io.reactivex.ObservableEmitter emitter) throws Exception {
        // The same key decides both the lookup and whether the row is inserted or deleted. An
        // online item is matched by store id, a local one by file path.
        boolean isFavorite = item.isOnline() ? favoriteDb.containsStoreId(item.getStoreId()) : favoriteDb.containsPath(item.getFilePath());
        if (!isFavorite) {
            favoriteDb.insert(item);
        } else {
            favoriteDb.delete(item);
        }
        // Emits the state after the change: true after an insert, false after a delete.
        emitter.onNext(!isFavorite);
    }

    private void onFavoriteToggled(FavoriteCallback callback, ImageView favoriteIcon, Boolean favorite) throws Exception {
        // The callback is optional; the message, icon and count update either way.
        if (callback != null) {
            callback.onFavoriteChanged(favorite);
        }
        AppUtils.showMessageAsync(
                favoriteIcon.getContext(),
                favoriteIcon.getContext().getString(
                        favorite ? R.string.insert_audio_favorite : R.string.remove_audio_favorite
                ));
        favoriteIcon.setImageResource(favorite ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
        // The count is re-read after every toggle, so FavoriteCountEvent listeners see the new
        // total.
        refreshFavoriteCount();
    }

    void refreshFavoriteCount() {
        disposables.add(
                io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Integer>) this::emitFavoriteCount)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(FavoriteManager::postFavoriteCount)
        );
    }

    private void emitFavoriteCount(io.reactivex.ObservableEmitter emitter) throws Exception {
        emitter.onNext(favoriteDb.getCount());
    }

    private static void postFavoriteCount(Integer value) throws Exception {
        EventBusUtils.getInstance().post(new FavoriteCountEvent(value));
    }

    void addFavorite(AudioItem item) {
        // Runs in the background and nothing is told when it finishes; the returned true only lets
        // fromCallable emit a value.
        disposables.add(io.reactivex.Observable.fromCallable(() -> insertFavorite(item))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe()
        );
    }

    private Boolean insertFavorite(AudioItem item) throws Exception {
        favoriteDb.update(item);
        return true;
    }

    private void deleteFromDb(AudioItem item, io.reactivex.CompletableEmitter emitter) throws Exception {
        favoriteDb.delete(item);
    }

    void removeFavorite(AudioItem item) {
        // Deletes in the background, with no icon change or count refresh afterwards.
        disposables.add(io.reactivex.Completable.create(emitter -> deleteFromDb(item, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe()
        );
    }

    void disposeAll() {
        // The guard makes repeated calls harmless.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public interface FavoriteCallback {
        void onFavoriteChanged(boolean result);
    }

    public interface FavoriteQueryCallback {
        void queryAll(List<AudioItem> list);
    }
}
