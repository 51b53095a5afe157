/*
 * Keeps media rows of table MediaEntity and moves them between an album and a recycle bin using
 * the deleteStatus flag: 0 marks album rows and 1 marks bin rows. Binning stamps deleteTime, and
 * restoring resets it to 0. Each write runs in its own transaction. Each read goes through the
 * static query helper, which closes the cursor and hands back the pooled statement. The Single
 * methods wrap the synchronous reads, so the query runs when a subscriber subscribes, not when the
 * method is called.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * Implementation of ResourceDataBase.getFitDao(): the app album (table MediaEntity) and its
 * recently-deleted bin.
 */
public final class FitDaoImpl implements FitDao {

  /**
   * Album rows come out newest first. Id DESC breaks ties between equal capture times so the order
   * is stable: two rows at captureTime 500 with Id 7 and 8 come out as 8, then 7.
   */
  static final String SELECT_ALBUM = "SELECT * FROM `MediaEntity` WHERE `deleteStatus` = 0 ORDER BY `captureTime` DESC, `Id` DESC";

  private static final String SELECT_ALBUM_BY_TAKE_MODE = "SELECT * FROM `MediaEntity` WHERE `deleteStatus` = 0 AND `takeMode` = ? ORDER BY `captureTime` DESC, `Id` DESC";

  /**
   * Bin rows come out most recently deleted first, using the same Id tie-break.
   */
  static final String SELECT_BIN = "SELECT * FROM `MediaEntity` WHERE `deleteStatus` = 1 ORDER BY `deleteTime` DESC, `Id` DESC";

  /**
   * The comparison is strictly less-than: with a cutoff of 1000, a row deleted at 999 matches and
   * one deleted at 1000 does not.
   */
  private static final String SELECT_BIN_BEFORE = "SELECT * FROM `MediaEntity` WHERE `deleteStatus` = 1 AND `deleteTime` < ?";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MediaEntity> __insertionAdapterOfMediaEntity;

  private final EntityDeletionOrUpdateAdapter<MediaEntity> __deletionAdapterOfMediaEntity;

  /**
   * Each shared statement is compiled once and reused, so every acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfMoveToRecycle;

  private final SharedSQLiteStatement __preparedStmtOfRestore;

  public FitDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaEntity = insertionAdapter(__db);
    this.__deletionAdapterOfMediaEntity = new EntityDeletionOrUpdateAdapter<MediaEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.DELETE_MEDIA_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final MediaEntity entity) {
        // The DELETE has a single placeholder, the key, so only the key is bound, at index 1.
        EntityCursors.bindMediaEntityKey(statement, entity, 1);
      }
    };
    this.__preparedStmtOfMoveToRecycle = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the delete time and placeholder 2 is the row Id; moveToRecycle binds
        // them in that order.
        return "UPDATE `MediaEntity` SET `deleteStatus` = 1, `deleteTime` = ? WHERE `Id` = ?";
      }
    };
    this.__preparedStmtOfRestore = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `MediaEntity` SET `deleteStatus` = 0, `deleteTime` = 0 WHERE `Id` = ?";
      }
    };
  }

  /**
   * Builds the insert adapter, whose bind fills the insert's placeholders from the entity's fields
   * through bindMediaEntity.
   */
  static EntityInsertionAdapter<MediaEntity> insertionAdapter(final RoomDatabase db) {
    return new EntityInsertionAdapter<MediaEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.INSERT_MEDIA_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final MediaEntity entity) {
        EntityCursors.bindMediaEntity(statement, entity);
      }
    };
  }

  static EntityDeletionOrUpdateAdapter<MediaEntity> updateAdapter(final RoomDatabase db) {
    return new EntityDeletionOrUpdateAdapter<MediaEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.UPDATE_MEDIA_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final MediaEntity entity) {
        EntityCursors.bindMediaEntity(statement, entity);
        // The SET list takes the first MEDIA_ENTITY_COLUMNS placeholders, so the key for the WHERE
        // clause goes in the next one. With, say, 3 columns, the key binds at index 4.
        EntityCursors.bindMediaEntityKey(statement, entity, EntityCursors.MEDIA_ENTITY_COLUMNS + 1);
      }
    };
  }

  @Override
  public long insert(final MediaEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back. On success, the new row id is returned.
      final long _result = __insertionAdapterOfMediaEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MediaEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The delete matches by key only, and the count of deleted rows is dropped, so deleting a
      // row that no longer exists passes without error.
      __deletionAdapterOfMediaEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MediaEntity> queryAll() {
    return query(__db, RoomSQLiteQuery.acquire(SELECT_ALBUM, 0));
  }

  @Override
  public List<MediaEntity> queryByTakeMode(final int takeMode) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_ALBUM_BY_TAKE_MODE, 1);
    // Bind indexes are 1-based, matching the single placeholder for takeMode.
    _statement.bindLong(1, takeMode);
    return query(__db, _statement);
  }

  @Override
  public Single<List<MediaEntity>> getAllMedia() {
    // fromCallable defers the read until subscription and runs it on the subscribing thread, so
    // callers pick the thread with subscribeOn.
    return Single.fromCallable(this::queryAll);
  }

  @Override
  public List<MediaEntity> loadAllList() {
    // Despite the name, this reads the recycle bin (deleteStatus 1), not the album.
    return query(__db, RoomSQLiteQuery.acquire(SELECT_BIN, 0));
  }

  @Override
  public Single<List<MediaEntity>> queryAllList() {
    return Single.fromCallable(this::loadAllList);
  }

  @Override
  public void moveToRecycle(final long id, final long deleteTime) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the try. The outer finally hands it back even when the update
    // throws, so the next call can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMoveToRecycle.acquire();
    _stmt.bindLong(1, deleteTime);
    _stmt.bindLong(2, id);
    try {
      __db.beginTransaction();
      try {
        // An Id with no matching row updates nothing and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMoveToRecycle.release(_stmt);
    }
  }

  @Override
  public void restore(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRestore.acquire();
    // Restoring puts the row back into the album queries and takes it out of both bin queries.
    _stmt.bindLong(1, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRestore.release(_stmt);
    }
  }

  @Override
  public List<MediaEntity> queryDeletedBefore(final long deleteTime) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_BIN_BEFORE, 1);
    _statement.bindLong(1, deleteTime);
    return query(__db, _statement);
  }

  /** Runs a {@code SELECT *} of MediaEntity and releases the statement; shared with BorderDaoImpl. */
  static List<MediaEntity> query(final RoomDatabase db, final RoomSQLiteQuery statement) {
    // The finally closes the cursor and releases the statement even if reading rows throws, so a
    // caller must not touch the statement after this returns.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, statement, false, null);
    try {
      return EntityCursors.readMediaEntityList(_cursor);
    } finally {
      _cursor.close();
      statement.release();
    }
  }
}
