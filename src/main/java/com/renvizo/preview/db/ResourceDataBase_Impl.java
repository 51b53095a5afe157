/*
 * Room database implementation that defines, checks, clears and hands out access to fifteen SQLite
 * tables. createOpenHelper wraps a RoomOpenHelper around a delegate. The delegate creates or drops
 * all the tables, validates the on-disk schema column by column, and wires the invalidation
 * tracker when the database opens. createInvalidationTracker lists the same fifteen table names,
 * and clearAllTables empties them in one transaction before compacting the file. Thirteen getters
 * each build one DAO lazily, cache it in a volatile field, and use double-checked locking on the
 * database object so that concurrent first calls share one instance.
 */
package com.renvizo.preview.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renvizo.preview.db.dao.EditEffectDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.BorderDao;
import dao.BorderDaoImpl;
import dao.BorderDaoKey;
import dao.CameraConfigDao;
import dao.CameraConfigDaoKey;
import dao.DarkRoomDao;
import dao.DarkRoomDaoImpl;
import dao.EditEffectDaoImpl;
import dao.EditEffectInfoDao;
import dao.EffectDao;
import dao.EffectParamDao;
import dao.EffectParamDaoImpl;
import dao.FitDao;
import dao.FitDaoImpl;
import dao.FitTypeDaoImpl;
import dao.FittingCustomParamsDao;
import dao.FittingCustomParamsDaoImpl;
import dao.MakaDao;
import dao.MakaDaoImpl;
import dao.MakaTaskDao;
import dao.MediaDao;
import dao.MediaDaoKey;
import dao.ResourceDao;
import dao.StartUpDaoImpl;
import dao.ThemeDao;
import dao.ThemeDaoImpl;
import dao.TypeConverterKeys;
import dbutil.DebugLog;

/**
 * Concrete ResourceDataBase whose overrides give Room the schema at version 40, the table list for
 * change tracking, the type-converter and auto-migration requirements, and the DAO instances. The
 * SQL text, the TableInfo expectations in onValidateSchema, the invalidation table list and the
 * DELETE list in clearAllTables must all name the same tables and columns. Changing one without
 * the others makes validation fail on open, or leaves a table out of clearing or change
 * notifications.
 */
public final class ResourceDataBase_Impl extends ResourceDataBase {
  /**
   * Cache for the ThemeDaoImpl that getThemeDao returns; it is null until the first call. It is
   * volatile so that a write made inside the synchronized block is seen by threads on the unlocked
   * fast path; without it, a thread could see the reference before the object is fully built.
   * Because it is public, code outside this class can also read or overwrite it, and the getter
   * returns whatever non-null value it finds.
   */
  public volatile ThemeDaoImpl resourceDaoCache;

  /**
   * Holds the BorderDaoImpl built by getMediaDao on first use. The getter reads it before taking
   * any lock, which is why it is volatile like the other twelve cache fields.
   */
  public volatile BorderDaoImpl borderDaoCache;

  /**
   * Holds the CameraConfigDao created on the first getCameraConfigDao call, which returns it as
   * the CameraConfigDaoKey type that method declares.
   */
  public volatile CameraConfigDao cameraConfigDaoCache;

  /**
   * Filled by getEffectDao with a MakaDao built on this database; null means it has not been
   * created yet.
   */
  public volatile MakaDao mediaDaoCache;

  /**
   * Filled by getDarkRoomDao with a MediaDao instance the first time that method runs.
   */
  public volatile MediaDao editEffectDaoCache;

  /**
   * Filled by getStartUpDao with an EffectDao instance on its first call.
   */
  public volatile EffectDao fitTypeDaoCache;

  /**
   * Filled by getFittingCustomParamsDao with a MakaDaoImpl instance on its first call.
   */
  public volatile MakaDaoImpl themeDaoCache;

  /**
   * Filled by getMakaDao with a FittingCustomParamsDaoImpl instance on its first call.
   */
  public volatile FittingCustomParamsDaoImpl makaDaoCache;

  /**
   * Filled by getFitTypeDao with a FitTypeDaoImpl instance on its first call.
   */
  public volatile FitTypeDaoImpl effectDaoCache;

  /**
   * Filled by getEffectParamDao with an EffectParamDaoImpl instance on its first call.
   */
  public volatile EffectParamDaoImpl effectParamDaoCache;

  /**
   * Filled by getFitDao with a FitDaoImpl instance on its first call.
   */
  public volatile FitDaoImpl fitDaoCache;

  /**
   * Filled by getBorderDao with a DarkRoomDaoImpl instance on its first call.
   */
  public volatile DarkRoomDaoImpl darkRoomDaoCache;

  /**
   * Filled by getEditEffectDao with an EditEffectDaoImpl instance on its first call.
   */
  public volatile EditEffectDaoImpl editEffectInfoDaoCache;

  /**
   * RoomDatabase calls this while initialising, to build the helper that opens the file. It nests
   * a RoomOpenHelper delegate, which carries the schema logic, inside a SupportSQLiteOpenHelper
   * configuration, and lets the configured factory produce the actual helper. No file is opened
   * here; the delegate's methods run later, when the database is first accessed.
   */
  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 40 is the schema version given to the delegate; the open helper compares it with the
    // version stored in the file to choose between create, migrate or destructive recreate. The
    // two trailing strings are the identity hash and a legacy hash, which RoomOpenHelper checks
    // against room_master_table on open. The first must stay identical to the value written in
    // createAllTables, or a freshly created database fails the identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(40) {
      // Runs when the file has no schema yet, and again after dropAllTables during a destructive
      // recreate. It creates all fifteen tables with IF NOT EXISTS, so a repeated run leaves
      // existing tables and rows alone, and then records the identity hash.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // First group: the theme, resource and Maka tables keyed by a TEXT `Id`, plus MediaEntity,
        // whose INTEGER AUTOINCREMENT key makes SQLite hand out ids that are not reused after
        // deletes. Column lists here must match the TableInfo entries in onValidateSchema exactly,
        // including each NOT NULL flag.
        DebugLog.executeStatements(_db,
            "CREATE TABLE IF NOT EXISTS `ThemeEntity` (`position` INTEGER NOT NULL, `detailUrl` TEXT, `hasGoDetail` INTEGER NOT NULL, `borderKey` TEXT, `borderKeyList` TEXT, `borderStatus` INTEGER NOT NULL, `tagIconUrl` TEXT, `resLevel` INTEGER NOT NULL, `clientPos` INTEGER NOT NULL, `Id` TEXT NOT NULL, `name` TEXT, `iconUrl` TEXT, `md5` TEXT, `key` TEXT, `versionNumber` TEXT, `installPath` TEXT, `downloadStatus` INTEGER NOT NULL, `redDotUrl` TEXT, `parentRedDotUrl` TEXT, `showRedDot` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `onlineTime` INTEGER NOT NULL, PRIMARY KEY(`Id`))",
            "CREATE TABLE IF NOT EXISTS `ResourceEntity` (`type` TEXT, `Id` TEXT NOT NULL, `name` TEXT, `iconUrl` TEXT, `md5` TEXT, `key` TEXT, `versionNumber` TEXT, `installPath` TEXT, `downloadStatus` INTEGER NOT NULL, `redDotUrl` TEXT, `parentRedDotUrl` TEXT, `showRedDot` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `onlineTime` INTEGER NOT NULL, PRIMARY KEY(`Id`))",
            "CREATE TABLE IF NOT EXISTS `MakaEntity` (`desc` TEXT, `videoRatio` INTEGER NOT NULL, `banner` INTEGER NOT NULL, `Id` TEXT NOT NULL, `name` TEXT, `iconUrl` TEXT, `md5` TEXT, `key` TEXT, `versionNumber` TEXT, `installPath` TEXT, `downloadStatus` INTEGER NOT NULL, `redDotUrl` TEXT, `parentRedDotUrl` TEXT, `showRedDot` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `onlineTime` INTEGER NOT NULL, PRIMARY KEY(`Id`))",
            "CREATE TABLE IF NOT EXISTS `MediaEntity` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `originPath` TEXT, `takeMode` INTEGER NOT NULL, `rotation` INTEGER NOT NULL, `firstFramePath` TEXT, `picToVideoPath` TEXT, `duration` INTEGER NOT NULL, `position` INTEGER NOT NULL, `themeType` TEXT, `deleteStatus` INTEGER NOT NULL, `deleteTime` INTEGER NOT NULL, `captureTime` INTEGER NOT NULL, `originalCaptureTime` INTEGER NOT NULL, `editTime` INTEGER NOT NULL, `themeKey` TEXT, `subThemeKey` TEXT, `thumbnailScaleType` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `validWidth` INTEGER NOT NULL, `validHeight` INTEGER NOT NULL, `combineStatus` INTEGER NOT NULL, `playTypeKey` INTEGER NOT NULL, `playGameId` TEXT, `edit_id` INTEGER NOT NULL, `filterSource` TEXT)");

