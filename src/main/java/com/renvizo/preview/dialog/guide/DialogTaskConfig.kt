/*
 * Builds ordered lists of SequentialDialogManager.DialogTask for a caller to run in sequence. Each
 * builder creates fresh task instances on every call and returns them in the order they were
 * added; nothing is cached or shared between calls. createConditionalTasks and getCustomTasks
 * filter a fixed set of tasks by flags. createPriorityTasks rewraps supplied tasks into
 * CustomDialogTask with a band priority. createTestTasks returns scripted tasks that report back
 * through the callback after a main-thread delay.
 */
package com.renvizo.preview.dialog.guide

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renvizo.preview.utils.SequentialDialogManager
import logging.AppLogger

/**
 * 弹窗任务调度配置示例
 * 展示如何配置和使用SequentialDialogManager
 */
object DialogTaskConfig {

    private const val TAG = "DialogTaskConfig"
    
    /**
     * 创建默认的任务列表
     */
    fun getDefaultTasks(): List<SequentialDialogManager.DialogTask> {
        // Five tasks in a fixed list order, with OverSeaBuyDialogTask first; a new instance of
        // each is made on every call, so no task state carries over between lists.
        return listOf(
            OverSeaBuyDialogTask(),
            PushDialogTask(),
            UpdateDialogTask(),
            ConfigDialogTask(),
            OverseaBannerDialogTask(),
        )
    }
    
    /**
     * 为PreviewActivity创建的默认任务
     */
    fun getPreviewActivityTasks(): List<SequentialDialogManager.DialogTask> {
        // Same list as getDefaultTasks, freshly built on each call.
        return getDefaultTasks()
    }
    
    /**
     * 根据功能开关选择性创建任务
     */
    fun createConditionalTasks(
        context: Context,
        userPreferences: UserPreferences = UserPreferences()
    ): List<SequentialDialogManager.DialogTask> {
        // Tasks are appended in the order of the checks below, so list position follows the
        // commented priority. With the default UserPreferences, and with the helper checks all
        // returning true, the result is Push, Config, AIFilterGuide, Community; with every flag
        // false it is empty.
        val tasks = mutableListOf<SequentialDialogManager.DialogTask>()
        
        // 第一优先级：Push弹窗
        if (userPreferences.showPushDialog) {
            tasks.add(PushDialogTask())
        }
        
        // 第二优先级：配置弹窗（根据条件）
        if (userPreferences.showConfigDialog && shouldShowConfigDialog(context)) {
            tasks.add(ConfigDialogTask())
        }
        
        // 第三优先级：AI Filter引导（新用户）
        if (userPreferences.showAIFilterGuide && isNewUser(context)) {
            tasks.add(AIFilterGuideTask())
        }
        
        // 第四优先级：Community引导
        if (userPreferences.showCommunityGuide && shouldShowCommunityGuide(context)) {
            tasks.add(CommunityGuideTask())
        }
        
        return tasks
    }
    
    /**
     * 创建带优先级的任务列表
     */
    fun createPriorityTasks(
        highPriorityTasks: List<SequentialDialogManager.DialogTask> = emptyList(),
        normalPriorityTasks: List<SequentialDialogManager.DialogTask> = getDefaultTasks(),
        lowPriorityTasks: List<SequentialDialogManager.DialogTask> = emptyList()
    ): List<SequentialDialogManager.DialogTask> {
        // Bands are appended high, then normal, then low. Each task is wrapped in a
        // CustomDialogTask that keeps its taskId and taskName and delegates shouldExecute and
        // execute to it. Its own priority is replaced by the band value 1, 11 or 21, so every task
        // in a band carries the same priority. Example: two high tasks plus the five defaults give
        // seven wrappers with priorities 1, 1, 11, 11, 11, 11, 11.
        val tasks = mutableListOf<SequentialDialogManager.DialogTask>()
        
        // 高优先级任务（如紧急通知）
        highPriorityTasks.forEach { task ->
            tasks.add(CustomDialogTask(
                customTaskId = task.taskId,
                customTaskName = task.taskName,
                customPriority = 1,
                shouldExecute = { context -> task.shouldExecute(context) },
                executeAction = { context, callback -> task.execute(context, callback) }
            ))
        }
        
        // 普通优先级任务
        normalPriorityTasks.forEach { task ->
            tasks.add(CustomDialogTask(
                customTaskId = task.taskId,
                customTaskName = task.taskName,
                customPriority = 11,
                shouldExecute = { context -> task.shouldExecute(context) },
                executeAction = { context, callback -> task.execute(context, callback) }
            ))
        }
        
        // 低优先级任务（如推广引导）
        lowPriorityTasks.forEach { task ->
            tasks.add(CustomDialogTask(
                customTaskId = task.taskId,
                customTaskName = task.taskName,
                customPriority = 21,
                shouldExecute = { context -> task.shouldExecute(context) },
                executeAction = { context, callback -> task.execute(context, callback) }
            ))
        }
        
        return tasks
    }
    
