/*
 * Serves theme rows of table EffectEntity, mostly as RxJava Singles. It reuses MakaDaoImpl's SQL
 * constants and static query helpers, so both classes read the table the same way. Single-row
 * reads fail with IllegalStateException when no row has the key. List reads run when a subscriber
 * subscribes. Writes run synchronously, each in its own transaction. updateLastClickTime goes
 * through a reusable shared statement that is released after every call.
 */
package dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * Implementation of ResourceDataBase.getThemeDao(): the themes of table EffectEntity for callers
 * that read them through RxJava.
 */
public final class ThemeDaoImpl implements ThemeDao {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ThemeEntity> __insertionAdapterOfThemeEntity;

  private final EntityDeletionOrUpdateAdapter<ThemeEntity> __updateAdapterOfThemeEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastClickTime;

  public ThemeDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfThemeEntity = new EntityInsertionAdapter<ThemeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.INSERT_THEME_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final ThemeEntity entity) {
        EntityCursors.bindThemeEntity(statement, entity);
      }
    };
    this.__updateAdapterOfThemeEntity = new EntityDeletionOrUpdateAdapter<ThemeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.UPDATE_THEME_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final ThemeEntity entity) {
        EntityCursors.bindThemeEntity(statement, entity);
        EntityCursors.bindThemeEntityKey(statement, entity, EntityCursors.THEME_ENTITY_COLUMNS + 1);
      }
    };
    this.__preparedStmtOfUpdateLastClickTime = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `EffectEntity` SET `lastClickTime` = ? WHERE `key` = ?";
      }
    };
  }

  @Override
  public Single<ThemeEntity> getThemeByKey(final String key) {
    // The lookup is deferred until subscription. A missing key makes the Single signal an error
    // rather than emit null.
    return RxQueries.single(MakaDaoImpl.SELECT_BY_KEY, () -> MakaDaoImpl.queryOne(__db, key));
  }

  @Override
  public Single<ThemeEntity> queryByKey(final String key) {
    // queryByKey and queryTheme both delegate here, so all three behave identically.
    return getThemeByKey(key);
  }

  @Override
  public Single<ThemeEntity> queryTheme(final String key) {
    return getThemeByKey(key);
  }

  @Override
  public Single<List<ThemeEntity>> getAllThemes() {
    // getAllThemes and getAll both wrap the same synchronous queryAll, which returns themes
    // ordered by position ascending.
    return Single.fromCallable(this::queryAll);
  }

  @Override
  public Single<List<ThemeEntity>> getAll() {
    return Single.fromCallable(this::queryAll);
  }

  @Override
  public List<ThemeEntity> queryAll() {
    // The parameterless statement is acquired here and released by MakaDaoImpl.query once the rows
    // are read.
    return MakaDaoImpl.query(__db, RoomSQLiteQuery.acquire(MakaDaoImpl.SELECT_ALL, 0));
  }

  @Override
  public void saveTheme(final ThemeEntity theme) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfThemeEntity.insert(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTheme(final ThemeEntity theme) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update matches by key; a theme whose key has no row changes nothing, and no error is
      // raised.
      __updateAdapterOfThemeEntity.handle(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLastClickTime(final long lastClickTime, final String key) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastClickTime.acquire();
    // Placeholder 1 is the click time and placeholder 2 is the key, matching the order in the
    // UPDATE.
    _stmt.bindLong(1, lastClickTime);
    // A null key binds SQL NULL, so the update matches no row.
    if (key == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, key);
    }
    try {
      __db.beginTransaction();
      try {
        // The number of updated rows is not checked, so an unknown key passes without error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing in the outer finally returns the shared statement even when the update throws.
      __preparedStmtOfUpdateLastClickTime.release(_stmt);
    }
  }
}
