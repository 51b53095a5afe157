/*
 * Parses the XMP packet carried in a JPEG segment and summarizes it as a PrimaryXmpInfo, returned
 * alongside the parsed metadata. parseFromBuffer checks for the 29-byte identifier, trims the
 * payload and parses it. It then branches on the camera markers: Version 1 motion photos yield
 * null, Version 2 fills the motion-photo fields, and anything else only collects the
 * Container:Directory entries. The init block runs once, on first use of the object, and registers
 * the prefixes that every later prefixed lookup depends on.
 */
package com.oplus.gallery.olive_decoder.jpeg

import com.adobe.xmp.XMPException
import com.oplus.gallery.olive_decoder.utils.AppConst
import com.oplus.gallery.olive_decoder.xmp.PrimaryXmpInfo
import com.oplus.gallery.olive_decoder.xmp.XmpSpec
import com.adobe.xmp.XMPMeta
import com.adobe.xmp.XMPMetaFactory
import com.adobe.xmp.impl.XMPMetaParser
import java.io.UnsupportedEncodingException
import java.util.logging.Logger

object JpegXmpParser {
    private const val TAG = "JpegXmpParser"

    private val logger = Logger.getLogger(TAG)

    private const val LIVEPHOTO_V1_SPEC_SUPPORT = false

    /**
     * A registration failure is only logged, so parsing still runs without the prefixes that
     * failed to register.
     */
    init {
        try {
            XMPMetaFactory.getSchemaRegistry().registerNamespace("http://ns.google.com/photos/1.0/camera/","GCamera")
            XMPMetaFactory.getSchemaRegistry().registerNamespace("http://ns.camera-vendor.example/photos/1.0/camera/","OpCamera")
            XMPMetaFactory.getSchemaRegistry().registerNamespace("http://ns.google.com/photos/1.0/container/","Container")
            XMPMetaFactory.getSchemaRegistry().registerNamespace("http://ns.google.com/photos/1.0/container/item/","Item")
            XMPMetaFactory.getSchemaRegistry().registerNamespace("http://ns.adobe.com/hdr-gain-map/1.0/","hdrgm")
        } catch (e: XMPException) {
            logger.warning("JpegXmpParser, [init] failed xmp registerNamespace")
        }
    }

    /**
     * Returns null when the segment lacks the identifier or the packet fails to parse. Version 1
     * is checked first, so a packet carrying both markers returns null.
     */
    fun parseFromBuffer(jpegSection: JpegSection): Pair<XMPMeta, PrimaryXmpInfo>? {
        val xmp = getXmpMeta(jpegSection) ?: return null
        if (isGoogleLivePhotoV1(xmp)) {
            return parseLivePhotoV1XmpData(xmp)
        }
        if (isGoogleLivePhotoV2(xmp)) {
            return try {
                parseLivePhotoV2XmpData(xmp)
            } catch (e: NumberFormatException) {
                logger.warning("JpegXmpParser, [parseFromBuffer] failed:${e.message}")
                null
            }
        }
        val primaryInfo = PrimaryXmpInfo()
        // containerItems is left null rather than empty when the directory is absent or has no
        // items.
        val containerSize = xmp.countArrayItems(XmpSpec.NS_CONTAINER, "Container:Directory")
        if (containerSize > 0) {
            primaryInfo.containerItems = arrayListOf()
            for (i in 0 until containerSize) {
                try {
                    primaryInfo.containerItems?.add(getContainerItem(xmp, i))
                } catch (e: NumberFormatException) {
                    logger.warning("JpegXmpParser, [parseFromBuffer] failed:${e.message}")
                    return null
                }
            }
        }
        return xmp to primaryInfo
    }

    /**
     * Missing Mime or Semantic becomes "", and missing Length or Padding becomes 0. A non-numeric
     * Length or Padding throws from toInt, outside the runCatching in getXmpMeta.
     */
    internal fun getContainerItem(xmp: XMPMeta, index: Int): PrimaryXmpInfo.ContainerItem {
        return PrimaryXmpInfo.ContainerItem().apply {
            mimeType = xmp.getStructField(XmpSpec.NS_CONTAINER, XmpSpec.getStructName(index), XmpSpec.NS_ITEM, "Item:Mime")?.value ?: ""
            semantic = xmp.getStructField(XmpSpec.NS_CONTAINER, XmpSpec.getStructName(index), XmpSpec.NS_ITEM, "Item:Semantic")?.value ?: ""
            length = xmp.getStructField(XmpSpec.NS_CONTAINER, XmpSpec.getStructName(index), XmpSpec.NS_ITEM, "Item:Length")?.value?.toInt() ?: 0
            padding = xmp.getStructField(XmpSpec.NS_CONTAINER, XmpSpec.getStructName(index), XmpSpec.NS_ITEM, "Item:Padding")?.value?.toInt() ?: 0
        }
    }

