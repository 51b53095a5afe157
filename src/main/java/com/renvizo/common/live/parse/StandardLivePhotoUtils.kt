/*
 * Reads and writes motion photos: a still cover image (JPEG, HEIC or AVIF) with a video appended
 * at the end of the file. writeJpegMotionPhoto places an APP1 XMP packet right after the cover's
 * SOI marker, then the rest of the cover, then the video bytes. parseFile runs extractXmp,
 * parseXmp and extractVideo in that order; each step returns null on failure, and the chain stops
 * there. extractVideo finds the video by counting its declared length back from the end of the
 * file, and the write path produces exactly that layout. All reads use a RandomAccessFile and move
 * the file pointer explicitly with seek.
 */
package com.renvizo.common.live.parse

import com.renvizo.common.utils.LogUtils
import com.adobe.xmp.XMPMeta
import com.adobe.xmp.XMPMetaFactory
import com.adobe.xmp.XMPPathFactory
import com.adobe.xmp.options.ParseOptions
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import kotlin.io.copyTo
import kotlin.jvm.JvmStatic

/**
 * Google Motion Photo (Android) 解析工具。
 *
 * 文件结构：封面图片 (JPEG/HEIC/AVIF) + 文件末尾的视频。
 * - extractXmp：从 JPEG APP1 段或 ISOBMFF box 中查找 XMP packet，其他格式只搜索前 64MB
 * - parseXmp：用 XMPMeta 解析 GCamera / Container 属性
 * - extractVideo：优先按 Directory 长度抽取视频；若 Directory 缺失/为 0，回退到 XMP 属性
 *   GCamera:MicroVideoOffset（从文件末尾反推视频起点）
 */
object StandardLivePhotoUtils {

    private const val TAG = "StandardLivePhotoUtils"
    private const val NS_CAMERA = "http://ns.google.com/photos/1.0/camera/"
    private const val NS_CONTAINER = "http://ns.google.com/photos/1.0/container/"
    private const val NS_ITEM = "http://ns.google.com/photos/1.0/container/item/"
    /**
     * Formats that are neither JPEG nor ISOBMFF have no structure to walk, so only this many
     * leading bytes are scanned for an XMP packet.
     */
    private const val FALLBACK_XMP_SEARCH_LIMIT = 64L * 1024L * 1024L
    private const val IO_BUFFER_SIZE = 64 * 1024
    private const val UINT32_MASK = 0xffffffffL
    private const val ISOBMFF_BOX_HEADER_SIZE = 8L
    private const val ISOBMFF_LARGE_BOX_HEADER_SIZE = 16L
    private const val ISOBMFF_BOX_SIZE_FIELD_SIZE = 4L
    private const val ISOBMFF_BOX_TYPE_SIZE = 4
    private const val JPEG_HEADER_SIZE = 2L
    private const val JPEG_SEGMENT_LENGTH_SIZE = 2
    private const val JPEG_MARKER_PREFIX = 0xff
    private const val JPEG_TEM = 0x01
    private const val JPEG_RST0 = 0xd0
    private const val JPEG_RST7 = 0xd7
    private const val JPEG_SOI = 0xd8
    private const val JPEG_APP1 = 0xe1
    private const val JPEG_EOI = 0xd9
    private const val JPEG_SOS = 0xda
    /**
     * The JPEG segment length is a 16-bit field that counts its own two bytes, so the payload can
     * be at most 65535 - 2 = 65533 bytes.
     */
    private const val JPEG_MAX_SEGMENT_PAYLOAD_SIZE = 0xffff - JPEG_SEGMENT_LENGTH_SIZE
    private const val BOX_FTYP = "ftyp"
    private const val BOX_MPVD = "mpvd"
    /**
     * Cap on the bytes that readXmpPacket collects before it gives up looking for the closing tag.
     */
    private const val MAX_XMP_PACKET_SIZE = 2 * 1024 * 1024
    private val XMP_START = "<x:xmpmeta".toByteArray(Charsets.UTF_8)
    private val XMP_END = "</x:xmpmeta>".toByteArray(Charsets.UTF_8)

    /**
     * presentationTimestampUs is -1 when neither timestamp property is present. microVideoOffset
     * is null when it is absent or not numeric.
     */
    data class XmpInfo(
        val isMotionPhoto: Boolean,
        val presentationTimestampUs: Long,
        val items: List<DirectoryItem>,
        val microVideoOffset: Long?,
    )

