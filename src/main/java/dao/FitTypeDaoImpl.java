/*
 * Reads every row of table ThemeEntity as PreviousThemeEntity objects, ordered by clientPos
 * ascending. Both read methods of the interface return this same list.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.renvizo.preview.db.entity.PreviousThemeEntity;

import java.util.List;

/**
 * Implementation of ResourceDataBase.getFitTypeDao(): the previous generation's themes of table
 * ThemeEntity.
 */
public final class FitTypeDaoImpl implements StartUpDaoImpl {

  private final RoomDatabase __db;

  public FitTypeDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<PreviousThemeEntity> getAll() {
    // The statement is acquired with no arguments and released in the finally, together with the
    // cursor, whether or not reading succeeds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `ThemeEntity` ORDER BY `clientPos` ASC", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return EntityCursors.readPreviousThemeEntityList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PreviousThemeEntity> getAllPreviousThemes() {
    // Both names run the same query.
    return getAll();
  }
}
