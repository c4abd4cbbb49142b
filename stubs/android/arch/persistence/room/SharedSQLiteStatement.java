/* Stand-in for the Room 1.x runtime (android.arch.persistence.room.SharedSQLiteStatement): one
   compiled statement of a RoomDatabase, reused by one caller at a time (others get a fresh one). */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/** A statement compiled once from createQuery() and lent out by acquire()/release(). */
public abstract class SharedSQLiteStatement {
    private final AtomicBoolean mLock = new AtomicBoolean(false);
    private final RoomDatabase mDatabase;
    private volatile SupportSQLiteStatement mStmt;

    public SharedSQLiteStatement(RoomDatabase database) {
        mDatabase = database;
    }

    /** The SQL of this statement. */
    protected abstract String createQuery();

    /** The shared statement when it is free, else a new one. Give it back with release(). */
    public SupportSQLiteStatement acquire() {
        if (mLock.compareAndSet(false, true)) {
            if (mStmt == null) {
                mStmt = mDatabase.compileStatement(createQuery());
            }
            return mStmt;
        }
        return mDatabase.compileStatement(createQuery());
    }

    public void release(SupportSQLiteStatement statement) {
        if (statement == mStmt) {
            mLock.set(false);
        }
    }
}