    /**
     * length is 0 when Item:Length is missing or not a number, and findVideoItem and extractVideo
     * treat 0 as unusable.
     */
    data class DirectoryItem(
        val mime: String?,
        val semantic: String?,
        val length: Long,
    )

    /**
     * sourceFile is the extracted cover copy in the output directory, not the original input file.
     */
    data class StandardLivePhotoInfo(
        val sourceFile: File,
        val videoFile: File,
        val videoMime: String,
        val videoLength: Long,
        val presentationTimestampUs: Long,
    )

    /**
     * Builds the output by streaming, in order: SOI, an APP1 segment holding the XMP, the cover
     * bytes after its SOI, then the whole video file. The Item:Length in the XMP equals the video
     * file length, and the video is the last thing written. This lets extractVideo find it at
     * fileLength minus Length. Any failure, including a failed require inside the try, deletes the
     * partial output and rethrows.
     */
    @JvmStatic
    fun writeJpegMotionPhoto(
        coverFile: File,
        videoFile: File,
        outputFile: File,
        presentationTimestampUs: Long,
    ): File {
        require(coverFile.isFile && coverFile.length() >= JPEG_HEADER_SIZE) {
            "Motion Photo cover is missing or empty"
        }
        require(videoFile.isFile && videoFile.length() > 0L) {
            "Motion Photo video is missing or empty"
        }
        // Comparing canonical paths stops the output from truncating an input that is still being
        // read.
        require(outputFile.canonicalPath != coverFile.canonicalPath &&
            outputFile.canonicalPath != videoFile.canonicalPath) {
            "Motion Photo output must differ from its inputs"
        }

        outputFile.parentFile?.let { parent ->
            if (!parent.isDirectory && !parent.mkdirs()) {
                throw IllegalArgumentException("Motion Photo output directory cannot be created")
            }
        }

        // A negative timestamp is written as 0. The XMP is encoded as US-ASCII, so its byte count
        // equals its character count.
        val xmp = buildMotionPhotoXmp(
            videoLength = videoFile.length(),
            presentationTimestampUs = presentationTimestampUs.coerceAtLeast(0L)
        ).toByteArray(Charsets.US_ASCII)
        require(xmp.size <= JPEG_MAX_SEGMENT_PAYLOAD_SIZE) {
            "Motion Photo XMP is too large for a JPEG APP1 segment"
        }

        try {
            // The first two bytes are consumed here, so the copyTo below starts after SOI and the
            // new APP1 segment ends up directly after the SOI that is written out.
            BufferedInputStream(FileInputStream(coverFile), DEFAULT_BUFFER_SIZE).use { coverInput ->
                val soiHigh = coverInput.read()
                val soiLow = coverInput.read()
                require(soiHigh == JPEG_MARKER_PREFIX && soiLow == JPEG_SOI) {
                    "Motion Photo cover must be a JPEG"
                }
                BufferedOutputStream(FileOutputStream(outputFile), DEFAULT_BUFFER_SIZE).use { output ->
                    output.write(JPEG_MARKER_PREFIX)
                    output.write(JPEG_SOI)
                    output.write(JPEG_MARKER_PREFIX)
                    output.write(JPEG_APP1)

                    // Big-endian length that includes the two length bytes: an XMP of 1000 bytes
                    // gives 1002, written as 0x03 then 0xEA.
                    val segmentLength = xmp.size + JPEG_SEGMENT_LENGTH_SIZE
                    output.write((segmentLength ushr 8) and 0xff)
                    output.write(segmentLength and 0xff)
                    output.write(xmp)

                    coverInput.copyTo(output)
                    BufferedInputStream(FileInputStream(videoFile), DEFAULT_BUFFER_SIZE).use { videoInput ->
                        videoInput.copyTo(output)
                    }
                }
            }
            return outputFile
        } catch (error: Throwable) {
            // Runs for every Throwable, so a cover that is not a JPEG also leaves no output file
            // behind.
            if (outputFile.exists() && !outputFile.delete()) {
                logW("Failed to delete partial Motion Photo: ${outputFile.name}")
            }
            throw error
        }
    }

