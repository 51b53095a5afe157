package com.renvizo.common.live.parse

import java.io.ByteArrayOutputStream
import java.io.File

/** Builds the kinds of live photo files the parsers read, byte by byte. */
object LiveFiles {
    const val NS_CAMERA = "http://ns.google.com/photos/1.0/camera/"
    const val NS_OP = "http://ns.camera-vendor.example/photos/1.0/camera/"
    const val XMP_ID = "http://ns.adobe.com/xap/1.0/\u0000"

    /** A 1x1 baseline JPEG skeleton: SOI, SOF0, SOS with a few entropy bytes, EOI; extra segments after SOI. */
    fun jpeg(vararg segments: ByteArray): ByteArray = ByteArrayOutputStream().apply {
        write(byteArrayOf(0xFF.toByte(), 0xD8.toByte()))
        segments.forEach { write(it) }
        write(segment(0xC0, byteArrayOf(8, 0, 1, 0, 1, 1, 1, 0x11, 0)))
        write(segment(0xDA, byteArrayOf(1, 1, 0, 0, 63, 0)))
        write(byteArrayOf(0x12, 0x34, 0x56, 0x78))
        write(byteArrayOf(0xFF.toByte(), 0xD9.toByte()))
    }.toByteArray()

    fun segment(marker: Int, payload: ByteArray): ByteArray {
        val length = payload.size + 2
        return byteArrayOf(0xFF.toByte(), marker.toByte(), (length shr 8).toByte(), length.toByte()) + payload
    }

    fun xmpSegment(xmp: String): ByteArray = segment(0xE1, (XMP_ID + xmp).toByteArray(Charsets.UTF_8))

    /** An MP4 that starts with a valid ftyp box, followed by an mdat holding [size] patterned bytes. */
    fun mp4(size: Int = 300): ByteArray {
        val ftyp = box("ftyp", "isom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp41".toByteArray())
        return ftyp + box("mdat", ByteArray(size) { (it * 7 + 3).toByte() })
    }

    fun box(type: String, payload: ByteArray): ByteArray = int32(payload.size + 8) + type.toByteArray() + payload

    fun int32(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    fun int16(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())

    fun write(dir: File, name: String, bytes: ByteArray): File = File(dir, name).apply {
        parentFile?.mkdirs()
        writeBytes(bytes)
    }

    /** A Google Motion Photo written by the app's own writer. */
    fun motionPhoto(dir: File, video: ByteArray = mp4(), name: String = "motion.jpg"): File {
        val cover = write(dir, "cover_src.jpg", jpeg())
        val videoFile = write(dir, "video_src.mp4", video)
        return StandardLivePhotoUtils.writeJpegMotionPhoto(cover, videoFile, File(dir, name), 250_000L)
    }

    /** A Huawei "KAPI" file: JPEG, MP4 and a 40-byte trailer (timing block, then LIVE_<video length>). */
    fun kapi(cover: ByteArray, video: ByteArray): ByteArray =
        cover + video + "1000:2000".padEnd(20).toByteArray() + "LIVE_${video.size}".padEnd(20).toByteArray()

    /** A vivo tail: "vivo" + JSON, its length, "cameralbum!", remaining length, 13 digits, token, signature. */
    fun vivoTail(token: String): ByteArray {
        val digits = token.take(13)
        val rest = token.drop(13)
        val json = """{"com.android.camera.moduleid":"live_photo","com.android.camera.livephoto":"$token"}"""
            .toByteArray(Charsets.US_ASCII)
        val signature = byteArrayOf(-1, -1, -1, -1, 0x1B, 0x2A, 0x39, 0x48, 0x57, 0x66, 0x75,
            0x84.toByte(), 0x93.toByte(), 0xA2.toByte(), 0xB3.toByte())
        val trailing = digits.toByteArray() + rest.toByteArray() + signature
        return "vivo".toByteArray() + json + int32(json.size) + "cameralbum!".toByteArray() +
            int32(4 + trailing.size) + trailing
    }

    /**
     * An OPlus Olive file: primary JPEG (XMP + MPF), a second MPF image (gain map) and the video
     * appended, listed in Container:Directory. Returns the file bytes and the primary image's.
     */
    fun olive(video: ByteArray): Pair<ByteArray, ByteArray> {
        val gainMap = jpeg()
        fun xmp(videoLength: Int) = """<x:xmpmeta xmlns:x="adobe:ns:meta/"><rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
<rdf:Description rdf:about="" xmlns:GCamera="$NS_CAMERA" xmlns:OpCamera="$NS_OP"
 xmlns:Container="http://ns.google.com/photos/1.0/container/" xmlns:Item="http://ns.google.com/photos/1.0/container/item/"
 GCamera:MotionPhoto="1" GCamera:MotionPhotoVersion="1" GCamera:MotionPhotoPresentationTimestampUs="400000"
 OpCamera:OLivePhotoVersion="2" OpCamera:VideoLength="$videoLength">
<Container:Directory><rdf:Seq>
<rdf:li rdf:parseType="Resource"><Container:Item Item:Mime="image/jpeg" Item:Semantic="Primary" Item:Length="0" Item:Padding="0"/></rdf:li>
<rdf:li rdf:parseType="Resource"><Container:Item Item:Mime="image/jpeg" Item:Semantic="GainMap" Item:Length="${gainMap.size}" Item:Padding="0"/></rdf:li>
<rdf:li rdf:parseType="Resource"><Container:Item Item:Mime="video/mp4" Item:Semantic="MotionPhoto" Item:Length="$videoLength" Item:Padding="0"/></rdf:li>
</rdf:Seq></Container:Directory></rdf:Description></rdf:RDF></x:xmpmeta>"""
        fun mpf(primarySize: Int, secondOffset: Int): ByteArray {
            val ifd = int16(3) +
                int16(0xB000) + int16(7) + int32(4) + "0100".toByteArray() +
                int16(0xB001) + int16(4) + int32(1) + int32(2) +
                int16(0xB002) + int16(7) + int32(32) + int32(50) +
                int32(0)
            val entries = int32(0x030000) + int32(primarySize) + int32(0) + int16(0) + int16(0) +
                int32(0) + int32(gainMap.size) + int32(secondOffset) + int16(0) + int16(0)
            return segment(0xE2, "MPF\u0000".toByteArray() + "MM".toByteArray() + int16(0x2A) + int32(8) + ifd + entries)
        }
        val xmpSeg = xmpSegment(xmp(video.size))
        // The MPF block's TIFF header starts 8 bytes after its marker, which follows SOI and XMP.
        val tiffStart = 2 + xmpSeg.size + 8
        val size = jpeg(xmpSeg, mpf(0, 0)).size
        val primary = jpeg(xmpSeg, mpf(size, size - tiffStart))
        return (primary + gainMap + video) to primary
    }
}
