/* Stand-in for the Room 1.x runtime (android.arch.persistence.room.EntityInsertionAdapter): inserts
   one entity with the INSERT statement of createQuery(), its values bound by bind(). */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;

/** Inserts entities of type T. */
public abstract class EntityInsertionAdapter<T> extends SharedSQLiteStatement {
    public EntityInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    /** Binds the entity's values to the statement's parameters. */
    protected abstract void bind(SupportSQLiteStatement statement, T entity);

    /** Inserts the entity and returns its row id (-1 when the insert failed). */
    public final long insertAndReturnId(T entity) {
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            return stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }
}
