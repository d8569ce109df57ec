/*
 * Implements UpDao against the RoomDatabase given to the constructor. Writes go through three
 * statement adapters built once in the constructor, and each call runs in its own transaction.
 * Reads acquire a RoomSQLiteQuery, run it, and map cursor rows into UpEntity objects by column
 * name. The cursor is closed and the query released in finally, whether or not mapping succeeds.
 */
package kg.connecteasy.nestandroid.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class UpDao_Impl implements UpDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUpEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUpEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUpEntity;

  public UpDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUpEntity = new EntityInsertionAdapter<UpEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next AUTOINCREMENT value;
        // a non-zero id is stored as given, and a duplicate id aborts with a constraint error.
        return "INSERT OR ABORT INTO `UpEntity`(`id`,`advert_id`,`time`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpEntity value) {
        // Bind indices are 1-based and follow the column order of the query above.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.advert_id);
        stmt.bindLong(3, value.time);
      }
    };
    this.__deletionAdapterOfUpEntity = new EntityDeletionOrUpdateAdapter<UpEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows match on the primary key only; the entity's advert_id and time are ignored.
        return "DELETE FROM `UpEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfUpEntity = new EntityDeletionOrUpdateAdapter<UpEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id equals the entity's id; if no row has that id,
        // nothing changes.
        return "UPDATE OR ABORT `UpEntity` SET `id` = ?,`advert_id` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.advert_id);
        stmt.bindLong(3, value.time);
        // The fourth placeholder is the WHERE id, bound to the same value as the first.
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public void insert(UpEntity user) {
    // setTransactionSuccessful is reached only if the write did not throw, so endTransaction in
    // finally commits on success and rolls back otherwise.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUpEntity.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UpEntity user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfUpEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UpEntity user) {
    __db.beginTransaction();
    try {
      __updateAdapterOfUpEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UpEntity> getAll() {
    final String _sql = "SELECT * FROM upentity";
    // No bind arguments; the pooled query object is released in finally after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once before the loop, and a missing column throws at
      // once.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAdvertId = _cursor.getColumnIndexOrThrow("advert_id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final List<UpEntity> _result = new ArrayList<UpEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UpEntity _item;
        final int _tmpAdvert_id;
        _tmpAdvert_id = _cursor.getInt(_cursorIndexOfAdvertId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        // The constructor takes only advert_id and time, so id is assigned after construction.
        _item = new UpEntity(_tmpAdvert_id,_tmpTime);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UpEntity getById(int id) {
    final String _sql = "SELECT * FROM upentity WHERE advert_id = ?";
    // A single placeholder, bound at index 1 to the advert_id being searched.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAdvertId = _cursor.getColumnIndexOrThrow("advert_id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final UpEntity _result;
      // Only the first matching row is read; an empty result yields null.
      if(_cursor.moveToFirst()) {
        final int _tmpAdvert_id;
        _tmpAdvert_id = _cursor.getInt(_cursorIndexOfAdvertId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result = new UpEntity(_tmpAdvert_id,_tmpTime);
        _result.id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
