/*
 * Tracks a per-url preload status on top of ImagePreLoader and republishes each outcome on one
 * shared PublishSubject. Starting a single or batch preload writes LOADING into a concurrent map.
 * The loader's callbacks then overwrite it with SUCCESS or FAILED, emit a PreloadResult and
 * forward to the caller's callback. Waiters either answer at once from the map or subscribe to the
 * subject with a main-thread timeout; because the subject does not replay, the map is the only
 * record of anything finished earlier. Batch tasks get a generated id whose urls are kept until
 * completion or cancellation, and an optional LifecycleOwner cancels its tasks on ON_STOP.
 */
package com.sensetime.community.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.sensetime.community.image.ImagePreLoader
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import logging.AppLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 预加载状态管理器（生命周期感知版本）
 *
 * 核心功能：
 * 1. 发送预加载请求
 * 2. 监听预加载完成结果
 * 3. 管理预加载状态
 * 4. 支持生命周期感知，自动取消预加载任务
 *
 * 设计理念：
 * - 使用 Map 存储任务状态，使用 RxJava 响应结果
 * - 支持 LifecycleOwner，自动管理任务生命周期
 * - 提供查询接口，支持批量预加载状态汇总
 */
object PreloadStatusManager {

    private const val TAG = "PreloadStatusManager"

    /**
     * 预加载状态
     */
    enum class PreloadStatus {
        /**
         * LOADING is written before work is handed to ImagePreLoader, and it is the only status
         * waitForPreloadComplete actually waits on.
         */
        LOADING,    // 加载中
        SUCCESS,    // 加载成功
        FAILED,     // 加载失败
        /**
         * CANCELLED is counted neither as success nor as failure, so a batch of 3 with 1 cancelled
         * has successCount + failedCount = 2, below totalCount.
         */
        CANCELLED   // 已取消
    }

    /**
     * 预加载结果
     */
    data class PreloadResult(
        val url: String,
        val status: PreloadStatus,
        val drawable: Drawable? = null,
        val error: String? = null
    )

    /**
     * 批量预加载结果
     */
    data class BatchPreloadResult(
        val results: List<PreloadResult>,
        val successCount: Int,
        val failedCount: Int
    ) {
        /**
         * totalCount comes from the list size, not from the passed counts, so a CANCELLED or
         * LOADING entry widens the gap between them.
         */
        val totalCount: Int get() = results.size
        /**
         * Both all-success and all-failed compare against totalCount: results [SUCCESS, CANCELLED]
         * give success 1, failed 0, total 2, so isAllSuccess, isAllFailed and hasPartialSuccess
         * are all false; an empty result (0, 0, 0) makes isAllSuccess and isAllFailed both true.
         */
        val isAllSuccess: Boolean get() = failedCount == 0 && successCount == totalCount
        val isAllFailed: Boolean get() = successCount == 0 && failedCount == totalCount
        val hasPartialSuccess: Boolean get() = successCount > 0 && failedCount > 0
    }

    // 存储预加载状态：url -> status
    private val preloadStatusMap = ConcurrentHashMap<String, PreloadStatus>()
    
    // 预加载结果的 RxJava Subject：用于通知预加载完成结果
    private val preloadCompleteSubject = PublishSubject.create<PreloadResult>()

    // 生命周期感知：存储 LifecycleOwner 与任务 ID 的映射
    private val lifecycleTaskMap = ConcurrentHashMap<LifecycleOwner, MutableSet<String>>()
    /**
     * Reverse index of lifecycleTaskMap, task id to owner, so cancelTask can find the owning set
     * from the id alone; bind, cleanup and cancel paths update both maps together.
     */
    private val taskLifecycleOwnerMap = ConcurrentHashMap<String, LifecycleOwner>()

    // 批量任务 ID 与其 URL 列表的映射
    private val taskUrlsMap = ConcurrentHashMap<String, List<String>>()

    /**
     * Only a suffix for batch task ids, incremented once for each non-empty batch.
     */
    private val taskSequence = AtomicInteger(0)

