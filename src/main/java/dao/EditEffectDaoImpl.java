/*
 * Persists saved edits of media in table edit_effect_info through Room. Writes go through an
 * insertion adapter, an update adapter or one of two shared delete statements, each inside its own
 * transaction; reads build a RoomSQLiteQuery, run it on the calling thread through query and map
 * rows with readList. bindEntity fills the 18 column values in the same order for insert and
 * update, so both statements depend on it. The async lookups wrap the synchronous ones with
 * RxQueries.single.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.db.dao.EditEffectDao;
import com.renvizo.preview.db.entity.EditEffectEntity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Implementation of {@link EditEffectDao} (ResourceDataBase.getEditEffectDao()): the saved edits
 * of table edit_effect_info. An entity with id 0 gets its id from SQLite on insert.
 */
public final class EditEffectDaoImpl implements EditEffectDao {

  /**
   * Shared by getById and getByIdAsync.
   */
  private static final String SELECT_BY_ID = "SELECT * FROM edit_effect_info WHERE id = ?";

  /**
   * Of several rows for one path, only the most recently updated one is returned.
   */
  private static final String SELECT_BY_PATH = "SELECT * FROM edit_effect_info WHERE original_path = ? ORDER BY update_time DESC LIMIT 1";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EditEffectEntity> __insertionAdapterOfEditEffectEntity;

