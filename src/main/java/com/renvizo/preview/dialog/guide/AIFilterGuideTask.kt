/*
 * Shows a one-time spotlight guide over the preview activity's HD photo view when that view is
 * visible and camera permission is granted. The guide must run on the main thread and reports to
 * the sequential dialog manager through the task callback. The instance flag and the helper's
 * canShowGuide check together decide whether it appears. A tap inside the highlighted rectangle
 * releases the helper and reports completion a second time.
 */
package com.renvizo.preview.dialog.guide

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.widget.CustomGuideHelper
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.PreviewState
import com.renvizo.preview.R
import com.renvizo.preview.utils.SequentialDialogManager
import com.sensetime.community.utils.MainThreadUtil
import log.Logger2

/**
 * AI滤镜引导任务
 */
class AIFilterGuideTask : SequentialDialogManager.DialogTask {

    private var mCustomGuideHelper: CustomGuideHelper? = null
    /**
     * Set before the helper's own check, so this instance tries at most once even when
     * canShowGuide refuses.
     */
    private var mHasShownAIFilterGuide = false

    companion object {
        const val TAG = "AIFilterGuideTask"
    }

    override val taskId: String = "ai_filter_guide"

    override val taskName: String = "AI滤镜引导"

    override val priority: Int = 3 // 第三优先级

    override fun shouldExecute(context: Context): Boolean = true

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        Logger2.info(TAG, "开始执行AI滤镜引导", null)
        
        // Only exceptions escaping the runOnMainThread call itself reach the catch below; failures
        // inside the posted Runnable are not reported from here.
        try {
            // 在主线程中执行引导显示
            MainThreadUtil.runOnMainThread(Runnable {
                // 显示AI滤镜引导，传入关闭回调
                val hasShown = showAIFilterGuideIfNeeded(context, Runnable {
                    // 引导关闭回调
                    callback.onTaskCompleted(true, true)
                })
                // When the guide is shown the callback fires twice: first here with (true, false),
                // then from the tap with (true, true). When nothing is shown, the second argument
                // is true only if PreviewState has no pending guide.
                val allTasksCompleted = !PreviewState.hasPendingGuide
                callback.onTaskCompleted(hasShown, !hasShown && allTasksCompleted)
            })
        } catch (e: Exception) {
            Logger2.error(TAG, "AI滤镜引导执行失败", e)
            callback.onTaskCompleted(false, true)
        }
    }

    override fun cleanup() {
        super.cleanup()
    }

    /**
     * 显示AI滤镜引导（如果需要）
     * @return 是否显示了引导。如果显示了引导，会在引导点击后调用onClick回调
     */
    private fun showAIFilterGuideIfNeeded(context: Context, onClick: Runnable): Boolean {
        if (mHasShownAIFilterGuide) {
            return false
        }
        // The context must be a PreviewActivity, or this cast throws.
        val previewActivity = context as PreviewActivity
        val hdPhotoView = previewActivity.hdPhotoView
        if (hdPhotoView == null) {
            return false
        }
        if (hdPhotoView.visibility != View.VISIBLE) {
            return false
        }
        if (ContextCompat.checkSelfPermission(previewActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        // The guards above run in order: the once flag, then a null view, then visibility, then
        // camera permission; any failure returns false without creating a helper.
        mHasShownAIFilterGuide = true
        mCustomGuideHelper = CustomGuideHelper(context as Activity, null)
        if (mCustomGuideHelper!!.canShowGuide("ai_filter_guide_v2")) {
            // dp values scale with density: on a 3x screen this is roughly a 96px corner radius,
            // with offsets of about -9px on x and -264px on y.
            val aiFilterAngle = DensityUtils.dp2px(context, 32f)
            val aiFilterOffsetX = DensityUtils.dp2px(context, -3f)
            val aiFilterOffsetY = -DensityUtils.dp2px(context, 88f)
            val guideConfig: CustomGuideHelper.GuideConfig = CustomGuideHelper.GuideConfig().apply {
                targetView = previewActivity.hdPhotoView
                layoutRes = R.layout.preview_guide_ai_filter
                titleRes = R.id.tv_title
                cornerRadius = aiFilterAngle.toFloat()
                offsetX = aiFilterOffsetX
                offsetY = aiFilterOffsetY
                // Dropping the helper reference first means a repeat tap cannot reuse the old
                // helper before the task callback runs.
                onInsideRectAction = Runnable {
                    // 引导点击回调，关闭引导
                    mCustomGuideHelper = null
                    onClick.run()
                }
                // Lets the activity's guide controller know the overlay is actually on screen,
                // which may be later than showGuide returns.
                onShowAction = Runnable {
                    previewActivity.guideController.onGuideShown()
                }
            }
            mCustomGuideHelper!!.showGuide(guideConfig)
            return true
        } else {
            // 不需要显示引导
            mCustomGuideHelper = null
            return false
        }
    }
}
