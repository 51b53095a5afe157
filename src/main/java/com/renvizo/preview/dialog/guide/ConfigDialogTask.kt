/*
 * Fetches operation tags from the server and, on the main thread, shows any popup configs they
 * carry through a PopConfigGuideHelper. It registers a network request context before the fetch
 * and unregisters it on success. Both the success and error paths post their callback to the main
 * thread. The callback receives whether a popup was shown and, as the second argument, its
 * negation; failures report (false, true). Cancel and cleanup both dismiss every popup the helper
 * holds and drop it.
 */
package com.renvizo.preview.dialog.guide

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.global.ServerDataGetter
import com.renvizo.network.bean.OperationTag
import com.renvizo.network.bean.PopupConfigBean
import com.renvizo.preview.utils.PopConfigGuideHelper
import com.renvizo.preview.utils.SequentialDialogManager
import com.sensetime.community.utils.MainThreadUtil
import com.sensetime.community.utils.NetworkChecker
import java.util.concurrent.atomic.AtomicBoolean
import log.Logger2

/**
 * 配置弹窗任务
 */
class ConfigDialogTask : SequentialDialogManager.DialogTask {

    private var popConfigGuideHelper: PopConfigGuideHelper? = null
    /**
     * Atomic because cancel may come from another thread while the fetch is in flight. Nothing in
     * this class clears it, so a cancelled instance stays cancelled.
     */
    private val isCancelled = AtomicBoolean(false)

    companion object {
        const val TAG = "ConfigDialogTask"
    }

    override val taskId: String = "config_dialog"

    override val taskName: String = "config pop弹窗"

    override val priority: Int = 1

    override fun shouldExecute(context: Context): Boolean = true

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        Logger2.info(TAG, "pop弹窗开始执行", null)
        
        try {
            // Gives NetworkChecker the context under the same key that the success path
            // unregisters and the error path passes to checkNetError.
            NetworkChecker.registerRequestContext("checkOperationTag", context)
            ServerDataGetter.fetch({ operationTag: OperationTag? ->
                NetworkChecker.unregisterRequestContext("checkOperationTag")
                // 获取popupConfigList
                val popupConfigList = operationTag?.popupConfigList

                // 在主线程中显示弹窗
                MainThreadUtil.runOnMainThread(Runnable {
                    Logger2.info(TAG, "popupConfigList is $operationTag", null)
                    
                    // A null tag, a null list and an empty list all take the else branch and
                    // report (false, true).
                    if (popupConfigList != null && popupConfigList.isNotEmpty()) {
                        // 显示弹窗并获取回调
                        val dialogShown = showPopConfigBeanIfNeed(
                            context as FragmentActivity,
                            popupConfigList
                        )
                        
                        // 传递dialogShow参数给回调
                        callback.onTaskCompleted(dialogShown, !dialogShown) // 如果显示了弹窗，则dialogShow为true
                    } else {
                        // 没有弹窗配置，任务完成
                        callback.onTaskCompleted(false, true) // 没有弹窗，dialogShow为false
                    }
                })
            }, { e ->
                NetworkChecker.checkNetError(e, "checkOperationTag")
                // 失败也要完成任务，但没有弹窗
                MainThreadUtil.runOnMainThread(Runnable {
                    // Network errors still complete the task so the sequence can move on, always
                    // with no popup.
                    Logger2.info(TAG, "弹窗执行完成", null)
                    callback.onTaskCompleted(false, true) // 失败时没有弹窗显示
                })
            })
        } catch (e: Exception) {
            // Only synchronous failures from setup or the fetch call land here; errors inside the
            // posted callbacks are not caught.
            Logger2.error(TAG, "弹窗执行失败", e)
            callback.onTaskCompleted(false, true) // 异常时没有弹窗显示
        }
    }

    override fun cleanup() {
        super.cleanup()
        // 清理弹窗引导辅助器
        if (popConfigGuideHelper != null) {
            popConfigGuideHelper!!.dismissAll()
            popConfigGuideHelper = null
        }
    }

    override fun cancel() {
        // compareAndSet leaves an already-set flag as it is, and the popups are dismissed before
        // the base cancel runs.
        isCancelled.compareAndSet(false, true)
        // 当任务被取消时，立即关闭弹窗
        if (popConfigGuideHelper != null) {
            popConfigGuideHelper!!.dismissAll()
            popConfigGuideHelper = null
        }
        super.cancel()
    }

    /**
     * 显示配置弹窗（如果需要）
     * @param activity FragmentActivity
     * @param popupConfigList 弹窗配置列表
     * @return 是否显示了弹窗
     */
    private fun showPopConfigBeanIfNeed(
        activity: FragmentActivity,
        popupConfigList: List<PopupConfigBean?>?
    ): Boolean {
        Logger2.info(TAG, "showPopConfigBeanIfNeed: start ", null)
        // 检查任务是否已被取消
        if (isCancelled.get()) {
            // A cancelled task returns true without creating a helper, so execute then reports
            // (true, false).
            return true
        }
        // 使用PopConfigGuideHelper显示弹窗
        popConfigGuideHelper = PopConfigGuideHelper()
        // The helper reads and writes through the global named preferences; each call replaces any
        // earlier helper reference.
        popConfigGuideHelper!!.spUtils = SPGlobal.nameSPUtils
        return popConfigGuideHelper!!.showIfNeeded(
            activity.supportFragmentManager,
            popupConfigList
        )
    }
}
