/*
 * Preloads remote or local images into Glide's caches and later loads them into views or targets
 * with matching cache settings. Single images go through preloadSingle or preloadToBitmap and
 * report through callbacks. preloadBatch fans a URL list out into child coroutines that each call
 * preloadSingle, with a semaphore limiting how many run at once, and preloadRange cuts a list down
 * before delegating to it. Batch tasks share two maps keyed by a generated task ID, one holding
 * the Job for cancellation and one holding a completion counter; both entries are removed when the
 * counter reaches the total or when the task is cancelled.
 */
package com.sensetime.community.image

import AppLogger.LogUtils
import AppLogger.Logger2
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * A singleton, so the task maps and the sequence counter are shared by every caller in the
 * process.
 */
object ImagePreLoader {

    private const val TAG = "ImagePreLoader"

    /**
     * 预加载任务Map（用于取消任务）
     * key: 任务唯一ID
     * value: Job对象
     */
    private val preloadJobs = ConcurrentHashMap<String, Job>()

    /**
     * 预加载任务计数器
     * key: 任务唯一ID
     * value: 当前完成数量
     */
    private val preloadCounters = ConcurrentHashMap<String, AtomicInteger>()

    /**
     * Appended to the millisecond timestamp so that two batches started within the same
     * millisecond still get distinct task IDs.
     */
    private val taskSequence = AtomicInteger(0)

    /**
     * 预加载回调接口
     */
    interface PreloadCallback {
        /**
         * 预加载成功
         * @param url 图片URL
         * @param drawable 加载完成的Drawable
         */
        fun onSuccess(url: String, drawable: Drawable?)

        /**
         * 预加载失败
         * @param url 图片URL
         * @param error 错误信息
         */
        fun onFailed(url: String, error: String)
    }

    /**
     * 批量预加载回调接口
     */
    interface BatchPreloadCallback {
        /**
         * 预加载进度更新
         * @param current 当前完成数量
         * @param total 总数量
         * @param url 当前完成的URL
         * @param success 是否成功
         */
        fun onProgress(current: Int, total: Int, url: String, success: Boolean)

        /**
         * 批量预加载全部完成
         * @param successCount 成功数量
         * @param failedCount 失败数量
         */
        fun onCompleted(successCount: Int, failedCount: Int)
    }

    /**
     * 范围预加载回调接口
     */
    interface RangePreloadCallback {
        /**
         * 范围预加载完成
         * @param startIndex 起始索引
         * @param endIndex 结束索引
         * @param successCount 成功数量
         * @param failedCount 失败数量
         */
        fun onCompleted(startIndex: Int, endIndex: Int, successCount: Int, failedCount: Int)

        /**
         * 范围预加载失败
         * @param error 错误信息
         */
        fun onFailed(error: String)
    }

    /**
     * Bitmap预加载回调接口
     */
    interface BitmapPreloadCallback {
        /**
         * Bitmap预加载成功
         * @param url 图片URL
         * @param bitmap 加载完成的Bitmap
         */
        fun onSuccess(url: String, bitmap: Bitmap)

        /**
         * Bitmap预加载失败
         * @param url 图片URL
         * @param error 错误信息
         */
        fun onFailed(url: String, error: String)
    }

    /**
     * 预加载优先级
     */
    enum class Priority {
        LOW, NORMAL, HIGH, IMMEDIATE;

        /**
         * Maps each value to the Glide priority constant of the same name.
         */
        fun toGlidePriority(): com.bumptech.glide.Priority {
            return when (this) {
                LOW -> com.bumptech.glide.Priority.LOW
                NORMAL -> com.bumptech.glide.Priority.NORMAL
                HIGH -> com.bumptech.glide.Priority.HIGH
                IMMEDIATE -> com.bumptech.glide.Priority.IMMEDIATE
            }
        }
    }

    /**
     * Any URL containing "http" is wrapped in ImageLoader.DefaultUrl; anything else is passed as a
     * plain string. The builder returned by load is ignored, and callers keep using the request
     * instance they passed in.
     */
    @SuppressLint("CheckResult")
    private fun checkLoader(url: String, request: RequestBuilder<Bitmap>) {
        if (url.contains("http")) {
            request.load(ImageLoader.DefaultUrl(url))
        } else {
            request.load(url)
        }
    }

