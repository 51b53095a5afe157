/*
 * Runs quick video recording from a long press on the take button under the film skin, and undoes
 * its UI and camera changes when the press ends. onTakeButtonLongClick starts recording state,
 * saves the take mode and flash state, and collects the visible views to hide.
 * switchOnVideoRecordingStartUiState then stamps the start time and fades those views out.
 * onTakeButtonTouchEvent ends the press: it stops at once, or posts a delayed stop and sets
 * mStopRecordPending when less than LONG_PRESS_VIDEO_MIN_TIME has passed since the stamp.
 * stopQuickRecording restores the button, flash, small-window state and the collected views, while
 * restoreTakeMode puts back the saved take mode as a separate call.
 */
package com.renvizo.preview

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Camera
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import com.renvizo.common.utils.SkinUtils
import com.renvizo.preview.fragment.DVSkinFragment
import com.renvizo.preview.widget.TakePictureBtn
import util.Logger2

/**
 * 预览页面视频拍摄控制器
 *
 * 负责长按拍摄按钮快速录制视频，以及录制启停时的 UI 切换。
 *
 * ### 长按快速录制
 * 电影皮肤下，用户长按拍摄按钮即开始录制；
 * 松开即停止，录制开始不足 [LONG_PRESS_VIDEO_MIN_TIME] 时延后停止。
 * 停止时按键外观、闪光灯状态和隐藏的视图恢复原状。
 *
 * @see CameraControllerBase 父类，从 当前`PreviewActivity` 获取 View / Fragment 引用
 */

@Suppress("KotlinConstantConditions")
class PreviewVideoController(activity: PreviewActivity) : CameraControllerBase(activity) {

