/*
 * Fetches popup configs from the server and, back on the main thread, either yields to a
 * higher-priority popup or hands the showable guides to a PopConfigGuideHelper. Control runs from
 * execute to the fetch callback, then onPopupConfigsReady, then hasPendingHigherPriorityDialog,
 * then showFeatureUpdatePopIfNeeded, and ends in exactly one onTaskCompleted call. isCancelled and
 * popConfigGuideHelper are the shared state. The priority check may create the helper and store
 * it, the show step reuses it, and cancel or cleanup dismiss it and drop it.
 */
package com.renvizo.preview.dialog.guide

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.renvizo.common.global.ServerDataGetter
import com.renvizo.common.utils.LogUtils
import com.renvizo.network.bean.PopupConfigBean
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.utils.PopConfigGuideHelper
import com.renvizo.preview.utils.PopupSortKey
import com.renvizo.preview.utils.SequentialDialogManager
import com.sensetime.community.utils.MainThreadUtil
import com.sensetime.community.utils.NetworkChecker
import java.util.Comparator
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * 功能更新弹窗任务
 * 
 * 冷启动时检查并显示功能更新弹窗
 * 
 * 执行条件：
 * - 新用户引导优先时本次不执行
 * - 存在未消费的高优先级弹窗（全屏或通知类型）时本次跳过
 * - 构造时传入非空 [audienceRejectedPopupId]：该 id 对应且 popupType 为 1 的弹窗
 *   在判断是否让位时不视为高优先级
 * 
 * 使用 [PopConfigGuideHelper] 统一管理弹窗链。
 */
