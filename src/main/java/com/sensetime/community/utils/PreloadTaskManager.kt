/*
 * Ties batch image-preload tasks started through ImageLoader to Android lifecycle owners, so they
 * are cancelled when a page is destroyed. One shared instance keeps a map from each owner to the
 * task ids it started. preloadWithLifecycle starts a batch, records its id and registers an
 * observer that calls cancelTasksForLifecycle on ON_DESTROY. Manual cancel methods and
 * cleanupDestroyedLifecycles also remove ids from that map. Task counts come either from the map
 * or from ImageLoader itself.
 */
package com.sensetime.community.utils

import AppLogger.Logger2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import android.content.Context
import com.sensetime.community.image.ImageLoader
import com.sensetime.community.image.ImagePreLoader
import java.util.concurrent.ConcurrentHashMap

/**
 * 预加载任务管理器
 * 负责管理预加载任务的生命周期，自动清理资源
 */
class PreloadTaskManager private constructor() {
    
    companion object {
        private const val TAG = "PreloadTaskManager"
        
        @Volatile
        private var INSTANCE: PreloadTaskManager? = null
        
        fun getInstance(): PreloadTaskManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PreloadTaskManager().also { INSTANCE = it }
            }
        }
    }
    
    // 按 LifecycleOwner 存储绑定的预加载任务
    private val lifecycleTasks = ConcurrentHashMap<LifecycleOwner, MutableSet<String>>()
    

    
    /**
     * 为特定生命周期开始预加载任务
     * @param lifecycleOwner 生命周期拥有者（如 Activity 或 Fragment）
     * @param context 上下文
     * @param urls 要预加载的URL列表
     * @param priority 优先级
     * @param maxConcurrent 最大并发数
     * @param callback 回调函数
     * @return 任务ID
     */
    fun preloadWithLifecycle(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        urls: List<String>,
        priority: ImagePreLoader.Priority = ImagePreLoader.Priority.NORMAL,
        maxConcurrent: Int = 3,
        callback: ImagePreLoader.BatchPreloadCallback? = null
    ): String {
        // The batch is started before binding, so it begins even if the owner is already
        // destroyed; binding then cancels it at once.
        val taskId = ImageLoader.preloadBatch(context, urls, priority, maxConcurrent, callback)
        
        // 绑定到生命周期
        bindTaskToLifecycle(lifecycleOwner, taskId)
        
        Logger2.log(TAG, "开始预加载任务: $taskId, 绑定到: ${lifecycleOwner.javaClass.simpleName}", null)
        return taskId
    }
    
    /**
     * 绑定任务到生命周期
     */
    private fun bindTaskToLifecycle(lifecycleOwner: LifecycleOwner, taskId: String) {
        // Each call adds its own observer below. An owner with three bound tasks gets three
        // observers; on ON_DESTROY the first cancels all three and removes the entry, and the
        // others find nothing and return 0.
        val tasks = lifecycleTasks.getOrPut(lifecycleOwner) { mutableSetOf() }
        tasks.add(taskId)
        
        // 已销毁的生命周期不会再收到 ON_DESTROY，直接取消
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            // This cancels every id bound to the owner, including earlier ones, and drops its map
            // entry.
            cancelTasksForLifecycle(lifecycleOwner)
            return
        }
        
        // 监听生命周期变化
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        // 页面销毁时取消所有相关任务
                        cancelTasksForLifecycle(lifecycleOwner)
                        // 移除自己
                        lifecycleOwner.lifecycle.removeObserver(this)
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        // 页面暂停时任务继续，仅记录日志
                        Logger2.log(TAG, "页面暂停，预加载任务继续: ${lifecycleOwner.javaClass.simpleName}", null)
                    }
                    Lifecycle.Event.ON_RESUME -> {
                        // 页面恢复时仅记录日志
                        Logger2.log(TAG, "页面恢复，预加载任务继续: ${lifecycleOwner.javaClass.simpleName}", null)
                    }
                    else -> {}
                }
            }
        })
    }
    
    /**
     * 取消特定生命周期的所有任务
     */
    fun cancelTasksForLifecycle(lifecycleOwner: LifecycleOwner): Int {
        val tasks = lifecycleTasks[lifecycleOwner]
        // Null covers owners never bound or already removed; empty covers owners whose ids were
        // all taken out by cancelTask.
        if (tasks.isNullOrEmpty()) {
            Logger2.log(TAG, "没有找到预加载任务: ${lifecycleOwner.javaClass.simpleName}", null)
            return 0
        }
        
        var cancelledCount = 0
        for (taskId in tasks) {
            // Only ids that ImageLoader reports as cancelled are counted: with ids a, b and c
            // where only a and c return true, the result is 2.
            if (ImageLoader.cancelPreload(taskId)){
                cancelledCount++
            }
        }
        
        // The entry is removed whatever the count, so ids that failed to cancel are no longer
        // tracked.
        lifecycleTasks.remove(lifecycleOwner)
        Logger2.log(TAG, "✅ 取消预加载任务: ${lifecycleOwner.javaClass.simpleName}, 数量: $cancelledCount", null)
        return cancelledCount
    }
    
    /**
     * 手动取消指定任务
     */
    fun cancelTask(taskId: String): Boolean {
        // 从所有生命周期的任务列表中移除
        lifecycleTasks.values.forEach { taskSet ->
            taskSet.remove(taskId)
        }
        
        // The id has already been dropped from every owner's set, even if this returns false. Sets
        // left empty stay in the map and still count as bound owners in getDebugInfo.
        val cancelled = ImageLoader.cancelPreload(taskId)
        if (cancelled) {
            Logger2.log(TAG, "✅ 取消预加载任务: $taskId", null)
        }
        
        return cancelled
    }
    
    /**
     * 取消所有预加载任务
     */
    fun cancelAllTasks(): Int {
        val cancelledCount = ImageLoader.cancelAllPreloads()
        // Registered observers stay in place; on a later ON_DESTROY they find no entry and return
        // 0.
        lifecycleTasks.clear()
        
        Logger2.log(TAG, "✅ 取消所有预加载任务: $cancelledCount 个", null)
        return cancelledCount
    }
    
    /**
     * 获取活跃任务数量
     */
    fun getActiveTaskCount(): Int {
        // This reads ImageLoader's own count rather than the map, so it need not match the sum of
        // getTaskCountForLifecycle over all owners.
        return ImageLoader.getActivePreloadTaskCount()
    }
    
    /**
     * 获取特定生命周期的活跃任务数量
     */
    fun getTaskCountForLifecycle(lifecycleOwner: LifecycleOwner): Int {
        return lifecycleTasks[lifecycleOwner]?.size ?: 0
    }
    
    /**
     * 清理已销毁的生命周期
     */
    fun cleanupDestroyedLifecycles() {
        // Removing through the iterator is allowed while iterating a ConcurrentHashMap. This
        // sweeps any owner still in the map whose state is DESTROYED.
        val iterator = lifecycleTasks.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val lifecycleOwner = entry.key
            
            // 检查生命周期是否已销毁
            if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                // 取消任务
                for (taskId in entry.value) {
                    // Cancel results are ignored here, and the entry is removed either way.
                    ImageLoader.cancelPreload(taskId)
                }
                
                iterator.remove()
                Logger2.log(TAG, "清理已销毁的 LifecycleOwner: ${lifecycleOwner.javaClass.simpleName}", null)
            }
        }
    }
    
    /**
     * 获取调试信息
     */
    fun getDebugInfo(): String {
        val sb = StringBuilder()
        sb.appendLine("=== 预加载任务管理器状态 ===")
        sb.appendLine("总活跃任务数: ${getActiveTaskCount()}")
        sb.appendLine("绑定的 LifecycleOwner 数: ${lifecycleTasks.size}")
        
        for ((lifecycleOwner, taskIds) in lifecycleTasks) {
            sb.appendLine("- ${lifecycleOwner.javaClass.simpleName}: ${taskIds.size} 个任务")
            sb.appendLine("  生命周期状态: ${lifecycleOwner.lifecycle.currentState}")
        }
        
        return sb.toString()
    }
}
