/*
 * Robolectric tests of LivePhotoImportManager and two helpers from the same package. They cover
 * asynchronous detect and parse calls, and a per-path cache that answers only while the caller's
 * size and modification time match the file. They also check reparsing after the file changes or
 * its cached output is deleted, and that a failed parse is remembered. awaitMain collects each
 * asynchronous result by idling the main looper until the callback stores it. All input files come
 * from LiveFiles and are written into a temporary folder.
 */
package com.renvizo.common.live.parse

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The import manager's detect/parse with its size-and-mtime cache and stable reads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePhotoImportManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Robolectric's application instance, used as the context for every manager call.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Starts the call with a callback that stores its value, then idles the main looper every 5 ms
     * for up to 10 seconds until a value arrives. NONE marks "not yet", so a null result still
     * counts as delivered.
     */
    private fun <T> awaitMain(start: ((T) -> Unit) -> Unit): T {
        var value: Any? = NONE
        start { value = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (value === NONE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Fails on timeout instead of returning NONE cast to T.
        assertTrue("callback never ran", value !== NONE)
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    @Test
    fun detectThenParseAsyncAndCacheBySizeAndTime() {
        val file = LiveFiles.motionPhoto(tmp.root)
        val plain = LiveFiles.write(tmp.root, "plain.jpg", LiveFiles.jpeg())
        // A motion photo from the app's writer detects as live; a JPEG with no video does not.
        assertTrue(awaitMain<Boolean> { done -> LivePhotoImportManager.detectAsync(context, file.path) { _, live -> done(live) } })
        assertFalse(awaitMain<Boolean> { done -> LivePhotoImportManager.detectAsync(context, plain.path) { _, live -> done(live) } })
        // Once detection has run, the fast peek answers from the cache for the same path, length
        // and modification time.
        assertEquals(true, LivePhotoImportManager.peekIsLiveFast(file.path, file.length(), file.lastModified()))

        val parsed = awaitMain<LivePhotoParser.ParseResult?> { done ->
            LivePhotoImportManager.parseAsync(context, file.path, file.length(), file.lastModified()) { _, r -> done(r) }
        }!!
        // Parsed output is written under live_import in the app's cache directory.
        assertTrue(parsed.videoFile.path.startsWith(File(context.cacheDir, "live_import").path))
        // assertSame shows parseSync hands back the cached object rather than parsing again.
        assertSame(parsed, LivePhotoImportManager.parseSync(context, file.path))
        assertSame(parsed, LivePhotoImportManager.peekParseResultFast(file.path, file.length(), file.lastModified()))
        // A snapshot in seconds matches the file's millisecond time; another size does not.
        assertSame(parsed, LivePhotoImportManager.peekParseResultFast(file.path, file.length(), file.lastModified() / 1000))
        assertNull(LivePhotoImportManager.peekParseResultFast(file.path, file.length() + 1, file.lastModified()))
        // A snapshot that no longer matches the file gets no result.
        assertNull(awaitMain<LivePhotoParser.ParseResult?> { done ->
            LivePhotoImportManager.parseAsync(context, file.path, file.length() + 1, file.lastModified()) { _, r -> done(r) }
        })
    }

    @Test
    fun changedFileOrLostCacheFilesAreParsedAgain() {
        val file = LiveFiles.motionPhoto(tmp.root)
        // The first parse fills the cache. Deleting its video makes that entry unusable, so the
        // next parse must rebuild the file.
        val first = LivePhotoImportManager.parseSync(context, file.path)!!
        first.videoFile.delete()
        val second = LivePhotoImportManager.parseSync(context, file.path)!!
        assertTrue(second.videoFile.isFile)

        // Rewrites motion.jpg in the same folder with a 900-byte mdat, then moves its time 5
        // seconds ahead so size and time both differ from the cached entry.
        LiveFiles.motionPhoto(tmp.root, LiveFiles.mp4(900))
        file.setLastModified(file.lastModified() + 5_000)
        val third = LivePhotoImportManager.parseSync(context, file.path)!!
        // The reparse writes into a different output folder from the previous result.
        assertNotEquals(second.videoFile.parentFile, third.videoFile.parentFile)
        // The whole MP4: a 24-byte ftyp box (8-byte header plus 4 + 4 + 8 bytes), then the mdat's
        // 8-byte header and its 900 bytes.
        assertEquals(900 + 24 + 8L, third.videoFile.length())

        // A failed parse of an unchanged file is remembered as not live.
        val plain = LiveFiles.write(tmp.root, "plain.jpg", LiveFiles.jpeg())
        assertNull(LivePhotoImportManager.parseSync(context, plain.path))
        assertEquals(false, LivePhotoImportManager.peekIsLive(plain.path))
    }

    @Test
    fun stableReadRetriesUntilTheSourceHoldsStill() {
        // With fingerprints 1, 2, 2, 2 the assertions expect the first read, bracketed by 1 and 2,
        // to be retried. The second, bracketed by 2 and 2, is kept, giving two reads and v2.
        val prints = ArrayDeque(listOf(1, 2, 2, 2))
        var reads = 0
        val read = readStableSource(2, { prints.removeFirst() }) { reads++; "v$it" }
        assertEquals(StableSourceRead(2, "v2"), read)
        assertEquals(2, reads)

        // A fingerprint that changes on every call never settles within the limit of 3, so the
        // result is null.
        val moving = generateSequence(1) { it + 1 }.iterator()
        assertNull(readStableSource(3, { moving.next() }) { it })
        // A null fingerprint gives null without calling the reader, which would throw here.
        assertNull(readStableSource<Int, Int>(3, { null }) { error("no read without a fingerprint") })

        // A changed source discards the files of its result, but only those in the output dir.
        val dir = tmp.newFolder()
        val cover = LiveFiles.write(dir, "c.jpg", byteArrayOf(1))
        val outside = LiveFiles.write(tmp.root, "v.mp4", byteArrayOf(2))
        val result = LivePhotoParser.ParseResult(cover, outside, "video/mp4", "standard")
        // With the source unchanged (true), nothing is deleted and the call returns false.
        assertFalse(discardParseResultIfSourceChanged(true, dir, result))
        // With a changed source the call returns true and deletes the cover inside dir, while the
        // video outside dir survives.
        assertTrue(discardParseResultIfSourceChanged(false, dir, result))
        assertFalse(cover.exists())
        assertTrue(outside.exists())
    }

    private companion object {
        /**
         * A sentinel that no callback value can equal by identity, null included.
         */
        val NONE = Any()
    }
}
