/*
 * Preloads work details for a feed list into a process-wide LRU cache and announces each
 * successful load on an event subject, so that single-item callers can pick it up. The range-based
 * entry points turn a window of list positions into ids. They skip ids that are already marked,
 * cached, empty or carrying activityData, and pass the rest to a batch fetch with a concurrency
 * limit. getOrLoadWorkDetail fetches one id itself at high priority, while waitForWorkDetail only
 * listens for a load started elsewhere, bounded by a timeout. preloadedWorkIdSet marks an id
 * before its fetch and drops the mark on failure so the id can be retried. The cache is shared by
 * all instances, but the marker map and the event subject belong to one instance.
 */
package com.sensetime.community.utils

import AppLogger.Logger2
import androidx.collection.LruCache
import androidx.recyclerview.widget.RecyclerView
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.repository.ProductRepo
import com.sensetime.community.ui.common.FlowGridLayoutManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 作品详情预加载器
 * 用于在作品预览列表页预加载作品详情数据
 *
 * 功能：
 * 1. 智能预加载：根据列表可见区域自动预加载
 * 2. 缓存管理：限制缓存数量，避免内存占用过大
 * 3. 请求优化：避免重复加载，支持取消未完成的请求
 * 4. 回调通知：预加载完成时通知等待中的观察者
 */
