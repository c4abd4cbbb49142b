/*
 * Gives every caller one shared, process-wide access point to the recent-audio table and keeps
 * database work off the UI thread. Each public operation wraps a DAO call in an RxJava source that
 * runs on the io scheduler. Its subscription goes into one CompositeDisposable per helper, so that
 * helper's release cancels only its own pending work. The table is created by a plain
 * SQLiteOpenHelper at schema version 1.
 */
package com.jalralin.mvp.presenter;

import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalralin.room.dao.AudioItemDao;
import com.jalralin.room.dao.AudioItemDaoImpl;
import com.jalralin.room.entity.AudioItem3;

import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the recently used audio (RECENT_AUDIO through AudioItemDao) off the main
 * thread. Writes run in the background; loadAll hands the rows, newest first, to its callback on
 * the main thread. release drops the pending work.
 */
public class MediaItemDbHelper {

    private static final String DATABASE_NAME = "recent_audio.db";

    /**
     * Lazily created under the class lock and shared by every helper, so all instances read and
     * write through the same DAO and database.
     */
    private static AudioItemDao sDao;

    private final AudioItemDao dao;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    MediaItemDbHelper(Context context) {
        // Uses the application context because the static DAO outlives any single caller.
        dao = getDao(context.getApplicationContext());
    }

    private static synchronized AudioItemDao getDao(Context context) {
        if (sDao == null) {
            sDao = new AudioItemDaoImpl(new Database(context));
        }
        return sDao;
    }

    void loadAll(QueryAllCallback callback) {
        // Reverses the list on the io thread before switching threads, so only the callback itself
        // runs on the main thread, and only if release has not cleared the subscription first.
        disposables.add(io.reactivex.Observable.fromCallable(dao::getAll)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(Collections::reverse)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback::queryAll));
    }

    /**
     * Drops every row: the whole list was deleted.
     */
    void loadAllItems() {
        run(dao::deleteAll);
    }

    void insert(AudioItem3 item) {
        run(() -> dao.insert(item));
    }

    void delete(AudioItem3 item) {
        run(() -> dao.delete(item));
    }

    void update(AudioItem3 item) {
        run(() -> dao.update(item));
    }

    private void run(io.reactivex.functions.Action action) {
        disposables.add(io.reactivex.Completable.fromAction(action)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe());
    }

    void release() {
        // clear, unlike dispose, leaves the container usable, so later calls on this helper still
        // run.
        disposables.clear();
    }

    public interface QueryAllCallback {
        void queryAll(List<AudioItem3> list);
    }

    private static class Database extends RoomDatabase {
        Database(Context context) {
            super(new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // mPath is the primary key, so the table holds at most one row per path.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `RECENT_AUDIO` (`mPath` TEXT NOT NULL, `mName` TEXT, "
                            + "`mSource` INTEGER NOT NULL, `mDuration` TEXT, `mType` INTEGER NOT NULL, `mArtist` TEXT, "
                            + "`mAlbumId` INTEGER NOT NULL, `mMusicId` TEXT, `mSourceUrl` TEXT, `mCover` TEXT, "
                            + "`mAlbum` TEXT, `mPreviewUrl` TEXT, `mNameFormat` TEXT, `mCopyright` INTEGER NOT NULL, "
                            + "`mMusician` TEXT, PRIMARY KEY(`mPath`))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            });
        }
    }
}
