/*
 * Runs the app-update check as one step of a sequential dialog flow. execute moves to the main
 * thread, checkAppUpdate observes the repository's LiveData and starts a refresh, and each update
 * result either shows the update dialog through tryShowUpdateAppDialog or finishes the step at
 * once. The Runnable built in execute is the normal completion path and reports hasShowUpgradeView
 * back to the manager. The preview SharedPreferences store the target version last prompted and
 * when it was shown, so a type-1 update is shown again only after a fixed interval.
 */
package com.renvizo.preview.dialog.guide

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import org.greenrobot.eventbus.EventBus
import com.renvizo.base.dialog.AppUpdateDialogFragment
import com.renvizo.common.utils.AppVersionUtils
import com.renvizo.common.utils.NetworkUtils
import com.renvizo.common.utils.SpUtils
import com.renvizo.network.AppUpdateRepository
import com.renvizo.network.bean.UpdateBean
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.utils.SequentialDialogManager
import com.sensetime.community.utils.MainThreadUtil
import logger.Logger2
import java.util.concurrent.atomic.AtomicBoolean

class UpdateDialogTask : SequentialDialogManager.DialogTask {

    companion object {
        const val TAG = "UpdateDialogTask"
        private fun markGuideDialogDismissed() {
            // 发送引导弹窗关闭事件
            EventBus.getDefault().post("key_guide_dialog_dismiss")
        }

        /**
         * Passes whether the dialog was shown as the first argument and its negation as the
         * second, so the two flags are always opposite.
         */
        private fun notifyTaskCompleted(callback: SequentialDialogManager.TaskCallback, task: UpdateDialogTask) {
            Logger2.i(TAG, "升级弹窗执行完成", null)
            callback.onTaskCompleted(task.hasShowUpgradeView, !task.hasShowUpgradeView)
        }
    }

    override val taskId = "Update_dialog"
    override val taskName = "升级弹窗"
    override val priority = 1

    /**
     * Set by cancel and read only in tryShowUpdateAppDialog, so cancelling stops a later dialog
     * from showing but does not stop the network check already started.
     */
    private val isCancelled = AtomicBoolean(false)
    private val spUtils = SpUtils.getInstance("preview")
    /**
     * Written in the observer before the dialog's cancel listener can run doAfter, so
     * notifyTaskCompleted reports the result of the latest attempt.
     */
    private var hasShowUpgradeView: Boolean = false

