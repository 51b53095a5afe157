/*
 * Stores and looks up camera configurations of table CameraConfigEntity by theme key. save inserts
 * in its own transaction and returns the new row id. The lookup is a static helper so it can run
 * against any RoomDatabase passed in; it closes its cursor and releases its pooled statement
 * whether or not reading succeeds.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.entity.CameraConfigEntity;

import java.util.List;

/**
 * Implementation of ResourceDataBase.getEffectDao(): the camera configurations of table
 * CameraConfigEntity, one per theme key (unique index on bindThemeKey).
 */
public final class MakaDao implements MediaDaoKey {

  /**
   * LIMIT 1 stops SQLite after the first match, so at most one row comes back.
   */
  private static final String SELECT_BY_THEME_KEY = "SELECT * FROM `CameraConfigEntity` WHERE `bindThemeKey` = ? LIMIT 1";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CameraConfigEntity> __insertionAdapterOfCameraConfigEntity;

  public MakaDao(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCameraConfigEntity = new EntityInsertionAdapter<CameraConfigEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.INSERT_CAMERA_CONFIG_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final CameraConfigEntity entity) {
        EntityCursors.bindCameraConfigEntity(statement, entity);
      }
    };
  }

  @Override
  public long save(final CameraConfigEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, the transaction is not marked successful and endTransaction rolls it
      // back.
      final long _result = __insertionAdapterOfCameraConfigEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CameraConfigEntity getByThemeKey(final String themeKey) {
    return queryByThemeKey(__db, themeKey);
  }

  /** The configuration bound to {@code themeKey}, or null; shared with BorderDaoImpl. */
  static CameraConfigEntity queryByThemeKey(final RoomDatabase db, final String themeKey) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_BY_THEME_KEY, 1);
    // A null key is bound as SQL NULL. Since `= NULL` never matches in SQL, a null themeKey always
    // yields null.
    if (themeKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, themeKey);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final List<CameraConfigEntity> _list = EntityCursors.readCameraConfigEntityList(_cursor);
      // No matching row gives null rather than an exception.
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
