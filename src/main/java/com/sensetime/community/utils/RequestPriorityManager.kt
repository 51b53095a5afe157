/*
 * Runs work on one shared thread pool whose waiting queue orders tasks by priority, and exposes
 * that pool as three RxJava schedulers. Each scheduler wraps every runnable it receives in a
 * PriorityRunnable tagged HIGH, NORMAL or LOW and submits it to the same pool, so tasks from all
 * three compete in one queue. The pool and each scheduler are built lazily on first use, and
 * getPoolStatus reads from that same pool.
 */
package com.sensetime.community.utils

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 请求优先级管理器
 * 管理不同优先级的线程池，确保高优先级请求优先执行
 * 同时支持使用 RxJava Scheduler 进行调度
 */
object RequestPriorityManager {

    /**
     * 请求优先级枚举
     */
    enum class Priority(val value: Int) {
        HIGH(10),    // 最高优先级
        NORMAL(5),   // 普通优先级
        LOW(1)       // 低优先级
    }

    /**
     * 带优先级信息的Runnable包装类
     */
    class PriorityRunnable(
        private val runnable: Runnable,
        val priority: Priority
    ) : Runnable {
        override fun run() {
            runnable.run()
        }
    }

    /**
     * 优先级比较器
     * 优先级高的排在前面
     */
    private fun comparePriority(r1: Runnable, r2: Runnable): Int {
        // Any runnable that is not a PriorityRunnable counts as NORMAL, so tasks submitted to the
        // pool some other way can still be sorted.
        val priority1 = (r1 as? PriorityRunnable)?.priority ?: Priority.NORMAL
        val priority2 = (r2 as? PriorityRunnable)?.priority ?: Priority.NORMAL
        // The operands are reversed so the larger value sorts first: HIGH(10) against LOW(1) gives
        // 1.compareTo(10) = -1, which puts HIGH at the queue head; equal priorities return 0, and
        // PriorityBlockingQueue fixes no order between them.
        return priority2.value.compareTo(priority1.value) // 数值越大优先级越高，排在前面
    }

    /**
     * 通用的优先级线程池
     * 使用自定义比较器实现优先级排序
     */
    private val priorityThreadPool: ThreadPoolExecutor by lazy {
        createPriorityThreadPool()
    }

    /**
     * 高优先级调度器
     * 使用 Schedulers.from 包装，任务以最高优先级提交到优先级线程池
     */
    val highPriorityScheduler: Scheduler by lazy { createHighPriorityScheduler() }

    /**
     * 普通优先级调度器
     * 使用 Schedulers.from 包装，任务以普通优先级提交到优先级线程池
     */
    val normalPriorityScheduler: Scheduler by lazy { createNormalScheduler() }

    /**
     * 低优先级调度器
     * 使用 Schedulers.from 包装，任务以低优先级提交到优先级线程池
     */
    val lowPriorityScheduler: Scheduler by lazy { createLowScheduler() }

    /**
     * 创建高优先级调度器
     * 任务包装为 HIGH 优先级后提交到优先级线程池
     */
    private fun createHighPriorityScheduler(): Scheduler {
        // Schedulers.from hands each scheduled task to this Executor, so the priority is fixed per
        // scheduler, not per task.
        return Schedulers.from(Executor { runnable ->
            priorityThreadPool.execute(PriorityRunnable(runnable, Priority.HIGH))
        })
    }

    /**
     * 创建普通优先级调度器
     * 任务包装为 NORMAL 优先级后提交到优先级线程池
     */
    private fun createNormalScheduler(): Scheduler {
        return Schedulers.from(Executor { runnable ->
            priorityThreadPool.execute(PriorityRunnable(runnable, Priority.NORMAL))
        })
    }

    /**
     * 创建低优先级调度器
     * 任务包装为 LOW 优先级后提交到优先级线程池
     */
    private fun createLowScheduler(): Scheduler {
        return Schedulers.from(Executor { runnable ->
            priorityThreadPool.execute(PriorityRunnable(runnable, Priority.LOW))
        })
    }

    /**
     * 创建优先级线程池
     * 使用自定义比较器实现优先级排序
     */
    private fun createPriorityThreadPool(): ThreadPoolExecutor {
        // Priority affects only tasks that have to wait: while fewer than three core threads
        // exist, a new task starts a thread at once whatever its priority. The queue's 20 is only
        // an initial capacity.
        val corePoolSize = 3        // 核心线程数
        val maxPoolSize = 5        // 最大线程数
        val keepAliveTime = 60L    // 空闲线程存活时间（秒）

        // 使用 PriorityBlockingQueue，配合自定义比较器实现优先级排序
        return ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveTime,
            TimeUnit.SECONDS,
            PriorityBlockingQueue<Runnable>(20, Comparator { r1, r2 -> comparePriority(r1, r2) }),
            PriorityThreadFactory()
        )
    }

    /**
     * 优先级线程工厂
     */
    class PriorityThreadFactory : ThreadFactory {
        private var count = 0
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "priority-worker-${count++}").apply {
                // Daemon workers do not keep the JVM running on their own.
                isDaemon = true
            }
        }
    }

    /**
     * 获取线程池状态
     */
    fun getPoolStatus(): PoolStatus {
        // Calling this creates the pool if no scheduler has done so yet; each count is read
        // separately, so the counts need not agree at one instant.
        return PoolStatus(
            activeCount = priorityThreadPool.activeCount,
            poolSize = priorityThreadPool.poolSize,
            queueSize = priorityThreadPool.queue.size,
            completedTaskCount = priorityThreadPool.completedTaskCount
        )
    }

    data class PoolStatus(
        val activeCount: Int,
        val poolSize: Int,
        val queueSize: Int,
        val completedTaskCount: Long
    )
}
