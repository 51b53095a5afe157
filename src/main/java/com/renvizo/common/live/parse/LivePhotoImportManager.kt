/*
 * Decides whether a media file is a Live Photo and extracts its cover and video into the app
 * cache, doing file work on background threads and reporting results to the main thread. Each
 * source version is identified by a fingerprint built from its path, size and modified time.
 * Detect results are cached by fingerprint and also indexed by path, so callers holding a media
 * snapshot can ask without file IO. Concurrent requests for the same path (detect) or fingerprint
 * (parse) are merged so one probe or parse serves them all. Probes run at most two at a time
 * through a shared queue, while parses are serialized by a lock on this object.
 */
package com.renvizo.common.live.parse

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renvizo.common.utils.LogUtils
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic
import kotlin.text.Charsets

object LivePhotoImportManager {

    private const val TAG = "LivePhotoImportManager"

    private const val PARSE_CACHE_DIR = "live_import"
    /**
     * When either the parse cache or its path index reaches this size, both maps are cleared whole
     * rather than trimmed entry by entry.
     */
    private const val MAX_PARSE_CACHE_SIZE = 2000
    /**
     * Cap for the detect cache and its path index; reaching it in either one clears both.
     */
    private const val MAX_DETECT_CACHE_SIZE = 20000
    /**
     * Attempt count handed to readStableSource in detectStable.
     */
    private const val MAX_SOURCE_STABILITY_ATTEMPTS = 2

    /** Max parallel probe tasks. */
    private const val MAX_CONCURRENT_PROBES = 2

    /**
     * Keyed by SourceFingerprint.key, so a file that changes size or modified time gets a fresh
     * entry instead of a stale answer.
     */
    private val sDetectCache = ConcurrentHashMap<String, DetectCacheEntry>()

    // isStrong marks a result that came from a parse; probe results do not replace it.
    data class DetectCacheEntry(val isLive: Boolean, val isStrong: Boolean)

    /**
     * fingerprint is null when no stable fingerprint could be read; isLive is then false.
     */
    data class DetectOutcome(val fingerprint: SourceFingerprint?, val isLive: Boolean)

    /**
     * fromCache lets detectStable tell a cache hit, which only refreshes the path index, from a
     * new probe result, which must go through putProbeDetectCache.
     */
    data class DetectRead(val isLive: Boolean, val fromCache: Boolean)

    data class DetectPathCache(val isLive: Boolean, val length: Long, val lastModified: Long) {
        // sourceMatches needs all four values to be positive, so an entry or snapshot with a zero
        // size or time never matches.
        fun matches(size: Long, modifiedTime: Long): Boolean {
            return sourceMatches(length, lastModified, size, modifiedTime)
        }
    }

    // Path-keyed index so peekIsLiveFast can answer without file IO.
    private val sDetectPathCache = ConcurrentHashMap<String, DetectPathCache>()

    /**
     * Entries are checked against the files on disk by cachedParseResult before they are returned.
     */
    private val sParseCache = ConcurrentHashMap<String, LivePhotoParser.ParseResult>()

    // In-flight waiters: detect requests keyed by path, parse requests keyed by fingerprint key.
    private val sDetectPathInflight = ConcurrentHashMap<String, MutableList<DetectRequest>>()
    /**
     * Parse waiters are keyed by fingerprint key rather than path, so a changed file at the same
     * path starts its own parse.
     */
    private val sParseInflight = ConcurrentHashMap<String, MutableList<ParseRequest>>()

    // Cached parse results are also indexed by source path, so peekParseResultFast
    // can find them without file IO.
    private val sParsePathCache = ConcurrentHashMap<String, ParsePathCache>()

    /**
     * Holds the fingerprint key, so peekParseResultFast can go straight to sParseCache once the
     * snapshot's size and time match.
     */
    data class ParsePathCache(
        val key: String,
        val length: Long,
        val lastModified: Long
    ) {
        fun matches(size: Long, modifiedTime: Long): Boolean {
            return sourceMatches(length, lastModified, size, modifiedTime)
        }
    }

