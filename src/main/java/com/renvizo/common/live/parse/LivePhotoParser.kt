/*
 * Splits a live photo, a still image with an embedded video, into a cover image file and a video
 * file inside an output directory, or only checks whether a file is one. Both entry points first
 * reject a missing or empty file. They then try vendor SDKs picked by Build.BRAND and
 * Build.MANUFACTURER, then the vivo tail format, and finally the generic file-format parser. Each
 * vendor branch writes temp files into outputDir, accepts them only when both are non-empty, and
 * deletes them on any failure. It then returns null so the next branch runs. LinkageError is
 * caught throughout, so a vendor library absent at runtime only skips that branch.
 */
package com.renvizo.common.live.parse

import android.content.Context
import android.os.Build
import com.hihonor.mcs.media.datacenter.livephoto.LivePhotoUtils
import com.oplus.gallery.olive_decoder_android.AndroidOliveDecode
import com.renvizo.common.utils.LogUtils
import com.xiaomi.livephoto.MiLivePhotoTools
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.JvmStatic

/**
 * Builds the key=value log line recorded when a live photo parse succeeds.
 */
internal fun buildLiveParseSuccessLog(source: String): String {
    return "event=live_parse_success source=$source"
}

object LivePhotoParser {
    private const val TAG = "LivePhotoParser"
    private const val VIDEO_MIME_MP4 = "video/mp4"

    /**
     * The public SOURCE_ values go into ParseResult.source to tell the caller which branch
     * produced the result. The private BRAND_ values are only used for device matching.
     */
    const val SOURCE_HONOR: String = "HONOR"
    const val SOURCE_HUAWEI: String = "HUAWEI"
    private const val BRAND_HUAWEI = "HUAWEI"
    private const val BRAND_HONOR = "HONOR"
    /**
     * Each name in these sets is compared case-insensitively against both Build.BRAND and
     * Build.MANUFACTURER. For example, a device reporting brand "redmi" matches "Redmi".
     */
    private val OPLUS_FAMILY_BRANDS = setOf("OPPO", "OnePlus", "realme", "OPlus")
    private val XIAOMI_FAMILY_BRANDS = setOf("Xiaomi", "Redmi", "POCO", "Mi")
    const val SOURCE_VIVO: String = "vivo"
    const val SOURCE_OPLUS: String = "OPlus"
    const val SOURCE_XIAOMI: String = "Xiaomi"
    const val SOURCE_STANDARD: String = "standard"
    const val SOURCE_HUAWEI_KAPI: String = "HUAWEI_KAPI"

    /**
     * The cover and video files sit in the outputDir passed to parse and are left there for the
     * caller. videoMime is "video/mp4" in every vendor branch except OPlus, which can carry the
     * SDK's own video mime.
     */
    data class ParseResult(
        val coverFile: File,
        val videoFile: File,
        val videoMime: String,
        val source: String,
    )

    /**
     * 统一解析入口。先依次尝试各厂商 SDK / vivo 格式，均未命中时走通用 file-format 解析。
     */
    @JvmStatic
    fun parse(context: Context, path: String, outputDir: File): ParseResult? {
        val file = File(path)
        /**
         * Rejecting empty or non-file paths here means no vendor SDK is ever called on them.
         */
        if (!file.isFile || file.length() <= 0L) return null
        /**
         * The generic parser runs only when every vendor and vivo branch has returned null.
         */
        return parseWithVendorSdk(context, file, outputDir) ?: parseWithFileFormatParser(file, outputDir)
    }

    /**
     * 仅检测是否为 Live Photo，不会生成封面或拆出视频文件。
     */
    @JvmStatic
    fun probe(context: Context, path: String): Boolean {
        val file = File(path)
        if (!file.isFile || file.length() <= 0L) return false
        // Honor and Huawei share a single SDK check here. The vivo tail check and the file-format
        // probe below run on any brand.
        if ((isHonorDevice() || isHuaweiDevice()) && probeWithHonorSdk(path)) return true
        if (isOplusFamilyDevice() && probeWithOplusSdk(context, path)) return true
        if (isXiaomiFamilyDevice() && probeWithXiaomiSdk(context, path)) return true
        if (VivoLivePhotoUtils.hasVivoLiveTail(file)) return true
        return LivePhotoFileFormatParser.probeFile(file)
    }

    /**
     * A RuntimeException from the SDK is quietly treated as "not a live photo". Only a
     * LinkageError is logged.
     */
    private fun probeWithXiaomiSdk(context: Context, path: String): Boolean = try {
        MiLivePhotoTools.isDeviceSupportLivePhoto() && isXiaomiLivePhoto(context, path)
    } catch (e: RuntimeException) {
        false
    } catch (e: LinkageError) {
        LogUtils.w(TAG, "Xiaomi sdk unavailable for probe: ${e.message}", null)
        false
    }

