/*
 * Runs one shared, priority-sorted task queue in order for each Context. Each task reports back
 * through a callback, and that callback moves the run to the next task. startExecution sorts the
 * queue, registers an ExecutorInfo under an id built from the context's class name and hash code,
 * and starts at index 0. executeNextTask then walks the queue by index: it skips tasks rejected by
 * the optional session gate or by shouldExecute, and moves on after each completion or thrown
 * exception. The task list is shared by all executors and guarded by locking on it, while
 * executors and execution history live in concurrent maps.
 */
package com.renvizo.preview.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import logging.LogHelper
import logging.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * 顺序任务执行管理器 - 支持多个任务按优先级顺序执行
 * 提供优先级控制、条件执行、生命周期管理等功能
 */
class SequentialDialogManager private constructor() {

    /**
     * Holds the one process-wide instance, created lazily with double-checked locking.
     */
    companion object {
        private const val TAG = "SequentialDialogManager"
        
        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees a fully constructed
         * manager.
         */
        @Volatile
        private var INSTANCE: SequentialDialogManager? = null

        /**
         * The first null check skips locking once the instance exists; the second check, inside
         * the lock, stops two racing threads from each creating one.
         */
        fun getInstance(): SequentialDialogManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SequentialDialogManager().also { INSTANCE = it }
            }
        }

        /**
         * 清理所有资源和状态
         */
        fun clearAllResources() {
            // Clears the old instance's queue, history and executors before dropping it, so the
            // next getInstance call builds a new, empty manager.
            INSTANCE?.clearAllData()
            INSTANCE = null
        }
    }

    /**
     * 任务回调接口 - 用于通知任务执行结果
     */
    interface TaskCallback {
        /**
         * 任务完成回调
         * @param success 任务是否成功完成
         * @param shouldContinue 是否继续执行下一个任务
         */
        fun onTaskCompleted(success: Boolean, shouldContinue: Boolean = true)
    }

    /**
     * 任务接口 - 定义单个任务的行为
     */
    interface DialogTask {
        /**
         * 任务ID - 用于唯一标识任务
         */
        val taskId: String

        /**
         * 任务名称 - 用于日志和调试
         */
        val taskName: String

        /**
         * 任务优先级 - 数字越小优先级越高
         */
        val priority: Int
            get() = 0

        /**
         * Whether a stop requested by this task (shouldContinue = false) takes the start-up dialog slot
         */
        val occupiesStartupDialogSlotOnStop: Boolean
            get() = false

        /**
         * Whether this task still runs once the start-up dialog slot is taken
         */
        val canRunAfterStartupDialogSlotOccupied: Boolean
            get() = false

        /**
         * 是否应该执行此任务
         */
        fun shouldExecute(context: Context): Boolean = true

        /**
         * 执行任务
         */
        fun execute(context: Context, callback: TaskCallback)

        /**
         * 任务取消时的清理回调
         */
        fun cancel() {}

        /**
         * 清理资源
         */
        fun cleanup() {}
    }

    /**
     * 执行器配置 - 配置执行器的行为
     */
    data class ExecutorConfig @JvmOverloads constructor(
        val context: Context,
        val lifecycleOwner: LifecycleOwner? = null,
        val onAllTasksCompleted: ((Boolean) -> Unit)? = null,
        val onTaskFailed: ((DialogTask, Exception) -> Unit)? = null,
        val enableLogging: Boolean = true,
        val sessionGate: SequentialDialogSessionGate? = null
    )

    /**
     * 执行器信息 - 内部使用的执行器包装
     */
    data class ExecutorInfo(
        val config: ExecutorConfig,
        val contextRef: WeakReference<Context>,
        val lifecycleOwnerRef: WeakReference<LifecycleOwner>?,
        val taskIndex: Int = 0,
        val isExecuting: AtomicBoolean = AtomicBoolean(false),
        val currentTask: AtomicReference<DialogTask?> = AtomicReference(null)
    )

    // 任务队列
    private val taskQueue = mutableListOf<DialogTask>()
    
    // 执行器映射表 - 使用 ConcurrentHashMap 优化并发访问
    private val executors = java.util.concurrent.ConcurrentHashMap<String, ExecutorInfo>()
    
    // 执行历史记录 - 使用 ConcurrentHashMap 优化并发访问
    private val executionHistory = java.util.concurrent.ConcurrentHashMap<String, Long>()
    
    // 全局执行状态
    private val globalExecuting = AtomicBoolean(false)
    /**
     * A single field shared by every executor. Each startExecution call resets it to false, and
     * any task callback that reports success sets it to true. Its value is what
     * onAllTasksCompleted receives when a run ends.
     */
    private var hasDoTask = false
    
    // 日志开关
    private val enableLogging = true

    /**
     * 生成执行器ID - 使用上下文的类名和 hashCode 作为唯一标识
     */
    private fun generateExecutorId(context: Context): String {
        // For example, an activity of class MainActivity whose hashCode is 12345 gives
        // "MainActivity_12345". The same context object always maps to the same id, so a second
        // start for it replaces the first run.
        return "${context::class.java.simpleName}_${context.hashCode()}"
    }

    /**
     * 检查生命周期是否有效
     */
    private fun isLifecycleValid(executorInfo: ExecutorInfo): Boolean {
        // The context is held weakly, so a collected context counts as an invalid lifecycle.
        val context = executorInfo.contextRef.get() ?: return false
        
        // An activity that is finishing or destroyed is rejected even when no lifecycle owner was
        // supplied.
        if (context is android.app.Activity) {
            if (context.isFinishing || context.isDestroyed) return false
        }
        
        // The lifecycle owner is optional. When it is absent or collected, only the context checks
        // above decide validity.
        executorInfo.lifecycleOwnerRef?.get()?.let { lifecycleOwner ->
            if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) return false
        }
        
        return true
    }

    /**
     * 执行下一个任务
     */

    private fun executeNextTask(executorId: String, taskIndex: Int) {
        // A stopped or cleared run ends here: a late task callback calls this method after the id
        // has been removed from the map.
        val executorInfo = executors[executorId] ?: return
        val config = executorInfo.config

        // 检查生命周期
        val context = executorInfo.contextRef.get()
        // The executor is dropped without calling onAllTasksCompleted.
        if (context == null) {
            if (enableLogging) LogHelper.logJoined("上下文已被回收，停止执行: ", executorId, TAG, null)
            executors.remove(executorId)
            return
        }

        // As with a collected context, the run ends silently, with no completion callback.
        if (!isLifecycleValid(executorInfo)) {
            if (enableLogging) LogHelper.logJoined("生命周期无效，停止执行: ", executorId, TAG, null)
            executors.remove(executorId)
            return
        }

        // The lock is held across shouldExecute and execute. A task that completes synchronously
        // re-enters this method on the same thread, which the reentrant monitor allows.
        synchronized(taskQueue) {
            // An index past the end finishes the run. For example, with three tasks, completing
            // index 2 calls this method with 3.
            if (taskIndex >= taskQueue.size) {
                if (enableLogging) Logger.info(TAG, "所有任务执行完成: ${executorId}", null)
                // Reaching the end of the queue reports whether any task completed successfully.
                executors.remove(executorId)
                config.onAllTasksCompleted?.invoke(hasDoTask)
                return
            }

            // The index refers to the queue as it stands now. Adding or removing tasks during a
            // run shifts which task a given index reaches.
            val task = taskQueue[taskIndex]
            
            // 检查任务是否应该执行
            if (config.sessionGate?.shouldSkipTask(task.canRunAfterStartupDialogSlotOccupied) == true ||
                !task.shouldExecute(context)) {
                // A skipped task gets no history entry and no callback. The run advances by
                // calling this method directly, so each skipped task in a row adds one stack
                // frame.
                if (enableLogging) Logger.info(TAG, "跳过任务: ${task.taskName} (${task.taskId})", null)
                executeNextTask(executorId, taskIndex + 1)
                return
            }

            // 记录执行历史
            executionHistory[task.taskId] = System.currentTimeMillis()
            
            if (enableLogging) {
                Logger.info(TAG, "执行任务: ${task.taskName} (${task.taskId}) - ${taskIndex + 1}/${taskQueue.size}", null)
            }

            // History is written before execute runs, so hasTaskExecuted is true even for a task
            // that then throws.
            try {
                // Set before execute so that getCurrentTask, isTaskExecuting and cancelCurrentTask
                // see the task while it runs asynchronously.
                executorInfo.isExecuting.set(true)
                executorInfo.currentTask.set(task)
                // Null when there is no gate, and a null value skips the stale-result check in the
                // callback. Otherwise the callback hands this value, shouldContinue and
                // occupiesStartupDialogSlotOnStop back to the gate.
                val generation = config.sessionGate?.captureSessionGeneration()
                
                // 执行任务
                task.execute(context, object : TaskCallback {
                    // The callback may arrive later and on another thread. It captures this
                    // executorInfo and taskIndex, so it advances from this run's own position.
                    override fun onTaskCompleted(success: Boolean, shouldContinue: Boolean) {
                        // A result from before the gate's reset belongs to an old session
                        if (generation != null && config.sessionGate?.onTaskCompleted(
                                generation, shouldContinue, task.occupiesStartupDialogSlotOnStop) == false) return
                        // 任务完成，清理状态
                        executorInfo.isExecuting.set(false)
                        executorInfo.currentTask.set(null)
                        
                        if (enableLogging) {
                            cn.fly.commons.LogHelpers.appendAndLogDebug(
                                StringBuilder("任务完成: ").append(task.taskName).append(" - 成功: ")
                                    .append(success).append(", 继续: "),
                                shouldContinue, TAG, null
                            )
                        }
                        
                        // A single success makes the final report true. For example, results of
                        // fail, succeed, fail report true.
                        if (success) {
                            hasDoTask = true
                        }
                        
                        // A newer run for the same context owns this id now
                        if (executors[executorId].let { it != null && it !== executorInfo }) return

                        // 决定是否继续执行下一个任务
                        if (shouldContinue) {
                            // When the executor was stopped, the map entry is null, so this call
                            // still happens and executeNextTask returns at its first lookup.
                            executeNextTask(executorId, taskIndex + 1)
                        } else {
                            // Remaining tasks are not run; the executor is removed and the
                            // completion callback fires at once with the success flag gathered so
                            // far.
                            if (enableLogging) androidx.paging.AppHelpers.logInfo("任务要求停止执行: ", task.taskName, TAG, null)
                            executors.remove(executorId)
                            config.onAllTasksCompleted?.invoke(hasDoTask)
                        }
                    }
                })
                
            } catch (e: Exception) {
                // 任务执行失败，清理状态
                executorInfo.isExecuting.set(false)
                executorInfo.currentTask.set(null)
                
                // Only exceptions thrown synchronously from execute land here; anything thrown
                // later on the task's own threads bypasses this block.
                if (enableLogging) Logger.error(TAG, "任务执行异常: ${task.taskName}", e)
                // Invoked while the queue lock is still held, then the run moves on to the next
                // index.
                config.onTaskFailed?.invoke(task, e)
                
                // 继续执行下一个任务
                executeNextTask(executorId, taskIndex + 1)
            }
        }
    }

    /**
     * 添加任务到队列 - 支持链式调用
     */
    fun addTask(task: DialogTask): SequentialDialogManager {
        // Task ids stay unique. A duplicate replaces the old task in place after that task's
        // cleanup runs, and it keeps that position until the next sort.
        synchronized(taskQueue) {
            val existingIndex = taskQueue.indexOfFirst { it.taskId == task.taskId }
            if (existingIndex >= 0) {
                if (enableLogging) Logger.info(TAG, "任务已存在，替换: ${task.taskName} (${task.taskId})", null)
                taskQueue[existingIndex].cleanup()
                taskQueue[existingIndex] = task
            } else {
                taskQueue.add(task)
                if (enableLogging) Logger.info(TAG, "添加任务: ${task.taskName} (${task.taskId})", null)
            }
        }
        return this
    }

    /**
     * 批量添加任务
     */
    fun addTasks(tasks: List<DialogTask>): SequentialDialogManager {
        // Each addTask call takes the lock on its own, so other threads may change the queue
        // between items.
        tasks.forEach { addTask(it) }
        return this
    }

    /**
     * 移除任务 - 支持链式调用
     */
    fun removeTask(taskId: String): SequentialDialogManager {
        // Stops at the first match; addTask keeps ids unique, so at most one task matches.
        synchronized(taskQueue) {
            val iterator = taskQueue.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                if (task.taskId == taskId) {
                    task.cleanup()
                    iterator.remove()
                    if (enableLogging) Logger.info(TAG, "移除任务: ${task.taskName} (${task.taskId})", null)
                    break
                }
            }
        }
        return this
    }

    /**
     * 清空任务队列 - 支持链式调用
     */
    fun clearTasks(): SequentialDialogManager {
        synchronized(taskQueue) {
            taskQueue.forEach { it.cleanup() }
            taskQueue.clear()
            if (enableLogging) Logger.info(TAG, "清空任务队列", null)
        }
        return this
    }

    /**
     * 开始执行任务队列
     */
    fun startExecution(config: ExecutorConfig) {
        // Reset before anything else, including the early return for an empty queue.
        hasDoTask = false
        
        val executorId = generateExecutorId(config.context)
        
        // 如果已经有相同的执行器在运行，先停止它
        if (executors.containsKey(executorId)) {
            // Removing the old executor first means its pending callback will later find a
            // different instance under this id and stop.
            if (enableLogging) androidx.paging.AppHelpers.logInfo("执行器已存在，停止之前的执行: ", executorId, TAG, null)
            stopExecution(config.context)
        }
        
        synchronized(taskQueue) {
            // An empty queue completes at once with false, and no executor is registered.
            if (taskQueue.isEmpty()) {
                if (enableLogging) Logger.info(TAG, "任务队列为空，直接完成", null)
                config.onAllTasksCompleted?.invoke(false)
                return
            }

            // 按优先级排序任务
            if (taskQueue.size > 1) {
                // sortBy is stable, so equal priorities keep their insertion order. For example,
                // A(5), B(0), C(5) becomes B, A, C. The sort reorders the queue shared by all
                // executors.
                taskQueue.sortBy { it.priority }
            }
            
            if (enableLogging) {
                Logger.info(TAG, "开始执行任务队列，共 ${taskQueue.size} 个任务", null)
                taskQueue.forEachIndexed { index, task ->
                    Logger.info(TAG, "  ${index + 1}. ${task.taskName} (${task.taskId}) - 优先级: ${task.priority}", null)
                }
            }
        }

        val executorInfo = ExecutorInfo(
            config = config,
            contextRef = WeakReference(config.context),
            lifecycleOwnerRef = config.lifecycleOwner?.let { WeakReference(it) }
        )
        
        // Registered before the first step because executeNextTask finds the run by id. The new
        // instance is also what makes callbacks from an earlier run for this context stop at their
        // identity check.
        executors[executorId] = executorInfo
        executeNextTask(executorId, 0)
    }

    /**
     * 停止特定上下文的执行
     */
    fun stopExecution(context: Context) {
        val executorId = generateExecutorId(context)
        // Clearing the flag does not cancel the running task. When that task calls back,
        // executeNextTask finds the id gone and returns.
        executors.remove(executorId)?.apply {
            isExecuting.set(false)
            if (enableLogging) androidx.paging.AppHelpers.logInfo("停止执行任务队列: ", executorId, TAG, null)
        }
        
        // 如果没有活跃的执行器，重置全局状态
        if (executors.isEmpty()) {
            globalExecuting.set(false)
        }
    }

    /**
     * 停止所有执行
     */
    @JvmName("stopAllExecutions")
    fun stopAllExecutions() {
        if (enableLogging) cn.fly.commons.LogHelpers.logInfo("停止所有执行，共 ", executors.size, " 个执行器", TAG, null)
        
        // Only the flags are cleared. Tasks already running are not told, and their later
        // callbacks end at executeNextTask's lookup.
        executors.values.forEach { executorInfo ->
            executorInfo.isExecuting.set(false)
        }
        
        executors.clear()
        globalExecuting.set(false)
    }

    /**
     * 获取当前执行的任务
     */
    @JvmName("getCurrentTask")
    fun getCurrentTask(context: Context): DialogTask? {
        val executorId = generateExecutorId(context)
        // Null when this context has no executor, or between one task's completion and the next
        // task's start.
        return executors[executorId]?.currentTask?.get()
    }

    /**
     * 检查是否有任务正在执行
     */
    @JvmName("isTaskExecuting")
    fun isTaskExecuting(context: Context): Boolean {
        val executorId = generateExecutorId(context)
        val executorInfo = executors[executorId] ?: return false
        // Both the flag and the task reference must be set. cancelCurrentTask clears both, so a
        // cancelled task reads as not executing.
        return executorInfo.isExecuting.get() && executorInfo.currentTask.get() != null
    }

    /**
     * 获取执行器数量
     */
    @JvmName("getActiveExecutorCount")
    fun getActiveExecutorCount(): Int {
        return executors.size
    }

    /**
     * 检查是否有活跃的执行器
     */
    @JvmName("hasActiveExecutors")
    fun hasActiveExecutors(): Boolean {
        return executors.isNotEmpty()
    }

    /**
     * 获取任务队列状态
     */
    @JvmName("getQueueStatus")
    fun getQueueStatus(): String = synchronized(taskQueue) {
        // Ages are computed at the time of the call, in milliseconds. For example, a task started
        // 1500 ms earlier shows as 1500ms前.
        buildString {
            append("=== 任务队列状态 ===\n")
            append("队列大小: ${taskQueue.size}\n")
            append("活跃执行器: ${executors.size}\n")
            append("全局执行中: ${globalExecuting.get()}\n\n")
            append("任务列表:\n")
            taskQueue.forEachIndexed { index, task ->
                append("  ${index + 1}. ${task.taskName} (${task.taskId}) - 优先级: ${task.priority}\n")
            }
            append("\n")
            append("活跃执行器:\n")
            executors.forEach { (executorId, executorInfo) ->
                val contextName = executorInfo.contextRef.get()?.javaClass?.simpleName ?: "已回收"
                val currentTaskName = executorInfo.currentTask.get()?.taskName ?: "无"
                append("  $executorId: $contextName, 执行中: ${executorInfo.isExecuting.get()}, 当前任务: $currentTaskName\n")
            }
            append("\n")
            append("执行历史:\n")
            executionHistory.forEach { (taskId, timestamp) ->
                append("  $taskId: ${System.currentTimeMillis() - timestamp}ms前\n")
            }
        }
    }

    /**
     * 清理特定上下文相关的资源
     */
    fun cleanupForContext(context: Context) {
        // Executors are matched by the hashCode of their weakly held context rather than by id.
        // Entries whose context was collected are skipped here and left for
        // cleanupInvalidExecutors.
        val contextHashCode = context.hashCode()
        if (enableLogging) androidx.paging.AppHelpers.logInfo("清理上下文相关资源: ", contextHashCode, TAG, null)
        
        // 清理相关的执行器
        val iterator = executors.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val executorInfo = entry.value
            val executorContext = executorInfo.contextRef.get()
            if (executorContext != null && executorContext.hashCode() == contextHashCode) {
                executorInfo.isExecuting.set(false)
                iterator.remove()
                if (enableLogging) Logger.info(TAG, "移除执行器: ${entry.key}", null)
            }
        }
        
        // 清理海外Banner任务相关的资源
        synchronized(taskQueue) {
            // Only the task with this one literal id gets cleanup, and it stays in the queue
            // afterwards.
            taskQueue.forEach { task ->
                when (task.taskId) {
                    "oversea_banner_dialog" -> {
                        if (enableLogging) Logger.info(TAG, "清理海外Banner任务资源", null)
                        task.cleanup()
                    }
                }
            }
        }
        
        // 如果没有活跃的执行器，重置全局状态
        if (executors.isEmpty()) {
            globalExecuting.set(false)
        }
    }

    /**
     * 清理无效的执行器
     */
    fun cleanupInvalidExecutors() {
        var cleanedCount = 0
        val iterator = executors.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val executorInfo = entry.value
            // Removing through the iterator is allowed while iterating a ConcurrentHashMap. A
            // removed entry's running task is not cancelled.
            if (executorInfo.contextRef.get() == null || !isLifecycleValid(executorInfo)) {
                iterator.remove()
                executorInfo.isExecuting.set(false)
                cleanedCount++
                if (enableLogging) Logger.info(TAG, "清理无效执行器: ${entry.key}", null)
            }
        }
        if (cleanedCount > 0 && enableLogging) {
            cn.fly.commons.LogHelpers.logInfo("清理了 ", cleanedCount, " 个无效执行器", TAG, null)
        }
    }

    /**
     * 清理所有数据
     */
    @JvmName("clearAllData")
    fun clearAllData() {
        if (enableLogging) Logger.info(TAG, "清理所有数据", null)
        
        // Stops every executor first, so pending callbacks find their ids gone before the queue is
        // emptied.
        stopAllExecutions()
        
        // 清理任务队列
        synchronized(taskQueue) {
            taskQueue.forEach { it.cleanup() }
            taskQueue.clear()
        }
        
        // 清理执行历史
        executionHistory.clear()
        
        // 清理执行器
        executors.clear()
    }

    /**
     * 检查任务是否已执行过
     */
    @JvmName("hasTaskExecuted")
    fun hasTaskExecuted(taskId: String): Boolean {
        // True once a task has started, whatever its result. Only clearExecutionHistory,
        // clearAllData or clearAllResources reset it.
        return executionHistory.containsKey(taskId)
    }

    /**
     * 获取任务执行时间
     */
    @JvmName("getTaskExecutionTime")
    fun getTaskExecutionTime(taskId: String): Long? {
        return executionHistory[taskId]
    }

    /**
     * 清理执行历史（释放内存）
     */
    @JvmName("clearExecutionHistory")
    fun clearExecutionHistory() {
        executionHistory.clear()
        if (enableLogging) Logger.info(TAG, "清理执行历史", null)
    }

    /**
     * 取消当前正在执行的任务
     */
    @JvmName("cancelCurrentTask")
    fun cancelCurrentTask(context: Context): Boolean {
        val executorId = generateExecutorId(context)
        val executorInfo = executors[executorId] ?: return false
        
        val currentTask = executorInfo.currentTask.get()
        if (currentTask != null) {
            if (enableLogging) Logger.info(TAG, "取消当前任务: ${currentTask.taskName} (${currentTask.taskId})", null)
            
            // cancel runs before cleanup. If either throws, currentTask and isExecuting stay set,
            // false is returned, and the executor stays in the map.
            try {
                // 调用任务的cancel方法
                currentTask.cancel()
                // 调用任务的cleanup方法
                currentTask.cleanup()
                // 清理任务引用
                executorInfo.currentTask.set(null)
                executorInfo.isExecuting.set(false)
                
                if (enableLogging) Logger.info(TAG, "任务取消成功: ${currentTask.taskName}", null)
                // The executor stays registered. If the cancelled task still invokes its callback,
                // the run continues from its index.
                return true
            } catch (e: Exception) {
                if (enableLogging) cn.fly.commons.LogHelpers.logError("取消任务时发生异常: ", currentTask.taskName, TAG, e)
                return false
            }
        } else {
            if (enableLogging) Logger.warn(TAG, "没有正在执行的任务可以取消", null)
            return false
        }
    }

    /**
     * 取消特定任务
     */
    @JvmName("cancelTask")
    fun cancelTask(context: Context, taskId: String): Boolean {
        val executorId = generateExecutorId(context)
        val executorInfo = executors[executorId] ?: return false
        
        val currentTask = executorInfo.currentTask.get()
        // Only the current task of this context's executor is cancelled. Any other match is
        // removed from the shared queue, which shifts later indexes for every executor.
        if (currentTask?.taskId == taskId) {
            // 如果是当前正在执行的任务，直接取消
            return cancelCurrentTask(context)
        }
        
        // 如果是队列中的任务，从队列中移除
        synchronized(taskQueue) {
            val iterator = taskQueue.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                if (task.taskId == taskId) {
                    if (enableLogging) Logger.info(TAG, "从队列中移除任务: ${task.taskName} (${task.taskId})", null)
                    task.cleanup()
                    iterator.remove()
                    return true
                }
            }
        }
        
        if (enableLogging) LogHelper.logJoined("未找到要取消的任务: ", taskId, TAG, null)
        return false
    }

    /**
     * 释放资源（别名方法）
     */
    fun release() {
        // Same effect as clearAllData, but the singleton reference is kept, unlike
        // clearAllResources.
        clearAllData()
    }
}