    private val sMainHandler = Handler(Looper.getMainLooper())

    // Probe tasks waiting to run; at most MAX_CONCURRENT_PROBES run at once.
    private val sProbeQueue = ConcurrentLinkedQueue<Runnable>()
    /**
     * Counts probe slots that are reserved or running. drainProbeQueue increments it and
     * runProbeTask's finally block decrements it.
     */
    private val sActiveProbes = AtomicInteger(0)
    /**
     * Makes the trim, the strong/weak check and the insert into sDetectCache a single step, so a
     * probe cannot overwrite a parse result written between its read and its write.
     */
    private val sDetectCacheLock = Any()

    fun interface DetectCallback {
        /** Called on the main thread. */
        fun onResult(path: String, isLive: Boolean)
    }

    fun interface ParseCallback {
        /** Called on the main thread. */
        fun onResult(path: String, result: LivePhotoParser.ParseResult?)
    }

    data class SourceFingerprint(
        val key: String,
        val length: Long,
        val lastModified: Long
    )

    data class DetectRequest(
        val callback: DetectCallback,
        val expectedLength: Long = 0L,
        val expectedModifiedTime: Long = 0L
    ) {
        /**
         * A request without a full expectation accepts any outcome, even a null fingerprint; one
         * with expectations needs the fingerprint to match. For example, expectedLength 4096
         * against a fingerprint length of 4000 gives false.
         */
        fun matches(fingerprint: SourceFingerprint?): Boolean {
            if (expectedLength <= 0L || expectedModifiedTime <= 0L) return true
            return fingerprint != null &&
                    sourceMatches(
                        fingerprint.length,
                        fingerprint.lastModified,
                        expectedLength,
                        expectedModifiedTime
                    )
        }
    }

    data class ParseRequest(
        val callback: ParseCallback,
        val expectedLength: Long = 0L,
        val expectedModifiedTime: Long = 0L
    ) {
        fun matches(fingerprint: SourceFingerprint?): Boolean {
            // Unlike DetectRequest, a request without expectations still rejects a null
            // fingerprint, so a missing file always yields a null result.
            if (expectedLength <= 0L || expectedModifiedTime <= 0L) return fingerprint != null
            return fingerprint != null &&
                    sourceMatches(
                        fingerprint.length,
                        fingerprint.lastModified,
                        expectedLength,
                        expectedModifiedTime
                    )
        }
    }

    /**
     * Asynchronously probe whether the source file is a Live Photo.
     * First screen snapshots should use [peekIsLiveFast] or [peekIsLive]; this path does file IO.
     */
    @JvmStatic
    fun detectAsync(context: Context, path: String?, callback: DetectCallback) {
        // No snapshot is given, so the probe's answer is passed to this callback whatever the
        // file's current size and time.
        detectAsyncInternal(context, path, DetectRequest(callback))
    }

    /**
     * Detect Live Photo state for a specific MediaFile snapshot.
     * Incomplete metadata reports false and a matching path cache entry answers at once;
     * otherwise the probe result is only reported if the source still matches this snapshot.
     */
    @JvmStatic
    fun detectAsync(
        context: Context,
        path: String?,
        expectedLength: Long,
        expectedModifiedTime: Long,
        callback: DetectCallback
    ) {
        // These early returns still go through postDetectResult, so the callback runs on the main
        // thread in every case.
        if (path.isNullOrEmpty()) {
            postDetectResult(callback, path.orEmpty(), false)
            return
        }
        // Snapshots that fail hasCompleteSourceFingerprint report false without touching the file.
        if (!hasCompleteSourceFingerprint(expectedLength, expectedModifiedTime)) {
            postDetectResult(callback, path, false)
            return
        }
        // The path index answers only when its stored size and time match this snapshot, so a
        // stale entry falls through to a real probe.
        val fastLive = peekIsLiveFast(path, expectedLength, expectedModifiedTime)
        if (fastLive != null) {
            postDetectResult(callback, path, fastLive)
            return
        }
        detectAsyncInternal(
            context = context,
            path = path,
            request = DetectRequest(
                callback = callback,
                expectedLength = expectedLength,
                expectedModifiedTime = expectedModifiedTime
            )
        )
    }

