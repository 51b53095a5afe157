/*
 * Stores and looks up dark-room looks in table DarkRoomEntity through Room. save inserts one
 * entity inside a transaction, with the insert text and column binding taken from EntityCursors;
 * findByKey runs on the calling thread and maps the cursor with
 * EntityCursors.readDarkRoomEntityList.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.entity.DarkRoomEntity;

import java.util.List;

/**
 * Implementation of ResourceDataBase.getCameraConfigDao(): the dark-room looks of table DarkRoomEntity.
 */
public final class CameraConfigDao implements CameraConfigDaoKey {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DarkRoomEntity> __insertionAdapterOfDarkRoomEntity;

  public CameraConfigDao(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter reuses one compiled insert and binds each entity through EntityCursors, whose
    // binding order has to match the placeholders of INSERT_DARK_ROOM_ENTITY.
    this.__insertionAdapterOfDarkRoomEntity = new EntityInsertionAdapter<DarkRoomEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.INSERT_DARK_ROOM_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final DarkRoomEntity entity) {
        EntityCursors.bindDarkRoomEntity(statement, entity);
      }
    };
  }

  @Override
  public void save(final DarkRoomEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDarkRoomEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DarkRoomEntity findByKey(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `DarkRoomEntity` WHERE `key` = ? LIMIT 1", 1);
    // A null key binds SQL NULL, which `=` never matches, so the result is null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, without a copy and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DarkRoomEntity> _list = EntityCursors.readDarkRoomEntityList(_cursor);
      // LIMIT 1 leaves at most one row; none gives null.
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