    /**
     * The payload starts with the XMP namespace identifier and a NUL byte, which is how an APP1
     * segment marks itself as XMP. Only the video item carries Item:Length, and it is the value
     * extractVideo reads back.
     */
    private fun buildMotionPhotoXmp(
        videoLength: Long,
        presentationTimestampUs: Long,
    ): String = "http://ns.adobe.com/xap/1.0/\u0000" + """<x:xmpmeta xmlns:x="adobe:ns:meta/">
            <rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
              <rdf:Description rdf:about=""
                  xmlns:GCamera="$NS_CAMERA"
                  xmlns:Container="$NS_CONTAINER"
                  xmlns:Item="$NS_ITEM"
                  GCamera:MotionPhoto="1"
                  GCamera:MotionPhotoVersion="1"
                  GCamera:MotionPhotoPresentationTimestampUs="$presentationTimestampUs">
                <Container:Directory>
                  <rdf:Seq>
                    <rdf:li rdf:parseType="Resource">
                      <Container:Item Item:Mime="image/jpeg" Item:Semantic="Primary"/>
                    </rdf:li>
                    <rdf:li rdf:parseType="Resource">
                      <Container:Item Item:Mime="video/mp4" Item:Semantic="MotionPhoto" Item:Length="$videoLength"/>
                    </rdf:li>
                  </rdf:Seq>
                </Container:Directory>
              </rdf:Description>
            </rdf:RDF>
            </x:xmpmeta>""".trimIndent()

    /**
     * Only parses XMP and writes no files. Any exception becomes false.
     */
    fun probeFile(file: File): Boolean {
        return try {
            val xmp = extractXmp(file) ?: return false
            val info = parseXmp(xmp) ?: return false
            info.isMotionPhoto
        } catch (e: Exception) {
            logW("probeFile failed: ${e.message}")
            false
        }
    }

    /**
     * Returns null, with a log line, when there is no XMP, the XMP does not parse, the file is not
     * flagged as a motion photo, or extraction fails.
     */
    fun parseFile(file: File, outputDir: File): StandardLivePhotoInfo? {
        return try {
            val xmp = extractXmp(file)
            if (xmp == null) {
                logW("No XMP packet found in ${file.name}")
                null
            } else {
                val info = parseXmp(xmp)
                if (info == null || !info.isMotionPhoto) {
                    logW("File is not a motion photo")
                    null
                } else {
                    extractVideo(file, info, outputDir)
                }
            }
        } catch (e: Exception) {
            logE("parseFile failed", e)
            null
        }
    }

    /**
     * Format checks run in order: JPEG signature first, then a valid leading ftyp box; anything
     * else gets a raw scan of up to 64 MB.
     */
    private fun extractXmp(file: File): String? {
        return RandomAccessFile(file, "r").use { raf ->
            when {
                isJpeg(raf) -> extractJpegXmp(raf)
                isIsoBmff(raf) -> extractIsoBmffXmp(raf)
                else -> searchXmpInRange(
                    raf,
                    start = 0L,
                    length = minOf(raf.length(), FALLBACK_XMP_SEARCH_LIMIT),
                )
            }
        }
    }

    /**
     * Walks marker segments starting after SOI and searches only APP1 payloads. Returning at SOS
     * or EOI keeps the scan out of entropy-coded data, where XMP would not appear.
     */
    private fun extractJpegXmp(raf: RandomAccessFile): String? {
        raf.seek(JPEG_HEADER_SIZE)

        while (raf.filePointer < raf.length()) {
            val markerCode = readNextJpegMarker(raf)
            // readNextJpegMarker returns -1 when it reaches end of file.
            if (markerCode < 0 || markerCode == JPEG_SOS || markerCode == JPEG_EOI) return null
            // TEM, RST0–RST7 and SOI have no length field, so the next marker follows immediately.
            if (isStandaloneJpegMarker(markerCode)) continue

            if (raf.filePointer + JPEG_SEGMENT_LENGTH_SIZE > raf.length()) return null
            val segmentLength = raf.readUnsignedShort()
            // A length below 2 cannot even cover itself. Continuing would compute a negative
            // payload size, so the walk stops.
            if (segmentLength < JPEG_SEGMENT_LENGTH_SIZE) return null

            // For example, a length field of 16 means a 14-byte payload that starts right after
            // the length bytes.
            val payloadSize = segmentLength - JPEG_SEGMENT_LENGTH_SIZE
            val payloadOffset = raf.filePointer
            val payloadEnd = payloadOffset + payloadSize
            if (payloadEnd > raf.length()) return null

            // Only APP1 is searched, but only within its own payload range. A packet that does not
            // close inside the segment gives null, and the walk moves on to the next segment.
            if (markerCode == JPEG_APP1) {
                searchXmpInRange(raf, payloadOffset, payloadSize.toLong())?.let { return it }
            }
            raf.seek(payloadEnd)
        }
        return null
    }