    private fun detectAsyncInternal(context: Context, path: String?, request: DetectRequest) {
        if (path.isNullOrEmpty()) {
            postDetectResult(request.callback, path.orEmpty(), false)
            return
        }

        // The first request for a path registers the list and queues the probe. Later requests
        // only join the list and return, so one probe serves all of them.
        synchronized(sDetectPathInflight) {
            val list = sDetectPathInflight[path]
            if (list != null) {
                list.add(request)
                return
            }
            sDetectPathInflight[path] = mutableListOf(request)
        }

        // The queued task keeps only the application context, not the caller's.
        val applicationContext = context.applicationContext
        enqueueProbe {
            completeDetectAsync(applicationContext, path)
        }
    }

    private fun completeDetectAsync(context: Context, path: String) {
        // Detection runs before the waiter list is removed. A request that arrives after the
        // removal starts a new probe rather than being lost.
        val outcome = detectStable(context, path)
        val fingerprint = outcome.fingerprint
        val waiters = synchronized(sDetectPathInflight) {
            sDetectPathInflight.remove(path)
        }
        // Rereads the detect cache, so a strong entry written by a parse while the probe ran takes
        // precedence over the probe outcome.
        val isLive = fingerprint?.let { readDetectCache(it, path) ?: outcome.isLive } ?: outcome.isLive
        // Each waiter whose snapshot no longer matches the fingerprint gets false instead of the
        // shared result.
        waiters?.forEach { waiter ->
            postDetectResult(waiter.callback, path, isLive.takeIf { waiter.matches(fingerprint) } ?: false)
        }
    }

    private fun deliverDetectResult(callback: DetectCallback, path: String, isLive: Boolean) {
        callback.onResult(path, isLive)
    }

    /**
     * The reader checks sDetectCache before probing, so a known fingerprint skips the file probe.
     * A probe exception is logged and counted as not live. When no stable read is possible, the
     * outcome has a null fingerprint and false.
     */
    private fun detectStable(context: Context, path: String): DetectOutcome {
        val stable = readStableSource(MAX_SOURCE_STABILITY_ATTEMPTS, { sourceFingerprint(path) }) { fingerprint ->
            sDetectCache[fingerprint.key]?.isLive?.let { return@readStableSource DetectRead(it, fromCache = true) }
            val detected = try {
                LivePhotoParser.probe(context, path)
            } catch (e: Throwable) {
                LogUtils.log(TAG, "probe failed: ${e.message}", null)
                false
            }
            DetectRead(detected, fromCache = false)
        } ?: return DetectOutcome(fingerprint = null, isLive = false)

        val fp = stable.fingerprint
        val value = stable.value
        // A cache hit only refreshes the path index. A probe result goes through
        // putProbeDetectCache, which keeps an existing strong entry, so detected may differ from
        // the probe's answer.
        val detected = if (value.fromCache) {
            putDetectPathCache(fp, path, value.isLive)
            value.isLive
        } else {
            putProbeDetectCache(fp, path, value.isLive)
        }
        return DetectOutcome(fp, detected)
    }

    /**
     * Adds the task to the queue and then tries to start it. If both slots are taken, it waits
     * until a running task finishes and drains the queue again.
     */
    private fun enqueueProbe(task: Runnable) {
        sProbeQueue.add(task)
        drainProbeQueue()
    }