    /**
     * 发送预加载请求（带回调版本）
     * @param context Context
     * @param url 图片 URL
     * @param priority 优先级
     * @param callback 预加载回调
     */
    fun startPreloadWithCallback(
        context: Context,
        url: String,
        priority: ImagePreLoader.Priority = ImagePreLoader.Priority.NORMAL,
        callback: ImagePreLoader.PreloadCallback
    ) {
        // Nothing guards against a second call for the same url; each call writes LOADING again
        // and starts another load.
        AppLogger.d(TAG, "开始预加载: $url", null)
        
        // 标记为加载中
        preloadStatusMap[url] = PreloadStatus.LOADING
        
        // 调用底层 API，并通知 RxJava Subject
        ImagePreLoader.preloadSingle(
            context = context,
            url = url,
            priority = priority,
            callback = object : ImagePreLoader.PreloadCallback {
                // The wrapper runs in the order map, subject, caller's callback, so subscribers
                // and the caller's own callback already see the final status in the map.
                override fun onSuccess(url: String, drawable: Drawable?) {
                    AppLogger.d(TAG, "预加载成功: $url", null)
                    preloadStatusMap[url] = PreloadStatus.SUCCESS
                    // Emission happens on whatever thread ImagePreLoader calls back on, so
                    // listeners that touch views need observeOn, as the usage example shows.
                    preloadCompleteSubject.onNext(
                        PreloadResult(
                            url = url,
                            status = PreloadStatus.SUCCESS,
                            drawable = drawable
                        )
                    )
                    callback.onSuccess(url, drawable)
                }

                override fun onFailed(url: String, error: String) {
                    AppLogger.e(TAG, "预加载失败: $url, error: $error", null)
                    // FAILED overwrites whatever is stored, including a CANCELLED set meanwhile by
                    // cancelPreload or lifecycle cancellation.
                    preloadStatusMap[url] = PreloadStatus.FAILED
                    preloadCompleteSubject.onNext(
                        PreloadResult(
                            url = url,
                            status = PreloadStatus.FAILED,
                            error = error
                        )
                    )
                    callback.onFailed(url, error)
                }
            }
        )
    }

    /**
     * 取消预加载任务
     * @param url 图片 URL
     */
    fun cancelPreload(url: String) {
        // Only bookkeeping changes here: ImagePreLoader is not called, so the load keeps running
        // and its later success or failure overwrites CANCELLED in the map and emits a second
        // event.
        AppLogger.d(TAG, "取消预加载: $url", null)
        
        // 标记为已取消
        preloadStatusMap[url] = PreloadStatus.CANCELLED
        
        // 通知 RxJava Subject
        preloadCompleteSubject.onNext(
            PreloadResult(
                url = url,
                status = PreloadStatus.CANCELLED
            )
        )
    }

    /**
     * 获取预加载状态
     * @param url 图片 URL
     * @return 预加载状态，如果不存在返回 null
     */
    fun getPreloadStatus(url: String): PreloadStatus? {
        // null means the url was never started or its status was cleared; waitForPreloadComplete
        // reports that case as FAILED with "未开始预加载".
        return preloadStatusMap[url]
    }

    /**
     * 检查是否正在预加载
     * @param url 图片 URL
     * @return 是否正在预加载
     */
    fun isPreloading(url: String): Boolean {
        return preloadStatusMap[url] == PreloadStatus.LOADING
    }

    /**
     * 检查预加载是否成功
     * @param url 图片 URL
     * @return 是否预加载成功
     */
    fun isPreloadSuccess(url: String): Boolean {
        return preloadStatusMap[url] == PreloadStatus.SUCCESS
    }

    /**
     * 检查预加载是否失败
     * @param url 图片 URL
     * @return 是否预加载失败
     */
    fun isPreloadFailed(url: String): Boolean {
        return preloadStatusMap[url] == PreloadStatus.FAILED
    }

    /**
     * 获取所有预加载状态
     * @return 预加载状态 Map
     */
    fun getAllPreloadStatus(): Map<String, PreloadStatus> {
        // toMap copies into a read-only snapshot, so later status writes do not show in it and
        // callers cannot change the stored statuses through it.
        return preloadStatusMap.toMap()
    }

    /**
     * 获取预加载任务数量
     * @return 任务数量
     */
    fun getActiveTaskCount(): Int {
        // The count comes from ImagePreLoader, not from preloadStatusMap, so it can differ from
        // the number of LOADING entries here.
        return ImagePreLoader.getActiveTaskCount()
    }

    /**
     * 清理预加载状态（Map）
     * 注意：不清理内存缓存
     */
    fun clearPreloadStatus(url: String) {
        // After removal, new waiters see null and answer FAILED "未开始预加载"; a waiter already
        // subscribed to the subject is unaffected.
        preloadStatusMap.remove(url)
        AppLogger.d(TAG, "清理预加载状态: $url", null)
    }

    /**
     * 清理所有预加载状态
     * 注意：不清理内存缓存
     */
    fun clearAllPreloadStatus() {
        // Only statuses go; task url lists and lifecycle bindings are kept, so a later cancel can
        // still emit CANCELLED events for these urls.
        preloadStatusMap.clear()
        AppLogger.d(TAG, "清理所有预加载状态", null)
    }

