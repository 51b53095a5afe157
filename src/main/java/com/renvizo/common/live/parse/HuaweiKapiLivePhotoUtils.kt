/*
 * Splits a combined file made of a JPEG cover, an MP4 video and a 40-byte ASCII trailer into two
 * separate files. readLayout reads the trailer, takes the video length from its last block and
 * treats everything before the video as the cover. It then checks the cover's JPEG markers and the
 * video's leading ftyp box. parseFile repeats that check, copies both byte ranges into new temp
 * files and deletes them unless it returns them; probeFile only runs the check. The object keeps
 * no state between calls, only constants.
 */
package com.renvizo.common.live.parse

import com.renvizo.common.utils.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.math.min

object HuaweiKapiLivePhotoUtils {

    /**
     * Returned only by a successful parseFile. The caller then owns both temp files, because
     * nothing here deletes them afterwards.
     */
    data class HuaweiKapiLivePhotoInfo(
        val coverFile: File,
        val videoFile: File,
        val videoLength: Long,
    )

    private const val TAG = "HuaweiKapiLivePhotoUtils"

    private const val JPEG_MARKER_PREFIX = 0xff
    private const val JPEG_SOI = 0xd8
    private const val JPEG_EOI = 0xd9
    private const val JPEG_SOS = 0xda
    private const val JPEG_TEM = 0x01
    private const val JPEG_RST0 = 0xd0
    private const val JPEG_RST7 = 0xd7
    private const val JPEG_SOF0 = 0xc0
    private const val JPEG_SOF3 = 0xc3
    private const val JPEG_SOF5 = 0xc5
    private const val JPEG_SOF7 = 0xc7
    private const val JPEG_SOF9 = 0xc9
    private const val JPEG_SOF11 = 0xcb
    private const val JPEG_SOF13 = 0xcd
    private const val JPEG_SOF15 = 0xcf
    private const val MIN_JPEG_SIZE = 4L
    private const val JPEG_SOI_SIZE = 2L
    private const val JPEG_EOI_SIZE = 2L
    private const val JPEG_SEGMENT_LENGTH_SIZE = 2

    private const val MP4_BOX_FTYP = "ftyp"
    private const val MIN_FTYP_BOX_SIZE = 16L
    private const val MAX_FTYP_BOX_SIZE = 4096L
    private const val MP4_BOX_TYPE_SIZE = 4
    private const val MP4_MAJOR_BRAND_SIZE = 4
    private const val MP4_BOX_HEADER_SIZE = 8L

    private const val TIMING_BLOCK_SIZE = 20
    private const val LIVE_BLOCK_SIZE = 20
    /**
     * The trailer holds the timing block followed by the live block, which together form the last
     * 40 bytes of the file.
     */
    private const val TRAILER_SIZE = TIMING_BLOCK_SIZE + LIVE_BLOCK_SIZE
    private const val IO_BUFFER_SIZE = 64 * 1024
    private const val FOURCC_SPACE = 0x20
    private const val FOURCC_MIN = 0x20
    private const val FOURCC_MAX = 0x7e
    private const val ASCII_MAX = 0x7f
    private const val UINT32_MASK = 0xffff_ffffL

    /**
     * Each block is a fixed 20 bytes, so both patterns accept trailing space padding, as in
     * "LIVE_123456" followed by nine spaces.
     */
    private val TIMING_PATTERN = Regex("^[0-9]+:[0-9]+ *$")
    private val LIVE_PATTERN = Regex("^LIVE_([0-9]+) *$")

    data class HuaweiKapiLayout(
        val coverLength: Long,
        val videoLength: Long,
    )

    /**
     * Returns null on a bad layout, an unusable outputDir, a short copy, a size mismatch or an IO
     * or runtime error.
     */
    fun parseFile(file: File, outputDir: File): HuaweiKapiLivePhotoInfo? {
        val layout = readLayout(file) ?: return null
        // Creates outputDir when it is missing and gives up only if it neither exists nor can be
        // made.
        if (!outputDir.isDirectory && !outputDir.mkdirs()) return null

        var coverFile: File? = null
        var videoFile: File? = null
        // Set only after every check passes, so the finally block keeps the temp files only when
        // they are returned.
        var handedOff = false
        return try {
            coverFile = File.createTempFile("huawei_kapi_live_image_", ".jpg", outputDir)
            videoFile = File.createTempFile("huawei_kapi_live_video_", ".mp4", outputDir)
            // Both ranges are always copied before the results are checked.
            val copied = RandomAccessFile(file, "r").use { input ->
                val coverCopied = FileOutputStream(coverFile).use { output ->
                    copyRange(input, 0L, layout.coverLength, output)
                }
                val videoCopied = FileOutputStream(videoFile).use { output ->
                    copyRange(input, layout.coverLength, layout.videoLength, output)
                }
                coverCopied && videoCopied
            }
            // Compares the sizes written to disk with the layout before the files are handed to
            // the caller.
            if (!copied || coverFile.length() != layout.coverLength || videoFile.length() != layout.videoLength) {
                // Returning inside try still runs finally, which deletes both partial files.
                return null
            }
            handedOff = true
            HuaweiKapiLivePhotoInfo(
                coverFile = coverFile,
                videoFile = videoFile,
                videoLength = layout.videoLength,
            ).also {
                logI("Parsed Kapi Huawei live photo, videoLength=${layout.videoLength}")
            }
        } catch (e: IOException) {
            logW("Parse Kapi Huawei live photo failed: ${e.message}")
            null
        } catch (e: RuntimeException) {
            logW("Parse Kapi Huawei live photo failed: ${e.message}")
            null
        } finally {
            if (!handedOff) {
                deleteQuietly(coverFile, videoFile)
            }
        }
    }

