/*
 * Upgrades the Room database one schema step by running fixed SQL. It first adds six columns to
 * ThemeEntity and then creates the ResourceEntity and MakaEntity tables. ResourceDataBase
 * registers it as the step from version 1 to 2.
 */
package com.renvizo.preview.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration1To2 extends Migration {

    /**
     * The class does not fix the version pair. Room runs migrate only for the step given by the
     * two numbers the caller passes in.
     */
    public Migration1To2(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // ThemeEntity must already exist. Each NOT NULL column carries DEFAULT 0 because SQLite
        // refuses to add a NOT NULL column without a non-null default, and every existing theme
        // row receives that 0.
        database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN redDotUrl TEXT");
        database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN parentRedDotUrl TEXT");
        database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN showRedDot " +
                "INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN lastClickTime " +
                "INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN weight " +
                "INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE ThemeEntity ADD COLUMN onlineTime " +
                "INTEGER NOT NULL DEFAULT 0");
        // IF NOT EXISTS makes the statement a no-op when the table is already present, leaving its
        // existing shape untouched. The table is keyed by the text Id.
        database.execSQL("CREATE TABLE IF NOT EXISTS ResourceEntity(`Id` TEXT NOT NULL," +
                "`name` TEXT, `iconUrl` TEXT, " +
                "`md5` TEXT, `type` TEXT,  " +
                "`key` TEXT, `versionNumber` TEXT, " +
                "`installPath` TEXT, `downloadStatus` INTEGER NOT NULL DEFAULT 0,`redDotUrl` TEXT," +
                " `parentRedDotUrl` TEXT ,`showRedDot` INTEGER NOT NULL DEFAULT 0," +
                "`lastClickTime` INTEGER NOT NULL DEFAULT 0, " +
                "`weight` INTEGER NOT NULL DEFAULT 0, " +
                "`onlineTime` INTEGER NOT NULL DEFAULT 0," +
                " PRIMARY KEY(`Id`))");
        // MakaEntity has the same base columns as ResourceEntity but without type, and adds desc,
        // videoRatio and banner, whose integers start at 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS MakaEntity(`Id` TEXT NOT NULL," +
                "`name` TEXT, `iconUrl` TEXT, " +
                "`md5` TEXT,  " +
                "`key` TEXT, `versionNumber` TEXT, " +
                "`installPath` TEXT, `downloadStatus` INTEGER NOT NULL DEFAULT 0,`redDotUrl` TEXT," +
                " `parentRedDotUrl` TEXT ,`showRedDot` INTEGER NOT NULL DEFAULT 0," +
                "`lastClickTime` INTEGER NOT NULL DEFAULT 0, " +
                "`weight` INTEGER NOT NULL DEFAULT 0, " +
                "`onlineTime` INTEGER NOT NULL DEFAULT 0," +
                "`desc` TEXT , `videoRatio` INTEGER NOT NULL DEFAULT 0, " +
                " `banner` INTEGER NOT NULL DEFAULT 0," +
                " PRIMARY KEY(`Id`))");
    }
}
