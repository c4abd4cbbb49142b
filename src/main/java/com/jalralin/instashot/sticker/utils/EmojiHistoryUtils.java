/*
 * Keeps a capped history of used emoji in the emoji_history table, with at most one row per emoji,
 * and opens a fresh writable database for each call and closes it at the end. recordEmoji first
 * deletes any earlier row for the same unicode, or trims the table once it holds 70 rows, and then
 * inserts a new row. getEmojiHistory reads every row back with the highest _id first.
 */
package com.jalralin.instashot.sticker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalralin.instashot.sticker.entity.EmojiTextItem;

import java.util.ArrayList;
import java.util.List;

public class EmojiHistoryUtils {
    private static SQLiteDatabase openDatabase(Context context) {
        return (new EmojiSQLiteOpenHelper(context)).getWritableDatabase();
    }

    /**
     * Returns true when the insert succeeds. Failures in the lookup or trimming are printed and
     * swallowed, so the insert is still attempted. Example: with 72 rows and no match, overflow is
     * 2, so ids from the first row's id through that id plus 2 are deleted.
     */
    public static boolean recordEmoji(Context context, String unicode) {
        SQLiteDatabase database = openDatabase(context);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from emoji_history where unicode=?", new String[]{unicode});
            if (cursor.moveToNext()) {
                // Remove the existing row so the emoji is stored again as the newest entry
                deleteHistoryRange(database, cursor.getInt(cursor.getColumnIndex("_id")), 0);
            } else {
                Cursor historyCursor = null;
                try {
                    historyCursor = database.query("emoji_history", null, null, null, null, null, null);
                    // Once 70 or more rows are stored, drop ids from the first row onwards
                    int overflow = historyCursor.getCount() - 70;
                    if (historyCursor.moveToFirst() && overflow >= 0) {
                        deleteHistoryRange(database, historyCursor.getInt(historyCursor.getColumnIndex("_id")), overflow);
                    }
                    historyCursor.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (historyCursor != null)
                        historyCursor.close();
                }
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("unicode", unicode);
        boolean inserted = database.insert("emoji_history", null, contentValues) != -1L;
        database.close();
        return inserted;
    }

    /**
     * Deletes the inclusive _id range from startId to startId + count, so a count of 0 removes at
     * most the single row startId.
     */
    private static void deleteHistoryRange(SQLiteDatabase database, int startId, int count) {
        database.delete("emoji_history", "_id>=? and _id<=?", new String[]{String.valueOf(startId), String.valueOf(startId + count)});
    }

    /**
     * Builds one EmojiTextItem per row, carrying only its unicode; an empty table gives an empty
     * list.
     */
    public static List<EmojiTextItem> getEmojiHistory(Context context) {
        SQLiteDatabase database = openDatabase(context);
        Cursor cursor = database.query("emoji_history", null, null, null, null, null, "_id desc");
        List<EmojiTextItem> list = new ArrayList();
        while (cursor.moveToNext()) {
            EmojiTextItem emojiTextItem = new EmojiTextItem();
            emojiTextItem.unicode = cursor.getString(cursor.getColumnIndex("unicode"));
            list.add(emojiTextItem);
        }
        cursor.close();
        database.close();
        return list;
    }
}
