/*
 * One JPEG marker segment: its marker code, the file offset of the segment's 0xFF byte, and the
 * payload that follows the two length bytes.
 */
package com.oplus.gallery.olive_decoder.jpeg

class JpegSection(
    val marker: Int,
    val offset: Int,
    val data: ByteArray
)
