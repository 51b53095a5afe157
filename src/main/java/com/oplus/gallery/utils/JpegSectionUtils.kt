/*
 * Scans a JPEG's parsed sections in list order and returns the first one whose bytes yield MPF
 * data or a usable primary XMP packet. The MPF methods pass each section's bytes to JpegMpfParser
 * and stop at the first non-null result. The XMP method checks sections with
 * JpegXmpParser.isXmpSection, trims each packet and parses it with XMPMetaFactory. It skips
 * micro-video packets, then builds a PrimaryXmpInfo holding either motion-photo fields plus
 * container items, or container items alone. A null list gives null from every method.
 */
package com.oplus.gallery.utils

import com.adobe.xmp.XMPException
import com.oplus.gallery.olive_decoder.mpf.JpegMpfParser
import com.oplus.gallery.olive_decoder.mpf.MpfInfo
import com.oplus.gallery.olive_decoder.utils.AppConst
import com.oplus.gallery.olive_decoder.xmp.PrimaryXmpInfo

import com.adobe.xmp.XMPMeta
import com.adobe.xmp.XMPMetaFactory
import com.oplus.gallery.olive_decoder.jpeg.JpegSection
import com.oplus.gallery.olive_decoder.jpeg.JpegXmpParser
import com.oplus.gallery.olive_decoder.xmp.XmpSpec

object JpegSectionUtils {
    /**
     * Returns the MpfInfo from the first section JpegMpfParser accepts. An empty list, or a list
     * with no accepted section, gives null.
     */
    @JvmStatic
    fun parseMpfInfo(list: List<JpegSection>?): MpfInfo? {
        if (list == null) return null
        var mpfInfo: MpfInfo? = null
        for (section in list) {
            mpfInfo = JpegMpfParser.parseMpfInfo(section.data)
            if (mpfInfo != null) {
                break
            }
        }
        return mpfInfo
    }

    /**
     * Same scan as parseMpfInfo, but also returns the section that matched, paired with its parsed
     * info.
     */
    @JvmStatic
    fun findMpfSection(jpegSections: List<JpegSection>?): Pair<JpegSection, MpfInfo>? {
        if (jpegSections == null) return null
        var matched: Pair<JpegSection, MpfInfo>? = null
        for (jpegSection in jpegSections) {
            val mpfInfo = JpegMpfParser.parseMpfInfo(jpegSection.data)
            if (mpfInfo != null) {
                matched = Pair(jpegSection, mpfInfo)
                break
            }
        }
        return matched
    }

