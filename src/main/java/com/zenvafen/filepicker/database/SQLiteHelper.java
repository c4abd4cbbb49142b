/*
 * Opens or creates a SQLite database named XMPlayer.db at schema version 1. On first creation it
 * builds one table of per-video records, keyed by a unique URL, that hold a display name, privacy
 * flag, playback times, duration, audio track and subtitle settings.
 */
package com.zenvafen.filepicker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    public SQLiteHelper(Context context) {
        // SQLiteOpenHelper calls onUpgrade only when this version number is higher than the one
        // stored in an existing database file.
        super(context, "XMPlayer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS makes the statement harmless when the table already exists. Because _url
        // is UNIQUE, a second row with the same URL is rejected under the default conflict
        // handling, so each URL has at most one row.
        String CREATE_VIDEO_TABLE = " CREATE TABLE IF NOT EXISTS VIDEO_TABLE "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _url VARCHAR UNIQUE,"
                + " _display_name VARCHAR,"
                + " isprivate INTEGER,"
                + " _last_playback_time INTEGER,"
                + " watchtimestamp INTEGER,"
                + " duration INTEGER,"
                + " audiotrackid INTEGER,"
                + " subtitlepath VARCHAR,"
                + " subtitleoffset INTEGER,"
                + " subtitleenabled INTEGER,"
                + " subtitletrackid INTEGER,"
                + " subtitletextsize INTEGER,"
                + " subtitleposition INTEGER)";
        sqLiteDatabase.execSQL(CREATE_VIDEO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
