/*
 * Robolectric tests for the media picker. A nested provider, registered under the MediaStore
 * authority, builds cursor rows from two static file lists. The picker loads those rows into its
 * adapter, and each test waits for that load before tapping grid cells. One test selects a cell,
 * confirms, and checks the started activity's intent. The other registers a callback in
 * PickerRegistry and starts the picker with a caller id naming it. It then checks that the
 * callback gets the tapped photo and that running the dismissal it is handed finishes the picker.
 */
package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.fragment.MaterialPickDialogFragment;
import com.renvizo.preview.viewholder.MaterialPickViewHolder;
import com.renvizo.testsupport.Finger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** The picker lists the device's media and hands the picked ones to the import editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class MaterialPickTest {

    /** The device's media store as the test fills it: images and videos. */
    public static final class Media extends ContentProvider {
        /**
         * Static so the tests can fill them while Robolectric creates the provider instance
         * itself; query reads them at query time, so they must be filled before the picker
         * queries.
         */
        static final ArrayList<File> IMAGES = new ArrayList<>();
        static final ArrayList<File> VIDEOS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows are filled by position, so the caller's projection needs exactly six columns in
            // the order the values below expect; MatrixCursor.addRow throws if the array length
            // differs.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                for (int i = 0; i < IMAGES.size(); i++) {
                    // The fourth value is distinct per row: 1000, 1001 and so on for images, 2000
                    // and up for videos.
                    cursor.addRow(new Object[]{IMAGES.get(i).getPath(), 100, 100, 1000L + i, "image/jpeg", 0});
                }
            } else if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                for (int i = 0; i < VIDEOS.size(); i++) {
                    cursor.addRow(new Object[]{VIDEOS.get(i).getPath(), 100, 100, 2000L + i, "video/mp4", 3000L});
                }
            }
            // Any other URI gets an empty cursor with the requested columns.
            return cursor;
        }

        /**
         * Only queries are served; writes change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static MaterialPickViewHolder cell(androidx.recyclerview.widget.RecyclerView grid, int position) {
        // Null when the cell at that position has not been laid out, hence the looper idling
        // before each lookup.
        return (MaterialPickViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    @Before
    public void setUp() {
        // Clears the click throttle's state before each test, since the taps below go through it.
        DataTestSupport.resetClickThrottle();
    }

    @Test
    public void pickedPhotoGoesToTheImportEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Both media permissions are granted so the picker may query images and videos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Media.IMAGES.clear();
        Media.VIDEOS.clear();
        for (String name : new String[]{"one.jpg", "two.jpg"}) {
            File file = new File(app.getFilesDir(), name);
            // The files are created empty; the provider reports only their paths.
            file.createNewFile();
            Media.IMAGES.add(file);
        }
        // Registered after the lists are filled, so the first query sees both files.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MaterialPickDialogFragment dialog = new MaterialPickDialogFragment();
        dialog.show(host.getSupportFragmentManager(), "pickDialog");
        DataTestSupport.await(() -> dialog.pickFragment != null && dialog.pickFragment.adapter != null
                && dialog.pickFragment.adapter.photos != null && dialog.pickFragment.adapter.photos.size() == 2);

        // Runs pending main-thread work so the grid binds its cells before they are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Photo picked = dialog.pickFragment.adapter.photos.get(0);
        Finger.tap(cell(dialog.pickFragment.previewList, 0).selectIndicator);
        // Advances the main looper clock by one second, running anything posted with a delay up to
        // then before the confirm tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Finger.tap(dialog.pickFragment.confirmButton);

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ImportEditActivityV2.class.getName(), next.getComponent().getClassName());
        ArrayList<Photo> sent = next.getParcelableArrayListExtra("mediaList");
        // The first photo in the adapter is the one selected, so it must be the first sent.
        assertEquals(picked.path, sent.get(0).path);
    }

    /** A page waiting under "picker:<key>" (composition eye) gets the tapped photo; the picker opens no editor. */
    @Test
    public void singlePickGoesToTheWaitingPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File file = new File(app.getFilesDir(), "eye.jpg");
        file.createNewFile();
        Media.IMAGES.clear();
        Media.VIDEOS.clear();
        Media.IMAGES.add(file);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        // One-element arrays let the callback lambda store what it receives.
        Photo[] got = new Photo[1];
        Runnable[] dismissal = new Runnable[1];
        long key = PickerRegistry.INSTANCE.register((photo, original, confirmedDismissal) -> {
            got[0] = photo;
            dismissal[0] = confirmedDismissal;
            return true;
        });
        // The caller id joins the registry prefix and the returned key, which ties this picker to
        // the callback above.
        Intent start = new Intent(app, PhotoSelectionActivity.class)
                .putExtra("extra_filter_mode", 2).putExtra("extra_max_select_count", 1)
                .putExtra("extra_caller_id", PickerRegistry.CALLER_PREFIX + key);
        PhotoSelectionActivity picker = Robolectric.buildActivity(PhotoSelectionActivity.class, start).setup().get();
        DataTestSupport.await(() -> picker.pickDialog.pickFragment != null && picker.pickDialog.pickFragment.adapter != null
                && picker.pickDialog.pickFragment.adapter.photos != null && picker.pickDialog.pickFragment.adapter.photos.size() == 1);

        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the image itself hands the photo over; no confirm button is pressed.
        Finger.tap(cell(picker.pickDialog.pickFragment.previewList, 0).image);

        assertEquals(file.getPath(), got[0].path);
        // No editor or other activity is started by the single pick.
        assertNull(shadowOf(picker).getNextStartedActivity());
        dismissal[0].run();
        // The picker finishes only once the handed dismissal has run.
        assertTrue(picker.isFinishing());
    }
}