    private fun isStandaloneJpegMarker(markerCode: Int): Boolean {
        return markerCode == JPEG_TEM ||
            markerCode in JPEG_RST0..JPEG_RST7 ||
            markerCode == JPEG_SOI
    }

    /**
     * Searches each top-level box payload in file order. Stopping at mpvd keeps the scan out of
     * the appended video, and a malformed header ends the walk with null.
     */
    private fun extractIsoBmffXmp(raf: RandomAccessFile): String? {
        var offset = 0L
        val fileLength = raf.length()

        while (offset + ISOBMFF_BOX_HEADER_SIZE <= fileLength) {
            val box = readBoxHeader(raf, offset, fileLength) ?: return null
            if (box.type == BOX_MPVD) return null
            searchXmpInRange(raf, box.payloadOffset, box.payloadSize)?.let { return it }
            offset = box.endOffset
        }
        return null
    }

    /**
     * Returns null if the header or the declared box would run past limit, so callers can trust
     * the payload range they get back.
     */
    private fun readBoxHeader(raf: RandomAccessFile, offset: Long, limit: Long): BoxHeader? {
        if (offset < 0L || offset + ISOBMFF_BOX_HEADER_SIZE > limit) return null
        raf.seek(offset)

        val size32 = readUnsignedInt(raf)
        val type = readAscii(raf, ISOBMFF_BOX_TYPE_SIZE)
        val headerSize: Long
        // A size of 0 means the box extends to limit. A size of 1 means a 64-bit size follows the
        // type. For example, size32 = 1 with a long of 1000 gives headerSize 16 and payloadSize
        // 984.
        val size = when (size32) {
            0L -> {
                headerSize = ISOBMFF_BOX_HEADER_SIZE
                limit - offset
            }
            1L -> {
                headerSize = ISOBMFF_LARGE_BOX_HEADER_SIZE
                if (offset + headerSize > limit) return null
                raf.readLong()
            }
            else -> {
                headerSize = ISOBMFF_BOX_HEADER_SIZE
                size32
            }
        }
        // This also rejects negative 64-bit sizes, because they are smaller than headerSize.
        if (size < headerSize || offset + size > limit) return null
        return BoxHeader(
            offset = offset,
            size = size,
            headerSize = headerSize,
            type = type,
        )
    }

    /**
     * Masking keeps sizes of 2^31 and above positive instead of letting them become negative Ints.
     */
    private fun readUnsignedInt(raf: RandomAccessFile): Long {
        return raf.readInt().toLong() and UINT32_MASK
    }

    private fun readAscii(raf: RandomAccessFile, length: Int): String {
        val bytes = ByteArray(length)
        raf.readFully(bytes)
        return String(bytes, Charsets.US_ASCII)
    }

    /**
     * A file counts as ISOBMFF only if its first box header is valid and its type is ftyp.
     */
    private fun isIsoBmff(raf: RandomAccessFile): Boolean {
        return readBoxHeader(raf, offset = 0L, limit = raf.length())?.type == BOX_FTYP
    }

    /**
     * Clamps the scan end to the file length. An empty or negative range gives end == start, so
     * the search loop never runs.
     */
    private fun checkedEnd(offset: Long, length: Long, fileLength: Long): Long {
        if (offset < 0L || length <= 0L) return offset.coerceAtLeast(0L)
        // Avoids Long overflow: offset 10 with length Long.MAX_VALUE becomes Long.MAX_VALUE and is
        // then clamped to the file length.
        val end = if (length > Long.MAX_VALUE - offset) Long.MAX_VALUE else offset + length
        return minOf(end, fileLength)
    }

