/*
 * Defines the Room database stored in the file preview_resource_db at schema version 40, together
 * with the chain of migrations that brings an older on-device copy up to that version. Each
 * Migration field covers one step from n to n+1 and runs raw SQL that adds tables, columns or an
 * index. Room chains the steps whose ranges connect, so a file at version 37 runs 37To38, 38To39
 * and 39To40 in that order. Later steps alter tables that earlier ones create, so the steps only
 * work in sequence. DatabaseHolder builds the shared instance with every step registered, and the
 * abstract getters hand out the DAOs that Room implements.
 */
package com.renvizo.preview.db;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.ailab.entity.MakaImageEntity;
import com.renvizo.preview.db.converter.DbTypeConverter;
import com.renvizo.preview.db.converter.OssInitCallback;
import com.renvizo.preview.db.dao.EditEffectDao;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.DarkRoomEntity;
import com.renvizo.preview.db.entity.EditEffectEntity;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.FittingCustomParamsEntity;
import com.renvizo.preview.db.entity.MakaEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.PreviousBorderEntity;
import com.renvizo.preview.db.entity.PreviousThemeEntity;
import com.renvizo.preview.db.entity.ResourceEntity;
import com.renvizo.preview.db.entity.StartUpEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import resourcedao.BorderDao;
import resourcedao.CameraConfigDao;
import resourcedao.DarkRoomDao;
import resourcedao.EffectDao;
import resourcedao.EffectParamDao;
import resourcedao.FitDao;
import resourcedao.FitTypeDao;
import resourcedao.FittingCustomParamsDao;
import resourcedao.MakaDao;
import resourcedao.MediaDao;
import resourcedao.StartUpDao;
import resourcedao.ThemeDao;

/**
 * Version 40 must equal the end version of the last registered step. If it is raised without
 * adding a step that ends at the new number, upgrades find no path. With exportSchema false no
 * schema file is written, so the SQL in the migrations below is the only record of each earlier
 * schema. The listed converters let entity fields of types SQLite cannot store be saved as
 * columns.
 */
@Database(entities = {PreviousThemeEntity.class, ResourceEntity.class
        , MakaEntity.class, MediaEntity.class, PreviousBorderEntity.class
        , MakaImageEntity.class, ThemeEntity.class, CameraConfigEntity.class, BorderEntity.class
        , FitTypeEntity.class, EffectParamEntity.class
        , StartUpEntity.class, DarkRoomEntity.class, FittingCustomParamsEntity.class, EditEffectEntity.class}, exportSchema = false
        , version = 40)
@TypeConverters(value = {OssInitCallback.class, DbTypeConverter.class, AppUtils.class})
public abstract class ResourceDataBase extends RoomDatabase {

    // The constructor takes the versions, and the 1 and 2 passed here are what Room uses to place
    // this step at the start of the chain.
    public static final Migration1To2 migration1To2 = new Migration1To2(1, 2);