    /**
     * The finally block frees the slot and starts the next queued task even when the task throws,
     * so the queue cannot stall.
     */
    private fun runProbeTask(task: Runnable) {
        try {
            task.run()
        } finally {
            sActiveProbes.decrementAndGet()
            drainProbeQueue()
        }
    }

    /**
     * Reserves a slot by compare-and-set before polling. A lost race retries the loop, and an
     * empty queue gives the slot back. With two active probes it returns at once and leaves the
     * tasks queued.
     */
    private fun drainProbeQueue() {
        while (true) {
            val current = sActiveProbes.get()
            if (current >= MAX_CONCURRENT_PROBES) return
            if (!sActiveProbes.compareAndSet(current, current + 1)) continue
            val next = sProbeQueue.poll() ?: run {
                sActiveProbes.decrementAndGet()
                return
            }
            Schedulers.io().scheduleDirect { runProbeTask(next) }
        }
    }

    /**
     * Parses the Live Photo at [path] in the background into <cacheDir>/live_import/<key>/
     * and reports the result on the main thread.
     */
    @JvmStatic
    fun parseAsync(
        context: Context,
        path: String?,
        callback: ParseCallback
    ) {
        parseAsyncInternal(context, path, ParseRequest(callback))
    }

    /**
     * Like [parseAsync], but the result is only reported if the source still matches the
     * given snapshot size and modified time; incomplete metadata reports null.
     */
    @JvmStatic
    fun parseAsync(
        context: Context,
        path: String?,
        expectedLength: Long,
        expectedModifiedTime: Long,
        callback: ParseCallback
    ) {
        if (!hasCompleteSourceFingerprint(expectedLength, expectedModifiedTime)) {
            postParseResult(callback, path.orEmpty(), null)
            return
        }
        parseAsyncInternal(
            context = context,
            path = path,
            request = ParseRequest(
                callback = callback,
                expectedLength = expectedLength,
                expectedModifiedTime = expectedModifiedTime
            )
        )
    }

    /**
     * Parses skip the probe queue and go straight to the io scheduler. They are still serialized
     * by the lock in parseSync.
     */
    private fun parseAsyncInternal(context: Context, path: String?, request: ParseRequest) {
        if (path.isNullOrEmpty()) {
            // Nothing to parse.
            postParseResult(request.callback, path.orEmpty(), null)
            return
        }
        // Parse on the io scheduler.
        val applicationContext = context.applicationContext
        Schedulers.io().scheduleDirect {
            runParseAsync(
                path = path,
                context = applicationContext,
                request = request
            )
        }
    }

    private fun runParseAsync(path: String, context: Context, request: ParseRequest) {
        // A missing file, or a file whose size and time differ from the request's snapshot,
        // reports null before any cache or parse work.
        val fingerprint = sourceFingerprint(path)
        if (fingerprint == null || !request.matches(fingerprint)) {
            postParseResult(request.callback, path, null)
            return
        }
        val key = fingerprint.key

        // A valid cached result also refreshes the path index and records a strong live entry, so
        // later fast peeks and probes agree with it.
        val cached = cachedParseResult(key)
        if (cached != null) {
            putParsePathCache(path, fingerprint)
            putParseDetectCache(fingerprint, path, true)
            postParseResult(request.callback, path, cached)
            return
        }

        // Merge concurrent requests for the same key so one source file is parsed once.
        synchronized(sParseInflight) {
            val list = sParseInflight[key]
            if (list != null) {
                list.add(request)
                return
            }
            sParseInflight[key] = mutableListOf(request)
        }

        // Only the request that registered the key parses. Every request that joined meanwhile
        // receives this same result.
        val result = parseSync(context, path, fingerprint)
        val waiters = synchronized(sParseInflight) {
            sParseInflight.remove(key)
        }
        // Here the fingerprint is never null, so requests without expectations always get the
        // result, and requests with expectations get it only if their snapshot matches.
        waiters?.forEach { waiter ->
            postParseResult(
                waiter.callback,
                path,
                result.takeIf { waiter.matches(fingerprint) }
            )
        }
    }

