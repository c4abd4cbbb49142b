/*
 * Maps AudioItem objects to rows of the FAVORITE_ALBUMS table through Room's support SQLite layer,
 * using mFilePath to select rows for deletes and updates. The constructor builds reusable
 * statement holders bound to one RoomDatabase; each adapter compiles its SQL in createQuery and
 * fills the numbered placeholders from an item's fields in bind. The write methods wrap one
 * adapter call in a transaction and return its row id or changed-row count. The read methods
 * acquire a pooled query, bind any argument, resolve column positions, copy cursor rows into fresh
 * AudioItem objects, and close the cursor and release the query in finally, giving null or an
 * empty list when nothing matches.
 */
package com.jalralin.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.jalralin.room.entity.AudioItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAlbumDaoImpl implements FavoriteAlbumDao {
    /**
     * Shared database handle: it supplies transactions and queries for the methods below and is
     * passed to every adapter and statement so they all compile against it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<AudioItem> insertionAdapter;
    /**
     * The delete and update adapters both pick their row by mFilePath.
     */
    private final EntityDeletionOrUpdateAdapter<AudioItem> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<AudioItem> updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByFilePathStatement;
    private final SharedSQLiteStatement deleteBySourceStatement;
    private final SharedSQLiteStatement updateFilePathStatement;

    public FavoriteAlbumDaoImpl(RoomDatabase database) {
        this.database = database;
        // OR REPLACE makes an item that clashes with a stored row on a uniqueness constraint
        // replace that row instead of failing the insert.
        this.insertionAdapter = new EntityInsertionAdapter<AudioItem>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `FAVORITE_ALBUMS`(`mFilePath`,`mId`,`mSource`,`mCover`,`mName`,`mAlbum`,`mAlbumID`,`mArtist`,`mPreview`,`mDuration`,`mNameFormat`,`mIsOnlineFile`,`mAudioId`,`mAudioType`,`mActiveType`,`mCopyright`,`mMusician`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder numbers follow the column list of the INSERT text exactly, so adding or
            // reordering a column means renumbering every later bind call here and in the update
            // adapter.
            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem value) {
                // Nullable String fields are bound as SQL NULL when absent so the string binder
                // only receives non-null values; getString later reads such a column back as null.
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }

                if (value.id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.id);
                }

                if (value.source == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.source);
                }

                if (value.cover == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.cover);
                }

                if (value.name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.name);
                }

                if (value.album == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.album);
                }

                // albumId is a primitive, so it is bound directly with no null branch and read
                // back with getLong.
                stmt.bindLong(7, value.albumId);
                if (value.artist == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.artist);
                }

                if (value.preview == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.preview);
                }

                if (value.duration == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.duration);
                }

                if (value.nameFormat == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.nameFormat);
                }

                // SQLite has no boolean type, so flags are stored as integers: true becomes 1 and
                // false becomes 0.
                stmt.bindLong(12, value.isOnlineFile ? 1L : 0L);
                if (value.audioId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.audioId);
                }

                // audioType and activeType are ints widened to long by bindLong and read back with
                // getInt.
                stmt.bindLong(14, value.audioType);
                stmt.bindLong(15, value.activeType);
                // Same 1/0 encoding as mIsOnlineFile at position 12.
                stmt.bindLong(16, value.copyright ? 1L : 0L);
                if (value.musician == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.musician);
                }

            }
        };
        // Only the file path is bound, so an item with a matching mFilePath deletes that row
        // whatever its other fields hold; an item with a null path matches nothing because NULL =
        // NULL is not true in SQL.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AudioItem>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `FAVORITE_ALBUMS` WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }

            }
        };
        // Sets all 17 columns from the item and selects the row by the same path it writes, so a
        // call refreshes the row stored under that path but cannot rename it; under OR ABORT a
        // constraint clash undoes the statement and raises an error.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AudioItem>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `FAVORITE_ALBUMS` SET `mFilePath` = ?,`mId` = ?,`mSource` = ?,`mCover` = ?,`mName` = ?,`mAlbum` = ?,`mAlbumID` = ?,`mArtist` = ?,`mPreview` = ?,`mDuration` = ?,`mNameFormat` = ?,`mIsOnlineFile` = ?,`mAudioId` = ?,`mAudioType` = ?,`mActiveType` = ?,`mCopyright` = ?,`mMusician` = ? WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem value) {
                // Positions 1 to 17 mirror the SET list in order; position 18 is the WHERE
                // argument bound at the end.
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }

                if (value.id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.id);
                }

                if (value.source == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.source);
                }

                if (value.cover == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.cover);
                }

                if (value.name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.name);
                }

                if (value.album == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.album);
                }

                stmt.bindLong(7, value.albumId);
                if (value.artist == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.artist);
                }

                if (value.preview == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.preview);
                }

                if (value.duration == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.duration);
                }

                if (value.nameFormat == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.nameFormat);
                }

                stmt.bindLong(12, value.isOnlineFile ? 1L : 0L);
                if (value.audioId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.audioId);
                }

                stmt.bindLong(14, value.audioType);
                stmt.bindLong(15, value.activeType);
                stmt.bindLong(16, value.copyright ? 1L : 0L);
                if (value.musician == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.musician);
                }

                // WHERE clause: match the row by its original file path
                if (value.filePath == null) {
                    // With NULL here the WHERE clause matches no row, so update returns 0 for an
                    // item without a path.
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.filePath);
                }

            }
        };
        // Parameterless statement that removes every row of FAVORITE_ALBUMS.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM FAVORITE_ALBUMS";
            }
        };
        // One placeholder, the file path of the row to remove.
        this.deleteByFilePathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM FAVORITE_ALBUMS WHERE mFilePath = ?";
            }
        };
        // Matches on mSource instead of the path, so one run removes every row sharing that
        // source.
        this.deleteBySourceStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM FAVORITE_ALBUMS WHERE mSource = ?";
            }
        };
        // Two placeholders: the new path first, then the current path; binding "b.mp3" then
        // "a.mp3" moves the row stored under a.mp3 to b.mp3.
        this.updateFilePathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "Update FAVORITE_ALBUMS SET mFilePath = ? WHERE mFilePath = ?";
            }
        };
    }

    @Override
    public long insert(AudioItem audioItem) {
        this.database.beginTransaction();
        long result;
        try {
            // Yields the SQLite row id of the written row.
            long rowId = this.insertionAdapter.insertAndReturnId(audioItem);
            this.database.setTransactionSuccessful();
            result = rowId;
        } finally {
            this.database.endTransaction();
        }

        return result;
    }

    @Override
    public int delete(AudioItem audioItem) {
        this.database.beginTransaction();
        int result;
        try {
            int count = this.deletionAdapter.handle(audioItem) + 0;
            this.database.setTransactionSuccessful();
            result = count;
        } finally {
            this.database.endTransaction();
        }
        return result;
    }

    @Override
    public int update(AudioItem audioItem) {
        this.database.beginTransaction();
        int result;
        try {
            int count = this.updateAdapter.handle(audioItem) + 0;
            this.database.setTransactionSuccessful();
            result = count;
        } finally {
            this.database.endTransaction();
        }
        return result;
    }

    @Override
    public AudioItem getByFilePath(String filePath) {
        AudioItem audioItem;
        AudioItem favoriteItem;
        // SQLite matches table names without regard to case, so favorite_albums names the same
        // table as FAVORITE_ALBUMS; LIMIT 1 keeps at most one row, and the 1 passed to acquire is
        // the placeholder count.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_albums WHERE mFilePath = ? LIMIT 1", 1);
        // A null argument is bound as NULL, and since mFilePath = NULL is never true in SQL the
        // query returns no row and the method returns null.
        if (filePath == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, filePath);
        }

        Cursor cursor = this.database.query(statement);
        try {
            // All 17 column positions are resolved before reading; a missing column makes
            // getColumnIndexOrThrow throw before any row is touched.
            int filePathIndex = cursor.getColumnIndexOrThrow("mFilePath");
            int idIndex = cursor.getColumnIndexOrThrow("mId");
            int sourceIndex = cursor.getColumnIndexOrThrow("mSource");
            int coverIndex = cursor.getColumnIndexOrThrow("mCover");
            int nameIndex = cursor.getColumnIndexOrThrow("mName");
            int albumIndex = cursor.getColumnIndexOrThrow("mAlbum");
            int albumIdIndex = cursor.getColumnIndexOrThrow("mAlbumID");
            int artistIndex = cursor.getColumnIndexOrThrow("mArtist");
            int previewIndex = cursor.getColumnIndexOrThrow("mPreview");
            int durationIndex = cursor.getColumnIndexOrThrow("mDuration");
            int nameFormatIndex = cursor.getColumnIndexOrThrow("mNameFormat");
            int isOnlineFileIndex = cursor.getColumnIndexOrThrow("mIsOnlineFile");
            int audioIdIndex = cursor.getColumnIndexOrThrow("mAudioId");
            int audioTypeIndex = cursor.getColumnIndexOrThrow("mAudioType");
            int activeTypeIndex = cursor.getColumnIndexOrThrow("mActiveType");
            int copyrightIndex = cursor.getColumnIndexOrThrow("mCopyright");
            int musicianIndex = cursor.getColumnIndexOrThrow("mMusician");
            // moveToFirst is false on an empty result, which routes the no-match case to the null
            // branch.
            if (cursor.moveToFirst()) {
                audioItem = new AudioItem();
                favoriteItem = audioItem;
                favoriteItem.filePath = cursor.getString(filePathIndex);
                favoriteItem.id = cursor.getString(idIndex);
                favoriteItem.source = cursor.getString(sourceIndex);
                favoriteItem.cover = cursor.getString(coverIndex);
                favoriteItem.name = cursor.getString(nameIndex);
                favoriteItem.album = cursor.getString(albumIndex);
                favoriteItem.albumId = cursor.getLong(albumIdIndex);
                favoriteItem.artist = cursor.getString(artistIndex);
                favoriteItem.preview = cursor.getString(previewIndex);
                favoriteItem.duration = cursor.getString(durationIndex);
                favoriteItem.nameFormat = cursor.getString(nameFormatIndex);
                // Any non-zero stored integer reads as true, e.g. 1 or 2 give true and only 0
                // gives false, matching the 1/0 written by the adapters.
                boolean isOnlineFile = false;
                if (cursor.getInt(isOnlineFileIndex) != 0) {
                    isOnlineFile = true;
                }

                favoriteItem.isOnlineFile = isOnlineFile;
                favoriteItem.audioId = cursor.getString(audioIdIndex);
                favoriteItem.audioType = cursor.getInt(audioTypeIndex);
                favoriteItem.activeType = cursor.getInt(activeTypeIndex);
                boolean copyright = false;

                if (cursor.getInt(copyrightIndex) != 0) {
                    copyright = true;
                }

                favoriteItem.copyright = copyright;
                favoriteItem.musician = cursor.getString(musicianIndex);
            } else {
                favoriteItem = null;
            }

            return favoriteItem;
        } finally {
            // Runs on both return and exception, so the cursor is closed and the pooled query
            // returned even when a column lookup throws.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public AudioItem getBySource(String source) {
        AudioItem audioItem;
        AudioItem favoriteItem;
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_albums WHERE mSource = ? LIMIT 1", 1);
        // A null source binds NULL and so matches nothing, giving a null result.
        if (source == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, source);
        }

        Cursor cursor = this.database.query(statement);
        try {
            int filePathIndex = cursor.getColumnIndexOrThrow("mFilePath");
            int idIndex = cursor.getColumnIndexOrThrow("mId");
            int sourceIndex = cursor.getColumnIndexOrThrow("mSource");
            int coverIndex = cursor.getColumnIndexOrThrow("mCover");
            int nameIndex = cursor.getColumnIndexOrThrow("mName");
            int albumIndex = cursor.getColumnIndexOrThrow("mAlbum");
            int albumIdIndex = cursor.getColumnIndexOrThrow("mAlbumID");
            int artistIndex = cursor.getColumnIndexOrThrow("mArtist");
            int previewIndex = cursor.getColumnIndexOrThrow("mPreview");
            int durationIndex = cursor.getColumnIndexOrThrow("mDuration");
            int nameFormatIndex = cursor.getColumnIndexOrThrow("mNameFormat");
            int isOnlineFileIndex = cursor.getColumnIndexOrThrow("mIsOnlineFile");
            int audioIdIndex = cursor.getColumnIndexOrThrow("mAudioId");
            int audioTypeIndex = cursor.getColumnIndexOrThrow("mAudioType");
            int activeTypeIndex = cursor.getColumnIndexOrThrow("mActiveType");
            int copyrightIndex = cursor.getColumnIndexOrThrow("mCopyright");
            int musicianIndex = cursor.getColumnIndexOrThrow("mMusician");
            // An empty result leads to a null return rather than an empty item.
            if (cursor.moveToFirst()) {
                audioItem = new AudioItem();
                favoriteItem = audioItem;
                favoriteItem.filePath = cursor.getString(filePathIndex);
                favoriteItem.id = cursor.getString(idIndex);
                favoriteItem.source = cursor.getString(sourceIndex);
                favoriteItem.cover = cursor.getString(coverIndex);
                favoriteItem.name = cursor.getString(nameIndex);
                favoriteItem.album = cursor.getString(albumIndex);
                favoriteItem.albumId = cursor.getLong(albumIdIndex);
                favoriteItem.artist = cursor.getString(artistIndex);
                favoriteItem.preview = cursor.getString(previewIndex);
                favoriteItem.duration = cursor.getString(durationIndex);
                favoriteItem.nameFormat = cursor.getString(nameFormatIndex);
                boolean isOnlineFile = false;
                if (cursor.getInt(isOnlineFileIndex) != 0) {
                    isOnlineFile = true;
                }

                favoriteItem.isOnlineFile = isOnlineFile;
                favoriteItem.audioId = cursor.getString(audioIdIndex);
                favoriteItem.audioType = cursor.getInt(audioTypeIndex);
                favoriteItem.activeType = cursor.getInt(activeTypeIndex);
                boolean copyright = false;

                // Non-zero means true, as in the path lookup.
                if (cursor.getInt(copyrightIndex) != 0) {
                    copyright = true;
                }

                favoriteItem.copyright = copyright;
                favoriteItem.musician = cursor.getString(musicianIndex);
            } else {
                favoriteItem = null;
            }

            return favoriteItem;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<AudioItem> getAll() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM FAVORITE_ALBUMS", 0);
        Cursor cursor = this.database.query(statement);

        try {
            int filePathIndex = cursor.getColumnIndexOrThrow("mFilePath");
            int idIndex = cursor.getColumnIndexOrThrow("mId");
            int sourceIndex = cursor.getColumnIndexOrThrow("mSource");
            int coverIndex = cursor.getColumnIndexOrThrow("mCover");
            int nameIndex = cursor.getColumnIndexOrThrow("mName");
            int albumIndex = cursor.getColumnIndexOrThrow("mAlbum");
            int albumIdIndex = cursor.getColumnIndexOrThrow("mAlbumID");
            int artistIndex = cursor.getColumnIndexOrThrow("mArtist");
            int previewIndex = cursor.getColumnIndexOrThrow("mPreview");
            int durationIndex = cursor.getColumnIndexOrThrow("mDuration");
            int nameFormatIndex = cursor.getColumnIndexOrThrow("mNameFormat");
            int isOnlineFileIndex = cursor.getColumnIndexOrThrow("mIsOnlineFile");
            int audioIdIndex = cursor.getColumnIndexOrThrow("mAudioId");
            int audioTypeIndex = cursor.getColumnIndexOrThrow("mAudioType");
            int activeTypeIndex = cursor.getColumnIndexOrThrow("mActiveType");
            int copyrightIndex = cursor.getColumnIndexOrThrow("mCopyright");
            int musicianIndex = cursor.getColumnIndexOrThrow("mMusician");
            // Capacity comes from the row count; an empty table gives an empty list, not null.
            List<AudioItem> list = new ArrayList<>(cursor.getCount());

            // The cursor starts before the first row, so each moveToNext advances one row until it
            // returns false after the last.
            while (cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                item.filePath = cursor.getString(filePathIndex);
                item.id = cursor.getString(idIndex);
                item.source = cursor.getString(sourceIndex);
                item.cover = cursor.getString(coverIndex);
                item.name = cursor.getString(nameIndex);
                item.album = cursor.getString(albumIndex);
                item.albumId = cursor.getLong(albumIdIndex);
                item.artist = cursor.getString(artistIndex);
                item.preview = cursor.getString(previewIndex);
                item.duration = cursor.getString(durationIndex);
                item.nameFormat = cursor.getString(nameFormatIndex);
                boolean isOnlineFile = false;
                // Integer flags are decoded as in the single-row lookups: non-zero is true.
                if (cursor.getInt(isOnlineFileIndex) != 0) {
                    isOnlineFile = true;
                }

                item.isOnlineFile = isOnlineFile;
                item.audioId = cursor.getString(audioIdIndex);
                item.audioType = cursor.getInt(audioTypeIndex);
                item.activeType = cursor.getInt(activeTypeIndex);
                boolean copyright = false;
                if (cursor.getInt(copyrightIndex) != 0) {
                    copyright = true;
                }


                item.copyright = copyright;
                item.musician = cursor.getString(musicianIndex);
                list.add(item);
            }

            return list;
        } finally {
            // Cleanup sits in finally so the cursor and pooled query are freed even if mapping
            // fails partway through.
            cursor.close();
            statement.release();
        }
    }


    @Override
    public int countFilePaths() {
        int count = 0;
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT count(mFilePath) FROM FAVORITE_ALBUMS", 0);
        Cursor cursor = this.database.query(statement);
        try {
            // The aggregate query yields one row even for an empty table, holding 0; the preset
            // count of 0 covers a cursor with no row.
            if (cursor.moveToFirst()) {
                // Column 0 is the only column the SELECT produces.
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
