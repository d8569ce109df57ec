/*
 * Implements AppDatabase on Room's open-helper machinery. createOpenHelper builds a RoomOpenHelper
 * whose delegate creates, drops, opens and validates the UpEntity table, then builds the SQLite
 * helper from the supplied configuration. createInvalidationTracker watches the single UpEntity
 * table. upDao lazily creates one shared UpDao_Impl that is bound to this database. The identity
 * hash passed to RoomOpenHelper is the same one written into room_master_table, so the schema on
 * disk can be checked against the schema this code expects.
 */
package kg.connecteasy.nestandroid.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO, volatile so that the unlocked first check in upDao sees a fully constructed
   * instance published by another thread.
   */
  private volatile UpDao _upDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the @Database version; the identity hash given at the end of this
    // call must equal the one inserted below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is AUTOINCREMENT, so a row inserted with a NULL id gets the next value; UpDao_Impl's
        // nullif relies on this.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UpEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT"
                + " NULL, `advert_id` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                + "identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single hash row even if this runs against a file
        // that already has one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                + " VALUES(42, \"760ef6938f8f6b875a00bc122a4e5e9d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only UpEntity is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `UpEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks are optional, hence the null check before notifying each one in
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set up before user callbacks run, so
        // a callback that queries sees a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Builds the expected UpEntity schema: three NOT NULL INTEGER columns, id as primary-key
      // position 1, and no foreign keys or indices.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsUpEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsUpEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUpEntity.put("advert_id", new TableInfo.Column("advert_id", "INTEGER", true, 0));
        _columnsUpEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpEntity = new TableInfo("UpEntity", _columnsUpEntity, _foreignKeysUpEntity, _indicesUpEntity);
        // Compares against the table as it actually exists, so a wrong migration fails at open
        // time with both schemas in the message.
        final TableInfo _existingUpEntity = TableInfo.read(_db, "UpEntity");
        if (! _infoUpEntity.equals(_existingUpEntity)) {
          throw new IllegalStateException("Migration didn't properly handle UpEntity(kg.connecteasy.nestandroid.db.UpEntity).\n"
                  + " Expected:\n" + _infoUpEntity + "\n"
                  + " Found:\n" + _existingUpEntity);
        }
      }
    }, "760ef6938f8f6b875a00bc122a4e5e9d");
    // The file name comes from the configuration, and the callback above drives creation, opening
    // and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Change notifications cover only the UpEntity table.
    return new InvalidationTracker(this, "UpEntity");
  }

  @Override
  public UpDao upDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each building one.
    if (_upDao != null) {
      return _upDao;
    } else {
      synchronized(this) {
        if(_upDao == null) {
          _upDao = new UpDao_Impl(this);
        }
        return _upDao;
      }
    }
  }
}
