/*
 * Shows the oversea old-user upgrade guide through OverseaOldUserUpgradeGuideController after a
 * 300 ms delay on the main thread. If any DialogFragment is already added, it instead sets
 * upgradeGuideState.blockedByDialog on the activity and reports not shown. isCancelled, controller
 * and mainHandler are shared: cleanup removes pending posts and dismisses the controller, and
 * cancel sets the flag first. Outcomes are (true, false) when shown, (false, false) when cancelled
 * or blocked, and (false, true) when rejected, when the activity is dead or on an exception.
 * shouldExecute returns false.
 */
package com.renvizo.preview.dialog.guide

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.SpUtils
import com.renvizo.common.utils.LogUtils
import com.renvizo.preview.OverseaOldUserUpgradeGuideController
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.utils.SequentialDialogManager
import experiment.ExperimentConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 海外老用户升级引导任务
 * 
 * 冷启动时检查并显示老用户升级引导
 */
class OverseaOldUserUpgradeGuideTask : SequentialDialogManager.DialogTask {

    private val isCancelled = AtomicBoolean(false)

    private var controller: OverseaOldUserUpgradeGuideController? = null
    /**
     * Bound to the main looper so the delayed attempt runs on the main thread; cleanup clears its
     * queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override val taskId: String = "oversea_old_user_upgrade_guide"
    override val taskName: String = "海外老用户升级引导"
    override val priority: Int = 3

    // 启动弹窗位被占用后仍可执行
    override val canRunAfterStartupDialogSlotOccupied: Boolean = true

    override fun shouldExecute(context: Context): Boolean {
        // Any context other than PreviewActivity returns false before the reads.
        val activity: Activity = context as? PreviewActivity ?: return false
        val appCache: ConcurrentHashMap<*, *> = SpUtils.cache
        // Reads the key with a default of false when absent.
        val hasShown = SPGlobal.nameSPUtils.preferences.getBoolean("oversea_old_user_upgrade_guide_v1", false)
        val cameraPermission = ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA")
        val isActivityAlive = !activity.isFinishing && !activity.isDestroyed
        val isEnabled = isUpgradeExistingOverseasUserGuideEnabled()

        // 条件读取后始终返回 false，本任务不执行
        return false
    }

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        // Any context other than PreviewActivity is reported as a skip at once.
        val activity = context as? PreviewActivity ?: run {
            callback.onTaskCompleted(false, true)
            return
        }
        // 延迟后再尝试展示
        mainHandler.postDelayed({ tryShowWhenDialogsGone(activity, callback) }, SHOW_DELAY_MS)
    }

    /**
     * 延迟到期后，若当前 FragmentManager 上还有活跃弹窗则让位等待重试，否则展示升级引导
     */
    private fun tryShowWhenDialogsGone(activity: PreviewActivity, callback: SequentialDialogManager.TaskCallback) {
        // Cancellation reports (false, false) rather than the (false, true) skip used for
        // failures.
        if (isCancelled.get()) {
            callback.onTaskCompleted(false, false)
            return
        }
        // A finishing or destroyed activity is cleaned up and skipped without checking dialogs.
        if (activity.isFinishing || activity.isDestroyed) {
            cleanup()
            callback.onTaskCompleted(false, true)
            return
        }

        // 检查当前是否已有弹窗在展示，避免和其他弹窗同时存在
        val hasDialogShowing = hasActiveDialogFragment(activity)
        // A per-activity state object that receives the blocked flag.
        val state = activity.upgradeGuideState

        if (hasDialogShowing) {
            LogUtils.i(TAG, "已有弹窗展示中，等待关闭后再展示海外老用户升级引导")
            // 标记被已有弹窗阻塞，等待关闭后重试
            state.blockedByDialog = true
            LogUtils.i("PreviewActivity", "markOverseaOldUserUpgradeGuideBlockedByDialog")
            // cleanup clears the handler queue, so this class posts no retry and only sets the
            // flag.
            cleanup()
            callback.onTaskCompleted(false, false)
            return
        }

        // 无弹窗冲突，正常展示海外老用户升级引导
        try {
            // A new controller is built on each attempt.
            controller = OverseaOldUserUpgradeGuideController(activity)
            // A null controller falls back to REJECTED.
            val result = controller?.show() ?: OverseaOldUserUpgradeGuideController.ShowResult.REJECTED

            when (result) {
                OverseaOldUserUpgradeGuideController.ShowResult.SHOWN -> {
                    LogUtils.i(TAG, "海外老用户升级引导展示成功")
                    // The field is cleared without dismiss, so a later cleanup or cancel leaves
                    // the shown guide open.
                    controller = null
                    callback.onTaskCompleted(true, false)
                }
                OverseaOldUserUpgradeGuideController.ShowResult.BLOCKED -> {
                    // 被已有弹窗阻塞，等待关闭后重试
                    LogUtils.i(TAG, "海外老用户升级引导让位给已有弹窗，等待关闭后重试")
                    state.blockedByDialog = true
                    LogUtils.i("PreviewActivity", "markOverseaOldUserUpgradeGuideBlockedByDialog")
                    // Here cleanup does dismiss the controller, unlike the SHOWN branch.
                    cleanup()
                    callback.onTaskCompleted(false, false)
                }
                OverseaOldUserUpgradeGuideController.ShowResult.REJECTED -> {
                    // 无法展示，跳过
                    cleanup()
                    callback.onTaskCompleted(false, true)
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "海外老用户升级引导执行失败", e)
            // Also covers failures in the constructor or show; cleanup dismisses any controller
            // already assigned.
            cleanup()
            callback.onTaskCompleted(false, true)
        }
    }

    /** 遍历 FragmentManager 的 Fragment，判断是否有已添加的 DialogFragment 正在展示 */
    private fun hasActiveDialogFragment(activity: PreviewActivity): Boolean {
        // Any added DialogFragment counts, including those from other tasks; only fragments of
        // supportFragmentManager itself are scanned, not child fragments.
        return activity.supportFragmentManager.fragments.any {
            it is DialogFragment && it.isAdded
        }
    }

    override fun cancel() {
        // compareAndSet leaves the flag true on repeated calls, so cancel can run more than once.
        isCancelled.compareAndSet(false, true)
        cleanup()
        super.cancel()
    }

    override fun cleanup() {
        // A null token removes every pending callback on this handler, including a queued
        // tryShowWhenDialogsGone.
        mainHandler.removeCallbacksAndMessages(null)
        controller?.dismiss()
        controller = null
        super.cleanup()
    }

    companion object {
        private const val TAG = "OverseaOldUserGuideTask"
        // 展示前的延迟时间
        private const val SHOW_DELAY_MS = 300L

        private fun isUpgradeExistingOverseasUserGuideEnabled(): Boolean {
            // Reads the experiment flag with a default of false when it is absent.
            return ExperimentConfig.getBoolean("upgradeExistingOverseasUser", "isControl", false)
        }
    }
}
