/*
 * Detects a metadata tail appended to the end of live-photo images and their companion videos, and
 * extracts clean copies of both. parseTail checks the tail layout backwards from the last bytes.
 * It yields the shared live-photo token, a millisecond timestamp and the offset where the original
 * media ends. parse reads the image tail, searches the MediaStore video collections for a video
 * whose own tail carries the same token, then copies each file's bytes up to its clean length into
 * temporary files in the output directory. The search queries widening time windows around the
 * image timestamp and then the whole library; all passes share one set of visited videos, and each
 * pass has its own probe budget, so no candidate is read twice and each pass stops after a fixed
 * number of reads.
 */
package com.renvizo.common.live.parse

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import com.renvizo.common.utils.LogUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile

import kotlin.math.max

import org.json.JSONObject

object VivoLivePhotoUtils {

    private const val TAG = "VivoLivePhotoUtils"

    /**
     * Chunk size for prefix copies; copyPrefix never asks for more than this or the bytes still
     * owed in one read.
     */
    private const val IO_BUFFER_SIZE = 64 * 1024
    private const val MILLIS_PER_SECOND = 1_000L
    /**
     * Only the last 64 KiB of a file are read when looking for a tail, so a tail (JSON plus
     * framing) larger than this cannot be found.
     */
    private const val MAX_VIVO_TAIL_SCAN_BYTES = 64 * 1024
    /**
     * Upper bound on the declared JSON length; a length field outside 1 to 16384 rejects the tail.
     */
    private const val MAX_VIVO_JSON_BYTES = 16 * 1024
    /**
     * Files of 64 bytes or less are rejected before any read, and videos reported at that size are
     * skipped without spending probe budget.
     */
    private const val MIN_VIVO_TAIL_BYTES = 64L
    private const val VIVO_LENGTH_FIELD_SIZE = 4
    private const val BYTE_MASK = 0xFF
    private const val VIDEO_MIME_MP4 = "video/mp4"

    private const val KEY_LIVE_PHOTO = "com.android.camera.livephoto"
    private const val KEY_MODULE_ID = "com.android.camera.moduleid"
    private const val VALUE_LIVE_PHOTO_MODULE = "live_photo"

    /**
     * Time windows, tried in this order, for videos dated near the image timestamp: plus or minus
     * 10 minutes, 1 day, 30 days and 365 days.
     */
    private val VIDEO_MATCH_WINDOWS_MS = longArrayOf(
        10 * 60_000L,
        24 * 60 * 60_000L,
        30 * 24 * 60 * 60_000L,
        365 * 24 * 60 * 60_000L
    )
    /**
     * Each window pass and the final full-library pass may open and parse at most 500 candidate
     * tails.
     */
    private const val MAX_TIME_WINDOW_TAIL_PROBES = 500
    private const val MAX_FULL_SCAN_TAIL_PROBES = 500

    private val VIVO_JSON_PREFIX = "vivo{".toByteArray(Charsets.US_ASCII)
    private val VIVO_MAGIC = "cameralbum!".toByteArray(Charsets.US_ASCII)
    /**
     * These bytes must be the very last bytes of a file for a tail to be recognised.
     */
    private val VIVO_TAIL_SIGNATURE = byteArrayOf(
        0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
        0x1B, 0x2A, 0x39, 0x48, 0x57, 0x66, 0x75,
        0x84.toByte(), 0x93.toByte(), 0xA2.toByte(), 0xB3.toByte()
    )
    /**
     * Number of ASCII digits after the remaining-length field, read as a millisecond timestamp.
     */
    private const val VIVO_TIMESTAMP_LENGTH = 13

    /**
     * Result of parseTail: the token that links an image to its video, the optional timestamp, and
     * cleanLength, the count of leading bytes that come before the tail and form the media itself.
     */
    data class VivoTailMetadata(
        val livePhotoId: String,
        val timestampMs: Long?,
        val cleanLength: Long
    )

    /**
     * Returned by parse; both files are temporary copies in the output directory, and the caller
     * owns them once returned.
     */
    data class VivoLivePhotoInfo(
        val sourceFile: File,
        val videoFile: File,
        val videoMime: String,
        val videoLength: Long
    )

