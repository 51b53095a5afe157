/*
 * Opens ResourceDataBase through Room in two ways. The migration test writes a version-1 file with
 * the framework SQLite helper, holding one ThemeEntity table and one row, then opens it with Room
 * and every public static Migration found by reflection. It checks that the row returns as a
 * previous theme and that the version reached is 40. The other test uses an in-memory database and
 * saves and reads back one record through each DAO pair it uses. After each test the database is
 * closed.
 */
package com.renvizo.preview.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.test.core.app.ApplicationProvider;

import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.IdsBean;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.DarkRoomEntity;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.FittingCustomParamsEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.PreviousThemeEntity;
import com.renvizo.preview.db.entity.StartUpEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The resource database opens at version 40, from scratch or from version 1, and keeps every record type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceDataBaseTest {

    private ResourceDataBase db;

    @After
    public void close() {
        // Null when a test failed before building its database.
        if (db != null) {
            db.close();
        }
    }

    /**
     * getFields sees public fields only, so a migration held in a non-public field would not be
     * passed to Room; static fields are read with a null receiver.
     */
    private static Migration[] appMigrations() throws IllegalAccessException {
        List<Migration> out = new ArrayList<>();
        for (Field field : ResourceDataBase.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Migration.class.isAssignableFrom(field.getType())) {
                out.add((Migration) field.get(null));
            }
        }
        return out.toArray(new Migration[0]);
    }

    @Test
    public void versionOneDatabaseMigratesToTheCurrentSchemaAndKeepsItsThemes() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Callback(1) makes the helper create the file "v1.db" at version 1.
        SupportSQLiteOpenHelper v1 = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(context).name("v1.db")
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase d) {
                                // The version-1 table has no client position column.
                                d.execSQL("CREATE TABLE ThemeEntity (`Id` TEXT NOT NULL, `name` TEXT, `iconUrl` TEXT, `md5` TEXT,"
                                        + " `key` TEXT, `versionNumber` TEXT, `installPath` TEXT,"
                                        + " `downloadStatus` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
                                // The row stores key 'old_key' and position 3, which are checked
                                // after the upgrade.
                                d.execSQL("INSERT INTO ThemeEntity VALUES ('7', 'Old', null, null, 'old_key', '1', null, 2, 3)");
                            }

                            // Left empty because this helper only ever creates version 1.
                            @Override
                            public void onUpgrade(SupportSQLiteDatabase d, int oldVersion, int newVersion) {
                            }
                        }).build());
        // Opening for write runs onCreate and makes the file; closing it lets Room open the same
        // file.
        v1.getWritableDatabase();
        v1.close();

        // Room needs a migration path from 1 to the current version; without one, and with no
        // fallback set, opening fails.
        db = Room.databaseBuilder(context, ResourceDataBase.class, "v1.db")
                .addMigrations(appMigrations()).allowMainThreadQueries().build();
        List<PreviousThemeEntity> old = db.getFitTypeDao().getAllPreviousThemes();
        assertEquals(1, old.size());
        assertEquals("old_key", old.get(0).getKey());
        assertEquals(3, old.get(0).mPosition);
        // -1 cannot come from the version-1 row, which had no such column, so the upgrade supplied
        // it.
        assertEquals(-1, old.get(0).getClientPos());
        assertEquals(40, db.getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void storesAndReadsEveryKindOfRecord() {
        Context context = ApplicationProvider.getApplicationContext();
        // In memory, so nothing reaches disk; main-thread queries are allowed because every DAO
        // call here runs synchronously.
        db = Room.inMemoryDatabaseBuilder(context, ResourceDataBase.class).allowMainThreadQueries().build();

        ThemeEntity theme = new ThemeEntity();
        theme.setKey("film_portra");
        theme.setId("1001");
        IdsBean ids = new IdsBean();
        ids.setResId("part-1");
        ids.setResKey("border_white");
        theme.setDefaultFitList(Collections.singletonList(ids));
        db.getFittingCustomParamsDao().save(theme);
        ThemeEntity readTheme = db.getFittingCustomParamsDao().getThemeByKey("film_portra");
        assertEquals("1001", readTheme.getId());
        // The nested IdsBean list survives the round trip with its resKey intact.
        assertEquals("border_white", readTheme.getDefaultFitList().get(0).getResKey());
        // blockingGet waits for the reactive lookup, which must find the same theme by key through
        // a second DAO.
        assertEquals("film_portra", db.getThemeDao().getThemeByKey("film_portra").blockingGet().getKey());

        BorderEntity border = new BorderEntity();
        border.setKey("border_white");
        border.setTypeId("pt-border");
        db.getStartUpDao().saveAll(Collections.singletonList(border));
        assertEquals("pt-border", db.getStartUpDao().getByKey("border_white").getTypeId());

        FittingCustomParamsEntity fitting = new FittingCustomParamsEntity();
        fitting.resKey = "border_white";
        fitting.paramsJson = "{\"scale\":2}";
        db.getDarkRoomDao().save(fitting);
        assertEquals("{\"scale\":2}", db.getDarkRoomDao().getByResKey("border_white").paramsJson);

        CameraConfigEntity config = new CameraConfigEntity();
        config.setBindThemeKey("film_portra");
        // save returns the generated row id, which must match the id the query by bound theme key
        // reads back.
        long configId = db.getEffectDao().save(config);
        assertEquals(configId, db.getMediaDao().queryCameraConfig("film_portra").getId());

        MediaEntity media = new MediaEntity();
        media.setPath("/sdcard/a.jpg");
        media.setThemeKey("film_portra");
        // insert's returned row id is set on the entity.
        media.setId(db.getFitDao().insert(media));
        assertEquals("/sdcard/a.jpg", db.getMediaDao().getByThemeId("film_portra").blockingGet().get(0).getPath());

        EffectParamEntity params = new EffectParamEntity();
        // The compose key is built from the theme key and the border key, and the read back uses
        // it as the lookup key.
        params.setComposeKey(EffectParamEntity.buildKey("film_portra", "border_white"));
        DBEffectParamBean param = new DBEffectParamBean();
        param.setUniformValue(42);
        params.setDBEffectParamBeanList(Collections.singletonList(param));
        db.getBorderDao().save(params);
        // Uniform value 42 survives inside the stored parameter list.
        assertEquals(42, db.getBorderDao().getByKey(params.getComposeKey()).getDBEffectParamBeanList().get(0).getUniformValue());

        DarkRoomEntity look = new DarkRoomEntity();
        look.setKey("dark_1");
        look.setName("Noir");
        db.getCameraConfigDao().save(look);
        assertEquals("Noir", db.getCameraConfigDao().findByKey("dark_1").getName());

        StartUpEntity day = new StartUpEntity();
        // 86_400_000 ms is one day.
        day.mStartDayMills = 86_400_000L;
        day.mStartCount = 2;
        db.getEffectParamDao().save(day);
        assertEquals(2, db.getEffectParamDao().queryByStartTime(86_400_000L).blockingGet().mStartCount);
        // An unknown key yields null rather than an exception.
        assertNull(db.getStartUpDao().getByKey("missing"));
        // getAll returns a list even where no such record was saved.
        assertNotNull(db.getEditEffectDao().getAll());
    }
}
