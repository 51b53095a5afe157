/*
 * Stores custom fitting parameters in table FittingCustomParamsEntity and looks them up by
 * resource key. save inserts one entity in its own transaction and returns nothing. getByResKey
 * reads at most one row, and the finally closes the cursor and releases the pooled statement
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

import com.renvizo.preview.db.entity.FittingCustomParamsEntity;

import java.util.List;

/**
 * Implementation of ResourceDataBase.getDarkRoomDao(): the custom fitting parameters of table FittingCustomParamsEntity.
 */
public final class MediaDao implements EditEffectInfoDao {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FittingCustomParamsEntity> __insertionAdapterOfFittingCustomParamsEntity;

  public MediaDao(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFittingCustomParamsEntity = new EntityInsertionAdapter<FittingCustomParamsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.INSERT_FITTING_CUSTOM_PARAMS_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final FittingCustomParamsEntity entity) {
        EntityCursors.bindFittingCustomParamsEntity(statement, entity);
      }
    };
  }

  @Override
  public void save(final FittingCustomParamsEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert does not return the row id, unlike insertAndReturnId; if it throws, endTransaction
      // rolls the insert back.
      __insertionAdapterOfFittingCustomParamsEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FittingCustomParamsEntity getByResKey(final String key) {
    // LIMIT 1 keeps the lookup to a single row even if several share a resKey.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `FittingCustomParamsEntity` WHERE `resKey` = ? LIMIT 1", 1);
    // A null key is bound as SQL NULL, which `=` never matches, so getByResKey(null) returns null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<FittingCustomParamsEntity> _list = EntityCursors.readFittingCustomParamsEntityList(_cursor);
      // An empty result gives null instead of an exception.
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