    /**
     * Reads only the file tail; any exception, including a missing or unreadable file, is reported
     * as false.
     */
    fun hasVivoLiveTail(imageFile: File): Boolean {
        return try {
            parseFileTail(imageFile) != null
        } catch (e: Exception) {
            LogUtils.w(TAG, "Probe vivo live tail failed: ${e.message}", null)
            false
        }
    }

    /**
     * Returns null on every failure path: a missing tail, no matching video, a token mismatch or a
     * copy error. In each case the finally block removes any temporary files already created,
     * since it also runs for the early returns inside try.
     */
    fun parse(context: Context, imageFile: File, outputDir: File): VivoLivePhotoInfo? {
        var cleanVideo: File? = null
        var cleanImage: File? = null
        var result: VivoLivePhotoInfo? = null

        return try {
            val imageTail = parseFileTail(imageFile)
                ?: run {
                    LogUtils.i(TAG, "Selected image has no vivo live tail")
                    return null
                }

            val pairedVideo = findPairedVideo(context, imageTail)
                ?: run {
                    LogUtils.w(TAG, "No paired vivo live video found", null)
                    return null
                }

            // The paired video's tail is read again rather than reused from the search, so its
            // cleanLength is available here and its token is confirmed a second time.
            val videoTail = parseUriTail(
                context = context,
                uri = pairedVideo.uri,
                knownSize = pairedVideo.byteSize
            ) ?: run {
                LogUtils.w(TAG, "Paired video has no vivo live tail", null)
                return null
            }

            // The search only returns a video whose token matched, so a difference here is treated
            // as the video having changed between the two reads.
            if (videoTail.livePhotoId != imageTail.livePhotoId) {
                LogUtils.w(TAG, "Paired video token changed while parsing", null)
                return null
            }

            // The mkdirs result is ignored; if the directory is still missing, createTempFile
            // throws an IOException that the catch below turns into null.
            if (!outputDir.exists()) {
                outputDir.mkdirs()
            }

            // Copy image and video without their vivo tails
            cleanImage = File.createTempFile("vivo_live_image_", ".jpg", outputDir)
            // Copies exactly cleanLength bytes, so the copy ends where the tail's prefix begins.
            if (!copyFilePrefix(imageFile, imageTail.cleanLength, cleanImage)) {
                LogUtils.w(TAG, "Copy vivo live image prefix failed", null)
                return null
            }

            cleanVideo = File.createTempFile("vivo_live_video_", ".mp4", outputDir)
            if (!copyUriPrefix(context, pairedVideo.uri, videoTail.cleanLength, cleanVideo)) {
                LogUtils.w(TAG, "Copy vivo live video prefix failed", null)
                return null
            }

            if (cleanImage.length() <= 0L || cleanVideo.length() <= 0L) {
                LogUtils.w(TAG, "vivo live clean outputs are empty", null)
                return null
            }

            result = VivoLivePhotoInfo(
                sourceFile = cleanImage,
                videoFile = cleanVideo,
                videoMime = pairedVideo.mimeType ?: VIDEO_MIME_MP4,
                videoLength = cleanVideo.length()
            )
            LogUtils.i(TAG, "Parsed vivo live photo with token=${imageTail.livePhotoId}")
            result
        } catch (e: SecurityException) {
            LogUtils.w(TAG, "Parse vivo live photo failed: video library not accessible ${e.message}", null)
            null
        } catch (e: RuntimeException) {
            LogUtils.w(TAG, "Parse vivo live photo failed: ${e.message}", null)
            null
        } catch (e: IOException) {
            LogUtils.w(TAG, "Parse vivo live photo failed with IOException: ${e.message}", null)
            null
        } finally {
            // Temporary outputs are only kept when a result was built
            if (result == null) {
                deleteQuietly(cleanImage, cleanVideo)
            }
        }
    }

