/*
 * Keeps favourite audio items in a SQLite file through one process-wide instance, which
 * getInstance builds once under the class lock with the application context. Most calls pass
 * straight to a FavoriteAlbumDaoImpl over the private Database class. containsStoreId instead runs
 * its own counting query on that same database. The FAVORITE_ALBUMS table is created the first
 * time the file is made.
 */
package com.jalralin.room;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalralin.room.dao.FavoriteAlbumDao;
import com.jalralin.room.dao.FavoriteAlbumDaoImpl;
import com.jalralin.room.entity.AudioItem;

import java.util.List;

/**
 * The favourite music and sound effects, kept in the FAVORITE_ALBUMS table.
 */
public class FavoriteDatabase {

    private static final String DATABASE_NAME = "favorite_albums.db";

    private static FavoriteDatabase sInstance;

    /**
     * Kept as a field, next to the dao, because containsStoreId queries it directly.
     */
    private final Database database;
    private final FavoriteAlbumDao dao;

    private FavoriteDatabase(Context context) {
        database = new Database(context);
        dao = new FavoriteAlbumDaoImpl(database);
    }

    public static FavoriteDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FavoriteDatabase.class) {
                if (sInstance == null) {
                    sInstance = new FavoriteDatabase(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public List<AudioItem> getAll() {
        return dao.getAll();
    }

    public long insert(AudioItem item) {
        return dao.insert(item);
    }

    public int update(AudioItem item) {
        return dao.update(item);
    }

    public int delete(AudioItem item) {
        return dao.delete(item);
    }

    /**
     * Returns the dao's count of file paths; the dao query decides whether NULL paths are counted.
     */
    public int getCount() {
        return dao.countFilePaths();
    }

    /**
     * True when the dao finds an item for this path, false when its look-up returns null.
     */
    public boolean containsPath(String path) {
        return dao.getByFilePath(path) != null;
    }

    /**
     * Counts the rows whose mId equals storeId. Under SQL rules a NULL bound to "mId = ?" matches
     * no row, because NULL = NULL is not true, so a null storeId always returns false.
     */
    public boolean containsStoreId(String storeId) {
        // Takes a pooled query sized for one bind argument; the finally block must release it, or
        // it never goes back to the pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT count(*) FROM FAVORITE_ALBUMS WHERE mId = ?", 1);
        if (storeId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, storeId);
        }
        Cursor cursor = database.query(query);
        try {
            // An empty cursor makes moveToFirst false, so no row means false. For example, a count
            // of 0 gives false and a count of 2 gives true.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            // Closes the cursor before releasing the query, and does both even when the read
            // throws.
            cursor.close();
            query.release();
        }
    }

    private static class Database extends RoomDatabase {
        Database(Context context) {
            super(new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // mFilePath is the primary key. mAlbumID, mIsOnlineFile, mAudioType,
                    // mActiveType and mCopyright are NOT NULL integers, so an insert without a
                    // value for any of them fails.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `FAVORITE_ALBUMS` (`mFilePath` TEXT, `mId` TEXT, "
                            + "`mSource` TEXT, `mCover` TEXT, `mName` TEXT, `mAlbum` TEXT, `mAlbumID` INTEGER NOT NULL, "
                            + "`mArtist` TEXT, `mPreview` TEXT, `mDuration` TEXT, `mNameFormat` TEXT, "
                            + "`mIsOnlineFile` INTEGER NOT NULL, `mAudioId` TEXT, `mAudioType` INTEGER NOT NULL, "
                            + "`mActiveType` INTEGER NOT NULL, `mCopyright` INTEGER NOT NULL, `mMusician` TEXT, "
                            + "PRIMARY KEY(`mFilePath`))");
                }

                // Left empty: the helper opens the file at version 1, so there is no older schema
                // to migrate.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            });
        }
    }
}