    /**
     * Always true: whether anything is shown is decided later, from the server response and the
     * stored prompt state.
     */
    override fun shouldExecute(context: Context): Boolean {
        return true
    }

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        Logger2.i(TAG, "开始执行升级弹窗", null)
        try {
            // LiveData.observe must be called on the main thread, and the dialog is shown from the
            // observer, so the whole check runs there.
            MainThreadUtil.runOnMainThread {
                // 检查应用更新
                checkAppUpdate(context, Runnable {
                    // 升级弹窗执行完成
                    notifyTaskCompleted(callback, this)
                })
            }
        } catch (e: Exception) {
            Logger2.e("PushDialogTask", "Push弹窗执行失败", e)
            // 执行失败，通知任务完成
            callback.onTaskCompleted(false, true)
        }
    }

    override fun cancel() {
        isCancelled.compareAndSet(false, true)
    }

    override fun cleanup() {
        super.cleanup()
    }

    /**
     * Every exit runs doAfter, either directly or later from the dialog's cancel listener; without
     * it notifyTaskCompleted is never called for this task.
     */
    private fun checkAppUpdate(context: Context, doAfter: Runnable?) {
        if (!NetworkUtils.isNetworkConnected()) {
            doAfter?.run()
            return
        }
        val model = AppUpdateRepository()
        val liveData = model.liveData
        // The cast requires context to be a LifecycleOwner; the observer stays registered for that
        // owner's lifecycle, so onChanged runs for each value delivered while it is active.
        liveData.observe(context as LifecycleOwner, object : Observer<UpdateBean?> {
            override fun onChanged(updateBean: UpdateBean?) {
                if (updateBean == null) {
                    doAfter?.run()
                    return
                }
                val type = updateBean.getType()
                // Type 0 finishes without a dialog and resets the stored version to -1, so the
                // next type-1 response is treated as a new version and shown at once.
                if (type == 0) {
                    doAfter?.run()
                    spUtils.putInt("key_upgrade_current_version", -1)
                } else {
                    // If the dialog is shown, completion waits for its cancel listener, which also
                    // posts the guide-dismiss event; if not, doAfter runs immediately below.
                    hasShowUpgradeView = tryShowUpdateAppDialog(context, updateBean,
                            AppUpdateDialogFragment.CancelListener {
                                markGuideDialogDismissed()
                                doAfter?.run()
                            })
                    if (!hasShowUpgradeView) {
                        doAfter?.run()
                    }
                }
            }
        })
        // The observer is registered before refresh so it is in place when the result arrives.
        model.refresh()
    }

    /**
     * Returns true only when the dialog is actually shown. The checks run in order: cancelled,
     * missing channel, installed version already at or above the target (which also clears the
     * stored version), then activity states that block dialogs.
     */
    private fun tryShowUpdateAppDialog(context: Context, updateBean: UpdateBean, cancelListener: AppUpdateDialogFragment.CancelListener): Boolean {
        if (isCancelled.get()) {
            Logger2.d(TAG, "tryShowUpdateAppDialog isCanceled")
            return false
        }
        if (updateBean.mChannel == null) {
            Logger2.d(TAG, "tryShowUpdateAppDialog updateBean mChannel == null")
            return false
        }
        if (AppVersionUtils.getVersionCode(context) >= updateBean.mTargetVersion) {
            spUtils.putInt("key_upgrade_current_version", -1)
            Logger2.d(TAG, "tryShowUpdateAppDialog mTargetVersion = " + updateBean.mTargetVersion)
            return false
        }
        // Requires the context to be a PreviewActivity; any other LifecycleOwner fails this cast.
        val activity = context as PreviewActivity
        if (activity.mIsRecording) {
            Logger2.d("UpdateDialogTask", "tryShowUpdateAppDialog mIsRecording return")
            return false
        }
        if (activity.isRecommendPush) {
            Logger2.d("UpdateDialogTask", "tryShowUpdateAppDialog mRecommendPushDialog  return")
            return false
        }
        val type = updateBean.getType()
        // Type 1 is throttled per target version. The saved show time is used only when the stored
        // version equals mTargetVersion; otherwise the new version is stored and lastShownTime
        // stays -1, so the dialog shows. Example: stored 12, target 12, shown 1000 ms ago, and
        // 1000 < 259200000 gives false; target 13 stores 13 and shows.
        if (type == 1) {
            val currentTime = System.currentTimeMillis()
            val lastShownVersion = spUtils.sharedPreferences.getInt("key_upgrade_current_version", -1)
            var lastShownTime = -1L
            if (lastShownVersion >= 0 && lastShownVersion == updateBean.mTargetVersion) {
                lastShownTime = spUtils.sharedPreferences.getLong("key_upgrade_check_time", -1L)
            } else {
                Logger2.d(TAG, "tryShowUpdateAppDialog: The version is not same, show upgrade now!")
                spUtils.putInt("key_upgrade_current_version", updateBean.mTargetVersion)
            }
            // The check lastShownTime > 0 also lets the dialog through when no time was ever saved
            // (-1).
            if (lastShownTime > 0 && currentTime - lastShownTime < 259200000L) {
                Logger2.d(TAG, "tryShowUpdateAppDialog: The dialog has been showed, please wait!")
                return false
            }
            // Saved before showing, so the interval counts from this display.
            spUtils.putLong("key_upgrade_check_time", currentTime)
        } else if (type == 2) {
            // Type 2 is never throttled and clears the stored version; any other non-zero type
            // reaches the dialog without touching the stored values.
            spUtils.putInt("key_upgrade_current_version", -1)
        }

        val dialog = AppUpdateDialogFragment()
        dialog.updateBean = updateBean
        // The listener is attached before show; on cancel it posts the dismiss event and lets
        // the task callback fire.
        dialog.setOnEventListener(cancelListener)
        dialog.show(activity.getSupportFragmentManager(), "APP_UPDATE")
        return true
    }
}