    /**
     * Reads up to MAX_VIVO_TAIL_SCAN_BYTES from the end of a local file and hands them to
     * parseTail with their absolute start offset.
     */
    private fun parseFileTail(file: File): VivoTailMetadata? {
        val fileLength = file.length()
        if (fileLength <= MIN_VIVO_TAIL_BYTES) return null

        // For a 3,000,000-byte file, tailSize is 65,536 and tailStart is 2,934,464; for a
        // 10,000-byte file the whole file is read and tailStart is 0.
        val tailSize = minOf(fileLength, MAX_VIVO_TAIL_SCAN_BYTES.toLong()).toInt()
        val tailStart = fileLength - tailSize
        val tail = ByteArray(tailSize)
        RandomAccessFile(file, "r").use { input ->
            input.seek(tailStart)
            input.readFully(tail)
        }
        return parseTail(tail, tailStart, fileLength)
    }

    /**
     * Works like parseFileTail for a content Uri. The length comes from the descriptor's statSize,
     * else the MediaStore size passed in, else the channel size. An unknown length (-1) returns
     * null.
     */
    private fun parseUriTail(
        context: Context,
        uri: Uri,
        knownSize: Long? = null
    ): VivoTailMetadata? {
        val fd = context.contentResolver.openFileDescriptor(uri, "r") ?: return null
        fd.use {
            FileInputStream(it.fileDescriptor).use { input ->
                val fileLength = when {
                    it.statSize > 0L -> it.statSize
                    knownSize != null && knownSize > 0L -> knownSize
                    else -> runCatching { input.channel.size() }.getOrDefault(-1L)
                }
                if (fileLength <= MIN_VIVO_TAIL_BYTES) return null

                val tailSize = minOf(fileLength, MAX_VIVO_TAIL_SCAN_BYTES.toLong()).toInt()
                val tailStart = fileLength - tailSize
                // Seeks through the stream's channel, so the reads that follow start at tailStart.
                input.channel.position(tailStart)

                val tail = ByteArray(tailSize)
                var totalRead = 0
                // read may return fewer bytes than asked, so the loop runs until the tail is full;
                // reaching end of stream early yields null.
                while (totalRead < tailSize) {
                    val read = input.read(tail, totalRead, tailSize - totalRead)
                    if (read < 0) return null
                    totalRead += read
                }
                return parseTail(tail, tailStart, fileLength)
            }
        }
    }

