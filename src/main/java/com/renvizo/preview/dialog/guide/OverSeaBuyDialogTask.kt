/*
 * A DialogTask with priority 1 that always runs and calls the callback straight away inside
 * execute, without waiting on any dialog. It casts the context to PreviewActivity, asks
 * tryShowAppStartUpPayUI whether the pay UI was shown, and passes false plus the inverse of that
 * answer.
 */
package com.renvizo.preview.dialog.guide

import android.content.Context
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.utils.SequentialDialogManager
import logging.AppLogger

/**
 * 海外购买弹窗任务
 */
class OverSeaBuyDialogTask : SequentialDialogManager.DialogTask {

    companion object {
        const val TAG = "OverSeaBuyDialogTask"
    }

    override val taskId: String = "over_sea_buy_dialog"
    override val taskName: String = "海外购买弹窗"
    override val priority: Int = 1 // 第一优先级
    
    override fun shouldExecute(context: Context): Boolean {
        return true
    }
    
    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        AppLogger.info(TAG, "开始执行Push弹窗", null)
        
        try {
            // Any context other than PreviewActivity throws ClassCastException here, which the
            // catch turns into onTaskCompleted(false, true).
            val activity = context as PreviewActivity
            val tryShow = tryShowAppStartUpPayUI(activity)
            
            // 完成任务回调
            val needShow = !tryShow
            callback.onTaskCompleted(false, needShow)
            
        } catch (e: Exception) {
            AppLogger.error(TAG, "Push弹窗执行失败", e)
            callback.onTaskCompleted(false, true)
        }
    }

    /**
     * 启动时尝试显示开屏购买界面
     */
    fun tryShowAppStartUpPayUI(previewActivity: PreviewActivity): Boolean {
        AppLogger.debug(TAG, "tryShowAppStartUpPayUI non GOOGLE_PLAY_CHANNEL")
        // Always returns false, so execute always reports needShow as true.
        return false
    }
}
