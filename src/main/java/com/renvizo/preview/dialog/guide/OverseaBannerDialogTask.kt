/*
 * Shows an overseas activity banner dialog as one step of a SequentialDialogManager queue on a
 * PreviewActivity, reporting through TaskCallback.onTaskCompleted. execute uses the view model's
 * banner LiveData value if one is already present. Otherwise it observes the LiveData and races
 * the first emission against a three-second main-thread timeout. The fragment field is shared by
 * the show, cancel and cleanup paths, and isCancelled lets cancel stop the pending paths from
 * showing or reporting.
 */
package com.renvizo.preview.dialog.guide

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.renvizo.network.bean.OverseaBannerInfo
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.dialog.OverseaActivityBannerDialogFragment
import com.renvizo.preview.utils.BannerShowRecorder
import com.renvizo.preview.utils.SequentialDialogManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * 海外Banner弹窗任务
 */
class OverseaBannerDialogTask : SequentialDialogManager.DialogTask {
    companion object {
        const val TAG = "OverseaBannerDialogTask"
    }

    override val taskId = "oversea_banner_dialog"
    override val taskName = "海外活动Banner弹窗"
    override val priority = 2

    /**
     * Cleared by the dismiss action and by cleanupFragmentIfNeeded, so a non-null value means a
     * dialog this task has not yet released.
     */
    private var fragment: OverseaActivityBannerDialogFragment? = null
    /**
     * Set once by cancel and never reset; read before showing and by the timeout.
     */
    private val isCancelled = AtomicBoolean(false)

    override fun shouldExecute(context: Context): Boolean {
        return false
    }

    /**
     * Reports its own outcome through callback, so callers in execute and in the observer return
     * right after calling it.
     */
    private fun showOverseaBannerIfNeeded(
        activity: FragmentActivity,
        overseaBannerInfo: OverseaBannerInfo,
        callback: SequentialDialogManager.TaskCallback
    ) {
        AppLogger.Logger2.info("dev_debug", "开始检查是否可以显示banner，bannerId: ${overseaBannerInfo.id}, audience: ${overseaBannerInfo.bannerAudience}", null)

        // A cancel that arrived while waiting for data ends the task here as not shown.
        if (isCancelled.get()) {
            AppLogger.Logger2.info("dev_debug", "banner任务已被取消", null)
            callback.onTaskCompleted(false, true)
            return
        }

        val bannerRecorder = BannerShowRecorder()

        if (false) {
            activity.runOnUiThread {
                try {
                    AppLogger.Logger2.info("dev_debug", "创建banner fragment，bannerId: ${overseaBannerInfo.id}, bannerTitle: ${overseaBannerInfo.bannerTitle}", null)

                    fragment = OverseaActivityBannerDialogFragment.newInstance(
                        overseaBannerInfo.id,
                        overseaBannerInfo.bannerTitle,
                        overseaBannerInfo.bannerText,
                        overseaBannerInfo.bannerIcon,
                        overseaBannerInfo.buttonImage,
                        overseaBannerInfo.jumpSchema,
                        null,
                        overseaBannerInfo.jumpType,
                        overseaBannerInfo.bannerAudience
                    )

                    // 设置dismiss回调
                    fragment?.setOnDismissAction {
                        AppLogger.Logger2.info(TAG, "Fragment 被关闭，清理引用", null)
                        fragment = null
                    }

                    // 显示Dialog
                    fragment?.show(activity.supportFragmentManager, "oversea_banner")

                    bannerRecorder.recordShown(overseaBannerInfo)

                    AppLogger.Logger2.info("dev_debug", "banner显示成功", null)
                    AppLogger.Logger2.info(TAG, "海外Banner弹窗显示成功", null)
                    callback.onTaskCompleted(true, true)

                } catch (e: Exception) {
                    AppLogger.Logger2.info("dev_debug", "banner显示失败: ${e.message}", null)
                    AppLogger.Logger2.error(TAG, "显示海外Banner弹窗失败", e)
                    callback.onTaskCompleted(false, true)
                }
            }
        } else {
            AppLogger.Logger2.info("dev_debug", "banner不符合显示条件，canShow返回false", null)
            callback.onTaskCompleted(false, true)
        }
    }

    /**
     * Only a PreviewActivity gets past the type checks; any other context completes at once as not
     * shown.
     */
    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        AppLogger.Logger2.info("dev_debug", "OverseaBannerDialogTask 开始执行", null)
        AppLogger.Logger2.info(TAG, "海外Banner弹窗开始执行", null)

