/*
 * Stores and loads BorderEntity rows of table `FitEntity`. saveAll writes a list through an
 * EntityInsertionAdapter inside one transaction. queryByKeys and getByKey each build a pooled
 * RoomSQLiteQuery and pass it to the private query helper, which turns the cursor into entities
 * with EntityCursors.readBorderEntityList.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.entity.BorderEntity;

import java.util.List;

/**
 * Implementation of ResourceDataBase.getStartUpDao(): the borders and fittings of table FitEntity.
 */
public final class EffectDao implements BorderDao {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BorderEntity> __insertionAdapterOfBorderEntity;

  public EffectDao(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Pairs the INSERT OR REPLACE string with its binder, so a border that conflicts with a stored
    // row replaces that row instead of failing.
    this.__insertionAdapterOfBorderEntity = new EntityInsertionAdapter<BorderEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.INSERT_BORDER_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final BorderEntity entity) {
        EntityCursors.bindBorderEntity(statement, entity);
      }
    };
  }

  @Override
  public void saveAll(final List<BorderEntity> borders) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBorderEntity.insert(borders);
      // Any exception from insert skips this call, and endTransaction then rolls back, so a
      // failing list leaves none of its rows written.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BorderEntity> queryByKeys(final List<String> keys) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `FitEntity` WHERE `key` IN (");
    final int _inputSize = keys.size();
    // Adds one placeholder per key: three keys give IN (?,?,?). An empty list appends none, and
    // the query then matches no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY `position` ASC");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (String _item : keys) {
      // A null key binds NULL, which never equals any `key` in SQL, so it matches nothing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    return query(_statement);
  }

  @Override
  public BorderEntity getByKey(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `FitEntity` WHERE `key` = ? LIMIT 1", 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    final List<BorderEntity> _list = query(_statement);
    // LIMIT 1 means at most one row comes back, and no match gives null.
    return _list.isEmpty() ? null : _list.get(0);
  }

  private List<BorderEntity> query(final RoomSQLiteQuery statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, statement, false, null);
    try {
      return EntityCursors.readBorderEntityList(_cursor);
    } finally {
      // Closing the cursor and releasing the pooled statement both run even when reading throws.
      _cursor.close();
      statement.release();
    }
  }
}
