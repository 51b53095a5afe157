/*
 * Drives the recycle-bin screen under Robolectric with rows written straight into the database by
 * addMedia. Each test resets the data through DataTestSupport, files its media, then opens the
 * screen through openBin, which waits for the adapter before the list is touched. One test selects
 * a row, restores it through the confirmation dialog and checks both the bin and the album
 * queries. The other taps a binned row and checks that the viewer it starts lists only the binned
 * file. Each controller is paused, stopped and destroyed at the end of its test.
 */
package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.viewholder.RecycleViewHolder;

import com.renvizo.testsupport.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** An item of "recently deleted" is restored to the album through the screen's restore dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class RecycleActivityTest {

    @Test
    public void selectedItemIsRestoredToTheAlbum() throws Exception {
        // reset hands back the context whose files directory addMedia writes into.
        android.content.Context context = DataTestSupport.reset();
        addMedia(context, "a.jpg", true);
        addMedia(context, "b.jpg", true);
        ActivityController<RecycleActivity> controller = openBin();
        RecycleActivity activity = controller.get();
        RecyclerView list = activity.recyclerView;

        // The manage text is tapped first; the test expects the holder tap that follows to raise
        // selectedCount to exactly 1.
        Finger.tap(activity.manageText);
        // Position 1 is the second row. assertNotNull catches a list that has not laid out a
        // holder there.
        RecycleViewHolder holder = (RecycleViewHolder) list.findViewHolderForAdapterPosition(1);
        assertNotNull(holder);
        Finger.tap(holder.selectLayout);
        assertEquals(1, activity.adapter.selectedCount);

        // The restore bar slides in.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Finger.tap(activity.restoreIcon);
        // getLatestDialog returns the restore confirmation that the icon tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by its label, the common_permission_dialog_goto string, through a
        // search of the dialog's decor view rather than by an id.
        Finger.tap(findByText(dialog.getWindow().getDecorView(), activity.getString(R.string.common_permission_dialog_goto)));
        // The restore finishes asynchronously. The wait ends when mediaList has gone from two
        // entries to one.
        DataTestSupport.await(() -> activity.mediaList.size() == 1);

        // loadAllList reads the bin rows and queryAll reads the album rows, both through onDb.
        // After one restore, each holds one of the two files.
        List<MediaEntity> bin = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().loadAllList());
        List<MediaEntity> album = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        assertEquals(1, bin.size());
        assertEquals(1, album.size());
        // A restore must also set dataChanged.
        assertTrue(activity.dataChanged);
        controller.pause().stop().destroy();
    }

    @Test
    public void aBinItemOpensTheViewerOnTheBinNotTheAlbum() throws Exception {
        android.content.Context context = DataTestSupport.reset();
        // Only deleted.jpg is binned, so a viewer that read the album would also list kept.jpg.
        addMedia(context, "kept.jpg", false);
        addMedia(context, "deleted.jpg", true);
        ActivityController<RecycleActivity> controller = openBin();
        RecycleActivity activity = controller.get();
        RecyclerView list = activity.recyclerView;

        // Robolectric records the startActivity call instead of launching anything, and
        // getNextStartedActivity hands back that intent.
        Finger.tap(((RecycleViewHolder) list.findViewHolderForAdapterPosition(1)).itemView);
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // key_from must arrive as 3. The default of 0 makes a missing extra fail as well.
        assertEquals(3, opened.getIntExtra("key_from", 0));
        // The recorded intent is replayed into a real PreviewFragmentActivity, whose mediaList
        // stays null until it has loaded.
        PreviewFragmentActivity viewer = Robolectric.buildActivity(PreviewFragmentActivity.class, opened).setup().get();
        DataTestSupport.await(() -> viewer.mediaList != null);
        assertEquals(1, viewer.mediaList.size());
        // The single entry must be the binned file, not kept.jpg.
        assertTrue(viewer.mediaList.get(0).getPath().endsWith("deleted.jpg"));
        controller.pause().stop().destroy();
    }

    /** Files NAME in the album, then moves it to "recently deleted" when BINNED. */
    private static void addMedia(android.content.Context context, String name, boolean binned) throws Exception {
        // Each file is created empty so that the stored path names a real file. createNewFile
        // leaves a file that already exists in place.
        File file = new File(context.getFilesDir(), name);
        file.createNewFile();
        DataTestSupport.onDb(() -> {
            MediaEntity entity = new MediaEntity();
            entity.setPath(file.getPath());
            // insert returns the new row id, which moveToRecycle needs together with the current
            // time in milliseconds.
            long id = ResourceDataBase.DatabaseHolder.instance.getFitDao().insert(entity);
            if (binned) {
                ResourceDataBase.DatabaseHolder.instance.getFitDao().moveToRecycle(id, System.currentTimeMillis());
            }
            // The block returns null because only its database writes matter.
            return null;
        });
    }

    /** Opens the recycle bin once its list is loaded. */
    private static ActivityController<RecycleActivity> openBin() throws Exception {
        // setup runs create, start and resume. The adapter may still be null afterwards, so
        // callers get the controller only once it is set.
        ActivityController<RecycleActivity> controller = Robolectric.buildActivity(RecycleActivity.class).setup();
        RecycleActivity activity = controller.get();
        DataTestSupport.await(() -> activity.adapter != null);
        // One more idle of the main looper runs pending layout work, so view holders can be looked
        // up right away.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Searches depth first from VIEW for the first TextView whose text equals TEXT exactly, and
     * returns null when none matches. contentEquals compares characters, so styled text with the
     * same characters also matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
