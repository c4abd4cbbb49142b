/*
 * Maps AudioItem2 objects to rows of the CONVERT_AUDIO table through Room's support SQLite layer,
 * with rows selected by the mFilePath column. The constructor builds one statement holder per
 * write operation, each tied to the same RoomDatabase; a holder compiles its SQL from createQuery
 * and fills the numbered placeholders from an item in bind. insert runs the insertion adapter
 * inside a database transaction. getAll acquires a pooled query, walks the resulting cursor and
 * copies the three text columns into new AudioItem2 objects, then closes the cursor and releases
 * the query in a finally block.
 */
package com.jalralin.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.jalralin.room.entity.AudioItem2;

import java.util.ArrayList;
import java.util.List;

public class ConvertAudioDaoImpl implements ConvertAudioDao {
    /**
     * Database that every adapter and statement below is bound to; it also supplies the
     * transaction and query calls used by insert and getAll.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<AudioItem2> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<AudioItem2> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<AudioItem2> updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByFilePathStatement;

    public ConvertAudioDaoImpl(RoomDatabase database) {
        this.database = database;
        // Writes all three columns; because of OR REPLACE, a row that clashes with a stored one on
        // a uniqueness constraint replaces it instead of making the insert fail.
        this.insertionAdapter = new EntityInsertionAdapter<AudioItem2>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CONVERT_AUDIO`(`mFilePath`,`mFileName`,`mDuration`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem2 value) {
                // Each nullable String is bound as SQL NULL when absent, so the string binder only
                // ever receives non-null values; placeholder numbers 1 to 3 follow the column
                // order in the INSERT text.
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }

                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }

                if (value.duration == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.duration);
                }

            }
        };
        // Deletes by mFilePath alone, so only the item's path is bound and its other fields play
        // no part in which row is removed.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AudioItem2>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `CONVERT_AUDIO` WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem2 value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }

            }
        };
        // The item's path is bound both as the new value (1) and as the WHERE match (4), so this
        // rewrites the name and duration of the row with that same path and cannot move a row to
        // another path; under OR ABORT a constraint clash undoes the statement and raises an
        // error.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AudioItem2>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `CONVERT_AUDIO` SET `mFilePath` = ?,`mFileName` = ?,`mDuration` = ? WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AudioItem2 value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }

                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }

                if (value.duration == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.duration);
                }

                // WHERE clause: match the row by its original file path
                if (value.filePath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.filePath);
                }

            }
        };
        // Parameterless statement that empties CONVERT_AUDIO.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM CONVERT_AUDIO";
            }
        };
        // One placeholder, the file path whose rows are removed when the statement is bound and
        // run.
        this.deleteByFilePathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM CONVERT_AUDIO WHERE mFilePath = ?";
            }
        };
    }

    @Override
    public long insert(AudioItem2 audioItem) {
        this.database.beginTransaction();
        long result;
        try {
            // Yields the SQLite row id of the written row, e.g. 5 when the new row received rowid
            // 5.
            long rowId = this.insertionAdapter.insertAndReturnId(audioItem);
            this.database.setTransactionSuccessful();
            result = rowId;
        } finally {
            this.database.endTransaction();
        }

        return result;
    }


    @Override
    public List<AudioItem2> getAll() {
        // acquire takes the SQL and its placeholder count, here 0; the object comes from Room's
        // shared pool and has to be released after use.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM CONVERT_AUDIO", 0);
        Cursor cursor = this.database.query(statement);

        try {
            // Column positions are resolved once before the loop; getColumnIndexOrThrow raises an
            // exception if a column is absent, for example after a schema change.
            int filePathIndex = cursor.getColumnIndexOrThrow("mFilePath");
            int fileNameIndex = cursor.getColumnIndexOrThrow("mFileName");
            int durationIndex = cursor.getColumnIndexOrThrow("mDuration");
            // Capacity is taken from the row count; an empty table yields an empty list, not null.
            List<AudioItem2> list = new ArrayList<>(cursor.getCount());

            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop ends once no row remains.
            while (cursor.moveToNext()) {
                AudioItem2 item = new AudioItem2();
                item.filePath = cursor.getString(filePathIndex);
                item.fileName = cursor.getString(fileNameIndex);
                item.duration = cursor.getString(durationIndex);
                list.add(item);
            }

            return list;
        } finally {
            // Runs on both return and exception, closing the cursor before the pooled query goes
            // back to the pool.
            cursor.close();
            statement.release();
        }
    }
}
