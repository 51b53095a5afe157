/*
 * Turns the bytes of a JPEG MPF segment, starting at its four-byte identifier, into an MpfInfo
 * tree. It returns null when the identifier is missing or the entry table falls outside the data.
 * parseMpfInfo reads the TIFF-style header to pick the byte order and walks the index IFD tag by
 * tag, counting the TIFF-relative offset it has reached. It then seeks to the entry table and
 * hands each 16-byte record to parseEntry. The range helpers convert exclusive end bounds into
 * inclusive ranges and back again for copying.
 */
package com.oplus.gallery.olive_decoder.mpf

import android.util.Log
import byteutils.readInt
import byteutils.readShort
import byteutils.reversedBytes
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

/**
 * Parses the MPF (Multi-Picture Format) block of a JPEG into an [MpfInfo].
 */
object JpegMpfParser {

    /**
     * Builds the range from start to end, excluding end; for example (1, 4) gives 1..3. The
     * Int.MIN_VALUE case returns EMPTY so that end - 1 cannot wrap around.
     */
    @JvmStatic
    fun copyFromWithRightExclude(start: Int, end: Int): IntRange {
        return if (end <= Int.MIN_VALUE) {
            IntRange.EMPTY
        } else {
            start..end - 1
        }
    }

    /**
     * Copies the bytes of an inclusive range, so 6..9 becomes copyOfRange(6, 10) and yields 4
     * bytes. An empty range gives an empty array without touching the source.
     */
    @JvmStatic
    fun ByteArray.sliceToByteArray(range: IntRange): ByteArray {
        return if (range.isEmpty()) {
            byteArrayOf()
        } else {
            copyBytes(range.first, range.last + 1)
        }
    }

    @JvmStatic
    fun ByteArray.copyBytes(fromIndex: Int, toIndex: Int): ByteArray {
        return copyOfRange(fromIndex, toIndex)
    }

    /**
     * True only when there are at least four bytes and they equal ZipFileFilter.MPF_IDENTIFIER;
     * shorter input returns false before the copy could fail.
     */
    fun ByteArray.isMpfHeader(): Boolean {
        if (size < 4) {
            return false
        }

        val header = ByteArray(4).also {
            copyInto(it, 0, 0, 4)
        }

        return header.contentEquals(ZipFileFilter.MPF_IDENTIFIER)
    }

    /**
     * Parses one 16-byte MP entry.
     */
    fun parseEntry(
        mpfInfo: MpfInfo,
        entryByteArray: ByteArray,
        byteOrder: ByteOrder,
    ): MpfInfo.MpfEntry {
        val mpfEntry = MpfInfo.MpfEntry(mpfInfo)

        // The 16 bytes are consumed in a fixed order: attribute 4, size 4, offset 4, then two
        // dependent-image fields of 2 each. The buffer's own order is never consulted; each read
        // passes the caller's order as a little-endian flag instead.
        val byteBuffer = ByteBuffer.wrap(entryByteArray)

        // Only bytes 1..3 of the attribute are kept, and the first byte is dropped.
        mpfEntry.individualAttribute = ByteArray(4).also { byteBuffer.get(it, 0, 4) }
            .sliceToByteArray(copyFromWithRightExclude(1, 4))
        mpfEntry.size = ByteArray(4).also { byteBuffer.get(it, 0, 4) }
            .readInt(byteOrder == ByteOrder.LITTLE_ENDIAN)
        mpfEntry.offset = ByteArray(4).also { byteBuffer.get(it, 0, 4) }
            .readInt(byteOrder == ByteOrder.LITTLE_ENDIAN)
        mpfEntry.dependentImage1 = ByteArray(2).also { byteBuffer.get(it, 0, 2) }
            .readShort(byteOrder == ByteOrder.LITTLE_ENDIAN)
        mpfEntry.dependentImage2 = ByteArray(2).also { byteBuffer.get(it, 0, 2) }
            .readShort(byteOrder == ByteOrder.LITTLE_ENDIAN)

        return mpfEntry
    }

    fun parseMpfInfo(byteArray: ByteArray): MpfInfo? {
        if (!byteArray.isMpfHeader()) {
            return null
        }

        Log.d("buildMpfInfo", "")

        val mpfInfo = MpfInfo()
        // Wraps a copy that starts after the identifier, so buffer positions line up with the
        // TIFF-relative offsets used by the arithmetic below.
        val byteBuffer = ByteBuffer.wrap(
            byteArray.sliceToByteArray(copyFromWithRightExclude(4, byteArray.size)),
        )
        val byteOrderTag = ByteArray(4).also { byteBuffer.get(it, 0, 4) }
        // If neither marker matches, the buffer keeps ByteBuffer's default big-endian order.
        if (byteOrderTag.contentEquals(ZipFileFilter.LITTLE_ENDIAN_MARKER)) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        } else if (byteOrderTag.contentEquals(ZipFileFilter.BIG_ENDIAN_MARKER)) {
            byteBuffer.order(ByteOrder.BIG_ENDIAN)
        }
        // entry is the IFD offset plus 2 for the count read next. With an offset of 8 it is 10,
        // which matches the buffer position after the count.
        var entry = 2 + ByteArray(4).also { byteBuffer.get(it, 0, 4) }
            .readInt(byteBuffer.order() == ByteOrder.LITTLE_ENDIAN)

