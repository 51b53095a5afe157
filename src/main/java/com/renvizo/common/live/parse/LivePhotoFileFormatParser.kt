/*
 * Splits a live photo file into a cover image and a video in an output directory by trying the
 * standard format first and the Huawei KAPI format second. probeFile only checks whether either
 * format matches. parseFile returns the first successful result tagged with its source, or null
 * when neither format parses the file.
 */
package com.renvizo.common.live.parse

import java.io.File

object LivePhotoFileFormatParser {
    private const val VIDEO_MIME_MP4 = "video/mp4"

    const val SOURCE_STANDARD = "standard"
    const val SOURCE_HUAWEI_KAPI = "HUAWEI_KAPI"

    fun probeFile(file: File): Boolean {
        return StandardLivePhotoUtils.probeFile(file) ||
            HuaweiKapiLivePhotoUtils.probeFile(file)
    }

    fun parseFile(file: File, outputDir: File): FileFormatParseResult? {
        StandardLivePhotoUtils.parseFile(file, outputDir)?.let {
            return FileFormatParseResult(
                coverFile = it.sourceFile,
                videoFile = it.videoFile,
                videoMime = it.videoMime,
                source = SOURCE_STANDARD
            )
        }
        // Reached only when the standard parse returns null; the video mime is fixed to MP4 here.
        HuaweiKapiLivePhotoUtils.parseFile(file, outputDir)?.let {
            return FileFormatParseResult(
                coverFile = it.coverFile,
                videoFile = it.videoFile,
                videoMime = VIDEO_MIME_MP4,
                source = SOURCE_HUAWEI_KAPI
            )
        }
        return null
    }

    data class FileFormatParseResult(
        val coverFile: File,
        val videoFile: File,
        val videoMime: String,
        val source: String
    )
}