    /**
     * The result pairs the parsed XMPMeta with a PrimaryXmpInfo built from it. A section that
     * fails to parse, is a micro-video packet, or fails while building yields no result, and the
     * scan moves to the next section.
     */
    @JvmStatic
    fun findPrimaryXmpSection(jpegSections: List<JpegSection>?): Pair<XMPMeta, PrimaryXmpInfo>? {
        if (jpegSections == null) return null
        var result: Pair<XMPMeta, PrimaryXmpInfo>? = null
        for (jpegSection in jpegSections) {
            var xmpMeta: XMPMeta? = null
            if (JpegXmpParser.isXmpSection(jpegSection.data)) {
                // Any exception while trimming or parsing is caught and leaves xmpMeta null. This
                // includes a negative array size when the trimmed length is under 29.
                val parseResult = kotlin.runCatching {
                    // Cut off trailing bytes after the last '>' that does not end a "?>"
                    val data = jpegSection.data
                    var length = data.size
                    // Example: data ending in "</x:xmpmeta>" followed by "<?xpacket end='w'?>" is
                    // handled as follows. The final '>' follows '?', so it is passed over. The '>'
                    // closing "</x:xmpmeta>" sets length to its index + 1, which cuts the trailer.
                    // Index 0 is never examined, and with no match the full size is kept.
                    inner@ for (i in length - 1 downTo 1) {
                        if (data[i] == '>'.code.toByte() && data[i - 1] != '?'.code.toByte()) {
                            length = i + 1
                            break@inner
                        }
                    }
                    // The XMP packet starts at byte 29 of the section data
                    val packet = ByteArray(length - 29)
                    System.arraycopy(
                        data,
                        29,
                        packet,
                        0,
                        packet.size,
                    )
                    return@runCatching XMPMetaFactory.parseFromBuffer(packet)
                }
                xmpMeta = parseResult.getOrNull()
            }
            // Runs only when parsing produced metadata. Sections that are not XMP or that failed
            // to parse leave result null.
            xmpMeta?.let {
                val microVideoProp =
                    it.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MicroVideoVersion")
                // A packet that declares GCamera:MicroVideoVersion produces no result, even if it
                // also has motion-photo fields.
                if (microVideoProp != null) {
                    return@let
                }
                val motionPhotoProp =
                    it.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MotionPhoto")
                // livePhotoSpecVersion 2 marks a MotionPhoto. Missing numeric properties default to 0,
                // except motionPhotoPrimaryPresentationTimestampUs, which defaults to -1.
                result = if (motionPhotoProp != null) {
                    // XMPException and NumberFormatException from toInt or toLong on malformed
                    // values are caught here. Either one discards this section's whole result.
                    try {
                        it to PrimaryXmpInfo().apply {
                            livePhotoSpecVersion = AppConst.LIVE_PHOTO_SPEC_VERSION_2
                            motionPhotoOwner = it.getProperty("http://ns.oplus.com/photos/1.0/camera/", "OpCamera:MotionPhotoOwner")?.value
                            // A value such as "true" is not an integer, so it throws
                            // NumberFormatException and drops this section.
                            motionPhoto = it.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MotionPhoto")?.value?.toInt() ?: 0
                            motionPhotoVersion = it.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MotionPhotoVersion")?.value
                                ?: ""
                            motionPhotoPresentationTimestampUs = it.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MotionPhotoPresentationTimestampUs")?.value?.toLong() ?: 0L
                            motionPhotoPrimaryPresentationTimestampUs = it.getProperty("http://ns.oplus.com/photos/1.0/camera/", "OpCamera:MotionPhotoPrimaryPresentationTimestampUs")?.value?.toLong() ?: -1L
                            hdrgmVersion = it.getProperty("http://ns.adobe.com/hdr-gain-map/1.0/", "hdrgm:Version")?.value
                            oLivePhotoVersion = it.getProperty("http://ns.oplus.com/photos/1.0/camera/", "OpCamera:OLivePhotoVersion")?.value?.toInt() ?: 0
                            // Array items are parsed with JpegXmpParser.getContainerItem for indices 0 to
                            // itemCount - 1. When there are none, containerItems keeps its default.
                            val itemCount = it.countArrayItems(XmpSpec.NS_CONTAINER, "Container:Directory")
                            if (itemCount > 0) {
                                containerItems = arrayListOf<PrimaryXmpInfo.ContainerItem>().apply {
                                    for (i in 0 until itemCount) {
                                        this.add(
                                            JpegXmpParser.getContainerItem(it, i)
                                        )
                                    }
                                }
                            }
                            // Read last, so a non-numeric OpCamera:VideoLength discards the fields
                            // already filled in above.
                            oLiveVideoLength = it.getProperty("http://ns.oplus.com/photos/1.0/camera/", "OpCamera:VideoLength")?.value?.toLong() ?: 0L
                        }
                    } catch (e: XMPException) {
                        e.printStackTrace()
                        null
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    // Non-motion-photo packets get only containerItems set; every other field
                    // keeps PrimaryXmpInfo's defaults. Only NumberFormatException is caught in
                    // this branch, so an XMPException from countArrayItems propagates out of the
                    // method.
                    try {
                        it to PrimaryXmpInfo().apply {
                            val itemCount = it.countArrayItems(XmpSpec.NS_CONTAINER, "Container:Directory")
                            if (itemCount > 0) {
                                containerItems = arrayListOf<PrimaryXmpInfo.ContainerItem>().apply {
                                    for (i in 0 until itemCount) {
                                        this.add(
                                            JpegXmpParser.getContainerItem(it, i)
                                        )
                                    }
                                }
                            }
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            // Stops at the first section that produced a result. Otherwise result is still null
            // when the next section is checked.
            if (result != null) {
                break
            }
        }
        return result
    }
}
