/*
 * Robolectric tests for LivePhotoParser.probe and parse across the file layouts LiveFiles builds.
 * These are the app's own motion photo, a plain JPEG, a KAPI trailer, and a tail token that pairs
 * an image with a video listed through MediaStore. They also cover an Olive file with an MPF index
 * and an XMP directory, and brand-specific parsers chosen through ShadowBuild. Each parse writes
 * its cover and video into a fresh temporary folder, and the tests compare those bytes with the
 * inputs and check the reported source. FakeMediaStore is registered under the MediaStore
 * authority; it lists the given files as videos and opens them by a one-based id.
 */
package com.renvizo.common.live.parse

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.io.File

/** Each kind of live photo file is split into its cover and video, with the right source. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePhotoParserTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Each call makes a new empty folder, so a test can check that a rejected parse wrote nothing
     * into it.
     */
    private fun out() = tmp.newFolder()

    @Test
    fun motionPhotoWrittenByTheAppIsSplitBack() {
        val video = LiveFiles.mp4(500)
        val file = LiveFiles.motionPhoto(tmp.root, video)
        assertTrue(LivePhotoParser.probe(context, file.path))

        // parse returns null for a file that is not live, hence the !! where a result is expected.
        val result = LivePhotoParser.parse(context, file.path, out())!!
        assertEquals(LivePhotoParser.SOURCE_STANDARD, result.source)
        assertEquals("video/mp4", result.videoMime)
        assertArrayEquals(video, result.videoFile.readBytes())
        // The cover is the JPEG with its XMP: everything before the video.
        assertArrayEquals(file.readBytes().copyOf((file.length() - video.size).toInt()), result.coverFile.readBytes())
    }

    @Test
    fun plainJpegIsNotLive() {
        val file = LiveFiles.write(tmp.root, "plain.jpg", LiveFiles.jpeg())
        val dir = out()
        assertFalse(LivePhotoParser.probe(context, file.path))
        assertNull(LivePhotoParser.parse(context, file.path, dir))
        // Zero entries shows the rejected parse left no partial cover or video behind.
        assertEquals(0, dir.list()!!.size)
        // Empty and missing files are rejected before any parser runs.
        assertNull(LivePhotoParser.parse(context, LiveFiles.write(tmp.root, "empty.jpg", ByteArray(0)).path, dir))
        assertFalse(LivePhotoParser.probe(context, File(tmp.root, "missing.jpg").path))
    }

    @Test
    fun huaweiKapiTrailerIsSplit() {
        val cover = LiveFiles.jpeg()
        val video = LiveFiles.mp4(200)
        // The file is cover, then video, then two 20-byte fields; mp4(200) is 24 + 8 + 200 = 232
        // bytes, so the second field reads LIVE_232.
        val file = LiveFiles.write(tmp.root, "kapi.jpg", LiveFiles.kapi(cover, video))
        assertTrue(LivePhotoParser.probe(context, file.path))
        val result = LivePhotoParser.parse(context, file.path, out())!!
        assertEquals(LivePhotoParser.SOURCE_HUAWEI_KAPI, result.source)
        assertArrayEquals(cover, result.coverFile.readBytes())
        assertArrayEquals(video, result.videoFile.readBytes())
        // A trailer whose length does not point at an ftyp box is not a live photo.
        val broken = LiveFiles.write(tmp.root, "broken.jpg", LiveFiles.kapi(cover, video).also { it[cover.size + 4] = 'x'.code.toByte() })
        assertFalse(LivePhotoParser.probe(context, broken.path))
    }

    @Test
    fun vivoTailFindsItsPairedVideoInMediaStore() {
        // The first 13 characters fill the digits field and the rest follows. other.mp4 shares
        // those 13 digits but not the rest, and the expected video is pair.mp4's.
        val token = "1700000000000abc"
        val cover = LiveFiles.jpeg()
        val video = LiveFiles.mp4(400)
        val image = LiveFiles.write(tmp.root, "vivo.jpg", cover + LiveFiles.vivoTail(token))
        // Row ids follow list order from 1, and openFile maps them back to a list index.
        FakeMediaStore.videos = listOf(
            LiveFiles.write(tmp.root, "other.mp4", LiveFiles.mp4(100) + LiveFiles.vivoTail("1700000000000zzz")),
            LiveFiles.write(tmp.root, "pair.mp4", video + LiveFiles.vivoTail(token))
        )
        // Registers FakeMediaStore under MediaStore.AUTHORITY so the parser's MediaStore queries
        // and file opens reach it.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)

        assertTrue(LivePhotoParser.probe(context, image.path))
        val result = LivePhotoParser.parse(context, image.path, out())!!
        assertEquals(LivePhotoParser.SOURCE_VIVO, result.source)
        assertArrayEquals(cover, result.coverFile.readBytes())
        // The expected video is pair.mp4 without the tail appended to it.
        assertArrayEquals(video, result.videoFile.readBytes())
    }

    @Test
    fun oliveFileIsDecodedOnOplusDevices() {
        val video = LiveFiles.mp4(600)
        val (bytes, primary) = LiveFiles.olive(video)
        val file = LiveFiles.write(tmp.root, "olive.jpg", bytes)
        // Both the brand and the olive gallery feature are set before parse runs.
        ShadowBuild.setBrand("OPPO")
        shadowOf(context.packageManager).setSystemFeature("oplus.software.gallery.olive", true)

        val result = LivePhotoParser.parse(context, file.path, out())!!
        assertEquals(LivePhotoParser.SOURCE_OPLUS, result.source)
        // The cover is the MPF primary image only, without the gain map after it.
        assertArrayEquals(primary, result.coverFile.readBytes())
        assertArrayEquals(video, result.videoFile.readBytes())
    }

    @Test
    fun xiaomiStandInSplitsMotionPhotosAndHonorStandInRejectsPlainJpeg() {
        val video = LiveFiles.mp4(300)
        val file = LiveFiles.motionPhoto(tmp.root, video)
        // Under this brand, the same kind of app-written motion photo reports SOURCE_XIAOMI
        // instead of the standard source.
        ShadowBuild.setBrand("Redmi")
        val result = LivePhotoParser.parse(context, file.path, out())!!
        assertEquals(LivePhotoParser.SOURCE_XIAOMI, result.source)
        assertArrayEquals(video, result.videoFile.readBytes())

        // Under the next brand, a plain JPEG is still rejected by both probe and parse.
        ShadowBuild.setBrand("HONOR")
        val plain = LiveFiles.write(tmp.root, "plain.jpg", LiveFiles.jpeg())
        assertFalse(LivePhotoParser.probe(context, plain.path))
        assertNull(LivePhotoParser.parse(context, plain.path, out()))
    }
}

/** MediaStore's video table, answering every query with the listed files. */
class FakeMediaStore : ContentProvider() {
    companion object {
        /**
         * Shared mutable state; a test assigns it before registering the provider.
         */
        var videos: List<File> = emptyList()
    }

    override fun onCreate() = true

    /**
     * Any URI whose first path segment is external gets one row per listed file, whatever the
     * selection or sort; other URIs get an empty cursor.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE))
        if (uri.pathSegments.firstOrNull() == "external") {
            // Ids are i + 1 as Long, so the first file is id 1.
            videos.forEachIndexed { i, f -> cursor.addRow(arrayOf<Any>(i + 1L, f.length(), "video/mp4")) }
        }
        return cursor
    }

    /**
     * The last path segment is parsed as the row id and mapped to index id - 1; a non-numeric
     * segment or an unknown id throws.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(videos[uri.lastPathSegment!!.toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String = "video/mp4"
    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
