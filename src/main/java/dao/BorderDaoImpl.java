/*
 * Reads and writes album rows of MediaEntity through Room: writes run at once inside a
 * transaction, while the list queries return a Single whose callable runs the query only when
 * subscribed, on the subscriber's thread. The insertion and update adapters and the shared row
 * reader come from FitDaoImpl, and the theme's camera configuration lookup is passed to MakaDao on
 * the same database.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * Implementation of ResourceDataBase.getMediaDao(): the app album (table MediaEntity) through
 * RxJava, and the camera configuration of a theme.
 */
public final class BorderDaoImpl implements BorderDaoKey {

  /**
   * Rows not marked deleted (deleteStatus 0) of one theme, newest capture first; rows with equal
   * captureTime are ordered by Id, highest first.
   */
  private static final String SELECT_ALBUM_BY_THEME = "SELECT * FROM `MediaEntity` WHERE `deleteStatus` = 0 AND `themeKey` = ? ORDER BY `captureTime` DESC, `Id` DESC";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MediaEntity> __insertionAdapterOfMediaEntity;

  private final EntityDeletionOrUpdateAdapter<MediaEntity> __updateAdapterOfMediaEntity;

  public BorderDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaEntity = FitDaoImpl.insertionAdapter(__db);
    this.__updateAdapterOfMediaEntity = FitDaoImpl.updateAdapter(__db);
  }

  @Override
  public long insert(final MediaEntity entity) {
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, as when the adapter throws, endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfMediaEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MediaEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMediaEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<MediaEntity>> getAll() {
    // The callable is run again on each subscription, so every subscriber gets a fresh query.
    return Single.fromCallable(() -> FitDaoImpl.query(__db, RoomSQLiteQuery.acquire(FitDaoImpl.SELECT_ALBUM, 0)));
  }

  @Override
  public Single<List<MediaEntity>> getAllItems() {
    return Single.fromCallable(() -> FitDaoImpl.query(__db, RoomSQLiteQuery.acquire(FitDaoImpl.SELECT_BIN, 0)));
  }

  @Override
  public Single<List<MediaEntity>> getByThemeId(final String themeKey) {
    return Single.fromCallable(() -> {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_ALBUM_BY_THEME, 1);
      // A null key binds SQL NULL, and `themeKey = NULL` is never true, so the list comes out
      // empty.
      if (themeKey == null) {
        _statement.bindNull(1);
      } else {
        _statement.bindString(1, themeKey);
      }
      return FitDaoImpl.query(__db, _statement);
    });
  }

  @Override
  public CameraConfigEntity queryCameraConfig(final String themeKey) {
    return MakaDao.queryByThemeKey(__db, themeKey);
  }
}