  private final EntityDeletionOrUpdateAdapter<EditEffectEntity> __updateAdapterOfEditEffectEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public EditEffectDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The id is bound through nullif(?, 0): an id of 0 becomes NULL and SQLite picks the id, while
    // a nonzero id is written as given, and INSERT OR REPLACE first deletes any row with that id
    // or any row that would break a unique constraint. Example: id 0 adds a new row; id 5
    // overwrites row 5.
    this.__insertionAdapterOfEditEffectEntity = new EntityInsertionAdapter<EditEffectEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `edit_effect_info` (`id`,`original_path`,`original_hash`,`media_type`,`theme_key`,`fitting_config_json`,`ai_play_json`,`ai_repair_json`,`ai_transition_json`,`media_width`,`media_height`,`media_ratio`,`apply_all_status`,`shoot_iso`,`shoot_focal_length`,`shoot_shutter`,`create_time`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final EditEffectEntity entity) {
        bindEntity(statement, entity);
      }
    };
    // Sets all 18 columns, id included, on the row whose id is the entity's own, bound at index 19
    // after bindEntity fills 1 to 18; OR ABORT backs out the statement on a constraint error. An
    // entity whose id matches no row changes nothing.
    this.__updateAdapterOfEditEffectEntity = new EntityDeletionOrUpdateAdapter<EditEffectEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `edit_effect_info` SET `id` = ?,`original_path` = ?,`original_hash` = ?,`media_type` = ?,`theme_key` = ?,`fitting_config_json` = ?,`ai_play_json` = ?,`ai_repair_json` = ?,`ai_transition_json` = ?,`media_width` = ?,`media_height` = ?,`media_ratio` = ?,`apply_all_status` = ?,`shoot_iso` = ?,`shoot_focal_length` = ?,`shoot_shutter` = ?,`create_time` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final EditEffectEntity entity) {
        bindEntity(statement, entity);
        statement.bindLong(19, entity.getId());
      }
    };
    // Shared statements are compiled once and reused across calls; execute acquires and returns
    // them.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM edit_effect_info WHERE id = ?";
      }
    };
    // Removes rows whose update_time is strictly below the bound; a row equal to it stays, so with
    // a bound of 1000 a row at 999 goes and one at 1000 is kept.
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM edit_effect_info WHERE update_time < ?";
      }
    };
  }

  /**
   * Binds the 18 values in the column order of both the insert and the update, from index 1 (id)
   * to 18 (update_time); adding or moving a column means changing both SQL texts and this order
   * together. Null strings bind SQL NULL.
   */
  private static void bindEntity(final SupportSQLiteStatement statement, final EditEffectEntity entity) {
    statement.bindLong(1, entity.getId());
    if (entity.getOriginalPath() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getOriginalPath());
    }
    if (entity.getOriginalHash() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getOriginalHash());
    }
    statement.bindLong(4, entity.getMediaType());
    if (entity.getThemeKey() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getThemeKey());
    }
    if (entity.getFittingConfigJson() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getFittingConfigJson());
    }
    if (entity.getAiPlayJson() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getAiPlayJson());
    }
    if (entity.getAiRepairJson() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.getAiRepairJson());
    }
    if (entity.getAiTransitionJson() == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.getAiTransitionJson());
    }
    statement.bindLong(10, entity.getMediaWidth());
    statement.bindLong(11, entity.getMediaHeight());
    statement.bindLong(12, entity.getMediaRatio());
    // true is stored as 1 and false as 0; readList turns any nonzero value back into true.
    statement.bindLong(13, entity.getApplyAllStatus() ? 1 : 0);
    if (entity.getShootIso() == null) {
      statement.bindNull(14);
    } else {
      statement.bindString(14, entity.getShootIso());
    }
    if (entity.getShootFocalLength() == null) {
      statement.bindNull(15);
    } else {
      statement.bindString(15, entity.getShootFocalLength());
    }
    if (entity.getShootShutter() == null) {
      statement.bindNull(16);
    } else {
      statement.bindString(16, entity.getShootShutter());
    }
    statement.bindLong(17, entity.getCreateTime());
    statement.bindLong(18, entity.getUpdateTime());
  }

  private static List<EditEffectEntity> readList(final Cursor _cursor) {
    // Column positions are looked up by name once per cursor, and a missing column throws before
    // any row is read.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfOriginalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_path");
    final int _cursorIndexOfOriginalHash = CursorUtil.getColumnIndexOrThrow(_cursor, "original_hash");
    final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
    final int _cursorIndexOfThemeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_key");
    final int _cursorIndexOfFittingConfigJson = CursorUtil.getColumnIndexOrThrow(_cursor, "fitting_config_json");
    final int _cursorIndexOfAiPlayJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_play_json");
    final int _cursorIndexOfAiRepairJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_repair_json");
    final int _cursorIndexOfAiTransitionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_transition_json");
    final int _cursorIndexOfMediaWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "media_width");
    final int _cursorIndexOfMediaHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "media_height");
    final int _cursorIndexOfMediaRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "media_ratio");
    final int _cursorIndexOfApplyAllStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "apply_all_status");
    final int _cursorIndexOfShootIso = CursorUtil.getColumnIndexOrThrow(_cursor, "shoot_iso");
    final int _cursorIndexOfShootFocalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "shoot_focal_length");
    final int _cursorIndexOfShootShutter = CursorUtil.getColumnIndexOrThrow(_cursor, "shoot_shutter");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
    // Sized to the row count so the list need not regrow.
    final List<EditEffectEntity> _result = new ArrayList<EditEffectEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Text columns are checked with isNull first so SQL NULL comes back as Java null; integer
      // columns are read directly.
      _result.add(new EditEffectEntity(_cursor.getLong(_cursorIndexOfId),
          _cursor.isNull(_cursorIndexOfOriginalPath) ? null : _cursor.getString(_cursorIndexOfOriginalPath),
          _cursor.isNull(_cursorIndexOfOriginalHash) ? null : _cursor.getString(_cursorIndexOfOriginalHash),
          _cursor.getInt(_cursorIndexOfMediaType),
          _cursor.isNull(_cursorIndexOfThemeKey) ? null : _cursor.getString(_cursorIndexOfThemeKey),
          _cursor.isNull(_cursorIndexOfFittingConfigJson) ? null : _cursor.getString(_cursorIndexOfFittingConfigJson),
          _cursor.isNull(_cursorIndexOfAiPlayJson) ? null : _cursor.getString(_cursorIndexOfAiPlayJson),
          _cursor.isNull(_cursorIndexOfAiRepairJson) ? null : _cursor.getString(_cursorIndexOfAiRepairJson),
          _cursor.isNull(_cursorIndexOfAiTransitionJson) ? null : _cursor.getString(_cursorIndexOfAiTransitionJson),
          _cursor.getInt(_cursorIndexOfMediaWidth),
          _cursor.getInt(_cursorIndexOfMediaHeight),
          _cursor.getInt(_cursorIndexOfMediaRatio),
          _cursor.getInt(_cursorIndexOfApplyAllStatus) != 0,
          _cursor.isNull(_cursorIndexOfShootIso) ? null : _cursor.getString(_cursorIndexOfShootIso),
          _cursor.isNull(_cursorIndexOfShootFocalLength) ? null : _cursor.getString(_cursorIndexOfShootFocalLength),
          _cursor.isNull(_cursorIndexOfShootShutter) ? null : _cursor.getString(_cursorIndexOfShootShutter),
          _cursor.getLong(_cursorIndexOfCreateTime),
          _cursor.getLong(_cursorIndexOfUpdateTime)));
    }
    return _result;
  }

  /**
   * Runs a read on the calling thread and maps every row; the cursor is closed and the statement
   * released in finally, even when mapping throws.
   */
  private List<EditEffectEntity> query(final RoomSQLiteQuery statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, statement, false, null);
    try {
      return readList(_cursor);
    } finally {
      _cursor.close();
      statement.release();
    }
  }

  private static RoomSQLiteQuery byString(final String sql, final String arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    // A null argument binds SQL NULL, and `= NULL` matches no row, so the lookup returns nothing.
    if (arg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, arg);
    }
    return _statement;
  }

  @Override
  public long insert(@NonNull final EditEffectEntity entity) {
    __db.assertNotSuspendingTransaction();
    // One transaction per call; if the adapter throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      // The row id of the written row, which is the id SQLite chose when the entity's id was 0.
      final long _result = __insertionAdapterOfEditEffectEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @NonNull
  public List<Long> insertAll(@NonNull final List<EditEffectEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are written in one transaction, so a failure on any one undoes the whole
      // batch; the ids come back in the order of the input list.
      final List<Long> _result = __insertionAdapterOfEditEffectEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(@NonNull final EditEffectEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEditEffectEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(@NonNull final List<EditEffectEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates every entity in one transaction; a failure rolls back all of them.
      __updateAdapterOfEditEffectEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    // Removing an id that has no row deletes nothing and does not fail.
    execute(__preparedStmtOfDeleteById, id);
  }

  @Override
  public void deleteExpired(final long expireTime) {
    execute(__preparedStmtOfDeleteExpired, expireTime);
  }

  /**
   * Binds the single argument before the transaction starts; the inner finally ends the
   * transaction and the outer one returns the shared statement, in that order, so the statement is
   * given back even when begin or execute throws.
   */
  private void execute(final SharedSQLiteStatement shared, final long arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    _stmt.bindLong(1, arg);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      shared.release(_stmt);
    }
  }

  @Override
  public EditEffectEntity getById(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_BY_ID, 1);
    _statement.bindLong(1, id);
    final List<EditEffectEntity> _list = query(_statement);
    // An id with no row gives null rather than throwing.
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  @NonNull
  public Single<EditEffectEntity> getByIdAsync(final long id) {
    // The async form reuses getById for the actual read, so both share one mapping.
    return RxQueries.single(SELECT_BY_ID, () -> getById(id));
  }

  @Override
  @NonNull
  public List<EditEffectEntity> getByIds(@NonNull final List<Long> ids) {
    // Builds one placeholder per id: for 3 ids the text ends "id IN (?,?,?)" and the arguments are
    // bound at 1, 2 and 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM edit_effect_info WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null id binds SQL NULL, which IN never matches.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Without ORDER BY, rows come back in whatever order SQLite returns them, not the order of
    // ids, and ids with no row are simply absent.
    return query(_statement);
  }

  @Override
  @NonNull
  public List<EditEffectEntity> getAll() {
    // Every saved edit, most recently updated first.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM edit_effect_info ORDER BY update_time DESC", 0));
  }

  @Override
  public EditEffectEntity getByPath(@NonNull final String path) {
    final List<EditEffectEntity> _list = query(byString(SELECT_BY_PATH, path));
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  @NonNull
  public Single<EditEffectEntity> getByPathAsync(@NonNull final String path) {
    // Uses the same query text as getByPath and delegates the read to it.
    return RxQueries.single(SELECT_BY_PATH, () -> getByPath(path));
  }

  @Override
  public EditEffectEntity getByHash(@NonNull final String hash) {
    // Matches on the content hash, not the path; of several rows with that hash the most recently
    // updated one wins, and none gives null.
    final List<EditEffectEntity> _list = query(byString("SELECT * FROM edit_effect_info WHERE original_hash = ? ORDER BY update_time DESC LIMIT 1", hash));
    return _list.isEmpty() ? null : _list.get(0);
  }
}