    /**
     * 通用 file-format 兜底解析。
     */
    private fun parseWithFileFormatParser(file: File, outputDir: File): ParseResult? {
        // The fallback's result is copied field by field into this object's own ParseResult type.
        val result = LivePhotoFileFormatParser.parseFile(file, outputDir) ?: return null
        LogUtils.i(TAG, buildLiveParseSuccessLog(result.source))
        return ParseResult(
            coverFile = result.coverFile,
            videoFile = result.videoFile,
            videoMime = result.videoMime,
            source = result.source,
        )
    }

    private fun parseWithVendorSdk(context: Context, file: File, outputDir: File): ParseResult? {
        // The first non-null result wins. Branches for other brands return null at once, so on
        // most devices only one SDK branch plus the vivo branch do real work.
        return parseWithHonorSdk(file, outputDir, isHuawei = false)
            ?: parseWithHonorSdk(file, outputDir, isHuawei = true)
            ?: parseWithOplusSdk(context, file, outputDir)
            ?: parseWithXiaomiSdk(context, file, outputDir)
            ?: parseWithVivoFormat(context, file, outputDir)
    }

    /**
     * The vivo branch has no brand gate. Its exceptions are logged and turned into null so the
     * file-format fallback still gets a turn. The vivo info's sourceFile serves as the cover.
     */
    private fun parseWithVivoFormat(context: Context, file: File, outputDir: File): ParseResult? {
        try {
            val info = VivoLivePhotoUtils.parse(context, file, outputDir)
            if (info != null) {
                return ParseResult(info.sourceFile, info.videoFile, info.videoMime, SOURCE_VIVO)
            }
        } catch (e: RuntimeException) {
            LogUtils.w(TAG, "vivo branch parse failed: ${e.message}", null)
        } catch (e: LinkageError) {
            LogUtils.w(TAG, "vivo branch unavailable: ${e.message}", null)
        }
        return null
    }