    private fun deliverParseResult(
        callback: ParseCallback,
        path: String,
        result: LivePhotoParser.ParseResult?
    ) {
        callback.onResult(path, result)
    }

    /**
     * The key changes whenever the path, size or modified time changes, so each source version
     * writes to its own directory under <cacheDir>/live_import.
     */
    private fun parseOutputDir(context: Context, key: String): File {
        return File(File(context.cacheDir, PARSE_CACHE_DIR), key)
    }

    /**
     * Synchronously execute parsing and block until the cover / video files are ready.
     */
    @JvmStatic
    fun parseSync(
        context: Context,
        path: String?
    ): LivePhotoParser.ParseResult? {
        // Blocks the calling thread. It returns null for an empty path or a path that is not a
        // regular file.
        if (path.isNullOrEmpty()) return null
        val fingerprint = sourceFingerprint(path) ?: return null
        return parseSync(context.applicationContext, path, fingerprint)
    }

    private fun parseSync(
        context: Context,
        path: String,
        fingerprint: SourceFingerprint
    ): LivePhotoParser.ParseResult? {
        val key = fingerprint.key
        // A first check without the lock lets cache hits return without waiting behind another
        // parse. The check inside the lock catches a parse of the same key that finished while
        // this thread waited.
        cachedParseResult(key)?.let { cached ->
            putParsePathCache(path, fingerprint)
            putParseDetectCache(fingerprint, path, true)
            return cached
        }
        // Coarse lock: one parse at a time.
        synchronized(this) {
            cachedParseResult(key)?.let { cached ->
                putParsePathCache(path, fingerprint)
                putParseDetectCache(fingerprint, path, true)
                return cached
            }
            val outDir = parseOutputDir(context, key)
            val parsed = try {
                LivePhotoParser.parse(context, path, outDir)
            } catch (e: Throwable) {
                LogUtils.log(TAG, "parse failed: ${e.message}", null)
                null
            }
            // Refingerprints after parsing. If the size or modified time changed during the parse,
            // the key differs and the result is not cached.
            val sourceStillMatches = sourceFingerprint(path)?.key == key
            if (parsed != null && sourceStillMatches) {
                putParseResultCache(key, parsed)
                putParsePathCache(path, fingerprint)
                putParseDetectCache(fingerprint, path, true)
            } else {
                // A failed parse of an unchanged source is recorded as a strong not-live entry, so
                // later probes cannot turn it back to live.
                if (parsed == null && sourceStillMatches) {
                    putParseDetectCache(fingerprint, path, false)
                }
                if (!sourceStillMatches) {
                    // Hands the output directory and any parsed result to
                    // discardParseResultIfSourceChanged.
                    discardParseResultIfSourceChanged(sourceStillMatches, outDir, parsed)
                    LogUtils.log(TAG, "parse result discarded: source changed during parse", null)
                }
            }
            // Returns null whenever the source changed during the parse, even if the parse
            // succeeded.
            return parsed.takeIf { sourceStillMatches }
        }
    }

    @JvmStatic
    fun peekIsLive(path: String?): Boolean? {
        if (path.isNullOrEmpty()) return null
        // Stats the file. It returns false for a missing file, and null when the path is empty or
        // the fingerprint was never detected.
        val fingerprint = sourceFingerprint(path) ?: return false
        // A hit also fills the path index, so later peekIsLiveFast calls for this snapshot can
        // answer.
        val isLive = sDetectCache[fingerprint.key]?.isLive
        if (isLive != null) {
            putDetectPathCache(fingerprint, path, isLive)
        }
        return isLive
    }

    @JvmStatic
    fun peekIsLiveFast(path: String?, size: Long, modifiedTime: Long): Boolean? {
        if (path.isNullOrEmpty()) return null
        val cache = sDetectPathCache[path] ?: return null
        if (!cache.matches(size, modifiedTime)) return null
        return cache.isLive
    }

