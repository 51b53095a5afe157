/*
 * Reads a JPEG from a DecodeSource, splitting it into sections once and scanning them for MPF and
 * primary XMP data. isLivePhoto opens its own stream for a lighter XMP-only parse of the first
 * section and caches the pair, which getPrimaryXmpInfo then returns without scanning.
 */
package com.oplus.gallery.olive_decoder.reader

import com.adobe.xmp.XMPMeta
import com.oplus.gallery.olive_decoder.jpeg.JpegSection
import com.oplus.gallery.olive_decoder.jpeg.JpegSectionParser
import com.oplus.gallery.olive_decoder.jpeg.JpegXmpParser
import com.oplus.gallery.olive_decoder.mpf.JpegMpfParser
import com.oplus.gallery.olive_decoder.mpf.MpfInfo
import com.oplus.gallery.olive_decoder.source.DecodeSource
import com.oplus.gallery.olive_decoder.xmp.PrimaryXmpInfo
import kotlin.LazyThreadSafetyMode

class JpegOLiveReader(private val readerSource: DecodeSource) : OLiveReader {

    private var primaryPaiXmpInfo: Pair<XMPMeta, PrimaryXmpInfo>? = null

    /**
     * Parsed once, on first access and under a lock; null when the source has no stream or the
     * parser returns null.
     */
    private val jpegSections by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        readerSource.inputStream?.use {
            JpegSectionParser.parseStream(it)
        }
    }

    private fun getPrimaryXmpPairInfo(): Pair<XMPMeta, PrimaryXmpInfo>? {
        return primaryPaiXmpInfo ?: run {
            // With no cached pair, the first section that yields XMP wins; the result is not
            // stored, so each call rescans.
            jpegSections.orEmpty().forEach { jpegSection ->
                JpegXmpParser.parseFromBuffer(jpegSection)?.let {
                    return it
                }
            }
            return null
        }
    }

    override fun isLivePhoto(): Boolean {
        // A missing stream or no first section returns false and leaves the cached pair unchanged.
        val livePhotoSection = readerSource.inputStream?.use { inputStream ->
            JpegSectionParser.parseStream(
                inputStream, isPureXmpFormat = true, withXmpContent = false
            )?.getOrNull(0)
        } ?: return false
        primaryPaiXmpInfo = JpegXmpParser.parseFromBuffer(livePhotoSection)
        return primaryPaiXmpInfo?.second?.isLivePhoto() ?: false
    }

    override fun getMpfInfo(): MpfInfo? {
        jpegSections.orEmpty().forEach { jpegSection ->
            JpegMpfParser.parseMpfInfo(jpegSection.data)?.let {
                return it
            }
        }
        return null
    }

    override fun getPrimaryXmpInfo(): PrimaryXmpInfo? {
        return getPrimaryXmpPairInfo()?.second
    }


    fun getMpEndianOffset(): Int {
        return jpegSections?.let {
            var mpEndianOffset = 0
            // The last matching APP2 MPF section wins; a section at offset 100 gives 108, and no
            // match leaves 0.
            it.forEach { jpegSection ->
                // 0xE2 is the APP2 marker
                if (jpegSection.marker == 0xE2 && JpegMpfParser.run { jpegSection.data.isMpfHeader() }) {
                    // skip "MPF\u0000" identifier
                    mpEndianOffset = jpegSection.offset + 8
                }
            }
            mpEndianOffset
        } ?: 0
    }

    val sections get() = jpegSections
}