    private fun parseWithXiaomiSdk(context: Context, file: File, outputDir: File): ParseResult? {
        if (!isXiaomiFamilyDevice()) return null
        // These are declared outside the try so the catch blocks can delete whatever temp files
        // exist at the moment of failure. deleteQuietly skips the null ones.
        var imageFile: File? = null
        var videoFile: File? = null
        return try {
            if (!MiLivePhotoTools.isDeviceSupportLivePhoto()) {
                LogUtils.i(TAG, "Xiaomi LivePhoto SDK reports device not supported")
                return null
            }
            if (!isXiaomiLivePhoto(context, file.path)) {
                LogUtils.i(TAG, "Xiaomi LivePhoto SDK reports not a live photo")
                return null
            }
            // The mkdirs result is not checked. If the directory still does not exist,
            // createTempFile throws an IOException, which the catch below handles.
            if (!outputDir.exists()) outputDir.mkdirs()
            val image = File.createTempFile("xiaomi_live_image_", ".jpg", outputDir)
            val video = File.createTempFile("xiaomi_live_video_", ".mp4", outputDir)
            imageFile = image
            videoFile = video
            val result = MiLivePhotoTools.decodeLivephoto(file.path, image.absolutePath, video.absolutePath)
            // createTempFile leaves empty files behind, so a non-null SDK result alone is not
            // enough. Both outputs must also have content.
            if (result == null || image.length() <= 0L || video.length() <= 0L) {
                LogUtils.w(TAG, "Xiaomi LivePhoto SDK decode failed", null)
                deleteQuietly(image, video)
                return null
            }
            LogUtils.i(TAG, "Xiaomi LivePhoto SDK parsed live photo, videoLength=${video.length()}")
            ParseResult(image, video, VIDEO_MIME_MP4, SOURCE_XIAOMI)
        } catch (e: IOException) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "Xiaomi LivePhoto SDK parse failed: ${e.message}", null)
            null
        } catch (e: RuntimeException) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "Xiaomi LivePhoto SDK parse failed: ${e.message}", null)
            null
        } catch (e: LinkageError) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "Xiaomi LivePhoto SDK unavailable: ${e.message}", null)
            null
        }
    }

    private fun parseWithHonorSdk(file: File, outputDir: File, isHuawei: Boolean): ParseResult? {
        // isHuawei=false requires the Honor brand and true requires Huawei. If brand and
        // manufacturer match one each, both calls in parseWithVendorSdk run, and the second is
        // labelled HUAWEI.
        if (if (isHuawei) !isHuaweiDevice() else !isHonorDevice()) return null
        val sourceName = if (isHuawei) SOURCE_HUAWEI else SOURCE_HONOR
        var imageFile: File? = null
        var videoFile: File? = null
        return try {
            if (!LivePhotoUtils.isLivePhoto(file.path)) {
                LogUtils.i(TAG, "$sourceName sdk reports not a live photo")
                return null
            }
            if (!outputDir.exists()) outputDir.mkdirs()
            val image = File.createTempFile("honor_live_image_", ".jpg", outputDir)
            val video = File.createTempFile("honor_live_video_", ".mp4", outputDir)
            imageFile = image
            videoFile = video
            // Both extractions run even when the image extraction fails. The combined check below
            // then rejects the pair and deletes both files.
            val imageExtracted = LivePhotoUtils.extractImage(file.path, image)
            val videoExtracted = LivePhotoUtils.extractVideo(file.path, video)
            if (!imageExtracted || !videoExtracted || image.length() <= 0L || video.length() <= 0L) {
                LogUtils.w(TAG, "$sourceName sdk extract failed image=$imageExtracted video=$videoExtracted", null)
                deleteQuietly(image, video)
                return null
            }
            LogUtils.i(TAG, "$sourceName sdk parsed live photo, videoLength=${video.length()}")
            ParseResult(image, video, VIDEO_MIME_MP4, sourceName)
        } catch (e: IOException) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "$sourceName sdk parse failed: ${e.message}", null)
            null
        } catch (e: RuntimeException) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "$sourceName sdk parse failed: ${e.message}", null)
            null
        } catch (e: LinkageError) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "$sourceName sdk unavailable: ${e.message}", null)
            null
        }
    }

    private fun parseWithOplusSdk(context: Context, file: File, outputDir: File): ParseResult? {
        if (!isOplusFamilyDevice()) return null
        // The support check runs before AndroidOliveDecode.create, so unsupported devices never
        // build a decoder.
        if (!isOplusOliveSupported(context)) {
            LogUtils.i(TAG, "OPlus OLiveSdk is not supported on this device")
            return null
        }
        // decode is held outside the try so the finally block can release its cache on every path,
        // including the early returns.
        var decode: AndroidOliveDecode? = null
        var imageFile: File? = null
        var videoFile: File? = null
        return try {
            decode = AndroidOliveDecode.create(context, file.path)
            if (!decode.isLivePhoto()) {
                LogUtils.i(TAG, "OPlus OLiveSdk reports not a live photo")
                return null
            }
            val livePhoto = decode.decode() ?: run {
                LogUtils.w(TAG, "OPlus OLiveSdk decode returned null", null)
                return null
            }
            // A mime is kept only if it starts with "video/". For example, "video/quicktime" is
            // kept and gives a .mov temp file, while a null or "image/jpeg" mime falls back to
            // video/mp4.
            val videoMime = livePhoto.microVideo?.mime?.takeIf { it.startsWith("video/") } ?: VIDEO_MIME_MP4
            if (!outputDir.exists()) outputDir.mkdirs()
            val image = File.createTempFile("oplus_live_image_", ".jpg", outputDir)
            val video = File.createTempFile("oplus_live_video_", ".${extensionForVideoMime(videoMime)}", outputDir)
            imageFile = image
            videoFile = video
            // originalStream is tried only when coverStream is null. If copying the cover stream
            // fails, the result is false, not null, so the elvis chain stops there.
            val imageExtracted = decode.getCoverStream()?.let { copyStreamToFile(it, image) }
                ?: decode.getOriginalStream()?.let { copyStreamToFile(it, image) }
                ?: false
            // exportVideo writes into the temp file's stream, and use closes that stream before
            // the lengths are read.
            val videoExtracted = video.outputStream().use { decode.exportVideo(it) }
            if (!imageExtracted || !videoExtracted || image.length() <= 0L || video.length() <= 0L) {
                LogUtils.w(TAG, "OPlus OLiveSdk extract failed image=$imageExtracted video=$videoExtracted", null)
                deleteQuietly(image, video)
                return null
            }
            LogUtils.i(TAG, "OPlus OLiveSdk parsed live photo: mime=$videoMime, length=${video.length()}")
            ParseResult(image, video, videoMime, SOURCE_OPLUS)
        } catch (e: IOException) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "OPlus OLiveSdk parse failed: ${e.message}", null)
            null
        } catch (e: RuntimeException) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "OPlus OLiveSdk parse failed: ${e.message}", null)
            null
        } catch (e: LinkageError) {
            deleteQuietly(imageFile, videoFile)
            LogUtils.w(TAG, "OPlus OLiveSdk unavailable: ${e.message}", null)
            null
        } finally {
            // 释放 SDK 解码产生的缓存文件
            runCatching { decode?.cleanCacheFiles() }
        }
    }

    private fun probeWithHonorSdk(path: String): Boolean = try {
        LivePhotoUtils.isLivePhoto(path)
    } catch (e: IOException) {
        false
    } catch (e: RuntimeException) {
        false
    } catch (e: LinkageError) {
        LogUtils.w(TAG, "honor sdk unavailable for probe: ${e.message}", null)
        false
    }

    /**
     * The support check sits inside the try so a LinkageError from the missing class is caught and
     * the probe simply reports false.
     */
    private fun probeWithOplusSdk(context: Context, path: String): Boolean {
        var decode: AndroidOliveDecode? = null
        return try {
            if (!isOplusOliveSupported(context)) return false
            decode = AndroidOliveDecode.create(context, path)
            decode.isLivePhoto()
        } catch (e: RuntimeException) {
            false
        } catch (e: LinkageError) {
            LogUtils.w(TAG, "OPlus OLiveSdk unavailable for probe: ${e.message}", null)
            false
        } finally {
            // 释放 probe 过程中 decode 产生的缓存文件
            decode?.let { runCatching { it.cleanCacheFiles() } }
        }
    }

    /**
     * Both streams are closed whether the copy succeeds or not. On IOException a partial file may
     * remain, and the caller deletes it after seeing false.
     */
    private fun copyStreamToFile(input: InputStream, outputFile: File): Boolean = try {
        input.use { inputStream ->
            FileOutputStream(outputFile).use { output ->
                inputStream.copyTo(output)
            }
        }
        true
    } catch (e: IOException) {
        LogUtils.w(TAG, "copy stream to ${outputFile.name} failed: ${e.message}", null)
        false
    }

    /**
     * A device counts as Honor if either BRAND or MANUFACTURER matches, ignoring case. The Huawei
     * check below works the same way.
     */
    private fun isHonorDevice(): Boolean =
        BRAND_HONOR.equals(Build.BRAND, ignoreCase = true) ||
            BRAND_HONOR.equals(Build.MANUFACTURER, ignoreCase = true)

    private fun isHuaweiDevice(): Boolean =
        BRAND_HUAWEI.equals(Build.BRAND, ignoreCase = true) ||
            BRAND_HUAWEI.equals(Build.MANUFACTURER, ignoreCase = true)

    private fun isOplusFamilyDevice(): Boolean = listOf(Build.BRAND, Build.MANUFACTURER)
        .any { value -> OPLUS_FAMILY_BRANDS.any { it.equals(value, ignoreCase = true) } }

    private fun isXiaomiFamilyDevice(): Boolean = listOf(Build.BRAND, Build.MANUFACTURER)
        .any { value -> XIAOMI_FAMILY_BRANDS.any { it.equals(value, ignoreCase = true) } }

    /**
     * The context-based check runs first, then the path-based one. A RuntimeException from either
     * counts as false, so the second check still runs after the first throws. A LinkageError is
     * not caught here and reaches the callers' handlers.
     */
    private fun isXiaomiLivePhoto(context: Context, path: String): Boolean {
        val isLivePhoto = try {
            MiLivePhotoTools.isLivePhoto(context, path)
        } catch (e: RuntimeException) {
            false
        }
        if (isLivePhoto) return true
        return try {
            MiLivePhotoTools.isLivePhotoFile(path)
        } catch (e: RuntimeException) {
            false
        }
    }

    private fun isOplusOliveSupported(context: Context): Boolean = try {
        AndroidOliveDecode.isDeviceSupportOlive(context)
    } catch (e: RuntimeException) {
        LogUtils.w(TAG, "OPlus OLiveSdk support check failed: ${e.message}", null)
        false
    } catch (e: LinkageError) {
        LogUtils.w(TAG, "OPlus OLiveSdk support check failed: ${e.message}", null)
        false
    }

    /**
     * Any mime containing "quicktime" maps to "mov", and everything else maps to "mp4". The mime
     * itself is not changed.
     */
    private fun extensionForVideoMime(mime: String): String = if (mime.contains("quicktime")) {
        "mov"
    } else {
        "mp4"
    }

    /**
     * Null entries and files that no longer exist are skipped. A failed delete is only logged,
     * never thrown, so cleanup inside catch blocks cannot replace the original failure.
     */
    private fun deleteQuietly(vararg files: File?) {
        files.forEach {
            if (it?.exists() == true && it.delete().not()) {
                LogUtils.w(TAG, "Failed to delete cache file: ${it.name}", null)
            }
        }
    }
}
