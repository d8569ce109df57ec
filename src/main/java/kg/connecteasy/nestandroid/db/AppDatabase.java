/*
 * Declares a Room database at schema version 1 that holds UpEntity rows and exposes them through
 * the UpDao accessor.
 */
package kg.connecteasy.nestandroid.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {UpEntity.class},version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UpDao upDao();
}
