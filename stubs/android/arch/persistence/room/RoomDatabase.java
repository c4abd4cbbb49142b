/* Stand-in for the Room 1.x runtime (android.arch.persistence.room.RoomDatabase) over the framework's
   SQLite: the database the hand-written *DaoImpl classes run their statements, queries and
   transactions on. A subclass hands it the SQLiteOpenHelper that creates its tables. */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

/** A database of DAOs, opened through its SQLiteOpenHelper on first use. */
public abstract class RoomDatabase {
    private final SQLiteOpenHelper mOpenHelper;

    protected RoomDatabase(SQLiteOpenHelper openHelper) {
        mOpenHelper = openHelper;
    }

    private SQLiteDatabase getDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    /** Runs the query with its arguments bound; the caller closes the cursor. */
    public Cursor query(final SupportSQLiteQuery query) {
        return getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
                                    SQLiteQuery sqliteQuery) {
                query.bindTo(new Program(sqliteQuery));
                return new SQLiteCursor(masterQuery, editTable, sqliteQuery);
            }
        }, query.getSql(), new String[0], null);
    }

    /** A compiled statement of this database. */
    public SupportSQLiteStatement compileStatement(String sql) {
        return new Statement(getDatabase().compileStatement(sql));
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    /** A framework SQLite program seen as a SupportSQLiteProgram. */
    private static class Program implements SupportSQLiteProgram {
        private final SQLiteProgram mDelegate;

        Program(SQLiteProgram delegate) {
            mDelegate = delegate;
        }

        @Override
        public void bindNull(int index) {
            mDelegate.bindNull(index);
        }

        @Override
        public void bindLong(int index, long value) {
            mDelegate.bindLong(index, value);
        }

        @Override
        public void bindDouble(int index, double value) {
            mDelegate.bindDouble(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            mDelegate.bindString(index, value);
        }

        @Override
        public void bindBlob(int index, byte[] value) {
            mDelegate.bindBlob(index, value);
        }

        @Override
        public void clearBindings() {
            mDelegate.clearBindings();
        }

        @Override
        public void close() {
            mDelegate.close();
        }
    }

    /** A framework SQLite statement seen as a SupportSQLiteStatement. */
    private static class Statement extends Program implements SupportSQLiteStatement {
        private final SQLiteStatement mStatement;

        Statement(SQLiteStatement statement) {
            super(statement);
            mStatement = statement;
        }

        @Override
        public void execute() {
            mStatement.execute();
        }

        @Override
        public int executeUpdateDelete() {
            return mStatement.executeUpdateDelete();
        }

        @Override
        public long executeInsert() {
            return mStatement.executeInsert();
        }

        @Override
        public long simpleQueryForLong() {
            return mStatement.simpleQueryForLong();
        }

        @Override
        public String simpleQueryForString() {
            return mStatement.simpleQueryForString();
        }
    }
}
