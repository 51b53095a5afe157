/*
 * Checks that photos listed by AlbumLoader get their live-photo flag from detection run over their
 * files. A ContentProvider registered under the MediaStore authority serves the test's two files
 * as image rows, and the loader queries it. The test then idles the main looper until the motion
 * photo is marked live, while the plain JPEG must stay not live.
 */
package albumloader

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.renvizo.common.live.parse.LiveFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The album loader hands the images it lists to the live-photo detection. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlbumLoaderLiveTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** The device's media store as the test fills it: images only. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val cursor = MatrixCursor(projection)
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                // MatrixCursor.addRow needs exactly as many values as the projection has columns,
                // so the loader's projection must have six columns, filled by position. The fourth
                // value differs per row; for example, the second file gets 1001.
                images.forEachIndexed { i, f -> cursor.addRow(arrayOf<Any>(f.path, 100, 100, 1000L + i, "image/jpeg", 0)) }
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Static, because Robolectric creates the provider instance itself; the test sets this
             * list before setupContentProvider so the query sees it.
             */
            var images: List<File> = emptyList()
        }
    }

    @Test
    fun loadedImagesAnswerIsLivePhotoFromTheDetection() {
        val motion = LiveFiles.motionPhoto(tmp.root)
        val plain = LiveFiles.write(tmp.root, "plain.jpg", LiveFiles.jpeg())
        Media.images = listOf(motion, plain)
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)

        val loader = AlbumLoader.getInstance(false)
        loader.load(RuntimeEnvironment.getApplication())
        // Keyed by path, so a size of two shows that both rows were loaded and that their paths
        // are distinct.
        val photos = loader.imageResult.items.associateBy { it.path }
        assertEquals(2, photos.size)

        val live = photos.getValue(motion.path)
        // The live flag is set after load returns, so the loop idles the main looper and sleeps
        // until it flips or 10 s pass. The assertion after the loop fails on timeout.
        val deadline = System.currentTimeMillis() + 10_000
        while (!live.isLivePhoto() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(live.isLivePhoto())
        assertFalse(photos.getValue(plain.path).isLivePhoto())
    }
}
