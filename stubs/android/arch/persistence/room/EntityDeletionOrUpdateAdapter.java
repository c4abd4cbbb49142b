/* Stand-in for the Room 1.x runtime (android.arch.persistence.room.EntityDeletionOrUpdateAdapter):
   deletes or updates one entity with the statement of createQuery(), its values bound by bind(). */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;

/** Deletes or updates entities of type T. */
public abstract class EntityDeletionOrUpdateAdapter<T> extends SharedSQLiteStatement {
    public EntityDeletionOrUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    /** Binds the entity's values to the statement's parameters. */
    protected abstract void bind(SupportSQLiteStatement statement, T entity);

    /** Runs the statement for the entity and returns the number of rows it changed. */
    public final int handle(T entity) {
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            return stmt.executeUpdateDelete();
        } finally {
            release(stmt);
        }
    }
}
