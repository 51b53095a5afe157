/*
 * Sends Runnables to the main looper through a lazily made Handler, or to one of two lazily made
 * executors. One executor runs tasks one at a time in submission order; the other is a pool sized
 * to the CPU core count.
 */
package com.sensetime.community.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object MainThreadUtil {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 单任务线程池
     */
    private val singleExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /**
     * 线程数与CPU核数相同的固定线程池
     */
    private val fixedExecutor: ExecutorService by lazy { Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()) }

    val isMainThread: Boolean
        get() = Looper.getMainLooper() == Looper.myLooper()

    fun removeMainThreadTask(task: Runnable) {
        mainHandler.removeCallbacks(task)
    }

    /**
     * 判断是否在主线程，如果不是，post到主线程中，保证task一定在主线程中执行
     */
    fun runOnMainThread(task: Runnable) {
        // On the main thread the task runs before this returns; otherwise it is queued and runs
        // later.
        if (isMainThread) {
            task.run()
        } else {
            mainHandler.post(task)
        }
    }

    fun runOnMainThreadDelayed(delayMillis: Long, task: Runnable) {
        mainHandler.postDelayed(task, delayMillis)
    }

    fun runOnMultiSubThread(task: Runnable) {
        fixedExecutor.execute(task)
    }

    fun runOnSubThread(task: Runnable) {
        singleExecutor.execute(task)
    }

    /**
     * The lazy executors are not recreated, so later sub-thread calls are rejected by the
     * shut-down executors; this also creates any executor not yet used.
     */
    fun shutdown() {
        singleExecutor.shutdown()
        fixedExecutor.shutdown()
    }
}