        try {
            if (context !is FragmentActivity) {
                AppLogger.Logger2.info("dev_debug", "上下文不是FragmentActivity，无法显示弹窗", null)
                AppLogger.Logger2.warn(TAG, "上下文不是FragmentActivity，无法显示弹窗", null)
                callback.onTaskCompleted(false, true)
                return
            }

            val activity: FragmentActivity = context

            if (activity is PreviewActivity) {
                val viewModel = activity.previewViewModel
                // If viewModel or the LiveData is null, currentValue is null and no observer is
                // registered, so the task ends only when the timeout fires.
                val liveData = viewModel?.overseaBannerLiveData

                // 获取当前数据（可能为null）
                val currentValue = liveData?.value
                AppLogger.Logger2.info("dev_debug", "获取到 liveData，currentValue: $currentValue", null)

                if (currentValue != null) {
                    // 如果已经有数据，直接显示（不等待）
                    AppLogger.Logger2.info("dev_debug", "已有banner数据，直接显示", null)
                    showOverseaBannerIfNeeded(activity, currentValue, callback)
                } else {
                    // 如果没有数据，监听数据变化，最多等待3秒
                    AppLogger.Logger2.info("dev_debug", "没有banner数据，开始监听", null)

                    // 通过 Ref 让观察者能移除自身
                    val observerRef = Ref.ObjectRef<Observer<OverseaBannerInfo?>>()
                    // Only the first compareAndSet(false, true) succeeds, whether it comes from
                    // the observer or the timeout, so this branch reports at most once.
                    val handled = AtomicBoolean(false)
                    // The activity is the lifecycle owner, so the observer is dropped when the
                    // activity is destroyed; a null emission still counts as handled and ends the
                    // task as not shown.
                    val observer = Observer<OverseaBannerInfo?> { overseaBannerInfo ->
                        AppLogger.Logger2.info("dev_debug", "监听到banner数据变化: ${overseaBannerInfo}", null)
                        if (!handled.compareAndSet(false, true)) return@Observer
                        // 移除观察者
                        observerRef.element?.let { liveData?.removeObserver(it) }
                        if (overseaBannerInfo != null) {
                            showOverseaBannerIfNeeded(activity, overseaBannerInfo, callback)
                        } else {
                            // 即使数据为null，也调用callback，让任务完成
                            AppLogger.Logger2.info("dev_debug", "banner数据为空，任务完成", null)
                            callback.onTaskCompleted(false, true)
                        }
                    }
                    // observe can dispatch a stored value straight away, so the Ref must be filled
                    // first or the observer could not remove itself during that call.
                    observerRef.element = observer
                    liveData?.observe(activity, observer)

                    // 设置3秒超时
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // Example: if nothing arrives within 3000 ms, handled is still false, so
                        // the timeout removes the observer and reports not shown, and a later
                        // emission is ignored; a cancelled task skips this report.
                        if (!isCancelled.get() && handled.compareAndSet(false, true)) {
                            AppLogger.Logger2.info("dev_debug", "等待banner数据超时，移除观察者", null)
                            observerRef.element?.let { liveData?.removeObserver(it) }
                            AppLogger.Logger2.info(TAG, "等待海外Banner数据超时", null)
                            callback.onTaskCompleted(false, true)
                        }
                    }, 3000L)
                }
            } else {
                // 非PreviewActivity，任务完成
                AppLogger.Logger2.info("dev_debug", "activity不是PreviewActivity，任务完成", null)
                callback.onTaskCompleted(false, true)
            }

        } catch (e: Exception) {
            // Setup failures, such as observe being called off the main thread, report not shown
            // and then release any fragment.
            AppLogger.Logger2.info("dev_debug", "OverseaBannerDialogTask 执行异常: ${e.message}", null)
            AppLogger.Logger2.error(TAG, "海外Banner弹窗执行失败", e)
            callback.onTaskCompleted(false, true)
            cleanupFragmentIfNeeded()
        }
    }

    /**
     * The flag is set before dismissing, so a pending timeout or a later show attempt sees the
     * cancellation.
     */
    override fun cancel() {
        isCancelled.compareAndSet(false, true)
        cleanupFragmentIfNeeded()
        super.cancel()
    }

    /**
     * Unlike cancel, this does not set isCancelled.
     */
    override fun cleanup() {
        super.cleanup()
        cleanupFragmentIfNeeded()
    }

    /**
     * Dismisses only an attached fragment whose dialog is still showing, using
     * dismissAllowingStateLoss so it can run after the state is saved; the reference is dropped
     * either way, and errors are logged, not rethrown.
     */
    private fun cleanupFragmentIfNeeded() {
        try {
            fragment?.let { dialogFragment ->
                if (!dialogFragment.isDetached && dialogFragment.dialog?.isShowing == true) {
                    dialogFragment.dismissAllowingStateLoss()
                }
            }
            fragment = null
            AppLogger.Logger2.info(TAG, "Fragment 引用已清理", null)
        } catch (e: Exception) {
            AppLogger.Logger2.error(TAG, "清理海外Banner弹窗时出错", e)
        }
    }
}