        // Second group: BorderEntity, MakaTask keyed by `taskId`, EffectEntity keyed by `key`
        // rather than its nullable `Id`, and CameraConfigEntity with its own autoincrement INTEGER
        // key.
        DebugLog.executeStatements(_db,
            "CREATE TABLE IF NOT EXISTS `BorderEntity` (`position` INTEGER NOT NULL, `tagIconUrl` TEXT, `resLevel` INTEGER NOT NULL, `Id` TEXT NOT NULL, `name` TEXT, `iconUrl` TEXT, `md5` TEXT, `key` TEXT, `versionNumber` TEXT, `installPath` TEXT, `downloadStatus` INTEGER NOT NULL, `redDotUrl` TEXT, `parentRedDotUrl` TEXT, `showRedDot` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `onlineTime` INTEGER NOT NULL, PRIMARY KEY(`Id`))",
            "CREATE TABLE IF NOT EXISTS `MakaTask` (`key` TEXT, `version` TEXT, `md5` TEXT, `makaTaskId` TEXT, `resultStrList` TEXT, `style` TEXT, `subType` TEXT, `remotePicture` TEXT, `remotePicCreateTime` INTEGER NOT NULL, `taskId` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `rotation` INTEGER NOT NULL, `picturePath` TEXT, `status` INTEGER NOT NULL, `createTimeMills` INTEGER NOT NULL, PRIMARY KEY(`taskId`))",
            "CREATE TABLE IF NOT EXISTS `EffectEntity` (`selectFitList` TEXT, `position` INTEGER NOT NULL, `detailUrl` TEXT, `borderKeyList` TEXT, `clientPos` INTEGER NOT NULL, `defaultFitList` TEXT, `closePanelTips` TEXT, `defaultStatus` INTEGER NOT NULL, `timeMarkMills` INTEGER NOT NULL, `timeMarkMode` INTEGER NOT NULL, `supportShootType` INTEGER NOT NULL, `hasMixEffect` INTEGER NOT NULL, `h5Content` TEXT, `remainTryCount` INTEGER NOT NULL, `lastUpdateTryCountTime` INTEGER NOT NULL, `tryStatus` INTEGER NOT NULL, `frequentUse` INTEGER NOT NULL, `headPic` TEXT, `resourceType` INTEGER NOT NULL, `subFilters` TEXT, `subFilterIndex` INTEGER NOT NULL, `parentKey` TEXT, `switchIcon` TEXT, `lastEnterSampleTime` INTEGER NOT NULL, `themeType` INTEGER NOT NULL, `tagId` INTEGER NOT NULL, `tagName` TEXT, `tagWeight` INTEGER NOT NULL, `tagKey` TEXT, `serverPosition` INTEGER NOT NULL, `key` TEXT NOT NULL, `Id` TEXT, `name` TEXT, `iconUrl` TEXT, `md5` TEXT, `installPath` TEXT, `downloadStatus` INTEGER NOT NULL, `redDotUrl` TEXT, `showRedDot` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `onlineTime` INTEGER NOT NULL, `redDotEndTime` INTEGER NOT NULL, `isShowActive` INTEGER NOT NULL, `activeStartTime` INTEGER NOT NULL, `activeEndTime` INTEGER NOT NULL, `remoteUrl` TEXT, `localMd5` TEXT, `builtIn` INTEGER NOT NULL, `tagIconUrl` TEXT, `resLevel` INTEGER NOT NULL, `authorNickname` TEXT, `filterHighlights` TEXT, `filmStyleImage` TEXT, `echoIcon` TEXT, `redPointIcon` TEXT, `redLowPointIcon` TEXT, `redPointShowStartTime` INTEGER NOT NULL, `redPointShowEndTime` INTEGER NOT NULL, `activeTagStyle` TEXT, `activeLowTagStyle` TEXT, `activeShowStartTime` INTEGER NOT NULL, `activeShowEndTime` INTEGER NOT NULL, `tagClickTime` INTEGER NOT NULL, `redPointIconClicked` TEXT, `redLowPointIconClicked` TEXT, PRIMARY KEY(`key`))",
            "CREATE TABLE IF NOT EXISTS `CameraConfigEntity` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bindThemeKey` TEXT, `expectPictureSize` TEXT, `ratioList` TEXT, `shooting` TEXT, `shootEffectPath` TEXT, `shootEffectType` TEXT, `thumbnailEffectPath` TEXT, `minNum` INTEGER NOT NULL, `maxNum` INTEGER NOT NULL, `closePanelTips` TEXT, `audioPath` TEXT, `frameNum` INTEGER NOT NULL, `outWidth` INTEGER NOT NULL, `outHeight` INTEGER NOT NULL, `combineVideo` INTEGER NOT NULL, `thumbnailOutWidth` INTEGER NOT NULL, `thumbnailOutHeight` INTEGER NOT NULL, `visibleWidth` INTEGER NOT NULL, `thumbnailScaleType` TEXT, `pictureFormat` TEXT, `extraType` TEXT, `smallWindowStatus` INTEGER NOT NULL, `loadFileVersion` INTEGER NOT NULL, `enableHighCameraSetting` INTEGER NOT NULL, `exposureEnabled` INTEGER NOT NULL, `shutterSpEnabled` INTEGER NOT NULL, `ISOEnabled` INTEGER NOT NULL, `colorEnabled` INTEGER NOT NULL, `colorMode` INTEGER NOT NULL, `preProcess` TEXT)");

