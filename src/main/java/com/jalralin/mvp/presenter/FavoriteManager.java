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

/**
 * Reads and writes FavoriteDatabase for audio favorites. Results update ImageViews, callbacks and
 * FavoriteCountEvent.
 */
public class FavoriteManager {

    private FavoriteDatabase favoriteDb;
    private final io.a.b.a_2 disposables = new io.a.b.a_2();

    FavoriteManager(Context context) {
        favoriteDb = FavoriteDatabase.getInstance(context);
    }

    private void emitAllFavorites(io.a.m emitter) throws Exception {
        emitter.a(favoriteDb.getAll());
    }

    /**
     * The list is reversed before the callback receives it.
     */
    void loadFavorites(FavoriteQueryCallback callback) {
        disposables.a(io.a.l.a((io.a.n<List>) this::emitAllFavorites).b(io.a.g.a_2.b())
                .a((io.a.d.d_2<List>) Collections::reverse)
                .a(io.a.a.b.a_2.a()).c(callback::queryAll));
    }

    private void emitFavoriteState(String id, io.a.m emitter) throws Exception {
        emitter.a(favoriteDb.containsStoreId(id));
    }

    /**
     * Looked up by store id.
     */
    void loadFavoriteIcon(String id, ImageView favoriteIcon) {
        disposables.a(io.a.l.a((io.a.n<Boolean>) emitter -> emitFavoriteState(id, emitter)).b(io.a.g.a_2.b())
                .a(io.a.a.b.a_2.a())
                .c(favorite -> showFavoriteIcon(favoriteIcon, favorite))
        );
    }

    private static void showFavoriteIcon(ImageView favoriteIcon, Boolean favorite) throws Exception {
        favoriteIcon.setImageResource(favorite ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
    }

    private void emitFavoriteExists(String id, io.a.m emitter) throws Exception {
        emitter.a(favoriteDb.containsPath(id));
    }

    /**
     * id is matched against stored paths, not store ids.
     */
    void checkFavorite(String id, ImageView favoriteIcon) {
        disposables.a(io.a.l.a((io.a.n<Boolean>) emitter -> emitFavoriteExists(id, emitter)).b(io.a.g.a_2.b())
                .a(io.a.a.b.a_2.a())
                .c(favorite -> applyFavoriteIcon(favoriteIcon, favorite))
        );
    }

    private static void applyFavoriteIcon(ImageView favoriteIcon, Boolean favorite) throws Exception {
        favoriteIcon.setImageResource(favorite ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
    }

    void toggleFavorite(AudioItem item, ImageView favoriteIcon, FavoriteCallback callback) {
        disposables.a(io.a.l.a((io.a.n<Boolean>) emitter -> toggleInDatabase(item, emitter))
                .b(io.a.g.a_2.b())
                .a(io.a.a.b.a_2.a())
                .c(favorite -> onFavoriteToggled(callback, favoriteIcon, favorite))
        );
    }

    private void toggleInDatabase(AudioItem item, io.a.m emitter) throws Exception {
        // Store items are checked by store id and others by file path. Membership is flipped and
        // the new state is emitted, where true means now a favorite.
        boolean isFavorite = item.isStoreItem() ? favoriteDb.containsStoreId(item.getStoreId()) : favoriteDb.containsPath(item.getFilePath());
        if (!isFavorite) {
            favoriteDb.insert(item);
        } else {
            favoriteDb.delete(item);
        }
        emitter.a(!isFavorite);
    }

    private void onFavoriteToggled(FavoriteCallback callback, ImageView favoriteIcon, Boolean favorite) throws Exception {
        if (callback != null) {
            callback.onFavoriteChanged(favorite);
        }
        // Every toggle shows a message, updates the icon and refreshes the count.
        AppUtils.showMessageAsync(
                favoriteIcon.getContext(),
                favoriteIcon.getContext().getString(
                        favorite ? R.string.insert_audio_favorite : R.string.remove_audio_favorite
                ));
        favoriteIcon.setImageResource(favorite ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
        refreshFavoriteCount();
    }

    void refreshFavoriteCount() {
        disposables.a(
                io.a.l.a((io.a.n<Integer>) this::emitFavoriteCount)
                        .b(io.a.g.a_2.b())
                        .a(io.a.a.b.a_2.a())
                        .c(FavoriteManager::postFavoriteCount)
        );
    }

    private void emitFavoriteCount(io.a.m emitter) throws Exception {
        emitter.a(favoriteDb.getCount());
    }

    private static void postFavoriteCount(Integer value) throws Exception {
        EventBusUtils.getInstance().post(new FavoriteCountEvent(value));
    }

    /**
     * Goes through favoriteDb.update, not insert.
     */
    void addFavorite(AudioItem item) {
        disposables.a(io.a.l.a(() -> insertFavorite(item))
                .b(io.a.g.a_2.b())
                .e()
        );
    }

    private Boolean insertFavorite(AudioItem item) throws Exception {
        favoriteDb.update(item);
        return true;
    }

    private void deleteFromDb(AudioItem item, io.a.c_2 emitter) throws Exception {
        favoriteDb.delete(item);
    }

    void removeFavorite(AudioItem item) {
        disposables.a(io.a.b_2.a(emitter -> deleteFromDb(item, emitter))
                .a(io.a.g.a_2.b())
                .a()
        );
    }

    void disposeAll() {
        if (!disposables.b()) {
            disposables.a();
        }
    }

    public interface FavoriteCallback {
        void onFavoriteChanged(boolean result);
    }

    public interface FavoriteQueryCallback {
        void queryAll(List<AudioItem> list);
    }
}
