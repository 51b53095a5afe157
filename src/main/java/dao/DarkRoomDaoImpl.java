/*
 * Stores and looks up adjusted effect parameters in table EffectParam through Room, keyed by
 * composeKey. save inserts one entity inside a transaction using the insert text and binding of
 * EntityCursors; getByKey runs synchronously on the calling thread and returns the first matching
 * row or null.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.entity.EffectParamEntity;

import java.util.List;

/**
 * Implementation of ResourceDataBase.getBorderDao(): the adjusted effect parameters of table EffectParam.
 */
public final class DarkRoomDaoImpl implements DarkRoomDao {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EffectParamEntity> __insertionAdapterOfEffectParamEntity;

  public DarkRoomDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Each entity's values are bound by EntityCursors.bindEffectParamEntity, whose order has to
    // match the placeholders of INSERT_EFFECT_PARAM_ENTITY.
    this.__insertionAdapterOfEffectParamEntity = new EntityInsertionAdapter<EffectParamEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.INSERT_EFFECT_PARAM_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final EffectParamEntity entity) {
        EntityCursors.bindEffectParamEntity(statement, entity);
      }
    };
  }

  @Override
  public void save(final EffectParamEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEffectParamEntity.insert(entity);
      // Reached only when the insert returns normally; otherwise endTransaction rolls the write
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EffectParamEntity getByKey(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `EffectParam` WHERE `composeKey` = ? LIMIT 1", 1);
    // A null key binds SQL NULL; `composeKey = NULL` matches no row, so null is returned.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<EffectParamEntity> _list = EntityCursors.readEffectParamEntityList(_cursor);
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      // Both are freed in finally, even when reading the rows throws.
      _cursor.close();
      _statement.release();
    }
  }
}