class WorkDetailPreloader(
    private val productRepo: ProductRepo,
    private val from: String
) {
    /**
     * The cache lives in the companion, so every instance reads and writes the same 20 entries;
     * putting a 21st id evicts the least recently used one.
     */
    companion object {
        private const val TAG = "WorkDetailPreloader"

        // 共享的 WorkDetail 缓存（静态缓存，跨实例共享）
        // 最多缓存 20 个作品详情
        private val workDetailCache = LruCache<String, WorkDetail>(20)

        /** 获取缓存的 WorkDetail */
        fun getWorkDetailFromCache(workId: String): WorkDetail? {
            // LruCache.get also counts as a use and moves the entry to most recently used.
            return workDetailCache.get(workId)
        }

        /** 检查 WorkDetail 是否已缓存 */
        fun isWorkDetailCached(workId: String): Boolean {
            // Because this goes through get, a mere presence check also refreshes the entry's
            // recency.
            return workDetailCache.get(workId) != null
        }

        /** 缓存 WorkDetail */
        fun putWorkDetailToCache(workId: String, workDetail: WorkDetail) {
            // Putting an id that is already present replaces its previous detail.
            workDetailCache.put(workId, workDetail)
        }
    }

    // 预加载开关
    var enablePreload: Boolean = true

    // 预加载范围（前后各预加载的数量）
    var preloadExtraRange: Int = 2
    
    // 最大并发预加载数
    var maxConcurrentPreload = 3

    // 预加载状态标记（ConcurrentHashMap 保证线程安全）
    private val preloadedWorkIdSet = ConcurrentHashMap<String, Boolean>()
    
    // 管理所有预加载请求
    private val compositeDisposable = CompositeDisposable()
    
    // 加载完成事件总线
    private val loadCompleteSubject = PublishSubject.create<Pair<String, WorkDetail>>()

    /**
     * 预加载单个作品详情
     * @param item 作品项数据
     */
    fun preloadItem(item: RecommendItemBean) {
        // Unlike the range-based path, no marker, cache, empty-id or activityData check is made
        // here, so a fetch starts whenever workID is non-null.
        if (!enablePreload) {
            Logger2.info(TAG, "preloadVisibleItems: 预加载已禁用", null)
            return
        }

        // 过滤出有效的 WorkID
        val needPreloadItems = mutableListOf<Pair<String, RecommendItemBean>>()
        item.workID?.let { workId ->
            needPreloadItems.add(Pair(workId, item))
        }

        // The list holds at most one pair, so it is empty only when workID is null.
        if (needPreloadItems.isEmpty()) {
            Logger2.info(TAG, "preloadVisibleItems: 没有需要预加载的作品", null)
            return
        }

        Logger2.verbose(TAG, "preloadVisibleItems: 开始预加载 ${needPreloadItems.size} 个作品 ", null)

        needPreloadItems.also { preloadItems(it) }
    }

    fun preloadVisibleItems(
        recyclerView: RecyclerView,
        items: List<RecommendItemBean>,
        headerCount: Int = 0
    ) {
        if (!enablePreload) {
            Logger2.info(TAG, "preloadVisibleItems: 预加载已禁用", null)
            return
        }

        // Any other layout manager, including none, ends the call without preloading.
        val layoutManager = recyclerView.layoutManager as? FlowGridLayoutManager
            ?: run {
                Logger2.info(TAG, "preloadVisibleItems: LayoutManager 不是 FlowGridLayoutManager", null)
                return
            }

        // Each call returns an array of positions. Taking the smallest first and the largest last
        // gives one window that covers them all; for example, first [4, 3] and last [9, 11] give
        // 3..11.
        val firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null)
        val lastVisiblePositions = layoutManager.findLastVisibleItemPositions(null)

        if (firstVisiblePositions == null || firstVisiblePositions.isEmpty() || lastVisiblePositions == null || lastVisiblePositions.isEmpty()) {
            return
        }

        val firstVisiblePosition = findMin(firstVisiblePositions)
        val lastVisiblePosition = findMax(lastVisiblePositions)

        // These are adapter positions that include header rows; the overload below subtracts
        // headerCount.
        preloadVisibleItems(items, firstVisiblePosition, lastVisiblePosition, headerCount)
    }

    /**
     * 批量预加载列表项（限制最大并发数）
     */
    private fun preloadItems(needPreloadItems: List<Pair<String, RecommendItemBean>>) {
        // flatMap runs at most maxConcurrentPreload inner fetches at once and queues the rest. The
        // limit is read when the chain is built, so changing it later does not affect a batch that
        // is already running.
        Observable.fromIterable(needPreloadItems)
            .flatMap({ (workId, _) ->
                // 标记为已预加载（避免重复）
                preloadedWorkIdSet[workId] = true

                // The outer error handler is normally not reached: onErrorResumeNext below turns a
                // failed fetch into an empty completion, so one bad id does not end the batch.
                productRepo.fetchWorkDetail(workId, from)
                    .subscribeOn(RequestPriorityManager.normalPriorityScheduler)
                    .doOnNext { response ->
                        if (response.isSuccess() && response.data != null) {
                            // 保存到缓存
                            val workDetail = response.data!!
                            // The cache is written before the event is published, and
                            // waitForWorkDetail's second cache check depends on this order.
                            putWorkDetailToCache(workId, workDetail)
                            // 发送通知
                            loadCompleteSubject.onNext(Pair(workId, workDetail))
                            // Because doOnNext sits before observeOn, subject subscribers are
                            // called on the thread that delivers the response, not on the main
                            // thread.
                            Logger2.info(
                                TAG,
                                "preloadVisibleItems: ✓ 预加载成功 workId=$workId",
                                null
                            )
                        } else {
                            // 失败时移除标记，允许重试
                            preloadedWorkIdSet.remove(workId)
                            Logger2.info(
                                TAG,
                                "preloadVisibleItems: ✗ 预加载失败 workId=$workId, msg=${response.statusMessage}",
                                null
                            )
                        }
                    }
                    .doOnError { e ->
                        // 失败时移除标记，允许重试
                        preloadedWorkIdSet.remove(workId)
                        Logger2.warn(
                            TAG,
                            "preloadVisibleItems: ✗ 预加载出错 workId=$workId, error=${e.message}",
                            null
                        )
                    }
                    .onErrorResumeNext(Observable.empty())
            }, maxConcurrentPreload)  // 使用 maxConcurrentPreload 限制最大并发数
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { /* 成功回调已在 doOnNext 中处理 */ },
                { error -> Logger2.debug(TAG, "preloadVisibleItems: 批量预加载出错: ${error.message}", null) },
                { Logger2.info(TAG, "preloadVisibleItems: 批量预加载完成", null) }
            )
            .also { compositeDisposable.add(it) }
    }

    /**
     * Expects a non-empty array; the caller returns early on empty arrays.
     */
    private fun findMax(positions: IntArray): Int {
        var max = positions[0]
        for (pos in positions) {
            if (pos > max) max = pos
        }
        return max
    }

    /**
     * Same scan for the minimum; [4, 3] gives 3.
     */
    private fun findMin(positions: IntArray): Int {
        var min = positions[0]
        for (pos in positions) {
            if (pos < min) min = pos
        }
        return min
    }

    /**
     * The cache is checked when this method is called, not when the Single is subscribed.
     * preloadedWorkIdSet is not consulted, so a fetch starts even while a preload for the same id
     * is running, and whichever publishes the id first completes this Single.
     */
    fun getOrLoadWorkDetail(workId: String): Single<WorkDetail> {
        // 1. 先检查缓存
        val cached = getWorkDetailFromCache(workId)
        if (cached != null) {
            Logger2.info(TAG, "getOrLoadWorkDetail: 从缓存获取 workId=$workId", null)
            return Single.just(cached)
        }

        // 2. 缓存未命中，创建新的 Single 进行加载
        Logger2.info(TAG, "getOrLoadWorkDetail: 开始加载 workId=$workId", null)

        // Each subscription starts its own fetch. The listener is attached before the request,
        // because the subject replays nothing.
        return Single.create { emitter ->
            // 标记为已预加载（避免重复）
            preloadedWorkIdSet[workId] = true

            // 监听加载完成事件
            val eventDisposable = loadCompleteSubject
                .filter { it.first == workId }
                .firstOrError()
                .subscribe(
                    { (_, workDetail) ->
                        Logger2.verbose(TAG, "getOrLoadWorkDetail: 加载完成 workId=$workId", null)
                        // The result arrives through the subject, so every listener for this id on
                        // this instance, including waitForWorkDetail callers, receives the same
                        // detail.
                        emitter.onSuccess(workDetail)
                    },
                    { error ->
                        Logger2.warn(
                            TAG,
                            "getOrLoadWorkDetail: 加载失败 workId=$workId, error=${error.message}",
                            null
                        )
                        // 移除标记，允许重试
                        preloadedWorkIdSet.remove(workId)
                        // firstOrError fails only if the subject terminates before an event for
                        // this id appears.
                        emitter.onError(error)
                    }
                )

            // 发起网络请求
            val networkDisposable = productRepo.fetchWorkDetail(workId, from)
                .subscribeOn(RequestPriorityManager.highPriorityScheduler) // 高优先级
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.isSuccess() && response.data != null) {
                            // On success the emitter is not called directly; the listener above
                            // completes it once the event is published.
                            val workDetail = response.data!!
                            // 缓存数据
                            putWorkDetailToCache(workId, workDetail)
                            // 触发事件总线
                            loadCompleteSubject.onNext(Pair(workId, workDetail))
                        } else {
                            // On failure the listener is disposed after the error, so a later
                            // event for this id no longer reaches this Single.
                            preloadedWorkIdSet.remove(workId)
                            emitter.onError(Exception(response.statusMessage ?: "加载失败"))
                            eventDisposable.dispose()
                        }
                    },
                    { error ->
                        preloadedWorkIdSet.remove(workId)
                        emitter.onError(error)
                        eventDisposable.dispose()
                    }
                )

            // 设置取消回调
            emitter.setCancellable {
                // Disposing the returned Single cancels both the listener and the request.
                eventDisposable.dispose()
                networkDisposable.dispose()
            }
        }
    }

    /**
     * 获取预加载统计信息
     */
    fun getStatistics(): PreloadStatistics {
        // preloadedCount counts this instance's markers. cachedCount counts only marked ids still
        // present in the shared cache, so with 25 marked ids it is at most 20.
        return PreloadStatistics(
            preloadedCount = preloadedWorkIdSet.size,
            cachedCount = getCachedCount(),
            isEnabled = enablePreload
        )
    }

    /**
     * 预加载统计信息
     */
    data class PreloadStatistics(
        val preloadedCount: Int,
        val cachedCount: Int,
        val isEnabled: Boolean
    )

    /**
     * Ids cached by other instances but not marked here are not counted; each lookup also
     * refreshes recency.
     */
    private fun getCachedCount(): Int {
        var count = 0
        preloadedWorkIdSet.keys.forEach { workId ->
            if (isWorkDetailCached(workId)) {
                count++
            }
        }
        return count
    }

    /**
     * 预加载列表前 count 项的作品详情
     */
    fun preloadItems(items: List<RecommendItemBean>, count: Int = 10) {
        // The end position is reduced by preloadExtraRange because preloadVisibleItems adds it
        // back. With count 10 and range 2 this passes 7, which expands to positions 0..9, the
        // first 10 adapter rows.
        // -1 would read as no position, so it is raised to 0, which may load one extra row.
        preloadVisibleItems(items, 0, (count - preloadExtraRange - 1).let { if (it == -1 && count > 0) 0 else it })
    }

    /**
     * 预加载可见范围的作品详情（基于可见范围和扩展范围）
     *
     * @param items 作品列表
     * @param firstVisiblePosition 可见范围起始位置
     * @param lastVisiblePosition 可见范围结束位置
     * @param headerCount 头部item数量
     */
    fun preloadVisibleItems(
        items: List<RecommendItemBean>,
        firstVisiblePosition: Int,
        lastVisiblePosition: Int,
        headerCount: Int = 0
    ) {
        if (!enablePreload) {
            Logger2.info(TAG, "preloadVisibleItems: 预加载已禁用", null)
            return
        }

        // RecyclerView.NO_POSITION is -1 and means the layout has no visible row.
        if (firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION) {
            return
        }

        // 计算预加载范围
        val preloadStart = maxOf(0, firstVisiblePosition - preloadExtraRange)
        // With headerCount 1, 10 items, visible 2..5 and range 2: start is 0 and end is min(10, 7)
        // = 7. Positions 0..7 map to item indices -1..6, and index -1 is skipped below.
        val preloadEnd = minOf(items.size + headerCount - 1, lastVisiblePosition + preloadExtraRange)

        // 收集需要预加载的作品
        val needPreloadItems = mutableListOf<Pair<String, RecommendItemBean>>()

        // Start exceeds end when the list is empty (end becomes headerCount - 1) or when the
        // visible window lies past the list.
        if (preloadStart <= preloadEnd) {
            for (i in preloadStart..preloadEnd) {
                val position = i - headerCount
                // Header rows give negative indices and are excluded here; getOrNull adds a second
                // bounds guard.
                if (position in items.indices) {
                    items.getOrNull(position)?.let { item ->
                        val workId = item.workID
                        // Empty ids, activity entries and ids already marked on this instance,
                        // whether loading or loaded, are skipped.
                        if (workId != null
                            && workId.isNotEmpty()
                            && item.activityData == null
                            && !preloadedWorkIdSet.containsKey(workId)
                        ) {
                            // 检查缓存（避免重复预加载）
                            if (!isWorkDetailCached(workId)) {
                                // Only ids missing from the shared cache are fetched.
                                needPreloadItems.add(Pair(workId, item))
                            } else {
                                // 已缓存，标记为已预加载
                                preloadedWorkIdSet[workId] = true
                            }
                        }
                    }
                }
            }
        }

        if (needPreloadItems.isEmpty()) {
            Logger2.info(TAG, "preloadVisibleItems: 没有需要预加载的作品", null)
            return
        }

        Logger2.info(
            TAG,
            "preloadVisibleItems: 开始预加载 ${needPreloadItems.size} 个作品 " +
                    "(可见范围: $firstVisiblePosition-$lastVisiblePosition, 扩展范围: $preloadStart-$preloadEnd)",
            null
        )

        // Each call starts a separate batch with its own concurrency limit; the marker check keeps
        // two batches from taking the same id.
        needPreloadItems.also { preloadItems(it) }
    }

    /**
     * 清空预加载记录
     */
    fun clear() {
        Logger2.info(TAG, "clear: 清空预加载记录", null)
        // Only markers are forgotten; the cache and running requests stay, so the next range call
        // re-checks the cache and fetches ids that were evicted.
        preloadedWorkIdSet.clear()
    }

    /**
     * 等待指定作品的预加载数据加载完成
     * @param workId 作品ID
     * @param timeoutMillis 超时时间（毫秒），默认5秒
     * @return Single<WorkDetail> 加载完成后返回 WorkDetail
     */
    fun waitForWorkDetail(workId: String, timeoutMillis: Long = 5000L): Single<WorkDetail> {
        // 如果已经有缓存，直接返回
        getWorkDetailFromCache(workId)?.let { workDetail ->
            Logger2.info(TAG, "waitForWorkDetail: 从缓存获取 workId=$workId", null)
            // Even on a cache hit the result is delivered asynchronously on the main thread.
            return Single.just(workDetail).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

        // 创建一个等待订阅
        Logger2.info(TAG, "waitForWorkDetail: 等待加载完成 workId=$workId, timeout=${timeoutMillis}ms", null)
        // The first cache check runs at call time; the body below runs on an io thread at
        // subscription time.
        return Single.create<WorkDetail> { emitter ->
            Logger2.info(TAG, "waitForWorkDetail: 创建等待订阅 workId=$workId", null)

            // loadCompleteSubject is a PublishSubject and replays nothing, so a load that finished
            // before this subscription is only visible through a cache check (the one above, or
            // the one after subscribing). If no load is running for workId, this waits until the
            // timeout fires.
            val disposable = loadCompleteSubject
                .filter {
                    val isMatch = it.first == workId
                    if (isMatch) {
                        Logger2.verbose(TAG, "waitForWorkDetail: 匹配到事件 workId=$workId", null)
                    }
                    isMatch
                }
                .map { it.second }
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS, Schedulers.computation())
                .take(1)
                .subscribe(
                    { workDetail ->
                        Logger2.info(TAG, "waitForWorkDetail: ✅ 收到数据 workId=$workId", null)
                        // The timeout measures the wait for the first matching event from
                        // subscription, failing with TimeoutException on the computation
                        // scheduler. With the default of 5000 ms, no event within 5 s means
                        // failure. The isDisposed check covers an emitter that was already
                        // finished by the later cache check or by cancellation.
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(workDetail)
                        }
                    },
                    { error ->
                        // 超时和无加载事件不打印 warn
                        Logger2.info(
                            TAG,
                            "waitForWorkDetail: ⚠️ 收到错误 workId=$workId, error=${error.javaClass.simpleName}",
                            null
                        )
                        // A timeout and a missing event are logged at verbose level and any other
                        // error at warn; all of them are then passed to the emitter.
                        when (error) {
                            is TimeoutException -> {
                                Logger2.verbose(TAG, "waitForWorkDetail: 等待超时 workId=$workId", null)
                            }

                            is NoSuchElementException -> {
                                Logger2.verbose(TAG, "waitForWorkDetail: 没有加载事件 workId=$workId", null)
                            }

                            else -> {
                                Logger2.warn(
                                    TAG,
                                    "waitForWorkDetail: 等待出错 workId=$workId, error=${error.message}",
                                    null
                                )
                            }
                        }
                        if (!emitter.isDisposed) {
                            emitter.onError(error)
                        }
                    }
                )

            // A load that finished between the first cache check and the subscription above is
            // found here, because the cache is written before the event is published.
            getWorkDetailFromCache(workId)?.let { workDetail ->
                disposable.dispose()
                // The listener is disposed first, so the timeout cannot fire after this success.
                if (!emitter.isDisposed) {
                    emitter.onSuccess(workDetail)
                }
            }

            // 设置取消回调
            emitter.setCancellable {
                Logger2.info(TAG, "waitForWorkDetail: 取消等待 workId=$workId", null)
                // Cancelling the Single also stops its pending timeout.
                disposable.dispose()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 检查指定作品是否已预加载
     * @param workId 作品ID
     * @return 是否已预加载（有缓存或正在加载）
     */
    fun isPreloaded(workId: String): Boolean {
        // True while an id is loading or after it has loaded on this instance. It is false after a
        // failure, clear or dispose, and it stays true even when the detail has been evicted from
        // the cache.
        return preloadedWorkIdSet.containsKey(workId)
    }

    /**
     * 取消所有预加载请求
     */
    fun cancelAll() {
        Logger2.info(TAG, "cancelAll: 取消所有预加载请求", null)
        // Running batches are cancelled but the container stays usable. A cancelled fetch neither
        // fails nor succeeds, so its marker remains and the range path will not pick that id again
        // until clear.
        compositeDisposable.clear()
    }

    /**
     * 释放预加载器资源
     */
    fun dispose() {
        Logger2.info(TAG, "dispose: 释放预加载器资源", null)
        // After dispose, any batch added to the container is disposed immediately.
        // getOrLoadWorkDetail and waitForWorkDetail subscriptions are not tracked here and must be
        // disposed by their callers.
        compositeDisposable.dispose()
        preloadedWorkIdSet.clear()
    }
}