    /**
     * Parses the vivo tail read from the end of a file. Expected layout, ending at the end of [tail]:
     * "vivo{" JSON, 4-byte JSON length, "cameralbum!", 4-byte remaining length,
     * 13 ASCII timestamp digits, token, signature.
     */
    internal fun parseTail(tail: ByteArray, tailStart: Long, totalLength: Long): VivoTailMetadata? {
        // Works backwards: the signature is located first and must end exactly at the last byte of
        // the buffer, otherwise there is no tail.
        val signatureStart = lastIndexOf(tail, VIVO_TAIL_SIGNATURE, tail.lastIndex)
        if (signatureStart < 0 || signatureStart + VIVO_TAIL_SIGNATURE.size != tail.size) {
            return null
        }

        // The magic must sit before the signature, with room in front of it for the 4-byte JSON
        // length field.
        val endTokenStart = lastIndexOf(tail, VIVO_MAGIC, signatureStart - 1)
        if (endTokenStart < VIVO_LENGTH_FIELD_SIZE) return null

        val jsonLengthStart = endTokenStart - VIVO_LENGTH_FIELD_SIZE
        val jsonEnd = endTokenStart + VIVO_MAGIC.size
        // jsonEnd is the index just after the magic, where the remaining-length field begins;
        // jsonLengthFieldEnd is just after that field.
        val jsonLengthFieldEnd = jsonEnd + VIVO_LENGTH_FIELD_SIZE
        if (jsonLengthFieldEnd > tail.size) return null

        // readUInt32BigEndian returns a signed Int, so a field with its top bit set is negative
        // and falls outside 1..16384 like any other bad length.
        val jsonLength = readUInt32BigEndian(tail, jsonLengthStart)
            ?.takeIf { it in 1..MAX_VIVO_JSON_BYTES }
            ?: return null
        val declaredJsonEnd = readUInt32BigEndian(tail, jsonEnd) ?: return null
        // The remaining-length field counts every byte from its own start to the end of the tail,
        // itself included; for example 4 + 13 digits + 20 token bytes + 15 signature bytes = 52.
        if (declaredJsonEnd != tail.size - jsonEnd) return null

        // The JSON ends right before its length field. The prefix's final '{' is the JSON's first
        // byte, so the prefix begins 4 bytes before jsonStart. JSON that reaches back before the
        // scanned window makes jsonPrefixStart negative and is rejected.
        val jsonStart = jsonLengthStart - jsonLength
        val jsonPrefixStart = jsonStart - (VIVO_JSON_PREFIX.size - 1)
        if (jsonPrefixStart < 0 || !startsWith(tail, VIVO_JSON_PREFIX, jsonPrefixStart)) {
            return null
        }

        val json = String(tail, jsonStart, jsonLength, Charsets.US_ASCII)
        // Malformed JSON yields null instead of throwing, and only tails whose module id equals
        // live_photo are accepted.
        val root = runCatching { JSONObject(json) }.getOrNull() ?: return null
        if (root.optString(KEY_MODULE_ID) != VALUE_LIVE_PHOTO_MODULE) return null

        // The 13 bytes after the remaining-length field count as the timestamp only when all are
        // digits; otherwise the value is null.
        val trailingTimestampDigits = readAsciiDigits(
            bytes = tail,
            start = jsonLengthFieldEnd,
            length = VIVO_TIMESTAMP_LENGTH
        )
        // The token runs from just after the timestamp up to the signature; if that span is empty
        // or negative, its length clamps to 0 and the token is null.
        val trailingTokenStart = jsonLengthFieldEnd + VIVO_TIMESTAMP_LENGTH
        val trailingTokenLength = maxOf(0, signatureStart - trailingTokenStart)
        val trailingToken = if (trailingTokenLength > 0) {
            String(tail, trailingTokenStart, trailingTokenLength, Charsets.US_ASCII)
        } else {
            null
        }

        // Digits and trailing token are joined only when both are present, giving a token
        // comparable with the one the JSON stores.
        val joinedToken = if (
            trailingTimestampDigits.isNullOrBlank().not() &&
            trailingToken.isNullOrBlank().not()
        ) {
            trailingTimestampDigits + trailingToken
        } else {
            null
        }

        // A non-blank JSON token is used first, then the joined trailing token; with neither,
        // there is no tail.
        val livePhotoToken = root.optString(KEY_LIVE_PHOTO)
            .takeIf { it.isNotBlank() }
            ?: joinedToken
            ?: return null

        // When both sources exist they must agree, which rejects a tail whose JSON and binary
        // fields disagree.
        if (joinedToken != null && joinedToken != livePhotoToken) return null

        // The timestamp comes from the token's first 13 characters when all are digits; for
        // example, token 1234567890123abc gives 1234567890123. Otherwise the trailing digits are
        // used, and the timestamp is null when both fail.
        val timestampToken = livePhotoToken
            .take(VIVO_TIMESTAMP_LENGTH)
            .takeIf { it.length == VIVO_TIMESTAMP_LENGTH && it.all(Char::isDigit) }
        val timestampMs = timestampToken?.toLongOrNull()
            ?: trailingTimestampDigits?.toLongOrNull()

        // cleanLength is the absolute offset of the prefix, so everything before it is the
        // original media; for example, tailStart 2,934,464 and jsonPrefixStart 60,000 give
        // 2,994,464. An offset of 0, or one at or past the end, leaves nothing to keep or nothing
        // to strip and is rejected.
        val cleanLength = tailStart + jsonPrefixStart
        if (cleanLength <= 0L || cleanLength >= totalLength) return null

        return VivoTailMetadata(
            livePhotoId = livePhotoToken,
            timestampMs = timestampMs,
            cleanLength = cleanLength
        )
    }