    /**
     * 预加载单个图片（无需显示）
     * @param context 上下文
     * @param url 图片URL
     * @param priority 加载优先级
     * @param callback 加载回调（可选）
     */
    fun preloadSingle(
        context: Context,
        url: String?,
        priority: Priority = Priority.NORMAL,
        callback: PreloadCallback? = null
    ) {

        // A null or blank URL makes no request and reports failure with an empty string in place
        // of the URL.
        if (url.isNullOrBlank()) {
            callback?.onFailed("", "URL为空")
            return
        }

        // 配置请求选项
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 磁盘缓存策略
            .priority(priority.toGlidePriority()) // 设置优先级

        Logger2.info(TAG, "Preload start: $url", null)

        // 异步预加载
        val request = Glide
            .with(context)
            .`as`(Drawable::class.java)
            .load(if (url.contains("http")) ImageLoader.DefaultUrl(url) else url)
            .dontAnimate()
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger2.error(TAG, "Preload failed: $url, error: ${e?.message}", null)
                    // GlideException may be null or have no message, so a fixed text keeps the
                    // callback's error argument non-null.
                    callback?.onFailed(url, e?.message ?: "Unknown error")
                    // 返回false让Glide继续处理失败状态
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    androidx.paging.AppHelpers.logInfo("Preload success: ", url, TAG, null)
                    callback?.onSuccess(url, resource)
                    // 返回false让Glide继续处理成功状态
                    return false
                }
            })
        // preload() fetches into the memory and disk caches without any view target, at the source
        // image size.
        request.preload()
    }

    /**
     * 预加载单个图片（指定尺寸，缓存Bitmap）
     * @param context 上下文
     * @param url 图片URL
     * @param width 目标宽度（传入Int.MIN_VALUE表示原始尺寸）
     * @param height 目标高度（传入Int.MIN_VALUE表示原始尺寸）
     * @param callback 预加载回调：onSuccess会变更提供 url 和 Bitmap，
     */
    fun preloadToBitmap(
        context: Context,
        url: String?,
        width: Int = Int.MIN_VALUE,
        height: Int = Int.MIN_VALUE,
        callback: BitmapPreloadCallback? = null
    ) {
        // Same blank-URL rule as preloadSingle: no request, and failure is reported with an empty
        // URL.
        if (url.isNullOrBlank()) {
            callback?.onFailed("", "URL为空")
            return
        }

        // 配置请求选项：指定尺寸
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 磁盘缓存策略
            .override(width, height) // 设置目标尺寸

        // 异步预加载为Bitmap
        val request = Glide
            .with(context)
            .asBitmap() // 加载为Bitmap
            .load(if (url.contains("http")) ImageLoader.DefaultUrl(url) else url)
            .apply(options)

        // The bitmap goes only to the callback. onLoadCleared does nothing, so this target keeps
        // no reference of its own to drop.
        request.into(object : CustomTarget<Bitmap>() {
            // CustomTarget receives no exception, so the failure message passed on is always the
            // fixed text.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                LogUtils.warnWithValue("Bitmap preload failed: ", url, TAG, null)
                callback?.onFailed(url, "Preload failed")
            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                androidx.paging.AppHelpers.logInfo("Bitmap preload success: ", url, TAG, null)
                callback?.onSuccess(url, resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // 占位符清除时的回调
            }
        })
    }

    /**
     * 批量预加载图片
     * @param context 上下文
     * @param urls 图片URL列表
     * @param priority 加载优先级
     * @param maxConcurrent 最大并发数（默认3个）
     * @param callback 批量加载回调（可选）
     * @return 任务唯一ID，用于取消任务
     */
    fun preloadBatch(
        context: Context,
        urls: List<String>,
        priority: Priority = Priority.NORMAL,
        maxConcurrent: Int = 3,
        callback: BatchPreloadCallback? = null
    ): String {

        // The "empty_task" ID is never stored in the maps, so cancelPreload on it returns false
        // and getActiveTaskIds does not list it.
        if (urls.isEmpty()) {
            callback?.onCompleted(0, 0)
            return "empty_task"
        }

        // 生成任务唯一ID
        val taskId = "${System.currentTimeMillis()}_${taskSequence.incrementAndGet()}"
        // Counts every finished URL, whether it succeeded or failed; successCount and failedCount
        // split that same total.
        val counter = AtomicInteger(0)
        val total = urls.size

        val successCount = AtomicInteger(0)
        val failedCount = AtomicInteger(0)

        preloadCounters[taskId] = counter

        // 创建协程作用域
        val job = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
            // Allows at most maxConcurrent child loads in flight, and maxConcurrent must be
            // positive for the Semaphore to be created.
            val semaphore = Semaphore(maxConcurrent)

            for (url in urls) {
                // With maxConcurrent = 3 and 10 URLs, the loop launches three children and then
                // suspends here until one of them releases its permit in its finally block.
                semaphore.acquire()

                launch {
                    try {
                        // 检查任务是否被取消
                        if (!isActive) {
                            Logger2.info(TAG, "预加载任务已取消: $taskId", null)
                            return@launch
                        }

                        // 带回调的预加载
                        val done = CompletableDeferred<Unit>()
                        // preloadSingle is callback-based, so the deferred turns its callback into
                        // something this coroutine can await.
                        preloadSingle(context, url, priority, object : PreloadCallback {
                            override fun onSuccess(url: String, resource: Drawable?) {
                                // A success without a drawable is counted as a failure, and
                                // onProgress reports it with success = false.
                                if(resource != null) {
                                    successCount.incrementAndGet()
                                } else {
                                    failedCount.incrementAndGet()
                                }
                                val current = counter.incrementAndGet()

                                // 进度回调
                                callback?.onProgress(current, total, url, resource != null)

                                // Whichever callback raises the counter to total reports
                                // completion and removes the task's entries. For total = 3, the
                                // third finisher fires onCompleted no matter which URL it was or
                                // in what order the three finished.
                                if (current == total) {
                                    callback?.onCompleted(successCount.get(), failedCount.get())

                                    preloadCounters.remove(taskId)
                                    preloadJobs.remove(taskId)
                                }
                                done.complete(Unit)
                            }

                            // Failures advance the counter and can trigger onCompleted, but they
                            // never call onProgress.
                            override fun onFailed(url: String, error: String) {
                                Logger2.warn(TAG, "Preload failed: $url", null)
                                failedCount.incrementAndGet()
                                val current = counter.incrementAndGet()

                                if (current == total) {
                                    callback?.onCompleted(successCount.get(), failedCount.get())

                                    preloadCounters.remove(taskId)
                                    preloadJobs.remove(taskId)
                                }
                                done.complete(Unit)
                            }
                        })
                        // Suspending here keeps this child's semaphore permit held until Glide
                        // reports, so the concurrency limit covers the actual loads and not just
                        // the launches.
                        done.await()
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        // Cancelling the job cancels the suspended await. The exception is
                        // rethrown so that coroutine cancellation propagates, and the finally
                        // block still runs.
                        Logger2.info(TAG, "预加载任务被取消: $url", null)
                        throw e // 重新抛出取消异常
                    } finally {
                        // The permit is released on every exit path: success, failure, the early
                        // return after cancellation, and cancellation itself.
                        semaphore.release()
                    }
                }
            }
        }

        // 保存Job
        preloadJobs[taskId] = job
        // The job is created with lazy start and only started after it is registered. This ensures
        // the completion handler's preloadJobs.remove(taskId) finds the entry instead of running
        // before the put.
        job.start()

        // The ID stays valid for cancelPreload only until the batch completes or is cancelled.
        return taskId
    }

    /**
     * 范围预加载：预加载指定索引范围内的图片
     *
     * @param context 上下文
     * @param urls 所有图片URL列表
     * @param startIndex 起始索引（含）
     * @param endIndex 结束索引（含）
     * @param callback 预加载回调
     */
    fun preloadRange(
        context: Context,
        urls: List<String>,
        startIndex: Int,
        endIndex: Int,
        callback: RangePreloadCallback? = null
    ) {
        // 参数校验
        if (startIndex < 0 || endIndex >= urls.size || startIndex > endIndex) {
            // Both indices are inclusive. An empty list always fails here, because any endIndex is
            // then at least urls.size.
            callback?.onFailed("索引范围无效")
            return
        }

        // subList's end is exclusive, so one is added. For example, startIndex 2 and endIndex 4
        // give subList(2, 5), which holds three URLs.
        val urlsToPreload = urls.subList(startIndex, endIndex + 1)

        // The returned task ID is dropped, so a range task can only be cancelled through
        // cancelAllPreloads or by finding its ID in getActiveTaskIds.
        preloadBatch(
            context = context,
            urls = urlsToPreload,
            priority = Priority.HIGH, // 范围预加载使用高优先级
            maxConcurrent = 3, // 最多并发3个
            callback = object : BatchPreloadCallback {
                // Progress is only logged and is not forwarded to the range callback.
                override fun onProgress(current: Int, total: Int, url: String, success: Boolean) {
                    Logger2.debug("preloadBatch progress url: $url, $current/$total")

                }

                // Reports the original inclusive indices together with the batch's counts.
                override fun onCompleted(successCount: Int, failedCount: Int) {
                    callback?.onCompleted(startIndex, endIndex, successCount, failedCount)
                }
            }
        )
    }

    /**
     * 取消指定预加载任务
     * @param taskId 任务唯一ID（由preloadBatch返回）
     * @return 是否成功取消
     */
    fun cancelPreload(taskId: String): Boolean {
        // Returns false for unknown IDs and for batches that already completed, since completion
        // removes the entry.
        val job = preloadJobs[taskId]
        return if (job != null) {
            // Cancelling the parent job cancels every child coroutine, which ends their awaits and
            // releases their permits.
            job.cancel()
            preloadJobs.remove(taskId)
            preloadCounters.remove(taskId)
            Logger2.info(TAG, "✅ 取消预加载任务: $taskId", null)
            true
        } else {
            LogUtils.warnWithValue("⚠️ 预加载任务不存在: ", taskId, TAG, null)
            false
        }
    }

    /**
     * 取消所有预加载任务
     * @return 取消的任务数量
     */
    fun cancelAllPreloads(): Int {
        // The count is read before clearing, so it reflects the tasks registered at the moment of
        // the call.
        val count = preloadJobs.size
        preloadJobs.values.forEach { it.cancel() }
        preloadJobs.clear()
        preloadCounters.clear()
        Logger2.info(TAG, "✅ 取消所有预加载任务: $count 个", null)
        return count
    }


    /**
     * 获取当前正在进行的预加载任务数量
     */
    fun getActiveTaskCount(): Int {
        // Only batch tasks are counted, and only until they complete or are cancelled; single
        // preloads are never registered.
        return preloadJobs.size
    }

    /**
     * 获取所有活跃任务的ID列表
     */
    fun getActiveTaskIds(): List<String> {
        return preloadJobs.keys.toList()
    }

    /**
     * 清理Glide的内存缓存和磁盘缓存
     * 注意：Glide默认会智能管理内存，一般不需要手动调用
     * @param context 上下文
     * @param clearMemory 是否清理内存缓存（须在主线程调用）
     * @param clearDisk 是否清理磁盘缓存（须在子线程调用）
     */
    fun clearCache(context: Context, clearMemory: Boolean = true, clearDisk: Boolean = false) {
        if (clearMemory) {
            // Glide requires clearMemory on the main thread. Because memory is cleared first, a
            // call with both flags true cannot meet both thread rules, so each kind of cache has
            // to be cleared by a separate call on its own thread.
            val glide = Glide.get(context)
            glide.clearMemory()   // 主线程执行
        }
        if(clearDisk) {
            // The require throws IllegalArgumentException when this runs on the main looper,
            // before any disk clearing starts.
            val glide = Glide.get(context)
            // 磁盘缓存只能在子线程清理
            require(Looper.myLooper() != Looper.getMainLooper()) {
                "You must call this method on a background thread"
            }
            glide.clearDiskCache()
        }
    }

    /**
     * 智能加载：如果已预加载则直接显示，否则正常加载
     * 这是一个便捷方法，实际Glide会自动处理缓存查询
     *
     * @param context 上下文
     * @param url 图片URL
     * @param imageView 目标ImageView
     * @param priority 加载优先级
     *
     */
    @SuppressLint("CheckResult")
    fun loadPreloadedImage(
        context: Context,
        url: String?,
        imageView: ImageView,
        priority: Priority = Priority.HIGH
    ) {
        if (url.isNullOrBlank()) {
            return
        }

        val original = Glide
            .with(context)
            .asBitmap()
        // The same URL-wrapping rule as preloading is used, so the request's model matches what
        // was cached.
        checkLoader(url, original)
        // Unlike preloadSingle, this request is for a Bitmap, while DiskCacheStrategy.ALL matches
        // the preload setting.
        original.dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 必须与预加载时一致
            .priority(priority.toGlidePriority())
            .into(imageView)
    }


    /**
     * 智能加载：如果已预加载则直接显示，否则正常加载
     * 这是一个便捷方法，实际Glide会自动处理缓存查询
     *
     * @param context 上下文
     * @param url 图片URL
     * @param target 目标Target
     * @param priority 加载优先级
     *
     */
    @SuppressLint("CheckResult")
    fun <T : Any> loadPreloadedImageToTarget(
        context: Context,
        url: String?,
        target: CustomTarget<T>,
        priority: Priority = Priority.HIGH
    ) {
        if (url.isNullOrBlank()) {
            return
        }

        val original = Glide
            .with(context)
            .asBitmap()
        checkLoader(url, original)
        val request = original.dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 必须与预加载时一致
            .priority(priority.toGlidePriority())
        // The request always produces a Bitmap, so T must really be Bitmap; any other target type
        // fails only when the resource is delivered.
        @Suppress("UNCHECKED_CAST")
        request.into(target as CustomTarget<Bitmap>)
    }


    /**
     * 智能加载：如果已预加载则直接显示，否则正常加载
     * 这是一个便捷方法，实际Glide会自动处理缓存查询
     *
     * @param context 上下文
     * @param thumbnailUrl 缩略图URL
     * @param originalUrl 原图URL
     * @param imageView 目标ImageView
     * @param priority 加载优先级
     *
     */
    @SuppressLint("CheckResult")
    fun loadPreloadedImage(
        context: Context,
        thumbnailUrl: String?,
        originalUrl: String?,
        imageView: ImageView,
        priority: Priority = Priority.HIGH
    ) {

        // This overload checks only for null or empty, so a blank original URL still goes on to
        // make a request.
        if (originalUrl.isNullOrEmpty()) {

            return
        }

        val original = Glide
            .with(context)
            .asBitmap()
        checkLoader(originalUrl, original)


        // 请求缩略图
        thumbnailUrl?.apply {
            // The thumbnail URL is always wrapped in DefaultUrl, without the "http" check, and its
            // request sets only the priority.
            original.thumbnail(Glide
                .with(context)
                .asBitmap()
                .load(ImageLoader.DefaultUrl(this))
                .priority(priority.toGlidePriority()))
        }

        // A 200 ms cross-fade is applied when the full image replaces the thumbnail or the
        // placeholder.
        original.dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 必须与预加载时一致
            .priority(priority.toGlidePriority())
            .transition(BitmapTransitionOptions.withCrossFade(200)) // 过渡效果
            .into(imageView)
    }



    /**
     * 智能加载：如果已预加载则直接显示，否则正常加载
     * 这是一个便捷方法，实际Glide会自动处理缓存查询
     *
     * @param context 上下文
     * @param thumbUrl 缩略图URL
     * @param url 图片URL
     * @param target 目标Target
     * @param priority 加载优先级
     *
     */
    @SuppressLint("CheckResult")
    fun <T : Any> loadPreloadedImageToTarget(
        context: Context,
        thumbUrl: String?,
        url: String?,
        target: CustomTarget<T>,
        priority: Priority = Priority.HIGH
    ) {
        if (url.isNullOrBlank()) {
            return
        }

        val original = Glide
            .with(context)
            .asBitmap()
        checkLoader(url, original)

        // 请求缩略图
        thumbUrl?.apply {
            // The thumbnail here follows the same always-wrap rule as in the ImageView overload.
            original.thumbnail(Glide
                .with(context)
                .asBitmap()
                .load(ImageLoader.DefaultUrl(this))
                .priority(priority.toGlidePriority()))
        }

        val options = original.dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 必须与预加载时一致
            .priority(priority.toGlidePriority())
            .transition(BitmapTransitionOptions.withCrossFade(200)) // 过渡效果

        // Same cast rule as the single-URL target overload: the target must accept a Bitmap.
        @Suppress("UNCHECKED_CAST")
        options.into(target as CustomTarget<Bitmap>)
    }


}