    // Returns the index just past the last '>' that does not close a processing instruction ("?>").
    private fun getXMPContentEnd(data: ByteArray): Int {
        // The scan stops at index 1 so that data[i - 1] stays in bounds. For a payload ending
        // "</x:xmpmeta>" followed by "<?xpacket end='w'?>", the final '>' is skipped and the end
        // lands just past "</x:xmpmeta>", dropping the trailer.
        for (i in data.size - 1 downTo 1) {
            if (data[i] == 62.toByte() && data[i - 1] != 63.toByte()) {
                return i + 1
            }
        }
        // If no qualifying '>' exists, the whole buffer is kept.
        return data.size
    }

    private fun getXmpMeta(jpegSection: JpegSection): XMPMeta? {
        return if (isXmpSection(jpegSection.data)) {
            runCatching {
                // The XMP packet follows the 29-byte identifier.
                val contentBytes = ByteArray(getXMPContentEnd(jpegSection.data) - 29)
                System.arraycopy(jpegSection.data, 29, contentBytes, 0, contentBytes.size)
                // Any parser exception is caught by runCatching and logged, and null is returned.
                XMPMetaParser.parse(contentBytes, null)
            }.onFailure {
                logger.warning("JpegXmpParser, [getXmpMeta] failed:${it.message}")
            }.getOrNull()
        } else null
    }

    private fun isGoogleLivePhotoV1(xmp: XMPMeta): Boolean {
        return xmp.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MicroVideoVersion") != null
    }

    private fun isGoogleLivePhotoV2(xmp: XMPMeta): Boolean {
        return xmp.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MotionPhoto") != null
    }

    fun isXmpSection(data: ByteArray): Boolean {
        // Shorter buffers cannot hold the identifier, so they are rejected without decoding.
        if (data.size < 29) return false
        return try {
            // Only the first 29 bytes are compared, including the trailing NUL.
            data.copyOfRange(0, 29).toString(Charsets.UTF_8) == "http://ns.adobe.com/xap/1.0/\u0000"
        } catch (e: UnsupportedEncodingException) {
            logger.warning("isXmpSection error, $e")
            false
        }
    }

    // Version 1 live photos are not supported.
    private fun parseLivePhotoV1XmpData(xmp: XMPMeta): Pair<XMPMeta, PrimaryXmpInfo>? {
        return null
    }

    /**
     * Every lookup tolerates absence. Non-null fields get defaults and nullable ones stay null, so
     * callers can tell "unset" from a real value.
     */
    private fun parseLivePhotoV2XmpData(xmp: XMPMeta): Pair<XMPMeta, PrimaryXmpInfo> {
        val xmpInfo = PrimaryXmpInfo().apply {
            // The version is set to 2 so callers can tell this branch from the generic path, which
            // leaves the field at its default.
            livePhotoSpecVersion = AppConst.LIVE_PHOTO_SPEC_VERSION_2
        }
        xmpInfo.motionPhoto = xmp.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MotionPhoto")?.value?.toInt() ?: 0
        xmpInfo.motionPhotoVersion = xmp.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MotionPhotoVersion")?.value ?: ""
        xmpInfo.motionPhotoPresentationTimestampUs = xmp.getProperty("http://ns.google.com/photos/1.0/camera/", "GCamera:MotionPhotoPresentationTimestampUs")?.value?.toLong() ?: 0
        // Unlike the other timestamp, which defaults to 0, this one defaults to -1, so an absent
        // value is distinguishable from a zero timestamp.
        xmpInfo.motionPhotoPrimaryPresentationTimestampUs = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:MotionPhotoPrimaryPresentationTimestampUs")?.value?.toLong() ?: -1
        xmpInfo.hdrgmVersion = xmp.getProperty("http://ns.adobe.com/hdr-gain-map/1.0/", "hdrgm:Version")?.value
        xmpInfo.motionPhotoOwner = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:MotionPhotoOwner")?.value
        xmpInfo.oLivePhotoVersion = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:OLivePhotoVersion")?.value?.toInt() ?: 0
        xmpInfo.oLiveVideoLength = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:VideoLength")?.value?.toLong() ?: 0
        // Kotlin's toBoolean yields true only for "true" in any letter case. Any other present
        // value becomes false, and an absent value stays null.
        xmpInfo.motionEnable = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:MotionPhotoEnable")?.value?.toBoolean()
        xmpInfo.motionSoundEnable = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:MotionPhotoSoundEnable")?.value?.toBoolean()
        xmpInfo.motionPhotoVideoStart = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:MotionPhotoVideoStart")?.value?.toLong()
        xmpInfo.motionPhotoVideoEnd = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:MotionPhotoVideoEnd")?.value?.toLong()
        xmpInfo.motionEditorFlag = xmp.getProperty("http://ns.camera-vendor.example/photos/1.0/camera/", "OpCamera:MotionPhotoEditorFlag")?.value?.toInt()

        // The container walk is the same one used on the generic path, so both paths report the
        // appended items the same way.
        val containerSize = xmp.countArrayItems(XmpSpec.NS_CONTAINER, "Container:Directory")
        if (containerSize > 0) {
            xmpInfo.containerItems = arrayListOf()
            for (i in 0 until containerSize) {
                xmpInfo.containerItems?.add(getContainerItem(xmp, i))
            }
        }
        return xmp to xmpInfo
    }
}