    // Creates MediaEntity, which 5To6, 7To8, 8To9 and many later steps alter, so this step must
    // run before them. Because of IF NOT EXISTS, an existing MediaEntity is left as it was.
    public static final Migration migration2To3 = new Migration(2, 3) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The trailing space after EXISTS matters. The string pieces are joined with no
            // separator, and without that space SQLite would read EXISTSMediaEntity as a single
            // token.
            database.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "MediaEntity(`Id` INTEGER NOT NULL," +
                    "`path` TEXT, `takeMode` INTEGER NOT NULL DEFAULT 0, " +
                    "`rotation` INTEGER NOT NULL DEFAULT 0," +
                    "`firstFramePath` TEXT , `picToVideoPath` TEXT, " +
                    "`duration` INTEGER NOT NULL DEFAULT 0, " +
                    "`position` INTEGER NOT NULL DEFAULT 0, " +
                    "`themeType` TEXT, " +
                    "`width` INTEGER NOT NULL DEFAULT 0, " +
                    "`height` INTEGER NOT NULL DEFAULT 0, " +
                    "`validWidth` INTEGER NOT NULL DEFAULT 0, " +
                    "`validHeight` INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(`Id`))");
        }
    };

    // This step and 4To5 extend ThemeEntity, which 1To2 also altered. No step here creates
    // ThemeEntity, so it has to come from the version-1 schema.
    public static final Migration migration3To4 = new Migration(3, 4) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // ADD COLUMN fills existing rows with the column default, so every stored theme gets a
            // NULL detailUrl and a hasGoDetail of 0.
            database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN detailUrl TEXT");
            database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN hasGoDetail " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration4To5 = new Migration(4, 5) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN borderKey TEXT");
            database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN borderStatus " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN borderKeyList TEXT");
            // Here the separating space starts the second piece instead, producing EXISTS
            // BorderEntity. BorderEntity must exist before 9To10 adds resLevel and tagIconUrl to
            // it.
            database.execSQL("CREATE TABLE IF NOT EXISTS" +
                    " BorderEntity(`Id` TEXT NOT NULL," +
                    "`name` TEXT, `iconUrl` TEXT, " +
                    "`md5` TEXT,  " +
                    "`key` TEXT, `versionNumber` TEXT, " +
                    "`installPath` TEXT, `downloadStatus` INTEGER NOT NULL DEFAULT 0,`redDotUrl` TEXT," +
                    " `parentRedDotUrl` TEXT ,`showRedDot` INTEGER NOT NULL DEFAULT 0," +
                    "`lastClickTime` INTEGER NOT NULL DEFAULT 0, " +
                    "`weight` INTEGER NOT NULL DEFAULT 0, " +
                    "`onlineTime` INTEGER NOT NULL DEFAULT 0," +
                    "`position` INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(`Id`))");
        }
    };

    public static final Migration migration5To6 = new Migration(5, 6) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Media rows saved before version 6 read 0 in deleteStatus, deleteTime and
            // captureTime, so code reading these times must handle 0.
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN deleteStatus " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN deleteTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN captureTime " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration6To7 = new Migration(6, 7) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // MakaTask is keyed by the text taskId. A second row with the same taskId violates the
            // primary key unless the insert picks another conflict strategy.
            database.execSQL("CREATE TABLE IF NOT EXISTS MakaTask(`taskId` TEXT NOT NULL, " +
                    "`width` INTEGER NOT NULL DEFAULT 0, " +
                    "`height` INTEGER NOT NULL DEFAULT 0, " +
                    " `rotation` INTEGER NOT NULL DEFAULT 0, " +
                    "`picturePath` TEXT, `status` INTEGER NOT NULL DEFAULT 0, " +
                    "`createTimeMills` INTEGER NOT NULL DEFAULT 0," +
                    "`key` TEXT, `version` TEXT, " +
                    "`md5` TEXT, `resultStrList` TEXT, `makaTaskId` TEXT," +
                    "`style` TEXT, `subType` TEXT, " +
                    "`remotePicture` TEXT, " +
                    "`remotePicCreateTime` INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(`taskId`))");
        }
    };

    public static final Migration migration7To8 = new Migration(7, 8) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // themeKey is nullable, so media saved before version 8 read NULL here.
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN themeKey TEXT");
        }
    };

    public static final Migration migration8To9 = new Migration(8, 9) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing media rows read thumbnailScaleType 0.
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN thumbnailScaleType " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration9To10 = new Migration(9, 10) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Adds the same pair of columns to ThemeEntity and BorderEntity. Existing rows of both
            // tables get resLevel 0 and a NULL tagIconUrl.
            database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN resLevel " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN tagIconUrl TEXT");
            database.execSQL("ALTER TABLE BorderEntity ADD COLUMN resLevel " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE BorderEntity ADD COLUMN tagIconUrl TEXT");
        }
    };

    public static final Migration migration10To11 = new Migration(10, 11) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Unlike most added integers, clientPos defaults to -1, so every theme row present at
            // upgrade time reads -1 rather than 0.
            database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN clientPos " +
                    "INTEGER NOT NULL DEFAULT -1");
        }
    };

    public static final Migration migration11To12 = new Migration(11, 12) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // EffectEntity is keyed by key, not Id, and Id may be NULL here. Two effects with the
            // same key cannot coexist. Its clientPos defaults to 0, unlike the -1 that 10To11
            // gives ThemeEntity.
            database.execSQL("CREATE TABLE IF NOT EXISTS EffectEntity(`key` TEXT NOT NULL," +
                    "`Id` TEXT ," +
                    "`name` TEXT, `iconUrl` TEXT, " +
                    "`md5` TEXT,  " +
                    "`installPath` TEXT, `downloadStatus` INTEGER NOT NULL DEFAULT 0,`redDotUrl` TEXT," +
                    " `showRedDot` INTEGER NOT NULL DEFAULT 0," +
                    "`lastClickTime` INTEGER NOT NULL DEFAULT 0, " +
                    "`weight` INTEGER NOT NULL DEFAULT 0, " +
                    "`onlineTime` INTEGER NOT NULL DEFAULT 0," +
                    "`position`  INTEGER NOT NULL DEFAULT 0, " +
                    "`detailUrl` TEXT, " +
                    "`borderKeyList` TEXT, " +
                    "`tagIconUrl` TEXT, " +
                    "`resLevel` INTEGER NOT NULL DEFAULT 0, " +
                    "`clientPos` INTEGER NOT NULL DEFAULT 0, " +
                    " `localMd5` TEXT, `remoteUrl` TEXT," +
                    "`builtIn` INTEGER NOT NULL DEFAULT 0, " +
                    "`defaultFitList` TEXT, " +
                    "`selectFitList` TEXT, " +
                    "`redDotEndTime` INTEGER NOT NULL DEFAULT 0, " +
                    "`isShowActive` INTEGER NOT NULL DEFAULT 0, " +
                    "`activeStartTime` INTEGER NOT NULL DEFAULT 0, " +
                    "`activeEndTime` INTEGER NOT NULL DEFAULT 0, " +
                    " `closePanelTips` TEXT, " +
                    " PRIMARY KEY(`key`))");
            // combineVideo and visibleWidth default to -1, while the other integers default to 0.
            // Steps 12To13, 15To16 and 18To19 later add further columns to this table.
            database.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "CameraConfigEntity(`Id` INTEGER NOT NULL, " +
                    "`expectPictureSize` TEXT, " +
                    "`bindThemeKey` TEXT, " +
                    "`ratioList` TEXT, " +
                    "`shooting` TEXT, " +
                    "`shootEffectPath` TEXT, " +
                    " `shootEffectType` TEXT, " +
                    "`thumbnailEffectPath` TEXT, " +
                    "`minNum`  INTEGER NOT NULL DEFAULT 0, " +
                    "`maxNum`  INTEGER NOT NULL DEFAULT 0, " +
                    " `closePanelTips` TEXT, " +
                    "`audioPath` TEXT, " +
                    "`outWidth`  INTEGER NOT NULL DEFAULT 0, " +
                    "`outHeight`  INTEGER NOT NULL DEFAULT 0," +
                    "`frameNum`  INTEGER NOT NULL DEFAULT 0, " +
                    "`combineVideo`  INTEGER NOT NULL DEFAULT -1, " +
                    "`thumbnailOutWidth`  INTEGER NOT NULL DEFAULT 0, " +
                    "`thumbnailOutHeight`  INTEGER NOT NULL DEFAULT 0, " +
                    "`visibleWidth`  INTEGER NOT NULL DEFAULT -1, " +
                    "`thumbnailScaleType` TEXT," +
                    "`pictureFormat` TEXT," +
                    "`extraType` TEXT, " +
                    " PRIMARY KEY(`Id`))");
            // Allows at most one camera config per bindThemeKey. SQLite treats NULLs as distinct
            // in a unique index, so many rows may still hold a NULL bindThemeKey. If the entity
            // declares an index on this column, Room's schema check compares it by name, and
            // Room's default name has this index_<table>_<column> form.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
                    "`index_CameraConfigEntity_bindThemeKey` " +
                    "ON `CameraConfigEntity` (`bindThemeKey`)");
            // FitEntity, also keyed by key, is altered by 13To14, 27To28, 30To31 and 31To32, so it
            // has to be created in this step first.
            database.execSQL("CREATE TABLE IF NOT EXISTS FitEntity(`key` TEXT NOT NULL," +
                    " `Id` TEXT," +
                    "`name` TEXT, `iconUrl` TEXT, " +
                    "`md5` TEXT,  " +
                    " `installPath` TEXT, `downloadStatus` INTEGER NOT NULL DEFAULT 0,`redDotUrl` TEXT," +
                    " `showRedDot` INTEGER NOT NULL DEFAULT 0," +
                    "`lastClickTime` INTEGER NOT NULL DEFAULT 0, " +
                    "`weight` INTEGER NOT NULL DEFAULT 0, " +
                    "`onlineTime` INTEGER NOT NULL DEFAULT 0," +
                    "`position` INTEGER NOT NULL DEFAULT 0, " +
                    "`tagIconUrl` TEXT, " +
                    "`resLevel` INTEGER NOT NULL DEFAULT 0, " +
                    "`remoteUrl` TEXT," +
                    "`localMd5` TEXT, " +
                    " `typeId` TEXT, " +
                    "`builtIn` INTEGER NOT NULL DEFAULT 0, " +
                    "`renderLevel` INTEGER NOT NULL DEFAULT 0, " +
                    "`configJson` TEXT, " +
                    "`redDotEndTime` INTEGER NOT NULL DEFAULT 0, " +
                    "`isShowActive` INTEGER NOT NULL DEFAULT 0, " +
                    "`activeStartTime` INTEGER NOT NULL DEFAULT 0, " +
                    "`activeEndTime` INTEGER NOT NULL DEFAULT 0, " +
                    " PRIMARY KEY(`key`))");

            // Media rows present at upgrade read combineStatus -1, not 0.
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN " +
                    "combineStatus INTEGER NOT NULL DEFAULT -1");

            // FitTypeEntity is keyed by its text Id. Its key column is plain nullable text with no
            // uniqueness rule.
            database.execSQL("CREATE TABLE IF NOT EXISTS FitTypeEntity(`Id` TEXT NOT NULL," +
                    "`name` TEXT, `iconUrl` TEXT, " +
                    "`lastClickTime` INTEGER NOT NULL DEFAULT 0, " +
                    "`key` TEXT, " +
                    " PRIMARY KEY(`Id`))");
        }
    };

    public static final Migration migration12To13 = new Migration(12, 13) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing camera configs read smallWindowStatus -1.
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN smallWindowStatus" +
                    " INTEGER NOT NULL DEFAULT -1");
        }
    };

    public static final Migration migration13To14 = new Migration(13, 14) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // EffectParam stores one paramList text per composeKey. A second row with the same
            // composeKey conflicts with the primary key.
            database.execSQL("CREATE TABLE IF NOT EXISTS EffectParam(" +
                    "`composeKey` TEXT NOT NULL," +
                    "`paramList` TEXT,  PRIMARY KEY(`composeKey`))");

            // paramPath is added as nullable text. In the same step, existing effects get a
            // defaultStatus of -1.
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN paramPath TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN defaultStatus" +
                    " INTEGER NOT NULL DEFAULT -1");
        }
    };

    /**
     * 版本号14升级到15
     */
    public static final Migration migration14To15 = new Migration(14, 15) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing effects get timeMarkMills -1 and timeMarkMode 1. The two columns start from
            // different defaults.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN timeMarkMills " +
                    "INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN timeMarkMode " +
                    "INTEGER NOT NULL DEFAULT 1");
        }
    };

    public static final Migration migration15To16 = new Migration(15, 16) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // loadFileVersion starts at 0 for existing configs, while each of the six setting
            // columns after it starts at 1.
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN loadFileVersion " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN enableHighCameraSetting " +
                    "INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN exposureEnabled " +
                    "INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN shutterSpEnabled " +
                    "INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN ISOEnabled " +
                    "INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN colorEnabled " +
                    "INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN colorMode " +
                    "INTEGER NOT NULL DEFAULT 1");
        }
    };


    public static final Migration migration16To17 = new Migration(16, 17) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing effects read supportShootType 3 and hasMixEffect 1 until a row is
            // rewritten.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN " +
                    "supportShootType INTEGER NOT NULL DEFAULT 3");
            database.execSQL("ALTER TABLE EffectEntity ADD " +
                    "COLUMN hasMixEffect INTEGER NOT NULL DEFAULT 1");
        }
    };

    public static final Migration migration17To18 = new Migration(17, 18) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // h5Content is nullable text, so existing effects read NULL.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN h5Content TEXT");
        }
    };

    public static final Migration migration18To19 = new Migration(18, 19) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // preProcess is nullable text, so existing camera configs read NULL.
            database.execSQL("ALTER TABLE CameraConfigEntity ADD COLUMN preProcess TEXT");
        }
    };

    public static final Migration migration19To20 = new Migration(19, 20) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // remainTryCount starts at -1 for existing effects, while lastUpdateTryCountTime and
            // tryStatus start at 0.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN remainTryCount " +
                    "INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN lastUpdateTryCountTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN tryStatus " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration20To21 = new Migration(20, 21) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // startDayMills is itself the primary key, so the table holds at most one startCount
            // for each startDayMills value.
            database.execSQL("CREATE TABLE IF NOT EXISTS StartUpEntity(`startDayMills` "
                    + "INTEGER NOT NULL DEFAULT 0,"
                    + "`startCount` INTEGER NOT NULL DEFAULT 0, "
                    + " PRIMARY KEY(`startDayMills`))");
        }
    };

    public static final Migration migration21To22 = new Migration(21, 22) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing effects read frequentUse -1, and the headPic added next reads NULL.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN frequentUse " +
                    "INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN headPic TEXT");
        }
    };

    public static final Migration migration22To23 = new Migration(22, 23) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Media saved earlier read playTypeKey -1 and a NULL playGameId.
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN playTypeKey " +
                    "INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN playGameId TEXT");
        }
    };

    public static final Migration migration23To24 = new Migration(23, 24) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // This step touches two tables: five columns go to EffectEntity and subThemeKey goes
            // to MediaEntity. resourceType starts at 1 for existing effects, and subFilterIndex
            // starts at 0.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN resourceType " +
                    "INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN subFilters TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN switchIcon TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN subFilterIndex " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN subThemeKey TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN parentKey TEXT");
        }
    };

    public static final Migration migration24To25 = new Migration(24, 25) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // DarkRoomEntity is keyed by key. downloadStatus, createTime and updateTime fall back
            // to 0 on inserts that leave them out.
            database.execSQL("CREATE TABLE IF NOT EXISTS DarkRoomEntity(" +
                    "`key` TEXT NOT NULL," +
                    " `name` TEXT," +
                    " `description` TEXT," +
                    " `entranceId` TEXT," +
                    " `md5` TEXT," +
                    " `remoteUrl` TEXT," +
                    " `installPath` TEXT," +
                    " `localMd5` TEXT," +
                    " `downloadStatus` INTEGER NOT NULL DEFAULT 0," +
                    " `createTime` INTEGER NOT NULL DEFAULT 0," +
                    " `updateTime` INTEGER NOT NULL DEFAULT 0," +
                    " PRIMARY KEY(`key`))");
        }
    };


    public static final Migration migration25To26 = new Migration(25, 26) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing media get 0 in both originalCaptureTime and editTime.
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN originalCaptureTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN editTime " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration26To27 = new Migration(26, 27) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN lastEnterSampleTime " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration27To28 = new Migration(27, 28) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Each of the four text columns is added to both EffectEntity and FitEntity, keeping
            // the two tables in step. Existing rows read NULL in each.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN authorNickname TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN authorNickname TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN filterHighlights TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN filterHighlights TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN filmStyleImage TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN filmStyleImage TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN echoIcon TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN echoIcon TEXT");
        }
    };

    public static final Migration migration28To29 = new Migration(28, 29) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // originPath is nullable text, so media saved before version 29 read NULL.
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN originPath TEXT");
        }
    };

    public static final Migration migration29To30 = new Migration(29, 30) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Holds one paramsJson text per resKey. The key is required and unique.
            database.execSQL("CREATE TABLE IF NOT EXISTS FittingCustomParamsEntity(" +
                    "`resKey` TEXT NOT NULL," +
                    " `paramsJson` TEXT, " +
                    " PRIMARY KEY(`resKey`))");
        }
    };


    public static final Migration migration30To31 = new Migration(30, 31) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The same seven columns are added to EffectEntity here and to FitEntity below. For
            // existing rows the time columns start at 0 and the text columns at NULL.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN redPointIcon TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN redPointShowStartTime " +
                            "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN redPointShowEndTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN activeTagStyle TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN activeShowStartTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN activeShowEndTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN tagClickTime " +
                    "INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE FitEntity ADD COLUMN redPointIcon TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN redPointShowStartTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN redPointShowEndTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN activeTagStyle TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN activeShowStartTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN activeShowEndTime " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN tagClickTime " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };


    public static final Migration migration31To32 = new Migration(31, 32) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Mirrors the four nullable text columns onto EffectEntity and then FitEntity, as
            // 30To31 did for its columns.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN redLowPointIcon TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN activeLowTagStyle TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN redPointIconClicked TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN redLowPointIconClicked TEXT");

            database.execSQL("ALTER TABLE FitEntity ADD COLUMN redLowPointIcon TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN activeLowTagStyle TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN redPointIconClicked TEXT");
            database.execSQL("ALTER TABLE FitEntity ADD COLUMN redLowPointIconClicked TEXT");
        }
    };


    public static final Migration migration32To33 = new Migration(32, 33) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // themeType on EffectEntity is an INTEGER starting at 0, whereas the MediaEntity
            // themeType column created in 2To3 is TEXT. They are separate columns in separate
            // tables.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN themeType " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration33To34 = new Migration(33, 34) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // filterSource is nullable text, so existing media read NULL.
            database.execSQL("ALTER TABLE MediaEntity ADD COLUMN filterSource TEXT");
        }
    };

    public static final Migration migration34To35 = new Migration(34, 35) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // tagId and tagWeight start at 0 and tagName at NULL for existing effects.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN tagId " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN tagName TEXT");
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN tagWeight " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration35To36 = new Migration(35, 36) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing effects read serverPosition -1.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN serverPosition " +
                    "INTEGER NOT NULL DEFAULT -1");
        }
    };


    public static final Migration migration36To37 = new Migration(36, 37) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // tagKey is nullable text, so existing effects read NULL.
            database.execSQL("ALTER TABLE EffectEntity ADD COLUMN tagKey TEXT");
        }
    };

    public static final Migration migration37To38 = new Migration(37, 38) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Unlike the other tables, edit_effect_info uses snake_case names, and 38To39 and
            // 39To40 rely on this exact name. With AUTOINCREMENT, SQLite hands out ids above any
            // id ever used, so an id freed by a delete is not reused. original_path is NOT NULL
            // with no default, so every insert must supply it.
            String sql = "CREATE TABLE IF NOT EXISTS edit_effect_info (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "original_path TEXT NOT NULL, " +
                    "original_hash TEXT, " +
                    "media_type INTEGER NOT NULL DEFAULT 0, " +
                    "theme_key TEXT, " +
                    "fitting_config_json TEXT, " +
                    "ai_play_json TEXT, " +
                    "ai_repair_json TEXT, " +
                    "ai_transition_json TEXT, " +
                    "media_width INTEGER NOT NULL DEFAULT 0, " +
                    "media_height INTEGER NOT NULL DEFAULT 0, " +
                    "media_ratio INTEGER NOT NULL DEFAULT 0, " +
                    "apply_all_status INTEGER NOT NULL DEFAULT 0, " +
                    "create_time INTEGER NOT NULL DEFAULT 0, " +
                    "update_time INTEGER NOT NULL DEFAULT 0)";
            database.execSQL(sql);
        }
    };

    public static final Migration migration38To39 = new Migration(38, 39) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing media rows get edit_id 0. The column name is snake_case, unlike the other
            // MediaEntity columns.
            database.execSQL("ALTER TABLE MediaEntity " +
                    "ADD COLUMN edit_id INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration39To40 = new Migration(39, 40) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // All three shoot columns are nullable text, so edit rows created before version 40
            // read NULL in each.
            database.execSQL("ALTER TABLE edit_effect_info " +
                    "ADD COLUMN shoot_iso TEXT");
            database.execSQL("ALTER TABLE edit_effect_info " +
                    "ADD COLUMN shoot_focal_length TEXT");
            database.execSQL("ALTER TABLE edit_effect_info " +
                    "ADD COLUMN shoot_shutter TEXT");
        }
    };

    // The JVM initializes this nested class, and so builds the database object, only on the first
    // access to instance. Class initialization guarantees this happens once even when several
    // threads race. build() does not open the file; Room opens it and runs any needed migrations
    // on the first query.
    public static final class DatabaseHolder {
        /**
         * Room looks for a chain of registered steps from the file's current version to 40. No
         * destructive fallback is configured, so a version with no path, such as one left by a gap
         * in this list, makes opening throw. Room then checks the migrated tables against the
         * entity definitions, so a column or type mismatch in any step also fails on open.
         */
        public static final ResourceDataBase instance =
                Room
                        .databaseBuilder(AppUtils.getAppContext(),
                                ResourceDataBase.class
                                , "preview_resource_db")
                        .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5
                                , migration5To6, migration6To7, migration7To8, migration8To9
                                , migration9To10, migration10To11, migration11To12, migration12To13
                                , migration13To14, migration14To15, migration15To16, migration16To17
                                , migration17To18, migration18To19, migration19To20, migration20To21
                                , migration21To22, migration22To23, migration23To24, migration24To25
                                , migration25To26, migration26To27, migration27To28, migration28To29
                                , migration29To30, migration30To31, migration31To32, migration32To33
                                , migration33To34, migration34To35, migration35To36, migration36To37
                                , migration37To38, migration38To39, migration39To40)
                        // Themes, their fitting defaults and effect parameters are saved on the
                        // calling thread, the main one included (ThemeEntity.isSelectDefault,
                        // AdjustEffectParamFragment, the sample page).
                        .allowMainThreadQueries()
                        .build();
    }


    /**
     * 获取主题类
     */
    public abstract ThemeDao getThemeDao();

    /**
     * 获取Makaedao
     */
    public abstract MakaDao getMakaDao();

    // Room generates the implementation of this and the other abstract DAO getters. Call them on
    // DatabaseHolder.instance so every DAO shares the one database object.
    public abstract MediaDao getMediaDao();

    public abstract BorderDao getBorderDao();

    public abstract CameraConfigDao getCameraConfigDao();

    public abstract FitDao getFitDao();

    public abstract FitTypeDao getFitTypeDao();

    public abstract FittingCustomParamsDao getFittingCustomParamsDao();

    public abstract EffectParamDao getEffectParamDao();

    public abstract StartUpDao getStartUpDao();

    public abstract DarkRoomDao getDarkRoomDao();

    public abstract EffectDao getEffectDao();

    public abstract EditEffectDao getEditEffectDao();
}
