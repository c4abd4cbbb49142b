package com.jalralin.instashot.sticker.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The emoji history database: table emoji_history, one row per recorded emoji, the newest with
 * the highest _id.
 */
class EmojiSQLiteOpenHelper extends SQLiteOpenHelper {

    EmojiSQLiteOpenHelper(Context context) {
        super(context, "emoji_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table emoji_history (_id integer primary key autoincrement, unicode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