    /**
     * 用户偏好设置
     */
    data class UserPreferences(
        val showPushDialog: Boolean = true,
        val showConfigDialog: Boolean = true,
        val showAIFilterGuide: Boolean = true,
        val showCommunityGuide: Boolean = true
    )
    
    /**
     * 创建测试任务（用于开发调试）
     */
    fun createTestTasks(): List<SequentialDialogManager.DialogTask> {
        /**
         * Four scripted tasks with priorities 1 to 4 that always run, ignore the context and log.
         * Each then posts onTaskCompleted on the main looper after 500, 800, 300 and 600 ms
         * respectively. The third passes false as its first argument and the fourth passes false
         * as its second; the rest pass true for both.
         */
        return listOf(
            CustomDialogTask(
                customTaskId = "test_task_1",
                customTaskName = "测试任务1",
                customPriority = 1,
                shouldExecute = { true },
                executeAction = { context, callback ->
                    AppLogger.info("DialogTaskConfig", "执行测试任务1", null)
                    Handler(Looper.getMainLooper()).postDelayed({
                        callback.onTaskCompleted(true, true)
                    }, 500)
                }
            ),
            CustomDialogTask(
                customTaskId = "test_task_2",
                customTaskName = "测试任务2",
                customPriority = 2,
                shouldExecute = { true },
                executeAction = { context, callback ->
                    AppLogger.info("DialogTaskConfig", "执行测试任务2", null)
                    Handler(Looper.getMainLooper()).postDelayed({
                        callback.onTaskCompleted(true, true)
                    }, 800)
                }
            ),
            CustomDialogTask(
                customTaskId = "test_task_3",
                customTaskName = "测试任务3（失败）",
                customPriority = 3,
                shouldExecute = { true },
                executeAction = { context, callback ->
                    AppLogger.info("DialogTaskConfig", "执行测试任务3（模拟失败）", null)
                    Handler(Looper.getMainLooper()).postDelayed({
                        callback.onTaskCompleted(false, true)
                    }, 300)
                }
            ),
            CustomDialogTask(
                customTaskId = "test_task_4",
                customTaskName = "测试任务4",
                customPriority = 4,
                shouldExecute = { true },
                executeAction = { context, callback ->
                    AppLogger.info("DialogTaskConfig", "执行测试任务4", null)
                    Handler(Looper.getMainLooper()).postDelayed({
                        callback.onTaskCompleted(true, false)
                    }, 600)
                }
            )
        )
    }
    
    /**
     * 根据用户设置获取自定义任务列表
     */
    fun getCustomTasks(
        includePush: Boolean = true,
        includeConfig: Boolean = true,
        includeAIFilter: Boolean = true,
        includeCommunity: Boolean = true,
        customTasks: List<SequentialDialogManager.DialogTask> = emptyList()
    ): List<SequentialDialogManager.DialogTask> {
        // Tasks are added in a fixed order whatever the flag combination, and customTasks always
        // come last in their given order. Nothing is deduplicated, so a custom task with an
        // existing taskId sits alongside it.
        val tasks = mutableListOf<SequentialDialogManager.DialogTask>()
        
        if (includePush) {
            tasks.add(PushDialogTask())
        }
        
        if (includeConfig) {
            tasks.add(ConfigDialogTask())
        }
        
        if (includeAIFilter) {
            tasks.add(AIFilterGuideTask())
        }
        
        if (includeCommunity) {
            tasks.add(CommunityGuideTask())
        }
        
        tasks.addAll(customTasks)
        
        return tasks


    }
    
    /**
     * 检查是否应该显示配置弹窗
     */
    private fun shouldShowConfigDialog(context: Context): Boolean {
        // Returns true for every context, so in createConditionalTasks only the showConfigDialog
        // flag decides.
        return true // 默认显示
    }
    
    /**
     * 检查是否应该显示Community引导
     */
    private fun shouldShowCommunityGuide(context: Context): Boolean {
        // Returns true for every context, so only showCommunityGuide gates the Community guide.
        return true // 默认显示
    }

    /**
     * 检查是否是新用户
     */
    private fun isNewUser(context: Context): Boolean {
        // Treats every user as new, so the AI Filter guide is gated only by showAIFilterGuide.
        return true
    }
}
