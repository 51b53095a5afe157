/*
 * Reads and writes StartUpEntity rows keyed by a day timestamp. queryByStartTime hands
 * SELECT_BY_DAY and a callable to RxQueries.single. The callable binds the day and reads the first
 * row through EntityCursors.readStartUpEntityList. save inserts one entity through the adapter
 * inside a transaction.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.entity.StartUpEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * Implementation of ResourceDataBase.getEffectParamDao(): the start-up counts of table
 * StartUpEntity.
 */
public final class EffectParamDaoImpl implements EffectParamDao {

  /**
   * Serves both as the query string given to RxQueries.single and as the SQL the callable
   * acquires.
   */
  private static final String SELECT_BY_DAY = "SELECT * FROM `StartUpEntity` WHERE `startDayMills` = ? LIMIT 1";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StartUpEntity> __insertionAdapterOfStartUpEntity;

  public EffectParamDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStartUpEntity = new EntityInsertionAdapter<StartUpEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.INSERT_START_UP_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final StartUpEntity entity) {
        EntityCursors.bindStartUpEntity(statement, entity);
      }
    };
  }

  @Override
  public Single<StartUpEntity> queryByStartTime(final long startDayMills) {
    return RxQueries.single(SELECT_BY_DAY, () -> {
      // The statement is acquired inside the callable, so each run binds and releases its own
      // pooled statement.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_BY_DAY, 1);
      _statement.bindLong(1, startDayMills);
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<StartUpEntity> _list = EntityCursors.readStartUpEntityList(_cursor);
        // No row for that day yields null.
        return _list.isEmpty() ? null : _list.get(0);
      } finally {
        _cursor.close();
        _statement.release();
      }
    });
  }

  @Override
  public void save(final StartUpEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The statement is INSERT OR REPLACE, so a conflict replaces the stored row instead of
      // failing the transaction.
      __insertionAdapterOfStartUpEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