    companion object {
        /**
         * 录制开始到停止的最短时长
         *
         * 录制开始后不足此值就松开按钮时，延后到此值再停止录制
         */
        private const val LONG_PRESS_VIDEO_MIN_TIME = 500L

        /** 隐藏 view（设 GONE）*/
        private fun hideView(view: View) {
            view.visibility = View.GONE
        }

        /** 应用缩放动画的当前值 */
        private fun updateButtonScale(
            button: TakePictureBtn,
            animation: ValueAnimator
        ) {
            // The animated value is cast to Float, which matches the ofFloat animator that
            // animateButton creates.
            val scale = animation.animatedValue as Float
            button.scaleX = scale
            button.scaleY = scale
        }

        /** 延后停止快速录制，出现异常时只打印 */
        private fun stopQuickRecordingSafely(controller: PreviewVideoController) {
            try {
                // The pending flag is cleared before the stop, so it is reset even if
                // stopQuickRecording throws.
                controller.mPreviewActivity.mStopRecordPending = false
                controller.stopQuickRecording()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** 录制按钮缩放 ValueAnimator */
    private var buttonScaleAnimator: ValueAnimator? = null
    // Long press video recording fields
    private var longPressNeedRestoreLineZoom = false

    // 长按快速录制状态
    var longPressRecording = false
        private set

    /**
     * 长按录制期间隐藏的视图，录制结束后恢复显示。
     */
    private val longPressHiddenViews = ArrayList<View>()

    /** 长按时目前的拍摄模式 */
    private var longPressSavedTakeMode = -1
    /** 长按开始时，闪光灯状态快照 */
    private var longPressSavedFlashOpen = false
    // 录制开始的时间；松开时用于判断是否需要延后停止
    private var longPressRecordingTime = 0L

    /** 长按开启按钮缩放动画 */
    private fun animateButton(scaleUp: Boolean) {
        val button: TakePictureBtn? = mPreviewActivity.mSkinFragment?.takePictureBtn
        // Nothing animates when there is no skin fragment or button.
        button ?: return
        // Any running scale animation is cancelled first, so two animators never drive the button
        // at once.
        buttonScaleAnimator?.cancel()
        if (scaleUp) {
            // Scales from 1 to 0.952 and back to 1 over 300 ms, ending at normal size.
            buttonScaleAnimator = ValueAnimator.ofFloat(1f, 0.952f, 1f).apply {
                duration = 300
                addUpdateListener { updateButtonScale(button, it) }
                start()
            }
        } else {
            // 直接恢复到正常尺寸
            button.scaleX = 1f
            button.scaleY = 1f
        }
    }

    private fun getSelectedTakeMode(): Int {
        // The skin fragment's take mode wins; the activity's mTakeMode is used only when the
        // fragment or its value is null.
        return mPreviewActivity.mSkinFragment?.getTakeMode()?: mPreviewActivity.mTakeMode
    }

    // ==================== 长按视频录制 ====================
    private fun startQuickRecording() {
        // Set first because preSwitchOnVideoRecordingStartUiState, the touch handler and both
        // UI-state callbacks all check this flag.
        longPressRecording = true
        longPressSavedTakeMode = getSelectedTakeMode()
        longPressSavedFlashOpen = mPreviewActivity.mFlashOn
        longPressNeedRestoreLineZoom = false

        // With saved mode 0 outside small-window mode, the small window is toggled, and the flag
        // records that stopQuickRecording must toggle it back.
        if (longPressSavedTakeMode == 0 && !mPreviewActivity.isSmallWindowMode()) {
            longPressNeedRestoreLineZoom = true
            mPreviewActivity.mSkinFragment?.toggleSmallWindow()
        }

        // 长按振动反馈
        (mPreviewActivity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(100)

        // 闪光灯开启时切换为常亮
        if ((longPressSavedTakeMode == 0 || longPressSavedTakeMode == 3)
            && mPreviewActivity.mFlashOn && mPreviewActivity.mFlashSupported) {
            // When the flash is on and supported and the saved mode is 0 or 3, the flash is
            // switched to torch for the recording.
            mPreviewActivity.mCameraView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, true)
        }

        // 录制按钮动画
        animateButton(true)
        //更新UI
        mPreviewActivity.mSkinFragment?.takePictureBtn?.let {// 长按录制
            // restorePending keeps a repeated long press from overwriting the saved
            // pendingTakeMode, and stopQuickRecording later calls restorePendingMode. Example: a
            // button in mode 0 with pendingTakeMode -1 saves 0, gets size scale 0.63 under the
            // film skin (otherwise 1) and alpha 255, and is set to mode 1.
            if (!it.restorePending) {
                it.restorePending = true
                if (it.pendingTakeMode == -1) {
                    it.sizeScale = 1f
                    if(SkinUtils.isFilmSkinEnabled()){
                        it.sizeScale = 0.63f
                    }
                    it.buttonAlpha = 255
                    it.pendingTakeMode = it.takeMode
                    it.setTakeMode(1)
                }
            }
        }
    }

    private fun stopQuickRecording() {
        // Returns early when no long press is active, so a delayed stop that arrives after an
        // earlier stop does nothing.
        if (!longPressRecording) return
        longPressRecording = false
        longPressRecordingTime = 0L
        animateButton(false)// 恢复按钮动画
        mPreviewActivity.mIsRecording = false
        mPreviewActivity.mIsTakingVideo = false
        // The recording flags are cleared before stopVideo is called.
        mPreviewActivity.mCameraView.stopVideo()

        // 恢复手电筒状态
        if (longPressSavedFlashOpen && mPreviewActivity.mFlashSupported) {
            // Runs only if the flash was on at the start: saved mode 1 turns the torch back on, 0
            // and 3 set flash mode "on", and any other mode leaves the flash unchanged.
            when (longPressSavedTakeMode) {
                1 -> mPreviewActivity.mCameraView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, true)
                0, 3 -> mPreviewActivity.mCameraView.setFlashMode("on", true)
            }
        }
        longPressSavedFlashOpen = false

        // 恢复按键外观
        val fragment = mPreviewActivity.mSkinFragment
        // The button and recording UI are restored only when the skin fragment is a
        // DVSkinFragment.
        if (fragment is DVSkinFragment) {
            fragment.takePictureBtn?.restorePendingMode()
            fragment.setRecordingState(false)
            fragment.onShootUiShow()
        }

        // 恢复小窗状态
        if (longPressNeedRestoreLineZoom) {
            // Toggles the small window back only when startQuickRecording toggled it.
            mPreviewActivity.mSkinFragment?.toggleSmallWindow()
            longPressNeedRestoreLineZoom = false
        }

        androidx.paging.AppHelpers.logInfo(
            "stopQuickRecording: restore hide views ",
            longPressHiddenViews.size,
            "PreviewActivity",
            null
        )
        // 恢复显示所有隐藏的按钮
        longPressHiddenViews.forEach { view ->
            view.animate().cancel()
            // Each view's fade is cancelled before its alpha and visibility are reset, so the
            // fade's end action does not hide it again.
            view.alpha = 1f
            view.visibility = View.VISIBLE
        }
        // The list is cleared, so a later restore leaves these views alone.
        longPressHiddenViews.clear()
    }

    private fun switchOnLongVideoRecordingStartUiState() {
        if (longPressSavedTakeMode == 0 || longPressSavedTakeMode == 3) {
            if (longPressSavedFlashOpen && mPreviewActivity.mFlashSupported) {
                // The torch is applied again at recording start for saved modes 0 and 3 when the
                // flash was on and is supported.
                mPreviewActivity.mCameraView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, true)
            }
        }
        // 录制时隐藏界面上的按钮
        mPreviewActivity.mSettingIcon?.let { hideView(it) }
        mPreviewActivity.mRatioIcon?.let { hideView(it) }
        mPreviewActivity.mFlashLayout?.let { hideView(it) }
        mPreviewActivity.mFlashIcon?.let { hideView(it) }
        mPreviewActivity.mSettingIcon?.let { hideView(it) }
        mPreviewActivity.mTimerIcon?.let { hideView(it) }
        mPreviewActivity.mGridIcon?.let { hideView(it) }
        mPreviewActivity.mSkinFragment?.pauseRecordButton?.let { hideView(it) }
        androidx.paging.AppHelpers.logInfo(
            "switchOnLongVideoRecordingStartUiState: PreviewVideoController hide views ",
            longPressHiddenViews.size,
            "PreviewActivity",
            null
        )
        // 开始动画淡出
        longPressHiddenViews.forEach { view->
            view.visibility = View.VISIBLE
            // Each collected view is made visible and faded to alpha 0 over 300 ms, and is set
            // GONE only after the fade ends.
            view.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction { 
                    hideView(view) // Hide after animation completes
                }
                .start()
        }
    }

    fun onTakeButtonLongClick(): Boolean {
        // 仅限电影皮肤下拍照按钮长按事件
        if(SkinUtils.isFilmSkinEnabled()){
            // Recording state is set before views are collected, since
            // preSwitchOnVideoRecordingStartUiState collects nothing unless longPressRecording is
            // true.
            startQuickRecording()
            preSwitchOnVideoRecordingStartUiState()
            return true
        }
        // Outside the film skin, false is returned and the long click is not consumed.
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    fun onTakeButtonTouchEvent(event: MotionEvent):Boolean {
        // Only a release or cancel during a long-press recording is handled; every other event
        // returns false.
        if (longPressRecording && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
            // 录制开始不足最短时长时，延后停止录制
            val longPressTime =
                if (longPressRecordingTime == 0L) 0L else SystemClock.elapsedRealtime() - longPressRecordingTime
            // Example: a start time that was never stamped counts as 0 ms and gives the full 500
            // ms delay; a stamp 200 ms ago gives 300 ms; 500 ms or more stops at once.
            val delayedTime =
                if (longPressTime < LONG_PRESS_VIDEO_MIN_TIME) LONG_PRESS_VIDEO_MIN_TIME - longPressTime else 0L
            if (delayedTime != 0L) {
                Logger2.info("PreviewActivity", "fast long press video, post delay: $delayedTime", null)
                // mStopRecordPending stays true until the posted stop runs
                // stopQuickRecordingSafely.
                mPreviewActivity.mStopRecordPending = true
                mPreviewActivity.mCameraView.postDelayed({ stopQuickRecordingSafely(this) }, delayedTime)
            } else {
                stopQuickRecording()
            }
            return true
        }
        return false
    }

    fun preSwitchOnVideoRecordingStartUiState() {
        // The list is cleared on every call, even when no long press is active.
        longPressHiddenViews.clear()
        if (!longPressRecording) return
        // Only non-null views that are visible right now are collected, so views that were already
        // hidden stay hidden after recording.
        listOf(
            mPreviewActivity.mSettingIcon,
            mPreviewActivity.mRatioIcon,
            mPreviewActivity.mTopLayout,
            mPreviewActivity.mSkinFragment?.filterIconView,
            mPreviewActivity.mSkinFragment?.themeIconView,
            mPreviewActivity.mSkinFragment?.videoPicLayout,
            mPreviewActivity.mSkinFragment?.getExtraView(),
        ).filterNotNull()
            .filter { it.visibility == View.VISIBLE }
            .forEach(longPressHiddenViews::add)
    }
    /** 恢复之前的拍摄模式 */
    fun restoreTakeMode() {
        // Saved modes -1 (nothing saved) and 2 are not restored; mode 1 sets capture mode 2 and
        // any other restored mode sets 0, and the saved mode goes back to -1 either way.
        if (longPressSavedTakeMode != -1 && longPressSavedTakeMode != 2) {
            mPreviewActivity.mTakeMode = longPressSavedTakeMode
            mPreviewActivity.mCameraView.cameraDisplay.settings.setCaptureMode(if (longPressSavedTakeMode == 1) 2 else 0)
            mPreviewActivity.applyTakeMode(longPressSavedTakeMode, false)
        }
        longPressSavedTakeMode = -1
    }

    fun switchOnVideoRecordingEndUiState() {
        if (longPressRecording) {
            // Restores the views at once during a long press; clearing the list afterwards leaves
            // stopQuickRecording nothing more to restore.
            androidx.paging.AppHelpers.logInfo(
                "switchOnVideoRecordingEndUiState: PreviewVideoController restore hide views ",
                longPressHiddenViews.size,
                "PreviewActivity",
                null
            )
            // 立即恢复显示并取消任何进行中的动画
            longPressHiddenViews.forEach { view ->
                view.animate().cancel()
                view.alpha = 1f
                view.visibility = View.VISIBLE
            }
            longPressHiddenViews.clear()
        }
    }

    fun switchOnVideoRecordingStartUiState() {
        if (longPressRecording) {
            // Stamps the start time that onTakeButtonTouchEvent uses for the delayed stop; until
            // this runs the time is 0, so a release gets the full delay.
            longPressRecordingTime = SystemClock.elapsedRealtime()
            switchOnLongVideoRecordingStartUiState()
        }
    }

}
