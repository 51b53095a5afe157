/*
 * Adapts caller-supplied lambdas into a DialogTask, so one-off dialogs can join the sequence
 * without a dedicated class; by default it always runs and has priority 0.
 */
package com.renvizo.preview.dialog.guide

import android.content.Context
import com.renvizo.preview.utils.SequentialDialogManager
import log.Logger2

/**
 * 自定义弹窗任务
 */
class CustomDialogTask(
    private val customTaskId: String,
    private val customTaskName: String,
    private val customPriority: Int = 0,
    private val shouldExecute: (Context) -> Boolean = { true },
    private val executeAction: (Context, SequentialDialogManager.TaskCallback) -> Unit
) : SequentialDialogManager.DialogTask {

    override val taskId: String = customTaskId

    override val taskName: String = customTaskName

    override val priority: Int = customPriority

    // Forwards to the constructor lambda of the same name, which by default returns true.
    override fun shouldExecute(context: Context): Boolean = shouldExecute.invoke(context)

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        // An exception thrown synchronously by the action is logged and reported as (false, true),
        // so the sequence is not stalled.
        try {
            executeAction.invoke(context, callback)
        } catch (e: Exception) {
            Logger2.error("CustomDialogTask", "自定义任务执行失败: $customTaskName", e)
            callback.onTaskCompleted(false, true)
        }
    }

    override fun cleanup() {
        super.cleanup()
    }
}
