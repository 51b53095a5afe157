/*
 * Robolectric tests of the in-app album and the media viewer that seed the media table through the
 * insert helpers and then drive the UI. Each test first calls DataTestSupport.reset and then
 * initialises Utils with the returned context cast to Application, and keeps that order. The tests
 * then poll with DataTestSupport.await until the lists have filled, rather than reading them right
 * after setup.
 */
package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.AppAlumFragment;
import com.renvizo.testsupport.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The in-app album lists the app's media; the viewer pages through them and deletes to the bin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class AlbumViewerTest {

    /**
     * Inserts a row whose theme key is null.
     */
    private static void insert(Context context, String name, long time) throws Exception {
        insert(context, name, time, null);
    }

    /**
     * Creates an empty file under the app's files directory, then stores a MediaEntity that points
     * at that file's path with the given capture time and theme key; the DAO call runs inside
     * DataTestSupport.onDb, which returns the DAO's result.
     */
    private static void insert(Context context, String name, long time, String themeKey) throws Exception {
        File file = new File(context.getFilesDir(), name);
        file.createNewFile();
        DataTestSupport.onDb(() -> {
            MediaEntity entity = new MediaEntity();
            entity.setPath(file.getPath());
            entity.setCaptureTime(time);
            entity.setThemeKey(themeKey);
            return ResourceDataBase.DatabaseHolder.instance.getFitDao().insert(entity);
        });
    }

    @Test
    public void albumListsTheAppMedia() throws Exception {
        Context context = DataTestSupport.reset();
        Utils.init((Application) context);
        // Two rows, captured at 1000 and 2000, are seeded before the fragment is added, so the
        // list it loads should hold both.
        insert(context, "a.jpg", 1000L);
        insert(context, "b.jpg", 2000L);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppAlumFragment album = new AppAlumFragment();
        // commitNow adds the fragment to the activity's content view at once, so its lifecycle has
        // started before the await.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        DataTestSupport.await(() -> album.mediaList.size() == 2);
    }

    @Test
    public void viewerPagesAndDeleteMovesTheItemToTheBin() throws Exception {
        Context context = DataTestSupport.reset();
        Utils.init((Application) context);
        // Seeds three rows, p0 to p2, with capture times 1000, 1001 and 1002.
        for (int i = 0; i < 3; i++) {
            insert(context, "p" + i + ".jpg", 1000L + i);
        }
        Intent intent = new Intent(context, PreviewFragmentActivity.class)
                .putExtra("key_from", 2).putExtra("preview_position", 0);
        PreviewFragmentActivity viewer = Robolectric.buildActivity(PreviewFragmentActivity.class, intent).setup().get();
        // Waits for both the list and the pager adapter before touching the pager.
        DataTestSupport.await(() -> viewer.mediaList != null && viewer.adapter != null);
        assertEquals(3, viewer.mediaList.size());

        // Jumps to item 1 without animation; idling the main looper lets the page change settle
        // before the current item's path is read.
        viewer.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        String paged = viewer.mediaList.get(viewer.viewPager.getCurrentItem()).getPath();
        Finger.tap(viewer.findViewById(R.id.iv_delete));
        // Deleting should drop the shown item from the viewer's list, so it goes from 3 to 2.
        DataTestSupport.await(() -> viewer.mediaList.size() == 2);

        // Reads loadAllList from the same DAO the inserts used; the test expects exactly one row
        // there, and expects it to be the item deleted from page 1.
        List<MediaEntity> bin = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().loadAllList());
        assertEquals(1, bin.size());
        assertEquals(paged, bin.get(0).getPath());
    }

    /** A viewer opened for one theme's media still pages through that theme's media only once an edit of one is saved. */
    @Test
    public void aViewerOpenedForOneThemeKeepsToItsMediaAfterAnEditIsSaved() throws Exception {
        Context context = DataTestSupport.reset();
        Utils.init((Application) context);
        // Seeds two film_a rows and one film_b row, so the viewer filtered to film_a should show 2
        // of 3.
        insert(context, "a.jpg", 1000L, "film_a");
        insert(context, "b.jpg", 2000L, "film_a");
        insert(context, "c.jpg", 3000L, "film_b");
        Intent intent = new Intent(context, PreviewFragmentActivity.class)
                .putExtra("key_from", 2).putExtra("preview_position", 0).putExtra("key_theme_id", "film_a");
        PreviewFragmentActivity viewer = Robolectric.buildActivity(PreviewFragmentActivity.class, intent).setup().get();
        DataTestSupport.await(() -> viewer.mediaList != null && viewer.adapter != null);
        assertEquals(2, viewer.mediaList.size());
        // Keeps the list reference so that a reload can be detected by identity rather than by
        // size, which stays 2.
        List<MediaEntity> shown = viewer.mediaList;

        DataTestSupport.resetClickThrottle();
        Finger.tap(viewer.findViewById(R.id.ivImportEdit));
        // The edit screen is not run: its start intent is taken and answered directly with
        // RESULT_OK and new_image_path set to the first shown item's path.
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        shadowOf(viewer).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("new_image_path", shown.get(0).getPath()));
        // Lets 200 ms of main-looper time pass for the result handling, then waits until the
        // viewer has replaced its list object.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        DataTestSupport.await(() -> viewer.mediaList != shown);

        // After the reload the list must still hold only the two film_a rows, not all three.
        assertEquals(2, viewer.mediaList.size());
        for (MediaEntity entity : viewer.mediaList) {
            assertEquals("film_a", entity.getThemeKey());
        }
    }
}