    @JvmStatic
    fun peekParseResult(path: String?): LivePhotoParser.ParseResult? {
        if (path.isNullOrEmpty()) return null
        val fingerprint = sourceFingerprint(path) ?: return null
        val cached = cachedParseResult(fingerprint.key) ?: return null
        putParsePathCache(path, fingerprint)
        return cached
    }

    @JvmStatic
    fun peekParseResultFast(path: String?, size: Long, modifiedTime: Long): LivePhotoParser.ParseResult? {
        if (path.isNullOrEmpty()) return null
        val cache = sParsePathCache[path] ?: return null
        if (!cache.matches(size, modifiedTime)) return null
        val cached = cachedParseResult(cache.key)
        if (cached == null) {
            // Removal happens only if the entry is still the one that was read, so a newer entry
            // written concurrently for this path survives.
            sParsePathCache.remove(path, cache)
            return null
        }
        return cached
    }

    /**
     * Returns a result only when both files still exist and are non-empty. Otherwise it drops the
     * entry, so the next parse rebuilds it.
     */
    private fun cachedParseResult(key: String): LivePhotoParser.ParseResult? {
        val cached = sParseCache[key] ?: return null
        if (cached.coverFile.isFile && cached.coverFile.length() > 0 &&
            cached.videoFile.isFile && cached.videoFile.length() > 0
        ) {
            return cached
        }
        sParseCache.remove(key)
        return null
    }

    private fun putDetectPathCache(fingerprint: SourceFingerprint, path: String, isLive: Boolean) {
        // Writes without any size check. This map is bounded only when a detect cache write calls
        // trimDetectCacheIfNeededLocked.
        sDetectPathCache[path] = DetectPathCache(isLive, fingerprint.length, fingerprint.lastModified)
    }

    /**
     * A parse outcome is always stored as strong and overwrites any probe entry for the key.
     */
    private fun putParseDetectCache(fingerprint: SourceFingerprint, path: String, isLive: Boolean) {
        synchronized(sDetectCacheLock) {
            trimDetectCacheIfNeededLocked()
            sDetectCache[fingerprint.key] = DetectCacheEntry(isLive, true)
            putDetectPathCache(fingerprint, path, isLive)
        }
    }

    private fun putParsePathCache(path: String, fingerprint: SourceFingerprint) {
        // Clears the whole index at the cap, so fast parse peeks miss until the paths are seen
        // again.
        if (sParsePathCache.size >= MAX_PARSE_CACHE_SIZE) {
            sParsePathCache.clear()
        }
        sParsePathCache[path] = ParsePathCache(fingerprint.key, fingerprint.length, fingerprint.lastModified)
    }

    private fun putParseResultCache(key: String, result: LivePhotoParser.ParseResult) {
        // Both maps are cleared together, since path entries whose keys were dropped would only
        // lead to misses.
        if (sParseCache.size >= MAX_PARSE_CACHE_SIZE || sParsePathCache.size >= MAX_PARSE_CACHE_SIZE) {
            sParseCache.clear()
            sParsePathCache.clear()
        }
        sParseCache[key] = result
    }

    /**
     * Returns the value actually kept. For example, if a strong true entry exists and the probe
     * says false, the entry stays and true is returned. A weak entry is replaced by the new probe
     * value.
     */
    private fun putProbeDetectCache(fingerprint: SourceFingerprint, path: String, isLive: Boolean): Boolean {
        synchronized(sDetectCacheLock) {
            var entry = sDetectCache[fingerprint.key]
            if (entry == null || !entry.isStrong) {
                trimDetectCacheIfNeededLocked()
                entry = DetectCacheEntry(isLive, false)
            }
            sDetectCache[fingerprint.key] = entry
            putDetectPathCache(fingerprint, path, entry.isLive)
            return entry.isLive
        }
    }

