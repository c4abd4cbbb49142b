/*
 * Reads and writes RECENT_AUDIO rows as AudioItem3 objects. The constructor builds four statement
 * holders on one RoomDatabase. insert, update and delete each wrap their adapter call in a
 * transaction that commits only once setTransactionSuccessful has run, and deleteAll does the same
 * with a shared statement it acquires and releases. bindRow is the one mapping from fields to
 * parameters 1 to 15, used by both insert and update, and getAll maps the columns back by name, so
 * a new column must be added in all three places.
 */
package com.jalralin.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.jalralin.room.entity.AudioItem3;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO over RECENT_AUDIO, the recently used audio files. Rows are keyed by mPath; a file
 * used again replaces its row, so it comes last in getAll (rows come in the order they were
 * written).
 */
public class AudioItemDaoImpl implements AudioItemDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<AudioItem3> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<AudioItem3> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<AudioItem3> updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public AudioItemDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AudioItem3>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a constraint conflict delete the old row before the insert, so
                // writing an existing key replaces that row instead of failing; the 15
                // placeholders follow the column order bindRow fills.
                return "INSERT OR REPLACE INTO `RECENT_AUDIO`(`mPath`,`mName`,`mSource`,`mDuration`,`mType`,"
                        + "`mArtist`,`mAlbumId`,`mMusicId`,`mSourceUrl`,`mCover`,`mAlbum`,`mPreviewUrl`,"
                        + "`mNameFormat`,`mCopyright`,`mMusician`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem3 value) {
                bindRow(stmt, value);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AudioItem3>(database) {
            @Override
            public String createQuery() {
                // Matches on mPath alone, so the other fields of the passed item play no part.
                return "DELETE FROM `RECENT_AUDIO` WHERE `mPath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem3 value) {
                // A null path binds NULL, and `mPath = NULL` is never true in SQL, so such a
                // delete removes nothing and returns 0.
                bindText(stmt, 1, value.path);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AudioItem3>(database) {
            @Override
            public String createQuery() {
                // The SET also rewrites mPath; the WHERE key is parameter 16, after the 15 bound
                // by bindRow.
                return "UPDATE OR ABORT `RECENT_AUDIO` SET `mPath` = ?,`mName` = ?,`mSource` = ?,`mDuration` = ?,"
                        + "`mType` = ?,`mArtist` = ?,`mAlbumId` = ?,`mMusicId` = ?,`mSourceUrl` = ?,`mCover` = ?,"
                        + "`mAlbum` = ?,`mPreviewUrl` = ?,`mNameFormat` = ?,`mCopyright` = ?,`mMusician` = ? "
                        + "WHERE `mPath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem3 value) {
                bindRow(stmt, value);
                // Parameter 16 is the same path that bindRow put in slot 1. For path "/a" the
                // statement sets mPath = "/a" WHERE mPath = "/a", so an update cannot move a row
                // to a new path.
                bindText(stmt, 16, value.path);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM RECENT_AUDIO";
            }
        };
    }

    /**
     * Sends null to bindNull, so a nullable String field is stored as SQL NULL rather than being
     * passed to bindString.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Slots 1 to 15 must stay in the column order of both the INSERT and the UPDATE SET; int
     * fields are widened to long.
     */
    private static void bindRow(SupportSQLiteStatement stmt, AudioItem3 value) {
        bindText(stmt, 1, value.path);
        bindText(stmt, 2, value.name);
        stmt.bindLong(3, value.source);
        bindText(stmt, 4, value.duration);
        stmt.bindLong(5, value.type);
        bindText(stmt, 6, value.artist);
        stmt.bindLong(7, value.albumId);
        bindText(stmt, 8, value.musicId);
        bindText(stmt, 9, value.sourceUrl);
        bindText(stmt, 10, value.cover);
        bindText(stmt, 11, value.album);
        bindText(stmt, 12, value.previewUrl);
        bindText(stmt, 13, value.nameFormat);
        // Stored as an integer: true becomes 1 and false 0, and getAll turns any non-zero value
        // back into true.
        stmt.bindLong(14, value.copyright ? 1 : 0);
        bindText(stmt, 15, value.musician);
    }

    @Override
    public long insert(AudioItem3 audioItem) {
        database.beginTransaction();
        try {
            // Returns the SQLite rowid of the written row.
            long rowId = insertionAdapter.insertAndReturnId(audioItem);
            // Without this flag endTransaction rolls back; if the insert throws, the flag is never
            // set and the finally block undoes the work.
            database.setTransactionSuccessful();
            return rowId;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction and released in finally, so the shared statement goes
        // back even when the delete fails.
        SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // The count of removed rows is ignored here.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }

    @Override
    public int delete(AudioItem3 audioItem) {
        database.beginTransaction();
        try {
            // Returns the number of rows removed: 0 or 1 when mPath is the key.
            int count = deletionAdapter.handle(audioItem);
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<AudioItem3> getAll() {
        // Takes no arguments; the pooled query is released in finally once the cursor is closed.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM RECENT_AUDIO", 0);
        Cursor cursor = database.query(statement);
        try {
            // The row count only sizes the list; for an empty table the loop never runs and an
            // empty list comes back.
            List<AudioItem3> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                AudioItem3 item = new AudioItem3();
                // getColumnIndexOrThrow throws when a column is missing, so a renamed column fails
                // here rather than reading a wrong one.
                item.path = cursor.getString(cursor.getColumnIndexOrThrow("mPath"));
                item.name = cursor.getString(cursor.getColumnIndexOrThrow("mName"));
                item.source = cursor.getInt(cursor.getColumnIndexOrThrow("mSource"));
                item.duration = cursor.getString(cursor.getColumnIndexOrThrow("mDuration"));
                item.type = cursor.getInt(cursor.getColumnIndexOrThrow("mType"));
                item.artist = cursor.getString(cursor.getColumnIndexOrThrow("mArtist"));
                item.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("mAlbumId"));
                item.musicId = cursor.getString(cursor.getColumnIndexOrThrow("mMusicId"));
                item.sourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("mSourceUrl"));
                item.cover = cursor.getString(cursor.getColumnIndexOrThrow("mCover"));
                item.album = cursor.getString(cursor.getColumnIndexOrThrow("mAlbum"));
                item.previewUrl = cursor.getString(cursor.getColumnIndexOrThrow("mPreviewUrl"));
                item.nameFormat = cursor.getString(cursor.getColumnIndexOrThrow("mNameFormat"));
                item.copyright = cursor.getInt(cursor.getColumnIndexOrThrow("mCopyright")) != 0;
                item.musician = cursor.getString(cursor.getColumnIndexOrThrow("mMusician"));
                list.add(item);
            }
            return list;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public int update(AudioItem3 audioItem) {
        database.beginTransaction();
        try {
            // Returns 0 when no row has the item's path; a constraint conflict aborts the
            // statement.
            int count = updateAdapter.handle(audioItem);
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }
}
