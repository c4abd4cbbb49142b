/*
 * Base presenter built around two helpers made from the context: a FavoriteManager behind the
 * thumbnail, image and favorite calls, and a MediaItemDbHelper for AudioItem3 rows through insert,
 * update, delete and queries. Each public method forwards to one of them, some skipping a null
 * item first. onDestroy disposes the first helper and releases the second after the parent's
 * teardown.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.mvp.contract.MvpView;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.room.entity.AudioItem3;

public class BaseThumbnailPresenter<V extends MvpView, D extends BaseContract>
        extends BasePresenter2<V, D> {
    protected final FavoriteManager mThumbnailLoader;
    protected final MediaItemDbHelper mCoverLoader;

    BaseThumbnailPresenter(Context context, V view, D contract) {
        super(context, view, contract);
        mThumbnailLoader = new FavoriteManager(context);
        mCoverLoader = new MediaItemDbHelper(context);
    }

    public void loadThumbnail(AudioItem audioItem, ImageView cover,
                              FavoriteManager.FavoriteCallback callback) {
        // A null item is ignored; otherwise the cover and callback go to toggleFavorite.
        if (audioItem != null) {
            mThumbnailLoader.toggleFavorite(audioItem, cover, callback);
        }
    }

    public void loadImage(String albumId, ImageView image) {
        mThumbnailLoader.loadFavoriteIcon(albumId, image);
    }

    public void loadDefaultImage(String albumId,
                                 ImageView musicImage) {
        mThumbnailLoader.checkFavorite(albumId, musicImage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThumbnailLoader.disposeAll();
        mCoverLoader.release();
    }

    public void prefetchThumbnail(AudioItem item) {
        mThumbnailLoader.addFavorite(item);
    }

    /**
     * The two prepareCover overloads are chosen by callback type: favorites from FavoriteManager,
     * all rows from MediaItemDbHelper.
     */
    public void prepareCover(FavoriteManager.FavoriteQueryCallback callback) {
        mThumbnailLoader.loadFavorites(callback);
    }

    public void prepareCover(MediaItemDbHelper.QueryAllCallback callback) {
        mCoverLoader.loadAll(callback);
    }

    public void clearCovers() {
        mCoverLoader.loadAllItems();
    }

    public void removeCover(AudioItem item) {
        if (item != null) {
            mThumbnailLoader.removeFavorite(item);
        }
    }

    public void releaseThumbnail(AudioItem3 item) {
        if (item != null) {
            mCoverLoader.delete(item);
        }
    }

    /**
     * The recent row of the file at path.
     */
    public void releaseThumbnail(String path) {
        // Builds an AudioItem3 carrying only the path and passes it to the delete overload.
        AudioItem3 item = new AudioItem3();
        item.path = path;
        releaseThumbnail(item);
    }

    public void applyCover(AudioItem3 item) {
        if (item != null) {
            mCoverLoader.insert(item);
        }
    }

    public void updateCover(AudioItem3 item) {
        mCoverLoader.update(item);
    }
}
