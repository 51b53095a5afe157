/*
 * Decodes an Olive live photo from a DecodeSource with the in-tree readers: the primary XMP says
 * whether it is live and lists the items appended after the cover (Container:Directory), the MPF
 * block gives the primary image's size. The video is the appended item with a video mime, or the
 * trailing OpCamera:VideoLength bytes when the directory names none.
 */
package com.oplus.gallery.olive_decoder

import com.google.common.io.ByteStreams
import com.oplus.gallery.olive_decoder.reader.JpegOLiveReader
import com.oplus.gallery.olive_decoder.source.DecodeSource
import com.oplus.gallery.olive_decoder.xmp.PrimaryXmpInfo
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class OLiveDecodeImpl(private val source: DecodeSource) : OLiveDecode {

    private val reader = JpegOLiveReader(source)

    private val livePhoto: OLivePhoto? by lazy { runCatching { buildLivePhoto() }.getOrNull() }

    override fun isLivePhoto(): Boolean = runCatching { reader.isLivePhoto() }.getOrDefault(false)

    @Throws(IOException::class)
    override fun getOriginalStream(): InputStream? = source.inputStream

    @Throws(IOException::class)
    override fun getVideoStream(): InputStream? {
        val video = decode()?.microVideo ?: return null
        return openRange(video.offset, video.length)
    }

    /**
     * The cover was moved off the frame the video was shot around when the vendor's primary
     * timestamp is set and differs from the motion-photo presentation timestamp.
     */
    override fun isCoverChanged(): Boolean {
        val info = decode()?.primaryXmpInfo ?: return false
        return info.motionPhotoPrimaryPresentationTimestampUs >= 0 &&
            info.motionPhotoPrimaryPresentationTimestampUs != info.motionPhotoPresentationTimestampUs
    }

    override fun getCoverStream(): InputStream? {
        val photo = decode() ?: return null
        return runCatching { openRange(0L, photo.coverLength) }.getOrNull()
    }

    override fun decode(): OLivePhoto? = livePhoto

    @Throws(IOException::class)
    override fun exportVideo(outputStream: OutputStream): Boolean {
        val input = getVideoStream() ?: return false
        input.use { it.copyTo(outputStream) }
        return true
    }

    private fun buildLivePhoto(): OLivePhoto? {
        if (!isLivePhoto()) return null
        val xmpInfo = reader.getPrimaryXmpInfo() ?: return null
        val size = source.sourceSize
        if (size <= 0L) return null
        val items = xmpInfo.containerItems.orEmpty()
        // Items after the primary one are laid out back to back at the end of the file.
        val appendedStarts = LongArray(items.size)
        var end = size
        for (i in items.indices.reversed()) {
            if (i == 0) break
            end -= items[i].length.toLong()
            appendedStarts[i] = end
        }
        val videoIndex = items.indexOfFirst { it.mimeType.startsWith("video/") && it.length > 0 }
        val microVideo = when {
            videoIndex > 0 -> OLivePhoto.MicroVideo(
                appendedStarts[videoIndex], items[videoIndex].length.toLong(), items[videoIndex].mimeType
            )
            xmpInfo.oLiveVideoLength in 1 until size -> OLivePhoto.MicroVideo(
                size - xmpInfo.oLiveVideoLength, xmpInfo.oLiveVideoLength, VIDEO_MIME_MP4
            )
            else -> null
        }
        val mpfInfo = reader.getMpfInfo()
        val mpfPrimarySize = mpfInfo?.mpValue?.entries?.firstOrNull()?.size?.toLong() ?: 0L
        val coverLength = when {
            mpfPrimarySize in 1..size -> mpfPrimarySize
            items.size > 1 -> appendedStarts[1] - items[0].padding
            microVideo != null -> microVideo.offset
            else -> size
        }
        if (microVideo == null || microVideo.offset < 0 || coverLength <= 0) return null
        return OLivePhoto(xmpInfo, mpfInfo, coverLength, microVideo)
    }

    private fun openRange(offset: Long, length: Long): InputStream? {
        val input = source.inputStream ?: return null
        try {
            ByteStreams.skipFully(input, offset)
        } catch (e: IOException) {
            input.close()
            throw e
        }
        return ByteStreams.limit(input, length)
    }

    private companion object {
        const val VIDEO_MIME_MP4 = "video/mp4"
    }
}