    /**
     * Runs the full trailer, JPEG and ftyp validation but copies nothing.
     */
    fun probeFile(file: File): Boolean = readLayout(file) != null

    private fun readLayout(file: File): HuaweiKapiLayout? {
        if (!file.isFile) return null
        val fileLength = file.length()
        // Any file of 52 bytes or fewer (40 + 4 + 8) is too small to hold a trailer, a minimal
        // JPEG and an MP4 box header.
        if (fileLength <= TRAILER_SIZE + MIN_JPEG_SIZE + MP4_BOX_HEADER_SIZE) return null
        return try {
            RandomAccessFile(file, "r").use { input ->
                val timingOffset = fileLength - TRAILER_SIZE
                val timingText = readAsciiBlock(input, timingOffset, TIMING_BLOCK_SIZE) ?: return null
                if (!TIMING_PATTERN.matches(timingText)) return null

                val liveOffset = fileLength - LIVE_BLOCK_SIZE
                val liveText = readAsciiBlock(input, liveOffset, LIVE_BLOCK_SIZE) ?: return null
                // toLongOrNull rejects digit strings that overflow a Long, and takeIf rejects
                // zero.
                val videoLength = LIVE_PATTERN.matchEntire(liveText)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
                    ?: return null
                // This goes negative when the stated video length exceeds the data before the
                // trailer, and the next check rejects that case.
                val coverLength = timingOffset - videoLength
                if (coverLength < MIN_JPEG_SIZE || videoLength < MP4_BOX_HEADER_SIZE) return null
                if (!hasValidJpegStructure(input, coverLength)) return null
                if (!hasValidFtypBox(input, coverLength, videoLength)) return null
                HuaweiKapiLayout(
                    coverLength = coverLength,
                    videoLength = videoLength,
                )
            }
        } catch (e: IOException) {
            null
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun readAsciiBlock(input: RandomAccessFile, offset: Long, size: Int): String? {
        // Rejects any byte above 0x7f so that decoding as US-ASCII keeps every byte unchanged.
        if (offset < 0L || offset + size > input.length()) return null
        val bytes = ByteArray(size)
        input.seek(offset)
        input.readFully(bytes)
        for (byte in bytes) {
            if ((byte.toInt() and 0xff) > ASCII_MAX) return null
        }
        return String(bytes, Charsets.US_ASCII)
    }

    /**
     * Expects the video to open with a box whose unsigned 32-bit size lies between 16 and the
     * smaller of videoLength and 4096, and whose type is ftyp.
     */
    private fun hasValidFtypBox(input: RandomAccessFile, videoOffset: Long, videoLength: Long): Boolean {
        if (videoLength < MIN_FTYP_BOX_SIZE || videoOffset < 0L) return false
        input.seek(videoOffset)
        val ftypSize = input.readInt().toLong() and UINT32_MASK
        val ftypType = ByteArray(MP4_BOX_TYPE_SIZE)
        input.readFully(ftypType)
        if (String(ftypType, Charsets.US_ASCII) != MP4_BOX_FTYP) return false
        if (ftypSize < MIN_FTYP_BOX_SIZE || ftypSize > videoLength || ftypSize > MAX_FTYP_BOX_SIZE) return false
        // The payload after the 8-byte header must be a whole number of 4-byte brands. With a size
        // of 24, 16 bytes remain: 8 go to the major brand and minor version and 8 to two
        // compatible brands.
        var remaining = ftypSize - MP4_BOX_HEADER_SIZE
        if (remaining % MP4_MAJOR_BRAND_SIZE != 0L) return false
        val majorBrand = ByteArray(MP4_MAJOR_BRAND_SIZE)
        input.readFully(majorBrand)
        if (!isPrintableFourCc(majorBrand)) return false
        input.readInt() // minor version
        // Removes the 4-byte major brand and the 4-byte minor version, which total 8 bytes.
        remaining -= MP4_BOX_HEADER_SIZE
        val compatibleBrand = ByteArray(MP4_MAJOR_BRAND_SIZE)
        while (remaining > 0L) {
            input.readFully(compatibleBrand)
            if (!isPrintableFourCc(compatibleBrand)) return false
            remaining -= MP4_MAJOR_BRAND_SIZE
        }
        return true
    }

    private fun isPrintableFourCc(bytes: ByteArray): Boolean {
        if (bytes.size != MP4_BOX_TYPE_SIZE) return false
        for (b in bytes) {
            val v = b.toInt() and 0xff
            // Each byte must be printable, from 0x20 to 0x7e; until excludes 0x7f.
            if (v !in FOURCC_MIN until ASCII_MAX) return false
        }
        // A code made only of spaces is rejected.
        return bytes.any { it.toInt() != FOURCC_SPACE }
    }

    /**
     * Requires SOI at offset 0 and EOI in the cover's last two bytes, then walks the marker
     * segments between them starting at offset 2.
     */
    private fun hasValidJpegStructure(input: RandomAccessFile, coverLength: Long): Boolean {
        if (coverLength < MIN_JPEG_SIZE) return false
        input.seek(0)
        if (input.readUnsignedByte() != JPEG_MARKER_PREFIX || input.readUnsignedByte() != JPEG_SOI) return false
        val eoiOffset = coverLength - JPEG_EOI_SIZE
        input.seek(eoiOffset)
        if (input.readUnsignedByte() != JPEG_MARKER_PREFIX || input.readUnsignedByte() != JPEG_EOI) return false

        var offset = JPEG_SOI_SIZE
        var hasSof = false
        while (offset < eoiOffset) {
            input.seek(offset)
            if (input.readUnsignedByte() != JPEG_MARKER_PREFIX) return false
            var marker = JPEG_MARKER_PREFIX
            // Skips repeated 0xff fill bytes but never reads at or past the EOI position.
            while (input.filePointer < eoiOffset && marker == JPEG_MARKER_PREFIX) {
                marker = input.readUnsignedByte()
            }
            // 0x00 is a stuffed byte and not a marker, and an EOI before the cover's end means the
            // cover is malformed.
            if (marker == 0x00 || marker == JPEG_EOI) return false
            if (isStandaloneJpegMarker(marker)) {
                offset = input.filePointer
                continue
            }
            // The two-byte length field must fit before EOI.
            if (input.filePointer + JPEG_SEGMENT_LENGTH_SIZE > eoiOffset) return false
            val segmentLength = input.readUnsignedShort()
            if (segmentLength < JPEG_SEGMENT_LENGTH_SIZE) return false
            // The length counts its own two bytes. With a length of 17 read ending at pointer p,
            // the next marker is at p + 15.
            offset = input.filePointer + segmentLength - JPEG_SEGMENT_LENGTH_SIZE
            if (offset > eoiOffset) return false
            if (isStartOfFrameMarker(marker)) hasSof = true
            // Stops at the first SOS: the cover is valid only if a SOF came earlier and scan data
            // remains before EOI.
            if (marker == JPEG_SOS) return hasSof && offset < eoiOffset
        }
        // Reaching EOI without an SOS fails.
        return false
    }

    /**
     * These markers carry no length field, so the walk moves past just the marker bytes.
     */
    private fun isStandaloneJpegMarker(marker: Int): Boolean =
        marker == JPEG_TEM || marker in JPEG_RST0..JPEG_RST7 || marker == JPEG_SOI

    /**
     * These ranges skip 0xc4, 0xc8 and 0xcc, which share the SOF byte range but do not start a
     * frame.
     */
    private fun isStartOfFrameMarker(marker: Int): Boolean =
        marker in JPEG_SOF0..JPEG_SOF3 ||
            marker in JPEG_SOF5..JPEG_SOF7 ||
            marker in JPEG_SOF9..JPEG_SOF11 ||
            marker in JPEG_SOF13..JPEG_SOF15

    /**
     * Reads at most 64 KiB per call. Returns false if the input ends before length bytes are
     * copied, and returns true at once for a length of zero.
     */
    private fun copyRange(input: RandomAccessFile, offset: Long, length: Long, output: FileOutputStream): Boolean {
        val buffer = ByteArray(IO_BUFFER_SIZE)
        input.seek(offset)
        var remaining = length
        while (remaining > 0L) {
            val read = input.read(buffer, 0, min(buffer.size.toLong(), remaining).toInt())
            if (read <= 0) return false
            output.write(buffer, 0, read)
            remaining -= read.toLong()
        }
        return true
    }

    /**
     * Skips null entries, since parseFile may fail before either temp file is created, and logs
     * failed deletions instead of throwing.
     */
    private fun deleteQuietly(vararg files: File?) {
        for (file in files) {
            if (file != null && file.exists() && !file.delete()) {
                logW("Failed to delete Kapi Huawei live cache file: ${file.name}")
            }
        }
    }

    /**
     * runCatching keeps any exception from LogUtils from escaping into the parse result.
     */
    private fun logW(message: String) {
        runCatching { LogUtils.w(TAG, message, null) }
    }

    private fun logI(message: String) {
        runCatching { LogUtils.i(TAG, message) }
    }
}
