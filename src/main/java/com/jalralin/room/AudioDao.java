/*
 * Keeps a list of audio items in a SQLite file through one process-wide instance. getInstance
 * builds the instance once; each call after that returns the same one. insert and getAll pass
 * straight to a ConvertAudioDaoImpl built over the private Database class, which creates the
 * CONVERT_AUDIO table when the file is first made.
 */
package com.jalralin.room;

import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalralin.room.dao.ConvertAudioDao;
import com.jalralin.room.dao.ConvertAudioDaoImpl;
import com.jalralin.room.entity.AudioItem2;

import java.util.List;

/**
 * The list of audio tracks taken out of videos, kept in the CONVERT_AUDIO table.
 */
public class AudioDao {

    private static final String DATABASE_NAME = "convert_audio.db";

    /**
     * Set once under the class lock in getInstance and never cleared.
     */
    private static AudioDao sInstance;

    private final ConvertAudioDao dao;

    private AudioDao(Context context) {
        dao = new ConvertAudioDaoImpl(new Database(context));
    }

    /**
     * Checks for null outside and then inside the lock, so at most one instance is built even when
     * calls race. The instance is made with the application context, so it never holds on to a
     * caller's short-lived activity.
     */
    public static AudioDao getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AudioDao.class) {
                if (sInstance == null) {
                    sInstance = new AudioDao(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public long insert(AudioItem2 item) {
        return dao.insert(item);
    }

    public List<AudioItem2> getAll() {
        return dao.getAll();
    }

    private static class Database extends RoomDatabase {
        Database(Context context) {
            super(new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // mFilePath is the primary key, so two rows can never share a file path.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `CONVERT_AUDIO` (`mFilePath` TEXT NOT NULL, "
                            + "`mFileName` TEXT, `mDuration` TEXT, PRIMARY KEY(`mFilePath`))");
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