    /**
     * A matched candidate video; byteSize is the MediaStore size when known and is passed on as a
     * length hint.
     */
    data class PairedVideo(
        val uri: Uri,
        val byteSize: Long?,
        val mimeType: String?
    )

    /**
     * Selection and arguments for a MediaStore query; both null select every row.
     */
    data class VideoQuery(
        val selection: String?,
        val selectionArgs: Array<String>?
    )

    /**
     * Caps how many candidate tails one search pass may read; a new budget is created for each
     * pass.
     */
    class TailProbeBudget(
        private val maxProbes: Int,
        private val scanLabel: String
    ) {
        var checkedCount: Int = 0
            private set

        val exhausted: Boolean
            get() = checkedCount >= maxProbes

        fun exhaustedMessage(): String {
            return "Stop vivo $scanLabel after $checkedCount candidates"
        }

        /**
         * Counts a probe and returns true, or returns false without counting once maxProbes reads
         * have been spent.
         */
        fun tryConsume(): Boolean {
            if (exhausted) return false
            checkedCount++
            return true
        }
    }

    /**
     * Returns the first video whose tail token equals the image's, or null after all passes.
     */
    private fun findPairedVideo(
        context: Context,
        imageTail: VivoTailMetadata
    ): PairedVideo? {
        // Shared across every pass, so a video already read in a narrower window is skipped in
        // wider windows and in the full scan and does not spend their budgets.
        val visitedVideos = mutableSetOf<String>()
        val imageTimestamp = imageTail.timestampMs

        // Search in growing time windows around the image timestamp first
        if (imageTimestamp != null) {
            for (windowMs in VIDEO_MATCH_WINDOWS_MS) {
                val timeQuery = buildTimeVideoQuery(imageTimestamp, windowMs)
                val budget = TailProbeBudget(
                    maxProbes = MAX_TIME_WINDOW_TAIL_PROBES,
                    scanLabel = "time-window scan windowMs=$windowMs"
                )
                val paired = findPairedVideo(context, imageTail, timeQuery, visitedVideos, budget)
                if (paired != null) return paired
                // An exhausted budget only ends this window; the next, wider window starts with a
                // new budget.
                if (budget.exhausted) {
                    LogUtils.w(TAG, budget.exhaustedMessage(), null)
                }
            }
        }

        val fullScanBudget = TailProbeBudget(
            maxProbes = MAX_FULL_SCAN_TAIL_PROBES,
            scanLabel = "full-library fallback scan"
        )
        // The full scan has no selection, so it covers every video in sort order, except those
        // already visited.
        val paired = findPairedVideo(context, imageTail, VideoQuery(null, null), visitedVideos, fullScanBudget)
        if (paired == null && fullScanBudget.exhausted) {
            LogUtils.w(TAG, fullScanBudget.exhaustedMessage(), null)
        }
        return paired
    }

    /**
     * Builds an OR over three date columns, each compared in its own unit.
     */
    private fun buildTimeVideoQuery(
        timestampMs: Long,
        windowMs: Long
    ): VideoQuery {
        // The lower bound clamps at 0, and seconds come from integer division; for example,
        // timestamp 5,000,000 ms with window 600,000 ms gives 4,400,000 to 5,600,000 ms and 4,400
        // to 5,600 s.
        val minMs = max(0L, timestampMs - windowMs)
        val maxMs = timestampMs + windowMs
        val minSeconds = minMs / MILLIS_PER_SECOND
        val maxSeconds = maxMs / MILLIS_PER_SECOND
        // date_added and date_modified are in seconds, datetaken in milliseconds
        return VideoQuery(
            selection = "(" +
                "${MediaStore.Video.Media.DATE_ADDED} BETWEEN ? AND ? OR " +
                "${MediaStore.Video.Media.DATE_MODIFIED} BETWEEN ? AND ? OR " +
                "${MediaStore.Video.Media.DATE_TAKEN} BETWEEN ? AND ?" +
                ")",
            selectionArgs = arrayOf(
                minSeconds.toString(), maxSeconds.toString(),
                minSeconds.toString(), maxSeconds.toString(),
                minMs.toString(), maxMs.toString()
            )
        )
    }

