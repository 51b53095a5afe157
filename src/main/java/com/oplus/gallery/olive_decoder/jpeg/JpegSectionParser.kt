/*
 * Splits the header of a JPEG stream into its marker segments, from SOI up to the start of scan.
 */
package com.oplus.gallery.olive_decoder.jpeg

import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream

object JpegSectionParser {
    private const val MARKER_PREFIX = 0xFF
    private const val SOI = 0xD8
    private const val EOI = 0xD9
    private const val SOS = 0xDA
    private const val APP1 = 0xE1
    private const val TEM = 0x01
    private const val RST0 = 0xD0
    private const val RST7 = 0xD7

    /**
     * Returns null when the stream does not start with SOI. isPureXmpFormat keeps only the APP1
     * XMP segments; withXmpContent false ends the scan at the first XMP segment instead of reading
     * the remaining headers. A stream that ends early gives the segments read so far.
     */
    fun parseStream(
        inputStream: InputStream,
        isPureXmpFormat: Boolean = false,
        withXmpContent: Boolean = true
    ): List<JpegSection>? {
        val input = DataInputStream(inputStream)
        if (input.read() != MARKER_PREFIX || input.read() != SOI) return null
        val sections = ArrayList<JpegSection>()
        var position = 2
        try {
            while (true) {
                val prefix = input.readUnsignedByte()
                position++
                if (prefix != MARKER_PREFIX) return sections
                val markerOffset = position - 1
                // Fill bytes: any number of 0xFF may come before the marker code.
                var marker = input.readUnsignedByte()
                position++
                while (marker == MARKER_PREFIX) {
                    marker = input.readUnsignedByte()
                    position++
                }
                if (marker == SOS || marker == EOI) return sections
                if (marker == TEM || marker in RST0..RST7) continue
                val length = input.readUnsignedShort()
                position += 2
                if (length < 2) return sections
                val data = ByteArray(length - 2)
                input.readFully(data)
                position += data.size
                val isXmp = marker == APP1 && JpegXmpParser.isXmpSection(data)
                if (!isPureXmpFormat || isXmp) {
                    sections.add(JpegSection(marker, markerOffset, data))
                }
                if (isXmp && !withXmpContent) return sections
            }
        } catch (e: EOFException) {
            return sections
        }
    }
}
