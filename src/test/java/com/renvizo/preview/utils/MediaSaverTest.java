/*
 * Tests the life of a saved shot against the app's database and Robolectric's shadow content
 * resolver; every table is emptied before each test. Each database and MediaSaver call goes
 * through onDb, which runs it on one background thread and blocks until it finishes. The first
 * test saves to the app album and the gallery, and checks that a missing file is refused. The
 * second test moves a shot into the bin and back again, then backdates its recycle time so that
 * clearing removes it for good.
 */
package com.renvizo.preview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import resourcedao.FitDao;

/**
 * A shot goes to the app album and the system gallery; deleting moves it to the
 * recently-deleted bin, from where it comes back or, after its seven days, is gone for good.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaSaverTest {

    /**
     * A single thread runs all database work, so the calls from a test run one at a time in the
     * order they were submitted.
     */
    private final ExecutorService dbThread = Executors.newSingleThreadExecutor();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // This field is static and shared by the whole process, so each test sets it again before
        // its first database call.
        AppUtils.appContext = context;
        onDb(() -> {
            // Emptying every table lets counts such as the one-row check below start from zero.
            ResourceDataBase.DatabaseHolder.instance.clearAllTables();
            return null;
        });
    }

    private <T> T onDb(Callable<T> work) throws Exception {
        // The call blocks on get(). Any exception thrown by the work comes back wrapped in an
        // ExecutionException and fails the test.
        return dbThread.submit(work).get();
    }

    private File shot(String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A few bytes are enough, because the tests check rows and the gallery insert but
            // never decode the image.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file;
    }

    @Test
    public void shotIsSavedToAlbumAndGallery() throws Exception {
        MediaEntity entity = new MediaEntity();
        entity.setPath(shot("shot.jpg").getPath());
        entity.setTakeMode(0);
        // The returned row id must be positive, and the album must then hold exactly one row.
        long id = onDb(() -> MediaSaver.saveToAppAlbum(entity));
        assertTrue(id > 0);
        assertEquals(1, onDb(() -> dao().queryAll()).size());

        assertEquals(MediaSaver.SAVE_OK, (int) onDb(() -> MediaSaver.saveToAlbum(entity, "Portra")));
        // The first insert the shadow resolver recorded is the gallery copy. Its display name
        // comes from the file name, and its relative path ends with the album name passed in.
        ContentValues values = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("shot.jpg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).endsWith("Portra"));

        MediaEntity missing = new MediaEntity();
        missing.setPath(new File(context.getFilesDir(), "gone.jpg").getPath());
        // The one-argument overload gets a path with no file behind it, and the call returns
        // SAVE_NO_FILE instead of SAVE_OK.
        assertEquals(MediaSaver.SAVE_NO_FILE, (int) onDb(() -> MediaSaver.saveToAlbum(missing)));
    }

    @Test
    public void deletedShotWaitsInTheBinUntilRestoredOrExpired() throws Exception {
        File file = shot("bin.jpg");
        MediaEntity entity = new MediaEntity();
        entity.setPath(file.getPath());
        onDb(() -> MediaSaver.saveToAppAlbum(entity));

        onDb(() -> {
            MediaSaver.moveToRecycle(entity);
            return null;
        });
        // After moveToRecycle the row leaves queryAll and shows up in loadAllList, which serves
        // here as the bin. A fresh bin entry is not yet expired, so clearExpiredRecycle removes 0
        // rows.
        assertTrue(onDb(() -> dao().queryAll()).isEmpty());
        assertEquals(1, onDb(() -> dao().loadAllList()).size());
        assertEquals(0, (int) onDb(MediaSaver::clearExpiredRecycle));

        onDb(() -> {
            MediaSaver.restore(entity);
            return null;
        });
        assertEquals(1, onDb(() -> dao().queryAll()).size());
        assertTrue(onDb(() -> dao().loadAllList()).isEmpty());

        // Eight times ONE_DAY_MILLS sets the recycle time one day past the seven-day limit. The
        // next clear therefore counts 1, empties the bin and deletes the file on disk.
        long eightDaysAgo = System.currentTimeMillis() - 8 * MediaEntity.ONE_DAY_MILLS;
        onDb(() -> {
            // The DAO is called directly here so that a recycle time in the past can be set.
            dao().moveToRecycle(entity.getId(), eightDaysAgo);
            return null;
        });
        assertEquals(1, (int) onDb(MediaSaver::clearExpiredRecycle));
        assertTrue(onDb(() -> dao().loadAllList()).isEmpty());
        assertFalse(file.exists());
    }

    private static FitDao dao() {
        return ResourceDataBase.DatabaseHolder.instance.getFitDao();
    }
}
