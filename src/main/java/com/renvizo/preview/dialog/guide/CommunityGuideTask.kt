/*
 * Points the user to the community entry above the preview's thumbnail fragment, at most once per
 * instance and only while the community switch is on. The task posts to the main thread and tries
 * to show the guide. If nothing appears, it tells a visible thumbnail fragment that the guide was
 * skipped. Every path reports to the callback with a second argument of false.
 */
package com.renvizo.preview.dialog.guide

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.renvizo.common.global.GraySwitch
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.widget.CustomGuideHelper
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.R
import com.renvizo.preview.utils.SequentialDialogManager
import com.sensetime.community.utils.MainThreadUtil
import log.Logger2

/**
 * 社区引导任务
 */
class CommunityGuideTask : SequentialDialogManager.DialogTask {

    private var mCustomGuideHelper: CustomGuideHelper? = null
    private var mHasShowCommunityGuide = false

    companion object {
        const val TAG = "CommunityGuideTask"
    }

    override val taskId: String = "community_guide"

    override val taskName: String = "社区引导"

    override val priority: Int = 4 // 第四优先级

    override fun shouldExecute(context: Context): Boolean = true

    override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
        Logger2.info(TAG, "开始执行社区引导", null)
        
        try {
            // The cast happens outside the posted Runnable, so a non-PreviewActivity context is
            // caught below and reported as (false, false).
            val previewActivity = context as PreviewActivity
            // 在主线程中执行引导显示
            MainThreadUtil.runOnMainThread(Runnable {
                val hasShowGuide = showCommunityGuideIfNeeded(context)
                // onGuideSkipped is called only when the fragment exists and is visible; a hidden
                // or absent fragment gets no notice.
                if (!hasShowGuide) {
                    val thumbnailFragment = previewActivity.thumbnailFragment
                    if (thumbnailFragment != null) {
                        if (thumbnailFragment.isVisible) {
                            thumbnailFragment.onGuideSkipped()
                        }
                    }
                }
                // Unlike the other guide tasks, this one always passes false as the second
                // argument, whether or not the guide appeared.
                callback.onTaskCompleted(hasShowGuide, false)
            })
            
        } catch (e: Exception) {
            Logger2.error(TAG, "社区引导执行失败", e)
            callback.onTaskCompleted(false, false)
        }
    }

    override fun cleanup() {
        super.cleanup()
    }

    private fun showCommunityGuideIfNeeded(context: PreviewActivity): Boolean {
        // Cheap global and instance checks come before the view, permission and lifecycle checks,
        // and the first failure returns false.
        if (!GraySwitch.enableCommunity) {
            return false
        }
        if (mHasShowCommunityGuide) {
            return false
        }
        val thumbnailFragment = context.thumbnailFragment
        if (thumbnailFragment == null || !thumbnailFragment.isVisible) {
            return false
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        if (context.isFinishing ||  context.isDestroyed) {
            return false
        }
        val resources = AppUtils.getApp().resources
        if (resources == null) {
            return false
        }
        // The flag is set before canShowGuide, so a refusal also blocks later attempts on this
        // instance.
        mHasShowCommunityGuide = true
        mCustomGuideHelper = CustomGuideHelper(context, null)
        if (mCustomGuideHelper!!.canShowGuide("preview_to_community_guide")) {
            // The preview state does the display, using the helper created here and the localized
            // hint text.
            context.previewState.showGuide(
                resources.getString(R.string.community_guide_click_community),
                null,
                mCustomGuideHelper
            )
            // Recorded only when the guide is actually handed off for display.
            SPGlobal.nameSPUtils.putBoolean("preview_to_community_guide_ever", true)
            return true
        } else {
            mCustomGuideHelper = null
            return false
        }
    }
}