    /**
     * Scans in 64 KB chunks and returns the packet that starts at the first opening tag within
     * [start, end).
     */
    private fun searchXmpInRange(
        raf: RandomAccessFile,
        start: Long,
        length: Long
    ): String? {
        val end = checkedEnd(start, length, raf.length())
        // The last 9 bytes of each window (one less than the opening tag length) are carried into
        // the next window, so a tag split across two chunks is still found and no match is
        // reported twice.
        var carry = ByteArray(0)
        val chunk = ByteArray(IO_BUFFER_SIZE)
        var offset = start

        while (offset < end) {
            raf.seek(offset)
            val read = raf.read(chunk, 0, minOf(chunk.size.toLong(), end - offset).toInt())
            if (read <= 0) break
            val window = concat(carry, chunk, read)
            // The window begins with the carried bytes, so its file offset lies carry.size bytes
            // before offset. This converts the match index back to a file position.
            val windowStart = offset - carry.size
            val startIndex = indexOf(window, XMP_START)
            if (startIndex >= 0) {
                return readXmpPacket(
                    raf = raf,
                    packetStart = windowStart + startIndex,
                    rangeEnd = end,
                )
            }
            carry = takeLastBytes(window, XMP_START.size - 1)
            offset += read
        }
        return null
    }

    /**
     * Copies bytes from packetStart up to and including the closing tag. Gives null if the range
     * ends first, or if more than 2 MB are collected without finding the tag.
     */
    private fun readXmpPacket(raf: RandomAccessFile, packetStart: Long, rangeEnd: Long): String? {
        val xmpBytes = ByteArrayOutputStream()
        var carry = ByteArray(0)
        val chunk = ByteArray(IO_BUFFER_SIZE)
        var offset = packetStart

        while (offset < rangeEnd && xmpBytes.size() <= MAX_XMP_PACKET_SIZE) {
            raf.seek(offset)
            val read = raf.read(chunk, 0, minOf(chunk.size.toLong(), rangeEnd - offset).toInt())
            if (read <= 0) break
            val window = concat(carry, chunk, read)
            val windowStart = offset - carry.size
            val endIndex = indexOf(window, XMP_END)
            if (endIndex >= 0) {
                // For example, with no carry, offset 1000 and the tag at window index 300,
                // packetEnd is 1000 + 300 + 12 = 1312.
                val packetEnd = windowStart + endIndex + XMP_END.size
                // Carried bytes were already written in the previous round, so only the part of
                // this chunk before packetEnd is added. In the example above that is 312 bytes.
                val bytesToCopy = (packetEnd - offset).coerceIn(0L, read.toLong()).toInt()
                if (bytesToCopy > 0) {
                    xmpBytes.write(chunk, 0, bytesToCopy)
                }
                return xmpBytes.toByteArray().toString(Charsets.UTF_8)
            }
            xmpBytes.write(chunk, 0, read)
            carry = takeLastBytes(window, XMP_END.size - 1)
            offset += read
        }
        return null
    }

    private fun isJpeg(raf: RandomAccessFile): Boolean {
        if (raf.length() < JPEG_HEADER_SIZE) return false
        raf.seek(0L)
        return raf.readUnsignedByte() == JPEG_MARKER_PREFIX &&
            raf.readUnsignedByte() == JPEG_SOI
    }

    /**
     * Skips bytes until 0xFF, then reads past repeated 0xFF fill bytes. The result is the first
     * byte after them.
     */
    private fun readNextJpegMarker(raf: RandomAccessFile): Int {
        while (raf.filePointer < raf.length()) {
            val prefix = raf.readUnsignedByte()
            if (prefix != JPEG_MARKER_PREFIX) continue

            var markerCode = JPEG_MARKER_PREFIX
            while (raf.filePointer < raf.length() &&
                markerCode == JPEG_MARKER_PREFIX
            ) {
                markerCode = raf.readUnsignedByte()
            }
            // 0xFF followed by 0x00 is a stuffed data byte, not a marker, so scanning continues.
            if (markerCode != 0x00) return markerCode
        }
        return -1
    }