    /**
     * 监听预加载完成结果（RxJava 方式）
     *
     * 使用示例：
     * ```kotlin
     * PreloadStatusManager.listenPreloadResult(url)
     *     .observeOn(AndroidSchedulers.mainThread())
     *     .subscribe(
     *         { result ->
     *             if (result.status == PreloadStatus.SUCCESS) {
     *                 // 预加载成功，可以展示图片
     *                 imageView.setImageDrawable(result.drawable)
     *             }
     *         },
     *         { error ->
     *             // 处理错误
     *         }
     *     )
     * ```
     *
     * @param url 图片 URL
     * @return 预加载结果的 Observable
     */
    fun listenPreloadResult(url: String): Observable<PreloadResult> {
        // The filter runs per subscriber on the shared subject; a subscriber receives only events
        // emitted after it subscribes, and the stream never completes by itself, so callers must
        // dispose it.
        return preloadCompleteSubject
            .filter { result -> result.url == url }
            .doOnSubscribe {
                AppLogger.d(TAG, "开始监听预加载结果: $url", null)
            }
    }

    /**
     * 等待预加载完成（带超时）
     *
     * 使用示例：
     * ```kotlin
     * PreloadStatusManager.waitForPreloadComplete(url, timeoutMillis = 5000)
     *     .observeOn(AndroidSchedulers.mainThread())
     *     .subscribe(
     *         { result ->
     *             if (result.status == PreloadStatus.SUCCESS) {
     *                 // 预加载成功，可以展示图片
     *                 // An image that had loaded before the wait comes with no drawable: load it from Glide's cache
     *                 Glide.with(imageView).load(url).into(imageView)
     *             }
     *         },
     *         { error ->
     *             // 处理错误
     *         }
     *     )
     * ```
     *
     * @param url 图片 URL
     * @param timeoutMillis 超时时间（毫秒）
     * @return 预加载结果的 Observable
     */
    fun waitForPreloadComplete(url: String, timeoutMillis: Long = 5000L): Observable<PreloadResult> {
        // 先检查当前状态
        val currentStatus = preloadStatusMap[url]
        
        // The decision uses the status read at call time; each finished status answers at once
        // with no drawable, because the map stores only the status, not the image.
        when (currentStatus) {
            // A url that succeeded earlier gives just(SUCCESS) with drawable null; it completes
            // immediately and no timeout is scheduled.
            PreloadStatus.SUCCESS -> {
                // 已经成功了，直接返回
                return Observable.just(PreloadResult(url, PreloadStatus.SUCCESS))
            }
            // Unlike a live failure, this result carries no error text, since the loader's message
            // is not stored in the map.
            PreloadStatus.FAILED -> {
                // 已经失败了，返回失败结果
                return Observable.just(PreloadResult(url, PreloadStatus.FAILED))
            }
            PreloadStatus.CANCELLED -> {
                // 已取消，返回取消结果
                return Observable.just(PreloadResult(url, PreloadStatus.CANCELLED))
            }
            // A url marked LOADING gets a live wait. The result is the first event for that url,
            // whether SUCCESS, FAILED or CANCELLED. A PublishSubject does not replay, so the status
            // is read again once subscribed to catch an event emitted before subscription.
            PreloadStatus.LOADING -> {
                // 正在加载中，等待结果
                return Observable.create { emitter ->
                    val startTime = System.currentTimeMillis()
                    // finished lets only one of the listener and the post-subscribe recheck emit:
                    // if an event arrives between subscribing and the recheck, the listener wins
                    // the compareAndSet and the recheck does nothing.
                    val finished = AtomicBoolean(false)

                    // 监听预加载结果
                    val disposable = listenPreloadResult(url)
                        .subscribe(
                            { result ->
                                AppLogger.d(TAG, "waitForPreloadComplete: 收到预加载结果, url: $url, status: ${result.status}", null)
                                // The first event for the url wins; later events for the same url
                                // are ignored even before the emitter is disposed.
                                if (finished.compareAndSet(false, true)) {
                                    emitter.onNext(result)
                                    emitter.onComplete()
                                }
                            },
                            { error ->
                                AppLogger.e(TAG, "waitForPreloadComplete: 监听出错, url: $url, error: ${error.message}", null)
                                // A listener error becomes a FAILED value, not onError, so
                                // subscribers always see onNext followed by onComplete.
                                emitter.onNext(PreloadResult(url, PreloadStatus.FAILED, error = error.message ?: "监听出错"))
                                emitter.onComplete()
                            }
                        )

                    // 设置超时
                    val timeoutRunnable = Runnable {
                        // The runnable runs once, after at least timeoutMillis on the main looper,
                        // so the elapsed check normally passes; e.g. timeoutMillis 5000 posted at
                        // t0 runs at t0+5000 or later and emits FAILED "等待超时" unless the emitter
                        // was disposed.
                        val elapsedTime = System.currentTimeMillis() - startTime
                        if (elapsedTime >= timeoutMillis && emitter.isDisposed.not()) {
                            AppLogger.e(TAG, "waitForPreloadComplete: 等待超时, url: $url, 耗时: ${elapsedTime}ms", null)
                            emitter.onNext(PreloadResult(url, PreloadStatus.FAILED, error = "等待超时"))
                            emitter.onComplete()
                        }
                    }
                    // The main looper makes the timeout fire on the main thread whatever thread
                    // subscribes; the body of Observable.create itself runs on the subscribing
                    // thread.
                    val timeoutHandler = Handler(Looper.getMainLooper())
                    timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis)

                    // 注册取消回调
                    emitter.setCancellable {
                        // Runs when the emitter completes or is disposed, ending the subject
                        // listener and removing the pending timeout so it cannot fire afterwards.
                        disposable.dispose()
                        timeoutHandler.removeCallbacks(timeoutRunnable)
                    }

                    // 订阅后再次检查状态，避免订阅前已完成的结果丢失
                    val latestStatus = preloadStatusMap[url]
                    // A status that is no longer LOADING here was written before the listener
                    // existed; null means it was cleared meanwhile and is reported as FAILED
                    // "未开始预加载".
                    if (latestStatus != PreloadStatus.LOADING && finished.compareAndSet(false, true)) {
                        emitter.onNext(PreloadResult(url, latestStatus ?: PreloadStatus.FAILED, error = if (latestStatus == null) "未开始预加载" else null))
                        emitter.onComplete()
                    }
                }
            }
            // A url with no status answers FAILED at once rather than waiting for a preload that
            // may start later.
            null -> {
                // 还未开始预加载，返回失败
                return Observable.just(
                    PreloadResult(
                        url = url,
                        status = PreloadStatus.FAILED,
                        error = "未开始预加载"
                    )
                )
            }
        }
    }

    /**
     * 获取预加载状态汇总（用于 UI 展示）
     *
     * 使用示例：
     * ```kotlin
     * val summary = PreloadStatusManager.getBatchPreloadStatus(urls)
     * if (summary.isAllSuccess) {
     *     // 全部预加载成功，发送提示 Toast
     *     showToast("设置成功 10/10")
     * } else if (summary.failedCount == summary.totalCount) {
     *     // 全部预加载失败
     *     showToast("设置失败 0/10")
     * } else {
     *     // 部分成功
     *     showToast("设置完成 7/10")
     * }
     * ```
     *
     * @param urls URL 列表
     * @return 预加载结果汇总
     */
    fun getBatchPreloadStatus(urls: List<String>): BatchPreloadResult {
        // A missing status counts as FAILED, while LOADING and CANCELLED count as neither; e.g. [a
        // SUCCESS, b LOADING, c absent] gives success 1, failed 1, total 3.
        val results = urls.map { url ->
            val status = preloadStatusMap[url] ?: PreloadStatus.FAILED
            // Every FAILED entry gets "未开始预加载" as its error, including a real load failure,
            // because the map keeps no failure reason.
            PreloadResult(
                url = url,
                status = status,
                error = if (status == PreloadStatus.FAILED) "未开始预加载" else null
            )
        }
        
        // Counting runs over results, so a url listed twice is counted twice here, unlike the
        // batch wait which uses distinct urls.
        val successCount = results.count { it.status == PreloadStatus.SUCCESS }
        val failedCount = results.count { it.status == PreloadStatus.FAILED }
        
        return BatchPreloadResult(
            results = results,
            successCount = successCount,
            failedCount = failedCount
        )
    }

    /**
     * 检查是否有任何预加载正在进行
     *
     * @param urls URL 列表
     * @return 是否有任何预加载正在进行
     */
    fun isAnyPreloading(urls: List<String>): Boolean {
        // An empty list gives false.
        return urls.any { url -> preloadStatusMap[url] == PreloadStatus.LOADING }
    }

    /**
     * 检查是否所有预加载都已完成且成功
     *
     * @param urls URL 列表
     * @return 是否所有预加载都已完成且成功
     */
    fun isAllPreloadSuccess(urls: List<String>): Boolean {
        // An empty list gives true, since all is vacuously true; a missing status counts as not
        // successful.
        return urls.all { url -> preloadStatusMap[url] == PreloadStatus.SUCCESS }
    }

    /**
     * 等待批量预加载完成（带超时）
     *
     * 使用示例：
     * ```kotlin
     * PreloadStatusManager.waitForBatchPreloadComplete(urls, timeoutMillis = 10000)
     *     .observeOn(AndroidSchedulers.mainThread())
     *     .subscribe(
     *         { summary ->
     *             if (summary.isAllSuccess) {
     *                 // 全部预加载成功，发送提示 Toast
     *                 showToast("设置成功 ${summary.successCount}/${summary.totalCount}")
     *             } else if (summary.failedCount == summary.totalCount) {
     *                 // 全部预加载失败
     *                 showToast("设置失败 0/${summary.totalCount}")
     *             } else {
     *                 // 部分成功
     *                 showToast("设置完成 ${summary.successCount}/${summary.totalCount}")
     *             }
     *         },
     *         { error ->
     *             // 处理错误
     *         }
     *     )
     * ```
     *
     * @param urls URL 列表
     * @param timeoutMillis 超时时间（毫秒）
     * @return 批量预加载结果的 Observable
     */
    fun waitForBatchPreloadComplete(urls: List<String>, timeoutMillis: Long = 10000L): Observable<BatchPreloadResult> {
        // An empty list completes at once with an empty result, which by BatchPreloadResult's
        // rules is both all-success and all-failed.
        if (urls.isEmpty()) {
            return Observable.just(BatchPreloadResult(emptyList(), 0, 0))
        }

        AppLogger.d(TAG, "等待批量预加载完成: urls=${urls.size}个, timeout=${timeoutMillis}ms", null)

        // Everything below runs once per subscription, so each subscriber gets its own counters,
        // listener and timeout.
        return Observable.create { emitter ->
            val startTime = System.currentTimeMillis()
            // completedResults and completedCount are touched from the subject thread and from the
            // main-thread timeout, so both paths lock on completedResults. Keys are urls, so
            // duplicates in urls are counted once.
            val completedResults = mutableMapOf<String, PreloadResult>()
            // Duplicates count once, e.g. urls [a, a, b] give totalCount 2.
            val totalCount = urls.distinct().size
            var completedCount = 0

            // 先检查已经完成的预加载
            urls.distinct().forEach { url ->
                when (preloadStatusMap[url]) {
                    // Results taken from the map carry no drawable, and a stored FAILED gets
                    // "预加载失败" rather than the loader's message.
                    PreloadStatus.SUCCESS -> {
                        completedResults[url] = PreloadResult(url, PreloadStatus.SUCCESS)
                        completedCount++
                    }
                    PreloadStatus.FAILED -> {
                        completedResults[url] = PreloadResult(url, PreloadStatus.FAILED, error = "预加载失败")
                        completedCount++
                    }
                    PreloadStatus.CANCELLED -> {
                        completedResults[url] = PreloadResult(url, PreloadStatus.CANCELLED)
                        completedCount++
                    }
                    else -> {
                        // 其他状态（包括 LOADING），需要等待
                    }
                }
            }

            // 如果全部完成，直接返回结果
            if (completedCount == totalCount) {
                // Same counting as the live path; with everything already finished this emits
                // synchronously during subscribe.
                val successCount = completedResults.values.count { it.status == PreloadStatus.SUCCESS }
                val failedCount = completedResults.values.count { it.status == PreloadStatus.FAILED }
                val batchResult = BatchPreloadResult(
                    results = completedResults.values.toList(),
                    successCount = successCount,
                    failedCount = failedCount
                )
                emitter.onNext(batchResult)
                emitter.onComplete()
                // Returning here skips the listener and the timeout, so nothing stays scheduled
                // after this early answer.
                return@create
            }

            // 监听所有预加载结果
            val disposable = preloadCompleteSubject
                .filter { result -> result.url in urls }
                .subscribe(
                    { result ->
                        synchronized(completedResults) {
                            // 避免重复计算
                            if (!completedResults.containsKey(result.url)) {
                                // Only the first event per url is kept, so a url that emits
                                // CANCELLED and later SUCCESS stays CANCELLED in this batch.
                                completedResults[result.url] = result
                                completedCount++
                                AppLogger.d(TAG, "批量预加载进度: $completedCount/$totalCount, url: ${result.url}, status: ${result.status}", null)

                                // 检查是否全部完成
                                if (completedCount == totalCount) {
                                    val successCount = completedResults.values.count { it.status == PreloadStatus.SUCCESS }
                                    val failedCount = completedResults.values.count { it.status == PreloadStatus.FAILED }
                                    // completedResults is a LinkedHashMap, so results list urls
                                    // found finished before subscribing in input order, then the
                                    // rest in arrival order.
                                    val batchResult = BatchPreloadResult(
                                        results = completedResults.values.toList(),
                                        successCount = successCount,
                                        failedCount = failedCount
                                    )
                                    AppLogger.d(TAG, "批量预加载全部完成: 成功=$successCount, 失败=$failedCount", null)
                                    emitter.onNext(batchResult)
                                    // Completing runs the cancellable below, which disposes this
                                    // listener and removes the timeout.
                                    emitter.onComplete()
                                }
                            }
                        }
                    },
                    { error ->
                        AppLogger.e(TAG, "监听批量预加载结果出错: ${error.message}", null)
                        // 即使出错，也返回已完成的结果
                        val successCount = completedResults.values.count { it.status == PreloadStatus.SUCCESS }
                        val failedCount = completedResults.values.count { it.status == PreloadStatus.FAILED }
                        // Only urls already finished are reported; pending ones are dropped rather
                        // than marked FAILED, unlike the timeout path.
                        emitter.onNext(BatchPreloadResult(completedResults.values.toList(), successCount, failedCount))
                        emitter.onComplete()
                    }
                )

            // 超时检查（超时后检查一次）
            val timeoutRunnable = object : Runnable {
                override fun run() {
                    // Runs on the main thread while subject events may arrive on another, so it
                    // takes the same lock as the listener.
                    synchronized(completedResults) {
                        val elapsedTime = System.currentTimeMillis() - startTime
                        // After onComplete the emitter reports disposed, so a timeout that slips
                        // past removal emits nothing.
                        if (elapsedTime >= timeoutMillis && !emitter.isDisposed) {
                            AppLogger.e(TAG, "批量预加载等待超时: 耗时=${elapsedTime}ms, 已完成=$completedCount/$totalCount", null)
                            // 超时也返回当前结果，未完成的按超时失败计入
                            val timeoutResults = urls.distinct().map { url ->
                                completedResults[url] ?: PreloadResult(url, PreloadStatus.FAILED, error = "等待超时")
                            }
                            // With urls [a, b, c], a SUCCESS, b received FAILED and c still
                            // pending, results follow input order: a SUCCESS, b FAILED, c FAILED
                            // "等待超时", so success 1 and failed 2.
                            val successCount = timeoutResults.count { it.status == PreloadStatus.SUCCESS }
                            val failedCount = timeoutResults.count { it.status == PreloadStatus.FAILED }
                            emitter.onNext(BatchPreloadResult(timeoutResults, successCount, failedCount))
                            emitter.onComplete()
                        }
                    }
                }
            }

            val timeoutHandler = android.os.Handler(android.os.Looper.getMainLooper())
            // One delayed check, not a repeating poll; it is the only way this Observable ends if
            // some url never reports.
            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis)

            // 取消监听
            emitter.setCancellable {
                disposable.dispose()
                // Both cleanups run on completion or on disposal, so no listener stays on the
                // shared subject after the batch ends.
                timeoutHandler.removeCallbacks(timeoutRunnable)
            }
        }
    }

    /**
     * 发送批量预加载请求（带回调版本，不绑定生命周期）
     * @param context Context
     * @param urls URL 列表
     * @param priority 优先级
     * @param maxConcurrent 最大并发数（默认3张图片）
     * @param callback 批量预加载回调
     * @return 批量任务 ID
     */
    fun startBatchPreloadWithCallback(
        context: Context,
        urls: List<String>,
        priority: ImagePreLoader.Priority = ImagePreLoader.Priority.NORMAL,
        maxConcurrent: Int = 3,
        callback: ImagePreLoader.BatchPreloadCallback? = null
    ): String {
        // Forwards with a null owner, so the batch is not bound to any lifecycle.
        return startBatchPreloadWithCallback(context, urls, priority, maxConcurrent, null, callback)
    }

    /**
     * 发送批量预加载请求（带回调版本）
     * @param context Context
     * @param urls URL 列表
     * @param priority 优先级
     * @param maxConcurrent 最大并发数（默认3张图片）
     * @param lifecycleOwner 生命周期持有者
     * @param callback 批量预加载回调
     * @return 批量任务 ID
     */
    fun startBatchPreloadWithCallback(
        context: Context,
        urls: List<String>,
        priority: ImagePreLoader.Priority = ImagePreLoader.Priority.NORMAL,
        maxConcurrent: Int = 3,
        lifecycleOwner: LifecycleOwner? = null,  // 生命周期感知（可选）
        callback: ImagePreLoader.BatchPreloadCallback? = null
    ): String {
        // An empty batch calls onCompleted(0, 0) synchronously and returns a fixed id that is not
        // stored, so cancelTask with it marks nothing.
        if (urls.isEmpty()) {
            callback?.onCompleted(0, 0)
            return "empty_batch_task"
        }

        // The sequence number keeps two batches started in the same millisecond apart.
        val taskId = "batch_${System.currentTimeMillis()}_${taskSequence.incrementAndGet()}"
        AppLogger.d(TAG, "开始批量预加载: taskId=$taskId, urls=${urls.size}个, lifecycleOwner=${lifecycleOwner?.javaClass?.simpleName}", null)

        // 标记所有任务为加载中
        urls.forEach { url ->
            preloadStatusMap[url] = PreloadStatus.LOADING
        }
        // The copy fixes which urls a later cancellation marks, even if the caller's list changes
        // afterwards.
        taskUrlsMap[taskId] = urls.toList()

        // 调用底层 API，并通知 RxJava Subject
        ImagePreLoader.preloadBatch(
            context = context,
            urls = urls,
            priority = priority,
            maxConcurrent = maxConcurrent,
            callback = object : ImagePreLoader.BatchPreloadCallback {
                private var successCount = 0
                private var failedCount = 0
                private val totalCount = urls.size

                // Each per-url outcome updates the map, emits on the subject, then forwards; batch
                // failures carry the generic text "批量预加载失败" instead of a loader message.
                override fun onProgress(current: Int, total: Int, url: String, success: Boolean) {
                    AppLogger.d(TAG, "批量预加载进度: $current/$total, url: $url, success: $success", null)
                    if (success) {
                        successCount++
                        preloadStatusMap[url] = PreloadStatus.SUCCESS
                    } else {
                        failedCount++
                        preloadStatusMap[url] = PreloadStatus.FAILED
                    }
                    preloadCompleteSubject.onNext(
                        PreloadResult(
                            url = url,
                            status = if (success) PreloadStatus.SUCCESS else PreloadStatus.FAILED,
                            error = if (success) null else "批量预加载失败"
                        )
                    )
                    callback?.onProgress(current, total, url, success)
                }

                // The counts passed on are the loader's, not this object's local tallies.
                override fun onCompleted(successCount: Int, failedCount: Int) {
                    AppLogger.d(TAG, "批量预加载完成: taskId=$taskId, 成功=$successCount, 失败=$failedCount", null)
                    // Removing the url list means a cancelTask arriving after completion finds no
                    // urls to mark CANCELLED.
                    taskUrlsMap.remove(taskId)
                    callback?.onCompleted(successCount, failedCount)
                    
                    // 清理生命周期绑定
                    if (lifecycleOwner != null) {
                        // Only a bound batch has lifecycle entries to remove; this keeps the
                        // owner's task set from growing with finished tasks.
                        cleanupLifecycleBinding(taskId, lifecycleOwner)
                    }
                }
            }
        )

        // 绑定到生命周期（如果提供了 LifecycleOwner）
        if (lifecycleOwner != null) {
            // Binding happens after the batch has been handed to ImagePreLoader.
            bindTaskToLifecycle(taskId, lifecycleOwner)
        }

        return taskId
    }

    /**
     * 绑定任务到生命周期管理
     */
    private fun bindTaskToLifecycle(taskId: String, lifecycleOwner: LifecycleOwner) {
        AppLogger.d(TAG, "绑定任务到生命周期: taskId=$taskId, owner=${lifecycleOwner.javaClass.simpleName}", null)

        // 监听生命周期事件
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                AppLogger.d(TAG, "onStateChanged: owner=${lifecycleOwner.javaClass.simpleName}, event = $event", null)
                when (event) {
                    // Only ON_STOP acts; all other events, including ON_PAUSE and ON_DESTROY, are
                    // ignored.
                    Lifecycle.Event.ON_STOP -> {
                        // ON_STOP时取消预加载任务
                        AppLogger.d(TAG, "LifecycleOwner ${source.javaClass.simpleName} ON_STOP, 取消相关预加载任务", null)
                        cancelTasksForLifecycleOwner(source)
                        // The observer removes itself, so a later start and stop of the same owner
                        // does not cancel new tasks through this stale observer.
                        source.lifecycle.removeObserver(this)
                    }
                    else -> {}
                }
            }
        })

        // 记录映射关系
        lifecycleTaskMap.computeIfAbsent(lifecycleOwner) { ConcurrentHashMap.newKeySet() }.add(taskId)
        // Both maps are written before the DESTROYED check because cancellation reads them to find
        // the task.
        taskLifecycleOwnerMap[taskId] = lifecycleOwner

        // 已销毁的生命周期不会再收到 ON_STOP，直接取消
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            // Cancels the whole owner set at once, including this task recorded just above.
            cancelTasksForLifecycleOwner(lifecycleOwner)
        }
    }

    /**
     * 取消 LifecycleOwner 关联的所有预加载任务
     */
    private fun cancelTasksForLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        // remove detaches the whole set first, so each owner's tasks are cancelled at most once
        // even if two paths race here.
        val taskIds = lifecycleTaskMap.remove(lifecycleOwner)

        // Every task removed here marks only its own LOADING urls as CANCELLED. A later success or
        // failure callback from ImagePreLoader can still overwrite CANCELLED.
        taskIds?.forEach { taskId ->
            // 取消预加载任务
            ImagePreLoader.cancelPreload(taskId)

            // 移除映射关系
            taskLifecycleOwnerMap.remove(taskId)

            // 更新状态为已取消
            cancelTaskUrls(taskId, "生命周期结束，任务已取消")
        }

        // taskIds is null when the owner had no recorded tasks, logged as 0.
        AppLogger.d(TAG, "取消LifecycleOwner ${lifecycleOwner.javaClass.simpleName} 的所有预加载任务: ${taskIds?.size ?: 0}个", null)
    }

    /**
     * Marks the task's urls that are still LOADING as CANCELLED and emits one CANCELLED event for
     * each, with the given reason.
     */
    private fun cancelTaskUrls(taskId: String, reason: String) {
        // remove means each task's urls are marked at most once, and only LOADING urls change;
        // because status is per url, a url shared with another still-running batch is also set
        // CANCELLED.
        taskUrlsMap.remove(taskId)?.forEach { url ->
            if (preloadStatusMap[url] == PreloadStatus.LOADING) {
                // A url that already ended as SUCCESS or FAILED keeps that status and gets no
                // extra event.
                preloadStatusMap[url] = PreloadStatus.CANCELLED
                // 通知 RxJava Subject（带错误原因）
                preloadCompleteSubject.onNext(PreloadResult(url = url, status = PreloadStatus.CANCELLED, error = reason))
            }
        }
    }

    /**
     * 清理生命周期绑定
     */
    private fun cleanupLifecycleBinding(taskId: String, lifecycleOwner: LifecycleOwner) {
        // Runs from the batch's onCompleted, so the owner's observer stays registered until
        // ON_STOP even after its task is gone.
        AppLogger.d(TAG, "清理生命周期绑定: taskId=$taskId, owner=${lifecycleOwner.javaClass.simpleName}", null)

        // 移除任务映射
        lifecycleTaskMap[lifecycleOwner]?.remove(taskId)
        // Clearing the reverse entry keeps cancelTask from touching the owner's set for a finished
        // task.
        taskLifecycleOwnerMap.remove(taskId)

        // 如果 LifecycleOwner 没有关联的任务了，移除映射
        if (lifecycleTaskMap[lifecycleOwner]?.isEmpty() == true) {
            // Dropping an empty set keeps lifecycleTaskMap from holding owners that have no tasks.
            lifecycleTaskMap.remove(lifecycleOwner)
        }
    }

    /**
     * 取消批量预加载任务
     * @param taskId 批量任务 ID
     */
    fun cancelTask(taskId: String): Boolean {
        // Marks this task's LOADING urls as CANCELLED, emitting a CANCELLED event for each, whether
        // or not the loader still knows the id (it answers to its own ids, not to "batch_" ones).
        // Only a cancel the loader confirms cleans up the lifecycle maps.
        val result = ImagePreLoader.cancelPreload(taskId)
        // 更新该任务的 URL 状态为已取消
        cancelTaskUrls(taskId, "任务已取消")
        // Only a confirmed cancel removes the lifecycle entries; otherwise the task stays bound
        // and is handled by ON_STOP or onCompleted.
        if (result) {
            // 清理生命周期映射
            taskLifecycleOwnerMap.remove(taskId)?.let { lifecycleOwner ->
                lifecycleTaskMap[lifecycleOwner]?.remove(taskId)
                if (lifecycleTaskMap[lifecycleOwner]?.isEmpty() == true) {
                    lifecycleTaskMap.remove(lifecycleOwner)
                }
            }
            AppLogger.d(TAG, "✅ 取消预加载任务: $taskId", null)
        } else {
            AppLogger.e(TAG, "⚠️ 预加载任务不存在: $taskId", null)
        }
        // false still means the urls were marked CANCELLED above if any were LOADING.
        return result
    }

    /**
     * 取消所有预加载任务
     */
    fun cancelAllTasks(): Int {
        // Unlike cancelTask, statuses are not touched: urls still LOADING stay LOADING and no
        // CANCELLED events are emitted, so live waiters end only by timeout or by a later loader
        // callback.
        val count = ImagePreLoader.cancelAllPreloads()
        // 清理所有生命周期映射
        lifecycleTaskMap.clear()
        taskLifecycleOwnerMap.clear()
        // With url lists gone, a later cancelTask for these ids marks nothing.
        taskUrlsMap.clear()
        AppLogger.d(TAG, "✅ 取消所有预加载任务: $count 个", null)
        return count
    }

    /**
     * 获取调试信息
     */
    fun getDebugInfo(): String {
        // Builds a text snapshot from the live maps; it changes no state.
        return buildString {
            appendLine("=== 预加载状态管理器 ===")
            appendLine("总状态数: ${preloadStatusMap.size}")
            appendLine("活跃任务数: ${getActiveTaskCount()}")
            appendLine("绑定的 LifecycleOwner 数: ${lifecycleTaskMap.size}")
            
            lifecycleTaskMap.forEach { (lifecycleOwner, taskIds) ->
                appendLine("- ${lifecycleOwner.javaClass.simpleName}: ${taskIds.size} 个任务")
                // Reads each owner's current lifecycle state at the time of the call.
                appendLine("  生命周期状态: ${lifecycleOwner.lifecycle.currentState}")
                taskIds.forEach { taskId ->
                    appendLine("    - 任务ID: $taskId")
                }
            }
            
            appendLine("\n预加载状态:")
            // Lists every stored status, including finished ones kept until cleared.
            preloadStatusMap.forEach { (url, status) ->
                appendLine("- $url: $status")
            }
        }
    }
}