        mpfInfo.tiffHeader = MpfInfo.TiffHeader(
            byteOrder = byteBuffer.order(),
            ifdOffset = entry - 2,
        )

        val mpfIndex = MpfInfo.MpfIndex(mpfInfo)
        // This count is read with the buffer's order, unlike the other fields, which go through
        // readInt or readShort.
        mpfIndex.ifdEntryCount = byteBuffer.short

        var tag: ByteArray
        var mpEntryOffset = 0
        var numberOfImages = 0
        while (true) {
            tag = ByteArray(2).also { byteBuffer.get(it, 0, 2) }
            // Tags are reversed in little-endian data so that one set of constants serves both
            // orders.
            if (byteBuffer.order() == ByteOrder.LITTLE_ENDIAN) {
                tag = tag.reversedBytes()
            }

            when {
                tag.contentEquals(ZipFileFilter.MP_FORMAT_VERSION_TAG) -> {
                    // Each IFD entry is 12 bytes: the 2-byte tag plus 10 more, whose last four
                    // (indices 6..9) hold the value. Here those four bytes are decoded as ASCII
                    // characters.
                    mpfIndex.mpfVersion = String(
                        ByteArray(10).also { byteBuffer.get(it, 0, 10) },
                        6,
                        4,
                        StandardCharsets.US_ASCII,
                    )
                    entry += 12
                }

                tag.contentEquals(ZipFileFilter.NUMBER_OF_IMAGES_TAG) -> {
                    numberOfImages =
                        ByteArray(10).also { byteBuffer.get(it, 0, 10) }
                            .sliceToByteArray(copyFromWithRightExclude(6, 10))
                            .readInt(byteBuffer.order() == ByteOrder.LITTLE_ENDIAN)
                    mpfIndex.numberOfImages = numberOfImages
                    entry += 12
                }

                tag.contentEquals(ZipFileFilter.MP_ENTRY_TAG) -> {
                    mpEntryOffset =
                        ByteArray(10).also { byteBuffer.get(it, 0, 10) }
                            .sliceToByteArray(copyFromWithRightExclude(6, 10))
                            .readInt(byteBuffer.order() == ByteOrder.LITTLE_ENDIAN)
                    mpfIndex.mpEntryOffset = mpEntryOffset
                    entry += 12
                }

                tag.contentEquals(ZipFileFilter.IMAGE_UID_LIST_TAG) -> {
                    // The unique-ID and total-frames tags keep the raw 10 bytes after the tag
                    // without decoding them.
                    mpfIndex.uniqueIdListValue = ByteArray(10).also { byteBuffer.get(it, 0, 10) }
                    entry += 12
                }

                tag.contentEquals(ZipFileFilter.TOTAL_FRAMES_TAG) -> {
                    mpfIndex.totalFramesValue = ByteArray(10).also { byteBuffer.get(it, 0, 10) }
                    entry += 12
                }

                else -> {
                    // No further known tag: step back so the next four bytes are read as the next IFD offset
                    byteBuffer.position(byteBuffer.position() - 2)
                    break
                }
            }
        }

        // The position is now entry + 4, because the loop stepped back to entry before this read.
        mpfIndex.nextIfdOffset = ByteArray(4).also { byteBuffer.get(it, 0, 4) }
            .readInt(byteBuffer.order() == ByteOrder.LITTLE_ENDIAN)
        mpfInfo.index = mpfIndex

        val mpValue = MpfInfo.MPFValue(mpfInfo)
        val mpfEntries = ArrayList<MpfInfo.MpfEntry>()
        // Rebases the entry-table offset onto the buffer. When the IFD begins where it is
        // declared, the terms cancel: entry 46, position 50 and mpEntryOffset 50 give 50. Long
        // arithmetic keeps large offsets from overflowing before the range check.
        val entriesPosition = mpEntryOffset.toLong() - (entry.toLong() + 4) + byteBuffer.position()
        if (entriesPosition < 0 || entriesPosition > byteBuffer.limit()) {
            return null
        }
        byteBuffer.position(entriesPosition.toInt())
        // Caps the count at the number of whole 16-byte records left, so with 40 bytes remaining
        // at most 2 entries pass and each read below fits. A negative count returns null.
        if (numberOfImages < 0 || numberOfImages > byteBuffer.remaining() / 16) {
            return null
        }
        repeat(numberOfImages) {
            val byteArray = ByteArray(16).also { byteBuffer.get(it, 0, 16) }
            mpfEntries.add(parseEntry(mpfInfo, byteArray, byteBuffer.order()))
        }
        // Index and entries are attached only here, and the early null returns never expose a
        // partly filled MpfInfo.
        mpValue.entries = mpfEntries
        mpfInfo.mpValue = mpValue

        return mpfInfo
    }
}
