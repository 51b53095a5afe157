/*
 * Guards live photo parsing against a source that changes while it is being read. readStableSource
 * repeats a read until the fingerprints taken before and after it match, and gives up after
 * maxAttempts or on a null fingerprint. discardParseResultIfSourceChanged deletes the output files
 * of a read whose source changed.
 */
package com.renvizo.common.live.parse

import com.renvizo.common.utils.LogUtils
import java.io.File

/**
 * Returns true when the result must be thrown away, and false without touching anything when the
 * source is unchanged or the result is null.
 */
internal fun discardParseResultIfSourceChanged(
    sourceUnchanged: Boolean,
    outputDir: File,
    result: LivePhotoParser.ParseResult?
): Boolean {
    if (sourceUnchanged || result == null) {
        return false
    }
    val canonicalOutputDir = runCatching { outputDir.canonicalFile }.getOrNull()
    if (canonicalOutputDir != null) {
        val outputFiles = listOf(result.coverFile, result.videoFile)
            .distinctBy { file ->
                runCatching { file.canonicalPath }.getOrElse { file.absolutePath }
            }
        // Only delete files that were written directly into the output directory.
        outputFiles.forEach { file ->
            val isInOutputDir = runCatching { file.canonicalFile.parentFile == canonicalOutputDir }
                .getOrDefault(false)
            if (isInOutputDir && file.exists() && !file.delete()) {
                runCatching {
                    LogUtils.warn(
                        "LivePhotoImportManager",
                        "discard parse file failed: ${file.name}",
                        null
                    )
                }
            }
        }
    }
    return true
}

// Repeats the read until the source fingerprint is the same before and after it.
internal fun <F, V> readStableSource(
    maxAttempts: Int,
    fingerprintProvider: () -> F?,
    read: (F) -> V
): StableSourceRead<F, V>? {
    require(maxAttempts > 0)
    repeat(maxAttempts) {
        val fingerprint = fingerprintProvider() ?: return null
        val value = read(fingerprint)
        // A null second fingerprint differs from the non-null first one, so it counts as a change
        // and the loop retries.
        if (fingerprint == fingerprintProvider()) {
            return StableSourceRead(fingerprint, value)
        }
    }
    return null
}

internal fun hasCompleteSourceFingerprint(size: Long, modifiedTime: Long): Boolean {
    return size > 0L && modifiedTime > 0L
}
