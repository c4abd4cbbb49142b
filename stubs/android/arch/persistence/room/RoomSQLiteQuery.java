/* Stand-in for the Room 1.x runtime (android.arch.persistence.room.RoomSQLiteQuery): a query with
   its argument values, bound to the SQLite program when RoomDatabase.query runs it. */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;

/** A query and the values for its ? parameters (1-based, as in SQLite). */
public class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    private String mQuery;
    private Object[] mArgs;
    private int mArgCount;

    private RoomSQLiteQuery(String query, int argumentCount) {
        mQuery = query;
        mArgCount = argumentCount;
        mArgs = new Object[argumentCount + 1];
    }

    /** A query with argumentCount parameters, none bound yet. */
    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        return new RoomSQLiteQuery(query, argumentCount);
    }

    /** Drops the query and its bound values; the query is not to be used afterwards. */
    public void release() {
        mQuery = null;
        mArgs = new Object[1];
        mArgCount = 0;
    }

    @Override
    public String getSql() {
        return mQuery;
    }

    @Override
    public int getArgCount() {
        return mArgCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int index = 1; index <= mArgCount; index++) {
            Object value = mArgs[index];
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Long) {
                program.bindLong(index, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(index, (Double) value);
            } else if (value instanceof String) {
                program.bindString(index, (String) value);
            } else {
                program.bindBlob(index, (byte[]) value);
            }
        }
    }

    @Override
    public void bindNull(int index) {
        mArgs[index] = null;
    }

    @Override
    public void bindLong(int index, long value) {
        mArgs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        mArgs[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        mArgs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        mArgs[index] = value;
    }

    @Override
    public void clearBindings() {
        mArgs = new Object[mArgCount + 1];
    }

    @Override
    public void close() {
    }
}