    /**
     * Queries the external and then the internal video collection with the same selection. It
     * stops at the first match, and it skips the next collection once the budget is spent.
     */
    private fun findPairedVideo(
        context: Context,
        imageTail: VivoTailMetadata,
        query: VideoQuery,
        visitedVideos: MutableSet<String>,
        probeBudget: TailProbeBudget? = null
    ): PairedVideo? {
        val collections = listOf(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.INTERNAL_CONTENT_URI
        )

        for (collection in collections) {
            val paired = queryVideoCollection(
                context = context,
                collection = collection,
                imageTail = imageTail,
                query = query,
                visitedVideos = visitedVideos,
                probeBudget = probeBudget
            )
            if (paired != null) return paired
            if (probeBudget?.exhausted == true) return null
        }

        return null
    }

    /**
     * Returns a match or null; a query that throws SecurityException or another RuntimeException
     * is logged and treated as no match.
     */
    private fun queryVideoCollection(
        context: Context,
        collection: Uri,
        imageTail: VivoTailMetadata,
        query: VideoQuery,
        visitedVideos: MutableSet<String>,
        probeBudget: TailProbeBudget? = null
    ): PairedVideo? {
        val selection = query.selection
        val selectionArgs = query.selectionArgs
        try {
            val cursor = context.contentResolver.query(
                collection,
                VIDEO_PROJECTION,
                selection,
                selectionArgs,
                VIDEO_SORT_ORDER
            ) ?: return null

            cursor.use {
                val idIndex = it.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val sizeIndex = it.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val mimeIndex = it.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)

                while (it.moveToNext()) {
                    val id = it.getLong(idIndex)
                    // Keys include the collection Uri because ids in the two collections may
                    // repeat; a key already in the set is skipped without spending budget.
                    if (!visitedVideos.add("$collection#$id")) continue

                    val size = getLongOrNull(it, sizeIndex)
                    // Videos known to be too small for a tail are skipped before the budget is
                    // charged; a video of unknown size is still probed.
                    if (size != null && size <= MIN_VIVO_TAIL_BYTES) continue
                    // The budget is charged before the read, so an unreadable candidate still
                    // counts toward the limit.
                    if (probeBudget?.tryConsume() == false) return null

                    val mime = getStringOrNull(it, mimeIndex)
                    val uri = ContentUris.withAppendedId(collection, id)
                    // An error on one candidate only skips it; the loop goes on with the next row.
                    val candidateTail = try {
                        parseUriTail(context, uri, size)
                    } catch (e: SecurityException) {
                        LogUtils.w(TAG, "Skip inaccessible vivo live video candidate: $uri", null)
                        null
                    } catch (e: IOException) {
                        LogUtils.w(TAG, "Skip unreadable vivo live video candidate: $uri", null)
                        null
                    } catch (e: RuntimeException) {
                        LogUtils.w(TAG, "Skip invalid vivo live video candidate: $uri", null)
                        null
                    }
                    // A null candidate tail never matches, because the image's livePhotoId is a
                    // non-null String.
                    if (candidateTail?.livePhotoId == imageTail.livePhotoId) {
                        return PairedVideo(uri = uri, byteSize = size, mimeType = mime)
                    }
                }
            }
        } catch (e: SecurityException) {
            LogUtils.w(TAG, "No permission to query vivo live paired videos: ${e.message}", null)
        } catch (e: RuntimeException) {
            LogUtils.w(TAG, "Query vivo live paired videos failed: ${e.message}", null)
        }