class FeatureUpdateDialogTask(
    private val audienceRejectedPopupId: AtomicReference<String?> = AtomicReference(null)
) : SequentialDialogManager.DialogTask {

    // 标记任务是否已被取消
    private val isCancelled = AtomicBoolean(false)

    /**
     * Set by hasPendingHigherPriorityDialog only when the gate is free and configs exist;
     * otherwise it is created lazily by showFeatureUpdatePopIfNeeded.
     */
    private var popConfigGuideHelper: PopConfigGuideHelper? = null

    /**
     * 判断是否存在未消费的高优先级弹窗。
     * 若构造时携带了 [audienceRejectedPopupId] 且指定 id 非空，则该 id 对应且 popupType 为 1 的
     * 弹窗不视为高优先级。
     */
    private fun hasPendingHigherPriorityDialog(
        context: Context,
        popupConfigBeans: List<PopupConfigBean>?
    ): Boolean {
        // 场景 1：快速路径——当前 Activity 上已有其他弹窗占用，肯定有待展示的高优先级弹窗
        if (context is PreviewActivity && context.startupDialogGate.isStartupDialogSlotOccupied()) {
            // Returns before configs are read, so no helper is created on this path.
            return true
        }
        // 场景 2：检查未消费的弹窗数据
        if (popupConfigBeans.isNullOrEmpty()) {
            // With no config data nothing can outrank this task, so it does not yield.
            return false
        }
        // Read once so the whole scan sees one value even if the reference changes meanwhile.
        val bypassId = audienceRejectedPopupId.get()
        // Stored in the field so the later show step reuses this same instance.
        val helper = PopConfigGuideHelper().also { popConfigGuideHelper = it }
        // The second argument is false here, while the show step passes true.
        val showable = helper.getShowableGuides(popupConfigBeans, false)
        if (showable.isNullOrEmpty()) {
            return false
        }
        // Example: a full-screen config with popupType 1 whose id equals bypassId gives false; the
        // same config with popupType 2 gives true; a config that is neither full-screen nor
        // notification gives false whatever its id.
        return showable.any { config ->
            if (config == null || (!config.isFullScreen && !config.isNotification)) {
                return@any false
            }
            // A null or empty bypass id never matches, so no config is excused.
            val isAudienceRejected = !bypassId.isNullOrEmpty() && bypassId == config.id
            config.popupType != 1 || !isAudienceRejected
        }
    }

    /**
     * 尝试展示功能更新弹窗
     * 
     * @return 是否成功创建并显示了弹窗
     */
    private fun showFeatureUpdatePopIfNeeded(
        context: FragmentActivity,
        popupConfigBeans: List<PopupConfigBean>?
    ): Boolean {
        // Cancellation between the fetch and this call stops before the fragment manager is
        // touched.
        if (isCancelled.get()) return false
        if (popConfigGuideHelper == null) {
            popConfigGuideHelper = PopConfigGuideHelper()
        }
        // Copied to a local because a mutable property cannot be smart-cast to non-null.
        val helper = popConfigGuideHelper ?: return false
        // 获取管理器
        val fragmentManager = context.supportFragmentManager
        // 获取可显示的弹窗列表
        val showableGuides = helper.getShowableGuides(popupConfigBeans, true)
        
        var hasGuideShown = false
        if (!showableGuides.isNullOrEmpty()) {
            // 排序后交给 helper 依次展示
            showableGuides.sortWith(Comparator.comparingLong(PopupSortKey()))
            helper.pendingList = showableGuides
            // Reset before showNext so the helper treats itself as live for the new chain.
            helper.isDestroyed = false
            hasGuideShown = helper.showNext(fragmentManager, null)
        } else {
            LogUtils.i("PopConfigGuideHelper", "showPopConfigBeanIfNeed no valid data ")
        }

        return hasGuideShown
    }

    override val taskId: String = "feature_update_dialog"
    override val taskName: String = "功能更新弹窗"
    /**
     * A plain number; the task manager uses it to order this task among the other tasks.
     */
    override val priority: Int = 4

    /**
     * Only the new-user priority flag blocks this task, and contexts other than PreviewActivity
     * always pass.
     */
    override fun shouldExecute(context: Context): Boolean {
        // 新用户引导优先
        if (context is PreviewActivity && context.isNewUserPriorityActive) {
            LogUtils.i(TAG,
                "新用户引导优先，本次冷启动跳过功能更新弹窗，等待下次冷启动")
            return false
        }
        return true
    }

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        LogUtils.i(TAG, "功能更新弹窗开始执行")
        try {
            // The same key is unregistered in the success callback and passed to checkNetError on
            // the error path.
            NetworkChecker.registerRequestContext("checkFeatureUpdatePopup", context)
            // 拉取服务器配置
            ServerDataGetter.fetch({ tag ->
                NetworkChecker.unregisterRequestContext("checkFeatureUpdatePopup")
                // A null result gives null configs, which later ends as a skip.
                val popupConfigBeans = tag?.popupConfigList
                // The decision and any fragment work run on the main thread.
                MainThreadUtil.runOnMainThread {
                    onPopupConfigsReady(context, callback, popupConfigBeans)
                }
            }, { e ->
                handleCheckError(callback, e)
            })

        } catch (e: Exception) {
            // Covers exceptions thrown synchronously by register or fetch; callback errors go to
            // handleCheckError instead.
            LogUtils.e(TAG, "功能更新弹窗执行失败", e)
            // 执行失败不影响后续任务
            callback.onTaskCompleted(false, true)
        }
    }

    /**
     * 服务器弹窗配置返回：检查是否需要展示并回调结果
     */
    private fun onPopupConfigsReady(
        context: Context,
        callback: SequentialDialogManager.TaskCallback,
        popupConfigBeans: List<PopupConfigBean>?
    ) {
        // A cancel that lands while the fetch is in flight ends here as a skip.
        if (isCancelled.get()) {
            callback.onTaskCompleted(false, true)
            return
        }

        if (hasPendingHigherPriorityDialog(context, popupConfigBeans)) {
            LogUtils.i(
                TAG,
                "存在未消费的高优先级弹窗，本次冷启动跳过功能更新弹窗"
            )
            callback.onTaskCompleted(false, true)
            return
        }

        // Short-circuits, so a context that is not a FragmentActivity, or null or empty configs,
        // report not shown without touching the helper.
        val hasDialogShown = popupConfigBeans != null
                && popupConfigBeans.isNotEmpty()
                && context is FragmentActivity
                && showFeatureUpdatePopIfNeeded(context, popupConfigBeans)

        // The second argument is always the negation of the first: (true, false) when shown,
        // (false, true) otherwise.
        callback.onTaskCompleted(hasDialogShown, !hasDialogShown)
    }

    override fun cancel() {
        // compareAndSet leaves the flag true on repeated calls; a late onPopupConfigsReady then
        // sees it and skips.
        isCancelled.compareAndSet(false, true)
        popConfigGuideHelper?.dismissAll()
        popConfigGuideHelper = null
        super.cancel()
    }

    /**
     * Unlike cancel, this does not set isCancelled.
     */
    override fun cleanup() {
        popConfigGuideHelper?.dismissAll()
        popConfigGuideHelper = null
        super.cleanup()
    }

    companion object {
        private const val TAG = "FeatureUpdateDialogTask"

        /**
         * 服务器配置拉取失败：检查网络错误，并以跳过结果回调，继续执行后续任务
         */
        private fun handleCheckError(
            callback: SequentialDialogManager.TaskCallback,
            e: Throwable
        ) {
            // Runs on the fetch error path, before the skip result is posted to the main thread.
            NetworkChecker.checkNetError(e,"checkFeatureUpdatePopup")
            MainThreadUtil.runOnMainThread {
                callback.onTaskCompleted(false, true)
            }
        }
    }
}
