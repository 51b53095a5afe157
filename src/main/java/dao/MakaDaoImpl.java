/*
 * Reads and writes theme rows of table EffectEntity synchronously, with a few RxJava wrappers on
 * top. Each write runs in its own transaction, so a list insert or delete commits all of its rows
 * or none. Every SELECT goes through the static query helper, which closes the cursor and releases
 * the pooled statement. The static queryOne and query helpers and the SQL constants are
 * package-visible, and ThemeDaoImpl calls them. The observe methods re-run their query on every
 * change that Room's invalidation tracker reports for EffectEntity.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Implementation of ResourceDataBase.getFittingCustomParamsDao(): the themes of table
 * EffectEntity, read and written synchronously.
 */
public final class MakaDaoImpl implements TypeConverterKeys {

  /**
   * LIMIT 1 caps the lookup at one row, so queryOne and RxQueries.single see at most one result.
   */
  static final String SELECT_BY_KEY = "SELECT * FROM `EffectEntity` WHERE `key` = ? LIMIT 1";

  static final String SELECT_ALL = "SELECT * FROM `EffectEntity` ORDER BY `position` ASC";

  private static final String SELECT_BY_ID = "SELECT * FROM `EffectEntity` WHERE `Id` = ? LIMIT 1";

  /**
   * Top-level rows are those whose parentKey is NULL or an empty string; both forms must be
   * checked because `= ''` does not match NULL.
   */
  private static final String SELECT_THEME_LIST = "SELECT * FROM `EffectEntity` WHERE `parentKey` IS NULL OR `parentKey` = '' ORDER BY `position` ASC";

  /**
   * Uses the same filter as the theme list, but orders by clientPos first and uses position only
   * to break ties.
   */
  private static final String SELECT_DEVICE_LIST = "SELECT * FROM `EffectEntity` WHERE `parentKey` IS NULL OR `parentKey` = '' ORDER BY `clientPos` ASC, `position` ASC";

  /**
   * Within equal positions, the most recently clicked theme comes first.
   */
  private static final String SELECT_FREQUENT_USE = "SELECT * FROM `EffectEntity` WHERE `frequentUse` = ? ORDER BY `position` ASC, `lastClickTime` DESC";

  private static final String COUNT_FREQUENT_USE = "SELECT COUNT(*) FROM `EffectEntity` WHERE `frequentUse` = ?";

  /**
   * These are the tables whose changes re-run the observed queries.
   */
  private static final String[] TABLES = {"EffectEntity"};

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ThemeEntity> __insertionAdapterOfThemeEntity;

  private final EntityDeletionOrUpdateAdapter<ThemeEntity> __deletionAdapterOfThemeEntity;

  private final EntityDeletionOrUpdateAdapter<ThemeEntity> __updateAdapterOfThemeEntity;

  public MakaDaoImpl(@NonNull final RoomDatabase __db) {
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
    this.__deletionAdapterOfThemeEntity = new EntityDeletionOrUpdateAdapter<ThemeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.DELETE_THEME_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final ThemeEntity entity) {
        // Deletion binds only the key, at index 1, the DELETE's single placeholder.
        EntityCursors.bindThemeEntityKey(statement, entity, 1);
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
        // The SET list takes the first THEME_ENTITY_COLUMNS placeholders, so the key for the WHERE
        // clause binds at the next index.
        EntityCursors.bindThemeEntityKey(statement, entity, EntityCursors.THEME_ENTITY_COLUMNS + 1);
      }
    };
  }

  @Override
  public void save(final ThemeEntity theme) {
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
  public void insert(final List<ThemeEntity> themes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows are inserted inside one transaction, so if any insert throws, endTransaction
      // rolls back the ones already written. An empty list commits an empty transaction.
      __insertionAdapterOfThemeEntity.insert(themes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertThemes(final List<ThemeEntity> themes) {
    insert(themes);
  }

  @Override
  public void update(final ThemeEntity theme) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfThemeEntity.handle(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<ThemeEntity> themes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each theme is matched by key; themes with no row are skipped and raise no error.
      __deletionAdapterOfThemeEntity.handleMultiple(themes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteThemes(final List<ThemeEntity> themes) {
    delete(themes);
  }

  @Override
  public ThemeEntity getById(final String id) {
    // The String id is bound as text to the Id placeholder; a null id is bound as NULL and matches
    // nothing.
    final List<ThemeEntity> _list = query(SELECT_BY_ID, id);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public ThemeEntity getThemeByKey(final String key) {
    return queryOne(__db, key);
  }

  @Override
  public Single<ThemeEntity> queryByKey(final String key) {
    // The Single errors with IllegalStateException when no row has this key, whereas getThemeByKey
    // returns null for the same case.
    return RxQueries.single(SELECT_BY_KEY, () -> queryOne(__db, key));
  }

  @Override
  public List<ThemeEntity> getAll() {
    // getAll, queryAll and queryAllThemes all run this same query.
    return query(SELECT_ALL);
  }

  @Override
  public List<ThemeEntity> queryAll() {
    return query(SELECT_ALL);
  }

  @Override
  public List<ThemeEntity> queryAllThemes() {
    return query(SELECT_ALL);
  }

  @Override
  public List<ThemeEntity> queryThemeList() {
    return query(SELECT_THEME_LIST);
  }

  @Override
  public List<ThemeEntity> queryDeviceList() {
    return query(SELECT_DEVICE_LIST);
  }

  @Override
  public Flowable<List<ThemeEntity>> observeThemeList() {
    // Emits the list once on subscription and again after each reported change to EffectEntity,
    // keeping only the latest list when the subscriber lags.
    return RxQueries.observe(__db, TABLES, this::queryThemeList);
  }

  @Override
  public Flowable<List<ThemeEntity>> observeDeviceList() {
    return RxQueries.observe(__db, TABLES, this::queryDeviceList);
  }

  @Override
  public List<ThemeEntity> getFrequentUseThemes() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_FREQUENT_USE, 1);
    // Only rows whose frequentUse equals FREQUENT_USE_FAVORITE are read.
    _statement.bindLong(1, ThemeEntity.FREQUENT_USE_FAVORITE);
    return query(__db, _statement);
  }

  @Override
  public Integer getFrequentUseCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(COUNT_FREQUENT_USE, 1);
    _statement.bindLong(1, ThemeEntity.FREQUENT_USE_FAVORITE);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) returns one row even when nothing matches, so an empty match gives 0; null comes
      // back only if the cursor has no row or a NULL value.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        return _cursor.getInt(0);
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<ThemeEntity> query(final String sql, final String... args) {
    // The statement is sized to the number of arguments. The loop binds them at 1-based indexes,
    // so args[0] goes to placeholder 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int _i = 0; _i < args.length; _i++) {
      if (args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else {
        _statement.bindString(_i + 1, args[_i]);
      }
    }
    return query(__db, _statement);
  }

  /** The theme of {@code key}, or null; shared with ThemeDaoImpl. */
  static ThemeEntity queryOne(final RoomDatabase db, final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_BY_KEY, 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    // The helper releases the statement, so it is not touched after this call.
    final List<ThemeEntity> _list = query(db, _statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  /** Runs a {@code SELECT *} of EffectEntity and releases the statement; shared with ThemeDaoImpl. */
  static List<ThemeEntity> query(final RoomDatabase db, final RoomSQLiteQuery statement) {
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, statement, false, null);
    try {
      return EntityCursors.readThemeEntityList(_cursor);
    } finally {
      _cursor.close();
      // The cursor is closed and the statement returned to its pool even when reading rows throws.
      statement.release();
    }
  }
}
