/*
 * Acts as the push-message step of the SequentialDialogManager queue for a PreviewActivity.
 * execute marks the activity as coming from the dashboard and, 500 ms later on the main thread,
 * reports whether enterCheckPushMsg has handled a message by then. enterCheckPushMsg takes the
 * message from its argument or from the push_msg_sp preferences and passes it to each registered
 * AppRegistry item. hasHandlePush is the state these two methods share.
 */
package com.renvizo.preview.dialog.guide

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.renvizo.common.utils.SpUtils
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.utils.SequentialDialogManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Push弹窗任务
 * 处理推送消息检查逻辑
 */
class PushDialogTask : SequentialDialogManager.DialogTask {
    companion object {
        const val TAG = "PushDialogTask"
    }

    override val taskId = "push_dialog"
    override val taskName = "Push弹窗"
    override val priority = 1

    private val pushSp: SpUtils = SpUtils.getInstance("push_msg_sp")

    /**
     * Set by enterCheckPushMsg and never reset, so one instance forwards at most one message.
     */
    private var hasHandlePush = false
    private val isCancelled = AtomicBoolean(false)

    override fun shouldExecute(context: Context): Boolean {
        // 始终执行push检查
        return true
    }

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        AppLogger.Logger2.info(TAG, "开始执行Push弹窗", null)

        // The cast throws ClassCastException for any context that is not a PreviewActivity, and
        // the catch then reports not shown.
        try {
            // 设置 isFromDashboard 标志
            (context as PreviewActivity).isFromDashboard = true

            // 延迟后回调任务完成结果
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // hasHandlePush is read when the delay ends, not when execute starts, so a message
                // handled within those 500 ms reports true as the first argument and false as the
                // second.
                AppLogger.Logger2.info(TAG, "Push弹窗执行完成", null)
                // 如果push已经处理过，认为有弹窗显示
                callback.onTaskCompleted(hasHandlePush, !hasHandlePush)
            }, 500)

        } catch (e: Exception) {
            AppLogger.Logger2.error(TAG, "Push弹窗执行失败", e)
            callback.onTaskCompleted(false, true)
        }
    }

    fun enterCheckPushMsg(context: Activity, body: String?) {
        if (isCancelled.get()) {
            AppLogger.Logger2.info(TAG, "isCanceled", null)
            return
        }

        if (hasHandlePush) {
            AppLogger.Logger2.info(TAG, "mHasHandlePush turn", null)
            return
        }

        val isOfflinePush = context.intent.getBooleanExtra("key_offline_push", false)
        if (isOfflinePush) {
            AppLogger.Logger2.info(TAG, "offlinePush return", null)
            return
        }

        var msg: String? = null
        val lastTime = pushSp.preferences.getLong("key_push_msg_time", -1)
        msg = pushSp.getString("key_push_msg")
        AppLogger.Logger2.info(TAG, "checkPushMsg time =$lastTime,msg = $msg", null)
        // A non-null body replaces the stored message even when empty, so an empty body means
        // nothing is forwarded.
        if (body != null) {
            msg = body
        }

        if (!TextUtils.isEmpty(msg)) {
            hasHandlePush = true
            appcallback.AppRegistry.Holder.INSTANCE.items.forEach { it.checkPushMsg(msg, true) }
        }
    }

    override fun cancel() {
        super.cancel()
        isCancelled.compareAndSet(false, true)
    }

    override fun cleanup() {
        super.cleanup()
        // PushDialogTask 不需要额外的清理工作
    }
}
