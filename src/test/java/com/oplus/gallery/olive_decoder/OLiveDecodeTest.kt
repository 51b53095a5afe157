/*
 * Tests the Olive decoder on files built by LiveFiles.olive: a primary JPEG with an MPF index, a
 * second JPEG and a trailing MP4. JpegOLiveReader is checked on the MPF entries, and OLiveDecode
 * on finding, reading and exporting the cover and video. A byte helper is checked on little-endian
 * reads, and AndroidOliveDecode on giving nothing where the device does not support Olive.
 */
package com.oplus.gallery.olive_decoder

import android.app.Application
import byteutils.readInt
import byteutils.readShort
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
        // Entries in file order: first the primary's size, then the second image's, which is a
        // plain LiveFiles.jpeg().
        val entries = reader.getMpfInfo()!!.mpValue!!.entries
        assertEquals(listOf(primary.size, LiveFiles.jpeg().size), entries.map { it.size })
        // MPF offsets count from the endian marker, so adding the marker's position to the second
        // entry's offset must land right after the primary image.
        assertEquals(primary.size, reader.getMpEndianOffset() + entries[1].offset)

        val decode = OLiveDecode.create(bytes)
        assertTrue(decode.isLivePhoto())
        val photo = decode.decode()!!
        // The video sits at the end of the file, so its offset is total length minus video length;
        // with 321 video bytes that is bytes.size minus 321.
        assertEquals(bytes.size - video.size.toLong(), photo.microVideo!!.offset)
        assertEquals("video/mp4", photo.microVideo!!.mime)
        assertFalse(decode.isCoverChanged())
        assertArrayEquals(primary, decode.getCoverStream()!!.readBytes())
        val out = ByteArrayOutputStream()
        assertTrue(decode.exportVideo(out))
        assertArrayEquals(video, out.toByteArray())
    }

    @Test
    fun littleEndianHeaderValuesAreReadFromTheStartOfALongerBuffer() {
        // A little-endian TIFF header ("II", 42, first IFD at 8) followed by the IFD's entry count 3.
        val header = byteArrayOf(0x49, 0x49, 0x2A, 0x00, 0x08, 0x00, 0x00, 0x00, 0x03, 0x00)
        // Each read starts at index 0 of its slice and ignores the bytes after it; true selects
        // little-endian order.
        assertEquals(42.toShort(), header.copyOfRange(2, header.size).readShort(true))
        assertEquals(8, header.copyOfRange(4, header.size).readInt(true))
    }

    @Test
    fun plainJpegAndDevicesWithoutOliveGiveNothing() {
        // A plain JPEG has no MPF or XMP video, so every query gives false or null and nothing is
        // exported.
        val plain = OLiveDecode.create(LiveFiles.jpeg())
        assertFalse(plain.isLivePhoto())
        assertNull(plain.decode())
        assertFalse(plain.exportVideo(ByteArrayOutputStream()))

        val file = LiveFiles.write(tmp.root, "olive.jpg", LiveFiles.olive(LiveFiles.mp4()).first)
        val context = RuntimeEnvironment.getApplication()
        // Robolectric's default device does not report Olive support, so the Android decoder gives
        // no live photo and no video stream even for a real Olive file.
        assertFalse(AndroidOliveDecode.isDeviceSupportOlive(context))
        val decode = AndroidOliveDecode.create(context, file.path)
        assertFalse(decode.isLivePhoto())
        assertNull(decode.decode())
        assertNull(decode.getVideoStream())
    }
}