    /**
     * Returns null when the fingerprint has no entry. A hit also refreshes the path index for this
     * snapshot.
     */
    private fun readDetectCache(fingerprint: SourceFingerprint, path: String): Boolean? {
        val entry = sDetectCache[fingerprint.key] ?: return null
        putDetectPathCache(fingerprint, path, entry.isLive)
        return entry.isLive
    }

    private fun sourceFingerprint(path: String): SourceFingerprint? {
        val file = File(path)
        if (!file.isFile) return null
        val length = file.length()
        val lastModified = file.lastModified()
        // Hashes the string "path:length:lastModified", for example "/a/b.jpg:4096:5000". A change
        // in any of the three gives a new key.
        return SourceFingerprint(md5("$path:$length:$lastModified"), length, lastModified)
    }

    /**
     * Gives 32 lowercase hex characters, two per digest byte. If MD5 cannot be used, it falls back
     * to the decimal hashCode of the input, which is shorter and more likely to collide.
     */
    private fun md5(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8))
            val builder = StringBuilder(digest.size * 2)
            for (b in digest) {
                builder.append(String.format("%02x", b))
            }
            builder.toString()
        } catch (e: Exception) {
            input.hashCode().toString()
        }
    }

    private fun sourceMatches(
        sourceLength: Long,
        sourceLastModified: Long,
        expectedLength: Long,
        expectedModifiedTime: Long
    ): Boolean {
        // A zero or negative value on either side means no match. Length must be equal; times are
        // compared by sameModifiedTime.
        if (sourceLength > 0L && sourceLastModified > 0L && expectedLength > 0L && expectedModifiedTime > 0L) {
            if (sourceLength != expectedLength) return false
            return sameModifiedTime(sourceLastModified, expectedModifiedTime)
        }
        return false
    }

    /**
     * Handles snapshot times in seconds or milliseconds. For example, a file time of 1500000001234
     * ms and a media time of 1500000001 are below the threshold, so the media time becomes
     * 1500000001000 ms; the diff is 234, under 2000, which is a match.
     */
    private fun sameModifiedTime(fileLastModifiedMs: Long, mediaModifiedTime: Long): Boolean {
        if (fileLastModifiedMs == mediaModifiedTime) return true
        // Small values are taken as seconds.
        val mediaModifiedMs = if (mediaModifiedTime < 100000000000L) mediaModifiedTime * 1000L else mediaModifiedTime
        val diff = if (fileLastModifiedMs >= mediaModifiedMs) {
            fileLastModifiedMs - mediaModifiedMs
        } else {
            mediaModifiedMs - fileLastModifiedMs
        }
        return diff < 2000L
    }

    /**
     * Callers must hold sDetectCacheLock. Reaching the cap in either map clears both, with no
     * partial eviction.
     */
    private fun trimDetectCacheIfNeededLocked() {
        if (sDetectCache.size < MAX_DETECT_CACHE_SIZE && sDetectPathCache.size < MAX_DETECT_CACHE_SIZE) return
        sDetectCache.clear()
        sDetectPathCache.clear()
    }

    private fun postDetectResult(callback: DetectCallback, path: String, isLive: Boolean) {
        // On the main thread the callback runs before this method returns; from other threads it
        // is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(path, isLive)
        } else {
            sMainHandler.post { deliverDetectResult(callback, path, isLive) }
        }
    }

    private fun postParseResult(
        callback: ParseCallback,
        path: String,
        result: LivePhotoParser.ParseResult?
    ) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(path, result)
        } else {
            sMainHandler.post { deliverParseResult(callback, path, result) }
        }
    }
}

/*
 * Guards live photo parsing against a source that changes while it is being read. readStableSource
 * repeats a read until the fingerprints taken before and after it match, and gives up after
 * maxAttempts or on a null fingerprint. discardParseResultIfSourceChanged deletes the output files
 * of a read whose source changed.
 */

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