        // The unique index on `bindThemeKey` comes after the group that creates
        // CameraConfigEntity, because an index can only be built on an existing table. UNIQUE
        // stops two rows from sharing a bindThemeKey value, but SQLite still allows several rows
        // whose bindThemeKey is NULL, since the column is nullable.
        DebugLog.executeStatements(_db,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_CameraConfigEntity_bindThemeKey` ON `CameraConfigEntity` (`bindThemeKey`)",
            "CREATE TABLE IF NOT EXISTS `FitEntity` (`position` INTEGER NOT NULL, `typeId` TEXT, `renderLevel` INTEGER NOT NULL, `configJson` TEXT, `paramPath` TEXT, `key` TEXT NOT NULL, `Id` TEXT, `name` TEXT, `iconUrl` TEXT, `md5` TEXT, `installPath` TEXT, `downloadStatus` INTEGER NOT NULL, `redDotUrl` TEXT, `showRedDot` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `onlineTime` INTEGER NOT NULL, `redDotEndTime` INTEGER NOT NULL, `isShowActive` INTEGER NOT NULL, `activeStartTime` INTEGER NOT NULL, `activeEndTime` INTEGER NOT NULL, `remoteUrl` TEXT, `localMd5` TEXT, `builtIn` INTEGER NOT NULL, `tagIconUrl` TEXT, `resLevel` INTEGER NOT NULL, `authorNickname` TEXT, `filterHighlights` TEXT, `filmStyleImage` TEXT, `echoIcon` TEXT, `redPointIcon` TEXT, `redLowPointIcon` TEXT, `redPointShowStartTime` INTEGER NOT NULL, `redPointShowEndTime` INTEGER NOT NULL, `activeTagStyle` TEXT, `activeLowTagStyle` TEXT, `activeShowStartTime` INTEGER NOT NULL, `activeShowEndTime` INTEGER NOT NULL, `tagClickTime` INTEGER NOT NULL, `redPointIconClicked` TEXT, `redLowPointIconClicked` TEXT, PRIMARY KEY(`key`))",
            "CREATE TABLE IF NOT EXISTS `FitTypeEntity` (`Id` TEXT NOT NULL, `key` TEXT, `name` TEXT, `iconUrl` TEXT, `lastClickTime` INTEGER NOT NULL, PRIMARY KEY(`Id`))",
            "CREATE TABLE IF NOT EXISTS `EffectParam` (`composeKey` TEXT NOT NULL, `paramList` TEXT, PRIMARY KEY(`composeKey`))");

        // Last group: a table keyed by an INTEGER day value, tables keyed by `key` and `resKey`,
        // and edit_effect_info, which uses snake_case column names and requires `original_path`.
        DebugLog.executeStatements(_db,
            "CREATE TABLE IF NOT EXISTS `StartUpEntity` (`startDayMills` INTEGER NOT NULL, `startCount` INTEGER NOT NULL, PRIMARY KEY(`startDayMills`))",
            "CREATE TABLE IF NOT EXISTS `DarkRoomEntity` (`key` TEXT NOT NULL, `name` TEXT, `description` TEXT, `entranceId` TEXT, `md5` TEXT, `remoteUrl` TEXT, `installPath` TEXT, `localMd5` TEXT, `downloadStatus` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`key`))",
            "CREATE TABLE IF NOT EXISTS `FittingCustomParamsEntity` (`resKey` TEXT NOT NULL, `paramsJson` TEXT, PRIMARY KEY(`resKey`))",
            "CREATE TABLE IF NOT EXISTS `edit_effect_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `original_path` TEXT NOT NULL, `original_hash` TEXT, `media_type` INTEGER NOT NULL, `theme_key` TEXT, `fitting_config_json` TEXT, `ai_play_json` TEXT, `ai_repair_json` TEXT, `ai_transition_json` TEXT, `media_width` INTEGER NOT NULL, `media_height` INTEGER NOT NULL, `media_ratio` INTEGER NOT NULL, `apply_all_status` INTEGER NOT NULL, `shoot_iso` TEXT, `shoot_focal_length` TEXT, `shoot_shutter` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");

        // Bookkeeping table that RoomOpenHelper reads on open, to compare the stored identity hash
        // with the one this class was constructed with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

        // INSERT OR REPLACE on the fixed primary key 42 keeps exactly one row: running
        // createAllTables again overwrites the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'be91485f62bb4b82b3a58a536f3858f9')");
      }

      // Called before the schema is recreated when no migration path exists and destructive
      // fallback is allowed. It removes all fifteen tables and then notifies the registered
      // callbacks.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // DROP TABLE IF EXISTS lets this run against a partly built file without failing on a
        // table that is already gone.
        DebugLog.executeStatements(_db, "DROP TABLE IF EXISTS `ThemeEntity`", "DROP TABLE IF EXISTS `ResourceEntity`", "DROP TABLE IF EXISTS `MakaEntity`", "DROP TABLE IF EXISTS `MediaEntity`");

        DebugLog.executeStatements(_db, "DROP TABLE IF EXISTS `BorderEntity`", "DROP TABLE IF EXISTS `MakaTask`", "DROP TABLE IF EXISTS `EffectEntity`", "DROP TABLE IF EXISTS `CameraConfigEntity`");

        DebugLog.executeStatements(_db, "DROP TABLE IF EXISTS `FitEntity`", "DROP TABLE IF EXISTS `FitTypeEntity`", "DROP TABLE IF EXISTS `EffectParam`", "DROP TABLE IF EXISTS `StartUpEntity`");

        // The last three tables are dropped one statement each. Together with the three groups
        // above, this covers the same fifteen names that createAllTables creates.
        _db.execSQL("DROP TABLE IF EXISTS `DarkRoomEntity`");

        _db.execSQL("DROP TABLE IF EXISTS `FittingCustomParamsEntity`");

        _db.execSQL("DROP TABLE IF EXISTS `edit_effect_info`");

