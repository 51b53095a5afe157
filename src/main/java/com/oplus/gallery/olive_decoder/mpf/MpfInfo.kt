/*
 * The Multi-Picture Format block of a JPEG (APP2 "MPF"): its TIFF header, the MP index IFD and
 * the MP entries, one per image. Entry offsets count from the TIFF header, the first image's is 0.
 */
package com.oplus.gallery.olive_decoder.mpf

import java.nio.ByteOrder

class MpfInfo {
    var tiffHeader: TiffHeader? = null
    var index: MpfIndex? = null
    var mpValue: MPFValue? = null

    data class TiffHeader(
        val byteOrder: ByteOrder,
        val ifdOffset: Int,
    )

    class MpfIndex(val mpfInfo: MpfInfo) {
        var ifdEntryCount: Short = 0
        var mpfVersion: String? = null
        var numberOfImages: Int = 0
        var mpEntryOffset: Int = 0
        var uniqueIdListValue: ByteArray? = null
        var totalFramesValue: ByteArray? = null
        var nextIfdOffset: Int = 0
    }

    class MPFValue(val mpfInfo: MpfInfo) {
        var entries: List<MpfEntry> = emptyList()
    }

    class MpfEntry(val mpfInfo: MpfInfo) {
        var individualAttribute: ByteArray? = null
        var size: Int = 0
        var offset: Int = 0
        var dependentImage1: Short = 0
        var dependentImage2: Short = 0
    }
}
