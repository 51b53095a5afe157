/*
 * Builds a JPEG cover carrying an XMP segment written by XmpGenerator and appends an MP4 to it.
 * XmpParser must read the container items and the video length back. LivePhotoParser, with the
 * build brand set, must then split the file into exactly the cover bytes and the video bytes. The
 * video item's length in the XMP equals video.size, which is what motionPhotoVideoLength is
 * checked against.
 */
package com.hihonor.mcs.media.datacenter.livephoto

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.adobe.xmp.XMPMetaFactory
import com.adobe.xmp.options.SerializeOptions
import com.renvizo.common.live.parse.LiveFiles
import com.renvizo.common.live.parse.LivePhotoParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/** An Honor live photo whose XMP XmpGenerator wrote is read back by XmpParser and split. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HonorLivePhotoTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * One container-directory entry; the primary image gets length 0 and the video gets its byte
     * size.
     */
    private fun item(mime: String, semantic: String, length: Int) = XmpInfo.ContainerItem().apply {
        mimeType = mime
        this.semantic = semantic
        this.length = length
    }

    @Test
    fun honorXmpIsWrittenReadAndSplit() {
        val video = LiveFiles.mp4(700)
        val info = XmpInfo().apply {
            motionPhoto = 1
            motionPhotoVersion = 1
            motionPhotoPresentationTimestampUs = 330_000L
            videoStartUs = 0L
            videoEndUs = 1_500_000L
            itemList = listOf(item("image/jpeg", "Primary", 0), item("video/mp4", "MotionPhoto", video.size))
        }
        // Start from a directory with a stale entry: the generator replaces the whole list.
        val meta = XMPMetaFactory.create()
        XmpGenerator.updateXmpMeta(meta, XmpInfo().apply { itemList = listOf(item("image/heic", "Old", 9)) })
        XmpGenerator.updateXmpMeta(meta, info)
        // Omitting the packet wrapper gives a bare XMP string for xmpSegment to embed in the JPEG.
        val xmp = XMPMetaFactory.serializeToString(meta, SerializeOptions().setOmitPacketWrapper(true))
        val cover = LiveFiles.jpeg(LiveFiles.xmpSegment(xmp))
        val file = LiveFiles.write(tmp.root, "honor.jpg", cover + video)

        // Parsed from a stream over the whole file, so the XMP has to be found in the cover at its
        // front.
        val read = XmpParser.getXmpInfo(file.inputStream())
        assertNotNull(read)
        // Only the two items of info, in written order, come back.
        assertEquals(listOf("image/jpeg", "video/mp4"), read.itemList.map { it.mimeType })
        assertEquals(video.size.toLong(), read.motionPhotoVideoLength)
        assertEquals(1_500_000L, read.videoEndUs)

        // The brand is set before parse, and SOURCE_HONOR is expected. Cover and video must match
        // the input bytes exactly, so the split falls at cover.size.
        ShadowBuild.setBrand("HONOR")
        val context = RuntimeEnvironment.getApplication()
        val result = LivePhotoParser.parse(context, file.path, tmp.newFolder())!!
        assertEquals(LivePhotoParser.SOURCE_HONOR, result.source)
        assertArrayEquals(cover, result.coverFile.readBytes())
        assertArrayEquals(video, result.videoFile.readBytes())
    }
}