        // mCallbacks is null when no RoomDatabase.Callback was added while building the database,
        // hence the check. Callbacks are told only after all the tables are gone, so they observe
        // the dropped state.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, when the file is first created and after createAllTables; it forwards the event
      // to each registered callback in list order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration work. The order matters: mDatabase is
      // set and the invalidation tracker is initialised before user callbacks run, so a callback
      // that queries or observes tables works against a ready database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle in RoomDatabase's field, so that later DAO calls and the tracker
        // use this connection.
        mDatabase = _db;
        // Sets up Room's change tracking on this connection for the tables listed in
        // createInvalidationTracker. Until this runs, observers get no table-change notifications.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations: DBUtil removes the triggers Room keeps for FTS tables, so a
      // migration can alter tables without them firing. The invalidation tracker here declares no
      // shadow tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds on
      // disk, one table at a time in creation order. The first mismatch returns a failed result
      // whose message gives the table, a label in parentheses, and both the expected and the found
      // description; later tables are not checked. RoomOpenHelper treats a failed result as an
      // error instead of opening the database. Success is returned only when all fifteen tables
      // match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 23 is the number of ThemeEntity columns put below, so the map is sized from the
        // column count; it is not a limit.
        final HashMap<String, TableInfo.Column> _columnsThemeEntity = new HashMap<String, TableInfo.Column>(23);
        // Column arguments are the name, the declared type, the not-null flag, the position in the
        // primary key (0 means not part of it), the default value and the origin. `position`
        // INTEGER NOT NULL therefore becomes type INTEGER, notNull true, key position 0 and no
        // default.
        _columnsThemeEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A column declared without NOT NULL, such as `detailUrl` TEXT, is expected with notNull
        // false. Adding NOT NULL to the SQL without changing this flag would make validation fail.
        _columnsThemeEntity.put("detailUrl", new TableInfo.Column("detailUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("hasGoDetail", new TableInfo.Column("hasGoDetail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("borderKey", new TableInfo.Column("borderKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("borderKeyList", new TableInfo.Column("borderKeyList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("borderStatus", new TableInfo.Column("borderStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("tagIconUrl", new TableInfo.Column("tagIconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("resLevel", new TableInfo.Column("resLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("clientPos", new TableInfo.Column("clientPos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 1 marks `Id` as the first and only primary-key column, matching PRIMARY
        // KEY(`Id`); a composite key would number its columns 1, 2 and so on.
        _columnsThemeEntity.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("versionNumber", new TableInfo.Column("versionNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("installPath", new TableInfo.Column("installPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("redDotUrl", new TableInfo.Column("redDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("parentRedDotUrl", new TableInfo.Column("parentRedDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("showRedDot", new TableInfo.Column("showRedDot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeEntity.put("onlineTime", new TableInfo.Column("onlineTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because ThemeEntity declares no foreign keys and no indices. An
        // index present on disk but not expected here would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysThemeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThemeEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThemeEntity = new TableInfo("ThemeEntity", _columnsThemeEntity, _foreignKeysThemeEntity, _indicesThemeEntity);
        final TableInfo _existingThemeEntity = TableInfo.read(_db, "ThemeEntity");
        // Equality compares the table name, columns, foreign keys and indices. On a mismatch the
        // method returns at once with the diagnostic text.
        if (!_infoThemeEntity.equals(_existingThemeEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ThemeEntity(com.renvizo.preview.db.entity.PreviousThemeEntity).\n"
                  + " Expected:\n" + _infoThemeEntity + "\n"
                  + " Found:\n" + _existingThemeEntity);
        }
        // ResourceEntity has 15 columns: the 14 resource columns it shares with ThemeEntity (Id
        // through onlineTime, without the theme-specific ones) plus a nullable `type`.
        final HashMap<String, TableInfo.Column> _columnsResourceEntity = new HashMap<String, TableInfo.Column>(15);
        _columnsResourceEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("versionNumber", new TableInfo.Column("versionNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("installPath", new TableInfo.Column("installPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("redDotUrl", new TableInfo.Column("redDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("parentRedDotUrl", new TableInfo.Column("parentRedDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("showRedDot", new TableInfo.Column("showRedDot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceEntity.put("onlineTime", new TableInfo.Column("onlineTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResourceEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResourceEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoResourceEntity = new TableInfo("ResourceEntity", _columnsResourceEntity, _foreignKeysResourceEntity, _indicesResourceEntity);
        final TableInfo _existingResourceEntity = TableInfo.read(_db, "ResourceEntity");
        if (!_infoResourceEntity.equals(_existingResourceEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ResourceEntity(com.renvizo.preview.db.entity.ResourceEntity).\n"
                  + " Expected:\n" + _infoResourceEntity + "\n"
                  + " Found:\n" + _existingResourceEntity);
        }
        // MakaEntity has the same 14 shared columns plus `desc`, `videoRatio` and `banner`, for 17
        // in all.
        final HashMap<String, TableInfo.Column> _columnsMakaEntity = new HashMap<String, TableInfo.Column>(17);
        _columnsMakaEntity.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("videoRatio", new TableInfo.Column("videoRatio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("banner", new TableInfo.Column("banner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("versionNumber", new TableInfo.Column("versionNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("installPath", new TableInfo.Column("installPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("redDotUrl", new TableInfo.Column("redDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("parentRedDotUrl", new TableInfo.Column("parentRedDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("showRedDot", new TableInfo.Column("showRedDot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaEntity.put("onlineTime", new TableInfo.Column("onlineTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMakaEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMakaEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMakaEntity = new TableInfo("MakaEntity", _columnsMakaEntity, _foreignKeysMakaEntity, _indicesMakaEntity);
        final TableInfo _existingMakaEntity = TableInfo.read(_db, "MakaEntity");
        if (!_infoMakaEntity.equals(_existingMakaEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MakaEntity(com.renvizo.preview.db.entity.MakaEntity).\n"
                  + " Expected:\n" + _infoMakaEntity + "\n"
                  + " Found:\n" + _existingMakaEntity);
        }
        // MediaEntity has 27 columns and, unlike the tables above, an INTEGER key.
        final HashMap<String, TableInfo.Column> _columnsMediaEntity = new HashMap<String, TableInfo.Column>(27);
        _columnsMediaEntity.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("originPath", new TableInfo.Column("originPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("takeMode", new TableInfo.Column("takeMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("rotation", new TableInfo.Column("rotation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("firstFramePath", new TableInfo.Column("firstFramePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("picToVideoPath", new TableInfo.Column("picToVideoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("themeType", new TableInfo.Column("themeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("deleteStatus", new TableInfo.Column("deleteStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("deleteTime", new TableInfo.Column("deleteTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("captureTime", new TableInfo.Column("captureTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("originalCaptureTime", new TableInfo.Column("originalCaptureTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("editTime", new TableInfo.Column("editTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("themeKey", new TableInfo.Column("themeKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("subThemeKey", new TableInfo.Column("subThemeKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("thumbnailScaleType", new TableInfo.Column("thumbnailScaleType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("validWidth", new TableInfo.Column("validWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("validHeight", new TableInfo.Column("validHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("combineStatus", new TableInfo.Column("combineStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("playTypeKey", new TableInfo.Column("playTypeKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("playGameId", new TableInfo.Column("playGameId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("edit_id", new TableInfo.Column("edit_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaEntity.put("filterSource", new TableInfo.Column("filterSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaEntity = new TableInfo("MediaEntity", _columnsMediaEntity, _foreignKeysMediaEntity, _indicesMediaEntity);
        final TableInfo _existingMediaEntity = TableInfo.read(_db, "MediaEntity");
        if (!_infoMediaEntity.equals(_existingMediaEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaEntity(com.renvizo.preview.db.entity.MediaEntity).\n"
                  + " Expected:\n" + _infoMediaEntity + "\n"
                  + " Found:\n" + _existingMediaEntity);
        }
        // BorderEntity has the 14 shared columns plus position, tagIconUrl and resLevel, for 17 in
        // all.
        final HashMap<String, TableInfo.Column> _columnsBorderEntity = new HashMap<String, TableInfo.Column>(17);
        _columnsBorderEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("tagIconUrl", new TableInfo.Column("tagIconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("resLevel", new TableInfo.Column("resLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("versionNumber", new TableInfo.Column("versionNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("installPath", new TableInfo.Column("installPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("redDotUrl", new TableInfo.Column("redDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("parentRedDotUrl", new TableInfo.Column("parentRedDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("showRedDot", new TableInfo.Column("showRedDot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBorderEntity.put("onlineTime", new TableInfo.Column("onlineTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBorderEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBorderEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBorderEntity = new TableInfo("BorderEntity", _columnsBorderEntity, _foreignKeysBorderEntity, _indicesBorderEntity);
        final TableInfo _existingBorderEntity = TableInfo.read(_db, "BorderEntity");
        if (!_infoBorderEntity.equals(_existingBorderEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "BorderEntity(com.renvizo.preview.db.entity.PreviousBorderEntity).\n"
                  + " Expected:\n" + _infoBorderEntity + "\n"
                  + " Found:\n" + _existingBorderEntity);
        }
        // MakaTask has 16 columns keyed by the required TEXT `taskId`; `key` here is nullable and
        // has no constraint.
        final HashMap<String, TableInfo.Column> _columnsMakaTask = new HashMap<String, TableInfo.Column>(16);
        _columnsMakaTask.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("makaTaskId", new TableInfo.Column("makaTaskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("resultStrList", new TableInfo.Column("resultStrList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("style", new TableInfo.Column("style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("subType", new TableInfo.Column("subType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("remotePicture", new TableInfo.Column("remotePicture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("remotePicCreateTime", new TableInfo.Column("remotePicCreateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("rotation", new TableInfo.Column("rotation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("picturePath", new TableInfo.Column("picturePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMakaTask.put("createTimeMills", new TableInfo.Column("createTimeMills", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMakaTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMakaTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMakaTask = new TableInfo("MakaTask", _columnsMakaTask, _foreignKeysMakaTask, _indicesMakaTask);
        final TableInfo _existingMakaTask = TableInfo.read(_db, "MakaTask");
        if (!_infoMakaTask.equals(_existingMakaTask)) {
          return new RoomOpenHelper.ValidationResult(false, "MakaTask(com.renvizo.preview.ailab.entity.MakaImageEntity).\n"
                  + " Expected:\n" + _infoMakaTask + "\n"
                  + " Found:\n" + _existingMakaTask);
        }
        // EffectEntity is the widest table, with 66 columns, so its map is sized to 66.
        final HashMap<String, TableInfo.Column> _columnsEffectEntity = new HashMap<String, TableInfo.Column>(66);
        _columnsEffectEntity.put("selectFitList", new TableInfo.Column("selectFitList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("detailUrl", new TableInfo.Column("detailUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("borderKeyList", new TableInfo.Column("borderKeyList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("clientPos", new TableInfo.Column("clientPos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("defaultFitList", new TableInfo.Column("defaultFitList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("closePanelTips", new TableInfo.Column("closePanelTips", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("defaultStatus", new TableInfo.Column("defaultStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("timeMarkMills", new TableInfo.Column("timeMarkMills", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("timeMarkMode", new TableInfo.Column("timeMarkMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("supportShootType", new TableInfo.Column("supportShootType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("hasMixEffect", new TableInfo.Column("hasMixEffect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("h5Content", new TableInfo.Column("h5Content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("remainTryCount", new TableInfo.Column("remainTryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("lastUpdateTryCountTime", new TableInfo.Column("lastUpdateTryCountTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("tryStatus", new TableInfo.Column("tryStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("frequentUse", new TableInfo.Column("frequentUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("headPic", new TableInfo.Column("headPic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("resourceType", new TableInfo.Column("resourceType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("subFilters", new TableInfo.Column("subFilters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("subFilterIndex", new TableInfo.Column("subFilterIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("parentKey", new TableInfo.Column("parentKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("switchIcon", new TableInfo.Column("switchIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("lastEnterSampleTime", new TableInfo.Column("lastEnterSampleTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("themeType", new TableInfo.Column("themeType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("tagId", new TableInfo.Column("tagId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("tagName", new TableInfo.Column("tagName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("tagWeight", new TableInfo.Column("tagWeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("tagKey", new TableInfo.Column("tagKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("serverPosition", new TableInfo.Column("serverPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Here `key` is the primary key (position 1, not null), while `Id` below is plain nullable
        // TEXT. Swapping them in the SQL would require swapping both flags here as well.
        _columnsEffectEntity.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("Id", new TableInfo.Column("Id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("installPath", new TableInfo.Column("installPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("redDotUrl", new TableInfo.Column("redDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("showRedDot", new TableInfo.Column("showRedDot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("onlineTime", new TableInfo.Column("onlineTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("redDotEndTime", new TableInfo.Column("redDotEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("isShowActive", new TableInfo.Column("isShowActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("activeStartTime", new TableInfo.Column("activeStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("activeEndTime", new TableInfo.Column("activeEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("remoteUrl", new TableInfo.Column("remoteUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("localMd5", new TableInfo.Column("localMd5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("builtIn", new TableInfo.Column("builtIn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("tagIconUrl", new TableInfo.Column("tagIconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("resLevel", new TableInfo.Column("resLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("authorNickname", new TableInfo.Column("authorNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("filterHighlights", new TableInfo.Column("filterHighlights", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("filmStyleImage", new TableInfo.Column("filmStyleImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("echoIcon", new TableInfo.Column("echoIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("redPointIcon", new TableInfo.Column("redPointIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("redLowPointIcon", new TableInfo.Column("redLowPointIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("redPointShowStartTime", new TableInfo.Column("redPointShowStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("redPointShowEndTime", new TableInfo.Column("redPointShowEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("activeTagStyle", new TableInfo.Column("activeTagStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("activeLowTagStyle", new TableInfo.Column("activeLowTagStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("activeShowStartTime", new TableInfo.Column("activeShowStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("activeShowEndTime", new TableInfo.Column("activeShowEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("tagClickTime", new TableInfo.Column("tagClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("redPointIconClicked", new TableInfo.Column("redPointIconClicked", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectEntity.put("redLowPointIconClicked", new TableInfo.Column("redLowPointIconClicked", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEffectEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEffectEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEffectEntity = new TableInfo("EffectEntity", _columnsEffectEntity, _foreignKeysEffectEntity, _indicesEffectEntity);
        final TableInfo _existingEffectEntity = TableInfo.read(_db, "EffectEntity");
        if (!_infoEffectEntity.equals(_existingEffectEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "EffectEntity(com.renvizo.preview.db.entity.ThemeEntity).\n"
                  + " Expected:\n" + _infoEffectEntity + "\n"
                  + " Found:\n" + _existingEffectEntity);
        }
        // CameraConfigEntity has 31 columns and an autoincrement INTEGER key.
        final HashMap<String, TableInfo.Column> _columnsCameraConfigEntity = new HashMap<String, TableInfo.Column>(31);
        _columnsCameraConfigEntity.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("bindThemeKey", new TableInfo.Column("bindThemeKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("expectPictureSize", new TableInfo.Column("expectPictureSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("ratioList", new TableInfo.Column("ratioList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("shooting", new TableInfo.Column("shooting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("shootEffectPath", new TableInfo.Column("shootEffectPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("shootEffectType", new TableInfo.Column("shootEffectType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("thumbnailEffectPath", new TableInfo.Column("thumbnailEffectPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("minNum", new TableInfo.Column("minNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("maxNum", new TableInfo.Column("maxNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("closePanelTips", new TableInfo.Column("closePanelTips", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("audioPath", new TableInfo.Column("audioPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("frameNum", new TableInfo.Column("frameNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("outWidth", new TableInfo.Column("outWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("outHeight", new TableInfo.Column("outHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("combineVideo", new TableInfo.Column("combineVideo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("thumbnailOutWidth", new TableInfo.Column("thumbnailOutWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("thumbnailOutHeight", new TableInfo.Column("thumbnailOutHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("visibleWidth", new TableInfo.Column("visibleWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // thumbnailScaleType is TEXT here, although MediaEntity has a column of the same name
        // declared INTEGER NOT NULL; each table is checked only against its own expectations.
        _columnsCameraConfigEntity.put("thumbnailScaleType", new TableInfo.Column("thumbnailScaleType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("pictureFormat", new TableInfo.Column("pictureFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("extraType", new TableInfo.Column("extraType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("smallWindowStatus", new TableInfo.Column("smallWindowStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("loadFileVersion", new TableInfo.Column("loadFileVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("enableHighCameraSetting", new TableInfo.Column("enableHighCameraSetting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("exposureEnabled", new TableInfo.Column("exposureEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("shutterSpEnabled", new TableInfo.Column("shutterSpEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("ISOEnabled", new TableInfo.Column("ISOEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("colorEnabled", new TableInfo.Column("colorEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("colorMode", new TableInfo.Column("colorMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraConfigEntity.put("preProcess", new TableInfo.Column("preProcess", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCameraConfigEntity = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 1, because this is the only table in the schema that declares an index.
        final HashSet<TableInfo.Index> _indicesCameraConfigEntity = new HashSet<TableInfo.Index>(1);
        // The expected index gives a name, a unique flag of true, the column list and the sort
        // orders. It must match the CREATE UNIQUE INDEX statement in createAllTables, including
        // the name `index_CameraConfigEntity_bindThemeKey`. A missing or renamed index on disk
        // fails validation even when all columns match.
        _indicesCameraConfigEntity.add(new TableInfo.Index("index_CameraConfigEntity_bindThemeKey", true, Arrays.asList("bindThemeKey"), Arrays.asList("ASC")));
        final TableInfo _infoCameraConfigEntity = new TableInfo("CameraConfigEntity", _columnsCameraConfigEntity, _foreignKeysCameraConfigEntity, _indicesCameraConfigEntity);
        final TableInfo _existingCameraConfigEntity = TableInfo.read(_db, "CameraConfigEntity");
        if (!_infoCameraConfigEntity.equals(_existingCameraConfigEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "CameraConfigEntity(com.renvizo.preview.db.entity.CameraConfigEntity).\n"
                  + " Expected:\n" + _infoCameraConfigEntity + "\n"
                  + " Found:\n" + _existingCameraConfigEntity);
        }
        // FitEntity has 41 columns keyed by `key`: five of its own, then the same 36 columns
        // EffectEntity lists from `key` through `redLowPointIconClicked`.
        final HashMap<String, TableInfo.Column> _columnsFitEntity = new HashMap<String, TableInfo.Column>(41);
        _columnsFitEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("typeId", new TableInfo.Column("typeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("renderLevel", new TableInfo.Column("renderLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("configJson", new TableInfo.Column("configJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("paramPath", new TableInfo.Column("paramPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("Id", new TableInfo.Column("Id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("installPath", new TableInfo.Column("installPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("redDotUrl", new TableInfo.Column("redDotUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("showRedDot", new TableInfo.Column("showRedDot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("onlineTime", new TableInfo.Column("onlineTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("redDotEndTime", new TableInfo.Column("redDotEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("isShowActive", new TableInfo.Column("isShowActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("activeStartTime", new TableInfo.Column("activeStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("activeEndTime", new TableInfo.Column("activeEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("remoteUrl", new TableInfo.Column("remoteUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("localMd5", new TableInfo.Column("localMd5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("builtIn", new TableInfo.Column("builtIn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("tagIconUrl", new TableInfo.Column("tagIconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("resLevel", new TableInfo.Column("resLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("authorNickname", new TableInfo.Column("authorNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("filterHighlights", new TableInfo.Column("filterHighlights", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("filmStyleImage", new TableInfo.Column("filmStyleImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("echoIcon", new TableInfo.Column("echoIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("redPointIcon", new TableInfo.Column("redPointIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("redLowPointIcon", new TableInfo.Column("redLowPointIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("redPointShowStartTime", new TableInfo.Column("redPointShowStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("redPointShowEndTime", new TableInfo.Column("redPointShowEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("activeTagStyle", new TableInfo.Column("activeTagStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("activeLowTagStyle", new TableInfo.Column("activeLowTagStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("activeShowStartTime", new TableInfo.Column("activeShowStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("activeShowEndTime", new TableInfo.Column("activeShowEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("tagClickTime", new TableInfo.Column("tagClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("redPointIconClicked", new TableInfo.Column("redPointIconClicked", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitEntity.put("redLowPointIconClicked", new TableInfo.Column("redLowPointIconClicked", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFitEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFitEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFitEntity = new TableInfo("FitEntity", _columnsFitEntity, _foreignKeysFitEntity, _indicesFitEntity);
        final TableInfo _existingFitEntity = TableInfo.read(_db, "FitEntity");
        if (!_infoFitEntity.equals(_existingFitEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FitEntity(com.renvizo.preview.db.entity.BorderEntity).\n"
                  + " Expected:\n" + _infoFitEntity + "\n"
                  + " Found:\n" + _existingFitEntity);
        }
        // FitTypeEntity has five columns, keyed by a required `Id`.
        final HashMap<String, TableInfo.Column> _columnsFitTypeEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsFitTypeEntity.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitTypeEntity.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitTypeEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitTypeEntity.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFitTypeEntity.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFitTypeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFitTypeEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFitTypeEntity = new TableInfo("FitTypeEntity", _columnsFitTypeEntity, _foreignKeysFitTypeEntity, _indicesFitTypeEntity);
        final TableInfo _existingFitTypeEntity = TableInfo.read(_db, "FitTypeEntity");
        if (!_infoFitTypeEntity.equals(_existingFitTypeEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FitTypeEntity(com.renvizo.preview.db.entity.FitTypeEntity).\n"
                  + " Expected:\n" + _infoFitTypeEntity + "\n"
                  + " Found:\n" + _existingFitTypeEntity);
        }
        // EffectParam has two columns: a required `composeKey` key and a nullable `paramList`.
        final HashMap<String, TableInfo.Column> _columnsEffectParam = new HashMap<String, TableInfo.Column>(2);
        _columnsEffectParam.put("composeKey", new TableInfo.Column("composeKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEffectParam.put("paramList", new TableInfo.Column("paramList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEffectParam = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEffectParam = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEffectParam = new TableInfo("EffectParam", _columnsEffectParam, _foreignKeysEffectParam, _indicesEffectParam);
        final TableInfo _existingEffectParam = TableInfo.read(_db, "EffectParam");
        if (!_infoEffectParam.equals(_existingEffectParam)) {
          return new RoomOpenHelper.ValidationResult(false, "EffectParam(com.renvizo.preview.db.entity.EffectParamEntity).\n"
                  + " Expected:\n" + _infoEffectParam + "\n"
                  + " Found:\n" + _existingEffectParam);
        }
        // StartUpEntity is keyed by an INTEGER `startDayMills`. A non-autoincrement INTEGER
        // PRIMARY KEY makes that value the SQLite rowid, so a second row with the same day value
        // hits the key constraint.
        final HashMap<String, TableInfo.Column> _columnsStartUpEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsStartUpEntity.put("startDayMills", new TableInfo.Column("startDayMills", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStartUpEntity.put("startCount", new TableInfo.Column("startCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStartUpEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStartUpEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStartUpEntity = new TableInfo("StartUpEntity", _columnsStartUpEntity, _foreignKeysStartUpEntity, _indicesStartUpEntity);
        final TableInfo _existingStartUpEntity = TableInfo.read(_db, "StartUpEntity");
        if (!_infoStartUpEntity.equals(_existingStartUpEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "StartUpEntity(com.renvizo.preview.db.entity.StartUpEntity).\n"
                  + " Expected:\n" + _infoStartUpEntity + "\n"
                  + " Found:\n" + _existingStartUpEntity);
        }
        // DarkRoomEntity has 11 columns keyed by `key`.
        final HashMap<String, TableInfo.Column> _columnsDarkRoomEntity = new HashMap<String, TableInfo.Column>(11);
        _columnsDarkRoomEntity.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("entranceId", new TableInfo.Column("entranceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("remoteUrl", new TableInfo.Column("remoteUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("installPath", new TableInfo.Column("installPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("localMd5", new TableInfo.Column("localMd5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDarkRoomEntity.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDarkRoomEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDarkRoomEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDarkRoomEntity = new TableInfo("DarkRoomEntity", _columnsDarkRoomEntity, _foreignKeysDarkRoomEntity, _indicesDarkRoomEntity);
        final TableInfo _existingDarkRoomEntity = TableInfo.read(_db, "DarkRoomEntity");
        if (!_infoDarkRoomEntity.equals(_existingDarkRoomEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DarkRoomEntity(com.renvizo.preview.db.entity.DarkRoomEntity).\n"
                  + " Expected:\n" + _infoDarkRoomEntity + "\n"
                  + " Found:\n" + _existingDarkRoomEntity);
        }
        // FittingCustomParamsEntity has two columns keyed by `resKey`.
        final HashMap<String, TableInfo.Column> _columnsFittingCustomParamsEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsFittingCustomParamsEntity.put("resKey", new TableInfo.Column("resKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFittingCustomParamsEntity.put("paramsJson", new TableInfo.Column("paramsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFittingCustomParamsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFittingCustomParamsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFittingCustomParamsEntity = new TableInfo("FittingCustomParamsEntity", _columnsFittingCustomParamsEntity, _foreignKeysFittingCustomParamsEntity, _indicesFittingCustomParamsEntity);
        final TableInfo _existingFittingCustomParamsEntity = TableInfo.read(_db, "FittingCustomParamsEntity");
        if (!_infoFittingCustomParamsEntity.equals(_existingFittingCustomParamsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FittingCustomParamsEntity(com.renvizo.preview.db.entity.FittingCustomParamsEntity).\n"
                  + " Expected:\n" + _infoFittingCustomParamsEntity + "\n"
                  + " Found:\n" + _existingFittingCustomParamsEntity);
        }
        // edit_effect_info has 18 snake_case columns. The map keys must use those exact lower-case
        // names, because columns are matched by name.
        final HashMap<String, TableInfo.Column> _columnsEditEffectInfo = new HashMap<String, TableInfo.Column>(18);
        _columnsEditEffectInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // `original_path` is the only TEXT column in this table declared NOT NULL, so it is the
        // only TEXT entry here with notNull true.
        _columnsEditEffectInfo.put("original_path", new TableInfo.Column("original_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("original_hash", new TableInfo.Column("original_hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("media_type", new TableInfo.Column("media_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("theme_key", new TableInfo.Column("theme_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("fitting_config_json", new TableInfo.Column("fitting_config_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("ai_play_json", new TableInfo.Column("ai_play_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("ai_repair_json", new TableInfo.Column("ai_repair_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("ai_transition_json", new TableInfo.Column("ai_transition_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("media_width", new TableInfo.Column("media_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("media_height", new TableInfo.Column("media_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("media_ratio", new TableInfo.Column("media_ratio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("apply_all_status", new TableInfo.Column("apply_all_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("shoot_iso", new TableInfo.Column("shoot_iso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("shoot_focal_length", new TableInfo.Column("shoot_focal_length", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("shoot_shutter", new TableInfo.Column("shoot_shutter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEditEffectInfo.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEditEffectInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEditEffectInfo = new HashSet<TableInfo.Index>(0);
        // This table name is lower-case, unlike the others, and TableInfo.read must receive it
        // exactly as it was created.
        final TableInfo _infoEditEffectInfo = new TableInfo("edit_effect_info", _columnsEditEffectInfo, _foreignKeysEditEffectInfo, _indicesEditEffectInfo);
        final TableInfo _existingEditEffectInfo = TableInfo.read(_db, "edit_effect_info");
        if (!_infoEditEffectInfo.equals(_existingEditEffectInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "edit_effect_info(com.renvizo.preview.db.entity.EditEffectEntity).\n"
                  + " Expected:\n" + _infoEditEffectInfo + "\n"
                  + " Found:\n" + _existingEditEffectInfo);
        }
        // Reached only when all fifteen comparisons succeeded; the message can be null because it
        // is shown only on failure.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "be91485f62bb4b82b3a58a536f3858f9", "1fdfa5c6b66b766812226c8c4060df68");
    // Describes the file for the open helper: the application context, the database name from the
    // Room configuration, and the RoomOpenHelper callback built above. A null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room configuration, so whoever builds the database decides which
    // SQLite implementation backs it. The callback passed in is what later drives create, migrate,
    // validate and open.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Gives Room's InvalidationTracker the tables whose changes it watches; observers and reactive
   * queries can react only to tables named here. Both maps are empty: there are no FTS shadow
   * tables to map to content tables, and no database views whose base tables need tracking.
   */
  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The fifteen names must match the created table names exactly, including the lower-case
    // edit_effect_info. A table left out here would change without notifying observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ThemeEntity","ResourceEntity","MakaEntity","MediaEntity","BorderEntity","MakaTask","EffectEntity","CameraConfigEntity","FitEntity","FitTypeEntity","EffectParam","StartUpEntity","DarkRoomEntity","FittingCustomParamsEntity","edit_effect_info");
  }

  /**
   * Deletes all rows of the fifteen tables inside one transaction, then forces a WAL checkpoint
   * and, if no transaction is still open, vacuums the file. If a DELETE throws,
   * setTransactionSuccessful is skipped and endTransaction rolls all the deletes back, but the
   * checkpoint and the vacuum in finally still run.
   */
  @Override
  public final void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries; the deletes, the checkpoint and VACUUM all do disk work.
    super.assertNotMainThread();
    // getWritableDatabase opens the file if needed, which can run create, migration and validation
    // before any delete happens.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction begins through RoomDatabase rather than on _db directly, so that
      // RoomDatabase's own transaction handling applies.
      super.beginTransaction();
      // None of these tables declares foreign keys, so the delete order does not matter for
      // constraints.
      _db.execSQL("DELETE FROM `ThemeEntity`");
      _db.execSQL("DELETE FROM `ResourceEntity`");
      _db.execSQL("DELETE FROM `MakaEntity`");
      _db.execSQL("DELETE FROM `MediaEntity`");
      _db.execSQL("DELETE FROM `BorderEntity`");
      _db.execSQL("DELETE FROM `MakaTask`");
      _db.execSQL("DELETE FROM `EffectEntity`");
      _db.execSQL("DELETE FROM `CameraConfigEntity`");
      _db.execSQL("DELETE FROM `FitEntity`");
      _db.execSQL("DELETE FROM `FitTypeEntity`");
      _db.execSQL("DELETE FROM `EffectParam`");
      _db.execSQL("DELETE FROM `StartUpEntity`");
      _db.execSQL("DELETE FROM `DarkRoomEntity`");
      _db.execSQL("DELETE FROM `FittingCustomParamsEntity`");
      _db.execSQL("DELETE FROM `edit_effect_info`");
      // Marks the batch for commit; this line is reached only when all fifteen DELETEs succeeded.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back. If the caller had already opened a transaction, this ends only the
      // nested level and the outer transaction stays open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when none remains, which is
      // not the case when clearAllTables is called inside an outer transaction. VACUUM rebuilds
      // the file and gives back the space the deleted rows took.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Tells Room, for each listed class, which type converter classes it needs at runtime. All
   * fifteen entries map to an empty list, so none of these classes asks for a converter and Room
   * has nothing to check against the converters supplied when the database is built.
   */
  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ThemeDao.class, Collections.emptyList());
    _typeConvertersMap.put(BorderDaoKey.class, Collections.emptyList());
    _typeConvertersMap.put(CameraConfigDaoKey.class, Collections.emptyList());
    _typeConvertersMap.put(ResourceDao.class, Collections.emptyList());
    _typeConvertersMap.put(MediaDaoKey.class, Collections.emptyList());
    _typeConvertersMap.put(MakaTaskDao.class, Collections.emptyList());
    _typeConvertersMap.put(EditEffectInfoDao.class, Collections.emptyList());
    _typeConvertersMap.put(BorderDao.class, Collections.emptyList());
    _typeConvertersMap.put(TypeConverterKeys.class, Collections.emptyList());
    _typeConvertersMap.put(FittingCustomParamsDao.class, Collections.emptyList());
    _typeConvertersMap.put(StartUpDaoImpl.class, Collections.emptyList());
    _typeConvertersMap.put(EffectParamDao.class, Collections.emptyList());
    _typeConvertersMap.put(FitDao.class, Collections.emptyList());
    _typeConvertersMap.put(DarkRoomDao.class, Collections.emptyList());
    _typeConvertersMap.put(EditEffectDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * No auto-migration spec classes are required, so Room expects none to be supplied when the
   * database is built.
   */
  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Returns an empty list because the schema defines no auto migrations. Moving between versions
   * depends on migrations registered when the database is built, or on destructive recreate.
   */
  @Override
  public final List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  /**
   * Returns the single ThemeDaoImpl for this database, built on first use with double-checked
   * locking. Example: two threads call at once and both see null; the first to get the lock builds
   * the DAO, and the second then finds the field set and returns the same object.
   */
  @Override
  public final ThemeDao getThemeDao() {
    // Fast path: once the cache is set, no lock is taken. This depends on the field being
    // volatile.
    if (resourceDaoCache != null) {
      return resourceDaoCache;
    } else {
      // The lock is the database object itself and is shared by all thirteen getters, so first
      // calls to different getters briefly wait for one another.
      synchronized(this) {
        // Second check inside the lock. Without it, a thread that waited here would overwrite the
        // instance another thread had just stored, and callers could end up holding two different
        // DAOs.
        if(resourceDaoCache == null) {
          resourceDaoCache = new ThemeDaoImpl(this);
        }
        return resourceDaoCache;
      }
    }
  }

  /**
   * Returns the BorderDaoImpl cached in borderDaoCache, typed as BorderDaoKey. The first call
   * builds it under the database lock; later calls return the same instance without locking.
   */
  @Override
  public final BorderDaoKey getMediaDao() {
    if (borderDaoCache != null) {
      return borderDaoCache;
    } else {
      synchronized(this) {
        if(borderDaoCache == null) {
          borderDaoCache = new BorderDaoImpl(this);
        }
        return borderDaoCache;
      }
    }
  }

  /**
   * Same lazy pattern for cameraConfigDaoCache, which holds a CameraConfigDao created with this
   * database and returned as CameraConfigDaoKey.
   */
  @Override
  public final CameraConfigDaoKey getCameraConfigDao() {
    if (cameraConfigDaoCache != null) {
      return cameraConfigDaoCache;
    } else {
      synchronized(this) {
        // The field is checked again under the lock, so only the first thread to arrive constructs
        // the CameraConfigDao.
        if(cameraConfigDaoCache == null) {
          cameraConfigDaoCache = new CameraConfigDao(this);
        }
        return cameraConfigDaoCache;
      }
    }
  }

  /**
   * Builds and caches a MakaDao in mediaDaoCache, and returns it as MediaDaoKey.
   */
  @Override
  public final MediaDaoKey getEffectDao() {
    if (mediaDaoCache != null) {
      return mediaDaoCache;
    } else {
      synchronized(this) {
        if(mediaDaoCache == null) {
          mediaDaoCache = new MakaDao(this);
        }
        return mediaDaoCache;
      }
    }
  }

  /**
   * Caches a MediaDao in editEffectDaoCache and returns it typed as EditEffectInfoDao; concurrent
   * first calls get one shared instance.
   */
  @Override
  public final EditEffectInfoDao getDarkRoomDao() {
    if (editEffectDaoCache != null) {
      return editEffectDaoCache;
    } else {
      synchronized(this) {
        if(editEffectDaoCache == null) {
          editEffectDaoCache = new MediaDao(this);
        }
        return editEffectDaoCache;
      }
    }
  }

  /**
   * Caches an EffectDao in fitTypeDaoCache and returns it typed as BorderDao, using the same
   * volatile read, lock and recheck.
   */
  @Override
  public final BorderDao getStartUpDao() {
    if (fitTypeDaoCache != null) {
      return fitTypeDaoCache;
    } else {
      synchronized(this) {
        if(fitTypeDaoCache == null) {
          fitTypeDaoCache = new EffectDao(this);
        }
        return fitTypeDaoCache;
      }
    }
  }

  /**
   * Caches a MakaDaoImpl in themeDaoCache and returns it typed as TypeConverterKeys.
   */
  @Override
  public final TypeConverterKeys getFittingCustomParamsDao() {
    if (themeDaoCache != null) {
      return themeDaoCache;
    } else {
      synchronized(this) {
        if(themeDaoCache == null) {
          themeDaoCache = new MakaDaoImpl(this);
        }
        return themeDaoCache;
      }
    }
  }

  /**
   * Caches a FittingCustomParamsDaoImpl in makaDaoCache and returns it typed as
   * FittingCustomParamsDao.
   */
  @Override
  public final FittingCustomParamsDao getMakaDao() {
    if (makaDaoCache != null) {
      return makaDaoCache;
    } else {
      synchronized(this) {
        if(makaDaoCache == null) {
          makaDaoCache = new FittingCustomParamsDaoImpl(this);
        }
        return makaDaoCache;
      }
    }
  }

  /**
   * Caches a FitTypeDaoImpl in effectDaoCache and returns it typed as StartUpDaoImpl.
   */
  @Override
  public final StartUpDaoImpl getFitTypeDao() {
    if (effectDaoCache != null) {
      return effectDaoCache;
    } else {
      synchronized(this) {
        if(effectDaoCache == null) {
          effectDaoCache = new FitTypeDaoImpl(this);
        }
        return effectDaoCache;
      }
    }
  }

  /**
   * Caches an EffectParamDaoImpl in effectParamDaoCache. The unlocked read serves all calls after
   * the first.
   */
  @Override
  public final EffectParamDao getEffectParamDao() {
    if (effectParamDaoCache != null) {
      return effectParamDaoCache;
    } else {
      synchronized(this) {
        if(effectParamDaoCache == null) {
          effectParamDaoCache = new EffectParamDaoImpl(this);
        }
        return effectParamDaoCache;
      }
    }
  }

  /**
   * Caches a FitDaoImpl in fitDaoCache; the instance is created at most once by this method for
   * this database object.
   */
  @Override
  public final FitDao getFitDao() {
    if (fitDaoCache != null) {
      return fitDaoCache;
    } else {
      synchronized(this) {
        if(fitDaoCache == null) {
          fitDaoCache = new FitDaoImpl(this);
        }
        return fitDaoCache;
      }
    }
  }

  /**
   * Caches a DarkRoomDaoImpl in darkRoomDaoCache and returns it as DarkRoomDao.
   */
  @Override
  public final DarkRoomDao getBorderDao() {
    if (darkRoomDaoCache != null) {
      return darkRoomDaoCache;
    } else {
      synchronized(this) {
        if(darkRoomDaoCache == null) {
          darkRoomDaoCache = new DarkRoomDaoImpl(this);
        }
        return darkRoomDaoCache;
      }
    }
  }

  /**
   * Caches an EditEffectDaoImpl in editEffectInfoDaoCache and returns it as EditEffectDao,
   * following the same double-checked pattern as the other twelve getters.
   */
  @Override
  public final EditEffectDao getEditEffectDao() {
    if (editEffectInfoDaoCache != null) {
      return editEffectInfoDaoCache;
    } else {
      synchronized(this) {
        if(editEffectInfoDaoCache == null) {
          editEffectInfoDaoCache = new EditEffectDaoImpl(this);
        }
        return editEffectInfoDaoCache;
      }
    }
  }
}