        return null
    }

    /**
     * A non-positive length fails before any stream is opened; an IOException is logged and
     * reported as false.
     */
    private fun copyFilePrefix(input: File, length: Long, output: File): Boolean {
        if (length <= 0L) return false
        return try {
            FileInputStream(input).use { fis ->
                FileOutputStream(output).use { fos ->
                    copyPrefix(fis, length, fos)
                }
            }
        } catch (e: IOException) {
            LogUtils.w(TAG, "Copy file prefix failed: ${e.message}", null)
            false
        }
    }

    /**
     * A provider that returns no stream yields false.
     */
    private fun copyUriPrefix(context: Context, uri: Uri, length: Long, output: File): Boolean {
        if (length <= 0L) return false
        return try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(output).use { fos ->
                    copyPrefix(input, length, fos)
                }
            } ?: false
        } catch (e: IOException) {
            LogUtils.w(TAG, "Copy uri prefix failed: ${e.message}", null)
            false
        }
    }

    /**
     * Copies exactly length bytes. If the stream ends early it returns false, leaving a partial
     * output for the caller to delete.
     */
    private fun copyPrefix(input: InputStream, length: Long, output: FileOutputStream): Boolean {
        val buffer = ByteArray(IO_BUFFER_SIZE)
        var remaining = length
        while (remaining > 0L) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
            if (read < 0) return false
            output.write(buffer, 0, read)
            remaining -= read
        }
        return true
    }

    /**
     * Null entries and missing files are ignored; a failed delete is logged, not thrown.
     */
    private fun deleteQuietly(vararg files: File?) {
        files.forEach { file ->
            if (file?.exists() == true && !file.delete()) {
                LogUtils.w(TAG, "Failed to delete cache file: ${file.name}", null)
            }
        }
    }

    /**
     * Searches backwards: the start index is capped so the pattern always fits. The first match
     * found while scanning down is the last occurrence at or before fromIndex, and -1 means none.
     */
    private fun lastIndexOf(bytes: ByteArray, pattern: ByteArray, fromIndex: Int): Int {
        if (pattern.isEmpty() || bytes.isEmpty()) return -1
        var index = minOf(fromIndex, bytes.size - pattern.size)
        while (index >= 0) {
            var matched = true
            for (offset in pattern.indices) {
                if (bytes[index + offset] != pattern[offset]) {
                    matched = false
                    break
                }
            }
            if (matched) return index
            index--
        }
        return -1
    }

    private fun startsWith(bytes: ByteArray, pattern: ByteArray, start: Int): Boolean {
        if (start < 0 || start + pattern.size > bytes.size) return false
        return pattern.indices.all { bytes[start + it] == pattern[it] }
    }

    /**
     * Big-endian, first byte most significant: bytes 00 00 01 00 give 256. A start index out of
     * range returns null.
     */
    private fun readUInt32BigEndian(bytes: ByteArray, start: Int): Int? {
        if (start < 0 || start + VIVO_LENGTH_FIELD_SIZE > bytes.size) return null
        return ((bytes[start].toInt() and BYTE_MASK) shl 24) or
            ((bytes[start + 1].toInt() and BYTE_MASK) shl 16) or
            ((bytes[start + 2].toInt() and BYTE_MASK) shl 8) or
            (bytes[start + 3].toInt() and BYTE_MASK)
    }

    /**
     * Returns null when the slice runs past the array or holds any non-digit.
     */
    private fun readAsciiDigits(bytes: ByteArray, start: Int, length: Int): String? {
        if (start < 0 || start + length > bytes.size) return null
        val text = String(bytes, start, length, Charsets.US_ASCII)
        return text.takeIf { value -> value.all(Char::isDigit) }
    }

    /**
     * Negative values are treated as unknown, the same as SQL NULL.
     */
    private fun getLongOrNull(cursor: Cursor, index: Int): Long? {
        if (index < 0 || cursor.isNull(index)) return null
        return cursor.getLong(index).takeIf { value -> value >= 0L }
    }

    private fun getStringOrNull(cursor: Cursor, index: Int): String? {
        if (index < 0 || cursor.isNull(index)) return null
        return cursor.getString(index)
    }

    /**
     * Requests only the columns that queryVideoCollection reads.
     */
    private val VIDEO_PROJECTION = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.MIME_TYPE
    )

    /**
     * Videos are probed newest first by date taken, then by date added. This order matters because
     * the budget cuts long scans short.
     */
    private const val VIDEO_SORT_ORDER =
        "${MediaStore.Video.Media.DATE_TAKEN} DESC, " +
            "${MediaStore.Video.Media.DATE_ADDED} DESC"
}
