/*
 * Defines a priority-2 startup task that never runs its own step. When given a PreviewActivity,
 * both shouldExecute and execute call TokenRequest.prefetch, read the clock and briefly take the
 * NewUserPopupPrefs class lock. shouldExecute then always returns false, and execute reports
 * completion without showing anything.
 */
package com.renvizo.preview.dialog.guide

import android.content.Context
import com.renvizo.network.TokenRequest
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.utils.SequentialDialogManager
import prefs.NewUserPopupPrefs

/**
 * 新用户价值行为开屏付费页任务。
 *
 * 该任务不直接弹付费页。
 */
class NewUserLaunchPaywallTask : SequentialDialogManager.DialogTask {

    override val taskId: String = TASK_ID

    override val taskName: String = "国内新用户价值行为开屏付费页"

    override val priority: Int = 2

    /**
     * The setter is private and nothing in this class writes it, so it stays false.
     */
    override var occupiesStartupDialogSlotOnStop: Boolean = false
        private set

    override fun shouldExecute(context: Context): Boolean {
        if (context is PreviewActivity) {
            TokenRequest.prefetch()
            System.currentTimeMillis()
            synchronized(NewUserPopupPrefs::class.java) {}
        }
        return false
    }

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        if (context is PreviewActivity) {
            TokenRequest.prefetch()
            System.currentTimeMillis()
            synchronized(NewUserPopupPrefs::class.java) {}
        }
        // Reports the same (false, true) result that the other tasks use for a skip.
        callback.onTaskCompleted(false, true)
    }

    companion object {
        private const val TAG = "NewUserLaunchPaywall"
        const val TASK_ID = "new_user_launch_paywall"
    }
}