    /**
     * Plain byte-by-byte search. Returns -1 when the needle does not fit, which includes a
     * haystack shorter than the needle.
     */
    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int = 0): Int {
        if (needle.isEmpty()) return 0
        val lastStart = haystack.size - needle.size
        if (from > lastStart) return -1
        for (start in from..lastStart) {
            var matches = true
            for (needleIndex in needle.indices) {
                if (haystack[start + needleIndex] != needle[needleIndex]) {
                    matches = false
                    break
                }
            }
            if (matches) return start
        }
        return -1
    }

    private fun concat(left: ByteArray, right: ByteArray, rightSize: Int): ByteArray {
        val bytes = ByteArray(left.size + rightSize)
        System.arraycopy(left, 0, bytes, 0, left.size)
        System.arraycopy(right, 0, bytes, left.size, rightSize)
        return bytes
    }

    /**
     * Returns at most count bytes, and the whole array when it is shorter than count.
     */
    private fun takeLastBytes(bytes: ByteArray, count: Int): ByteArray {
        if (count <= 0 || bytes.isEmpty()) return ByteArray(0)
        val start = bytes.size - count.coerceAtMost(bytes.size)
        return bytes.copyOfRange(start, bytes.size)
    }

    data class BoxHeader(
        val offset: Long,
        val size: Long,
        val headerSize: Long,
        val type: String,
    ) {
        /**
         * For example, offset 0, size 24 and headerSize 8 give a payload from 8 of 16 bytes,
         * ending at 24.
         */
        val payloadOffset: Long = offset + headerSize
        val payloadSize: Long = size - headerSize
        val endOffset: Long = offset + size
    }

    /**
     * Any exception from building the options or from XMPMetaFactory.parseFromString is logged and turned into null,
     * which callers treat as "not a motion photo".
     */
    internal fun parseXmp(xmp: String): XmpInfo? {
        return try {
            val options = createXmpParseOptions()
            val meta = XMPMetaFactory.parseFromString(xmp, options)

            // Either the MotionPhoto or the MicroVideo flag counts. isTruthy accepts "1" or "true"
            // in any letter case.
            val isMotionPhoto = getXmpString(meta, NS_CAMERA, "MotionPhoto")?.let { isTruthy(it) } == true ||
                getXmpString(meta, NS_CAMERA, "MicroVideo")?.let { isTruthy(it) } == true
            // The MotionPhoto timestamp wins over the MicroVideo one. A missing or non-numeric
            // value leaves -1.
            val ppt = getXmpString(meta, NS_CAMERA, "MotionPhotoPresentationTimestampUs")?.toLongOrNull()
                ?: getXmpString(meta, NS_CAMERA, "MicroVideoPresentationTimestampUs")?.toLongOrNull()
                ?: -1L
            val items = parseDirectory(meta)
            val microVideoOffset = getXmpString(meta, NS_CAMERA, "MicroVideoOffset")?.toLongOrNull()

            XmpInfo(
                isMotionPhoto = isMotionPhoto,
                presentationTimestampUs = ppt,
                items = items,
                microVideoOffset = microVideoOffset,
            )
        } catch (e: Exception) {
            logE("XMP parse failed: ${e.message}", null)
            null
        }
    }

    private fun createXmpParseOptions(): ParseOptions = ParseOptions().apply {
        setDisallowDoctype(true)
    }

    /**
     * meta.countArrayItems(NS_CONTAINER, "Directory") is used as the item count, and items are read by the 1-based indexes
     * 1..count. If it throws or returns 0 or less, the list is empty.
     */
    private fun parseDirectory(meta: XMPMeta): List<DirectoryItem> {
        val count = try {
            meta.countArrayItems(NS_CONTAINER, "Directory")
        } catch (_: Throwable) {
            0
        }
        if (count <= 0) return emptyList()

        return (1..count).map { index ->
            parseDirectoryItem(meta, index)
        }
    }

    private fun parseDirectoryItem(meta: XMPMeta, index: Int): DirectoryItem {
        val basePath = XMPPathFactory.composeArrayItemPath("Directory", index)
        return DirectoryItem(
            mime = getDirectoryItemString(meta, basePath, "Mime"),
            semantic = getDirectoryItemString(meta, basePath, "Semantic"),
            length = getDirectoryItemString(meta, basePath, "Length")?.toLongOrNull() ?: 0L,
        )
    }

    /**
     * Tries the field directly under the directory entry first, then nested under a Container:Item
     * segment. This matches both placements that writeJpegMotionPhoto and other writers may use.
     */
    private fun getDirectoryItemString(meta: XMPMeta, basePath: String, field: String): String? {
        return getDirectoryItemPropertyString(
            meta = meta,
            itemPath = basePath,
            fieldName = field,
            nestedInContainerItem = false,
        ) ?: getDirectoryItemPropertyString(
            meta = meta,
            itemPath = basePath,
            fieldName = field,
            nestedInContainerItem = true,
        )
    }

    private fun getDirectoryItemPropertyString(
        meta: XMPMeta,
        itemPath: String,
        fieldName: String,
        nestedInContainerItem: Boolean,
    ): String? {
        // The path is itemPath, an optional container-item segment and the field segment, all
        // built with XMPPathFactory.composeStructFieldPath. Any exception while building it yields null instead of an error.
        val path = runCatching {
            val containerItemSegment = if (nestedInContainerItem) {
                XMPPathFactory.composeStructFieldPath(NS_CONTAINER, "Item")
            } else {
                ""
            }
            "$itemPath$containerItemSegment${XMPPathFactory.composeStructFieldPath(NS_ITEM, fieldName)}"
        }.getOrNull() ?: return null
        return getXmpString(meta, NS_CONTAINER, path)
    }

    /**
     * Trims the value. Blank values and lookup exceptions both become null, so callers only have
     * to check for null.
     */
    private fun getXmpString(meta: XMPMeta, ns: String, name: String): String? {
        return runCatching { meta.getPropertyString(ns, name)?.trim()?.takeIf { it.isNotEmpty() } }.getOrNull()
    }

    /**
     * Any other value, such as "0" or "yes", counts as false.
     */
    private fun isTruthy(v: String): Boolean = v == "1" || v.equals("true", ignoreCase = true)

    /** 按 Directory 或 MicroVideoOffset 给出的长度，从文件末尾拆出视频和封面。 */
    private fun extractVideo(
        file: File,
        xmpInfo: XmpInfo,
        outputDir: File,
    ): StandardLivePhotoInfo? {
        // Takes the length from the chosen directory item, and falls back to MicroVideoOffset only
        // when that length is missing or 0. With neither value positive, nothing is extracted.
        val item = findVideoItem(xmpInfo)
        var videoLength = item?.length?.takeIf { it > 0L }
            ?: xmpInfo.microVideoOffset?.takeIf { it > 0L }
            ?: run {
                logW("Container has no usable MotionPhoto item")
                return null
            }

        val fileLength = file.length()
        // Rejects lengths larger than the file here, so the subtraction below cannot go negative.
        if (videoLength > fileLength) {
            logW("Declared video length $videoLength exceeds file size $fileLength")
            return null
        }
        // For example, a 5,000,000-byte file with a declared length of 1,200,000 puts the video at
        // offset 3,800,000.
        var videoOffset = fileLength - videoLength
        val videoMime = item?.mime ?: "video/mp4"
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        // Both temp files are created before any copying. Every failure path below deletes both,
        // so a failure leaves neither behind.
        val videoTemp = File.createTempFile(
            "motion_video_",
            ".${extensionForMime(videoMime)}",
            outputDir,
        )
        val coverTemp = File.createTempFile(
            "motion_cover_",
            ".${extensionForImageFile(file)}",
            outputDir,
        )
        try {
            RandomAccessFile(file, "r").use { raf ->
                // 封面截止位置；mpvd 头既不属于封面也不属于视频
                var coverLength = videoOffset
                // If the declared length starts on an mpvd box, its 8-byte header is skipped. In
                // the example, the video becomes 1,199,992 bytes starting at 3,800,008, and the
                // cover still ends at 3,800,000.
                if (hasBoxTypeAt(raf, videoOffset, BOX_MPVD) && videoLength > ISOBMFF_BOX_HEADER_SIZE) {
                    logW("MotionPhoto length includes mpvd header, skipping header defensively")
                    coverLength = videoOffset
                    videoOffset += ISOBMFF_BOX_HEADER_SIZE
                    videoLength -= ISOBMFF_BOX_HEADER_SIZE
                } else {
                    // If instead an mpvd header sits just before the video, the cover ends before
                    // it. In the example, the cover would be the first 3,799,992 bytes.
                    val precedingOffset = videoOffset - ISOBMFF_BOX_HEADER_SIZE
                    if (hasBoxTypeAt(raf, precedingOffset, BOX_MPVD)) {
                        logI("Detected mpvd header before HEIC/AVIF video payload")
                        coverLength = precedingOffset
                    }
                }

                // This final range check guards the header adjustments above. It also requires a
                // cover of at least one byte and a video that ends inside the file.
                if (videoLength <= 0L || videoOffset < 0L || videoOffset + videoLength > fileLength ||
                    coverLength <= 0L || coverLength >= fileLength
                ) {
                    logW("Invalid video range offset=$videoOffset length=$videoLength size=$fileLength")
                    deleteQuietly(videoTemp, coverTemp)
                    return null
                }

                // copyRange returns false on a short read, which would mean the file ended before
                // the declared length.
                val copiedVideo = FileOutputStream(videoTemp).use { output ->
                    copyRange(raf, videoOffset, videoLength, output)
                }
                if (!copiedVideo) {
                    logW("Standard video copy ended before expected length")
                    deleteQuietly(videoTemp, coverTemp)
                    return null
                }

                // The cover is copied from offset 0 up to coverLength, with no trailer or mpvd
                // header.
                val copiedCover = FileOutputStream(coverTemp).use { output ->
                    copyRange(raf, 0L, coverLength, output)
                }
                if (!copiedCover || coverTemp.length() <= 0L) {
                    logW("Standard cover copy ended before expected length")
                    deleteQuietly(videoTemp, coverTemp)
                    return null
                }
            }

            logI("Extracted $videoLength bytes of video to ${videoTemp.name}")
            // presentationTimestampUs is passed through unchanged, so it may be -1.
            return StandardLivePhotoInfo(
                sourceFile = coverTemp,
                videoFile = videoTemp,
                videoMime = videoMime,
                videoLength = videoLength,
                presentationTimestampUs = xmpInfo.presentationTimestampUs,
            )
        } catch (e: Exception) {
            deleteQuietly(videoTemp, coverTemp)
            logW("Extract standard motion video failed: ${e.message}")
            return null
        }
    }

    /**
     * Reads only the 4-byte type at offset + 4 and ignores the size field. Offsets without room
     * for a full 8-byte header give false.
     */
    private fun hasBoxTypeAt(raf: RandomAccessFile, offset: Long, type: String): Boolean {
        if (offset < 0L || offset + ISOBMFF_BOX_HEADER_SIZE > raf.length()) return false
        raf.seek(offset + ISOBMFF_BOX_SIZE_FIELD_SIZE)
        return readAscii(raf, ISOBMFF_BOX_TYPE_SIZE) == type
    }

    /**
     * The caller owns the stream and closes it. Returns true only when exactly length bytes have
     * been written.
     */
    private fun copyRange(
        input: RandomAccessFile,
        offset: Long,
        length: Long,
        output: FileOutputStream
    ): Boolean {
        val buffer = ByteArray(IO_BUFFER_SIZE)
        input.seek(offset)
        var bytesLeft = length
        while (bytesLeft > 0L) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), bytesLeft).toInt())
            // A zero or negative read means end of file before length was reached, so the copy
            // reports failure instead of looping.
            if (read <= 0) return false
            output.write(buffer, 0, read)
            bytesLeft -= read
        }
        return true
    }

    /**
     * Tries three rules in order: a MotionPhoto semantic with a positive length, then any video/
     * MIME with a positive length, then a MotionPhoto semantic of any length. The last rule lets
     * extractVideo fall back to MicroVideoOffset while still taking the item's MIME.
     */
    internal fun findVideoItem(xmpInfo: XmpInfo): DirectoryItem? {
        return xmpInfo.items.firstOrNull { item ->
            item.semantic.equals("MotionPhoto", ignoreCase = true) && item.length > 0L
        } ?: xmpInfo.items.firstOrNull { item ->
            item.mime?.startsWith("video/") == true && item.length > 0L
        } ?: xmpInfo.items.firstOrNull { item ->
            item.semantic.equals("MotionPhoto", ignoreCase = true)
        }
    }

    /**
     * Only a quicktime MIME maps to mov. Every other MIME, including null, gives mp4.
     */
    private fun extensionForMime(mime: String?): String {
        return when {
            mime?.contains("quicktime") == true -> "mov"
            else -> "mp4"
        }
    }

    /**
     * Keeps the source extension for the supported image types, in lowercase, and uses jpg for
     * anything else.
     */
    private fun extensionForImageFile(file: File): String {
        val extension = file.extension.lowercase()
        return when (extension) {
            "jpg", "jpeg", "heic", "heif", "avif" -> extension
            else -> "jpg"
        }
    }

    /**
     * Null or missing files are skipped. A failed delete is logged and never thrown.
     */
    private fun deleteQuietly(vararg files: File?) {
        files.forEach { file ->
            if (file != null && file.exists() && !file.delete()) {
                logW("Failed to delete cache file: ${file.name}")
            }
        }
    }

    /**
     * Logging runs inside runCatching, so a failure in LogUtils never reaches the parsing or
     * writing code.
     */
    private fun logI(message: String) {
        runCatching { LogUtils.i(TAG, message) }
    }

    private fun logW(message: String) {
        runCatching { LogUtils.w(TAG, message, null) }
    }

    private fun logE(message: String, throwable: Throwable?) {
        runCatching { LogUtils.e(TAG, message, throwable) }
    }
}
