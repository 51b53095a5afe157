package com.oplus.gallery.olive_decoder

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.oplus.gallery.olive_decoder.reader.JpegOLiveReader
import com.oplus.gallery.olive_decoder.source.ByteArraySourceImpl
import com.oplus.gallery.olive_decoder_android.AndroidOliveDecode
import com.renvizo.common.live.parse.LiveFiles
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

/** The in-tree Olive decoder reads MPF and XMP itself and finds the cover and the video. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OLiveDecodeTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun decodesCoverAndVideoFromMpfAndXmp() {
        val video = LiveFiles.mp4(321)
        val (bytes, primary) = LiveFiles.olive(video)
        val reader = JpegOLiveReader(ByteArraySourceImpl(bytes))
        val entries = reader.getMpfInfo()!!.mpValue!!.entries
        assertEquals(listOf(primary.size, LiveFiles.jpeg().size), entries.map { it.size })
        assertEquals(primary.size, reader.getMpEndianOffset() + entries[1].offset)

        val decode = OLiveDecode.create(bytes)
        assertTrue(decode.isLivePhoto())
        val photo = decode.decode()!!
        assertEquals(bytes.size - video.size.toLong(), photo.microVideo!!.offset)
        assertEquals("video/mp4", photo.microVideo!!.mime)
        assertFalse(decode.isCoverChanged())
        assertArrayEquals(primary, decode.getCoverStream()!!.readBytes())
        val out = ByteArrayOutputStream()
        assertTrue(decode.exportVideo(out))
        assertArrayEquals(video, out.toByteArray())
    }

    @Test
    fun plainJpegAndDevicesWithoutOliveGiveNothing() {
        val plain = OLiveDecode.create(LiveFiles.jpeg())
        assertFalse(plain.isLivePhoto())
        assertNull(plain.decode())
        assertFalse(plain.exportVideo(ByteArrayOutputStream()))

        val file = LiveFiles.write(tmp.root, "olive.jpg", LiveFiles.olive(LiveFiles.mp4()).first)
        val context = RuntimeEnvironment.getApplication()
        assertFalse(AndroidOliveDecode.isDeviceSupportOlive(context))
        val decode = AndroidOliveDecode.create(context, file.path)
        assertFalse(decode.isLivePhoto())
        assertNull(decode.decode())
        assertNull(decode.getVideoStream())
    }
}
