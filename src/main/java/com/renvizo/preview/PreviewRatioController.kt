/*
 * Keeps the portrait-by-land ratio flag for the preview screen and turns its changes into ratio
 * switches by building or picking a RatioItemInfo and passing it to PreviewActivity.onRatioClick.
 * Recording start copies the flag into a snapshot. If that snapshot is set when recording ends, a
 * pending flag is raised and restorePortraitByLandRatio is posted to the camera view, which can
 * switch back to the front camera before firing the ratio click. While the pending flag is set,
 * cancelPortraitByLand is ignored. A take-mode change either switches to a target ratio or only
 * reopens a stopped preview.
 */
package com.renvizo.preview

import android.view.View
import com.renvizo.camera.display.BaseCameraDisplay
import com.renvizo.common.utils.PermissionUtils
import com.renvizo.preview.bean.RatioItemInfo
import helper.IntLogger
import util.BoolLogger
import util.Logger2
import util.StringConcat

/**
 * 预览页面比例模式控制器
 *
 * 管理「横拍比例模式」（[portraitByLandRatioMode]）、录制期间的比例模式快照、
 * 切换相机后的比例处理、拍摄模式切换时的自动比例调整。
 *
 * - **录制 UI 快照**：`switchOnVideoRecordingStartUiState` 抓快照，
 *   `switchOnVideoRecordingEndUiState` 在录制结束后异步恢复比例模式
 *
 * ### 前/后置相机比例切换
 * `afterClickSwitchCamera`：当前比例的前置横拍比例与当前比例一致时，
 * `cancelPortraitByLand` 清除模式并触发 `fireRatioClick` 恢复比例。
 *
 * ### 拍摄模式切换时自动调整比例
 * `autoChangeRatioOnTakeModeChanged`：按拍摄模式计算目标比例，
 * 主题不支持目标比例或比例未变化时只 `checkReopenByNoRatioChange`，否则切换到目标比例。
 *
 * ### 比例按钮点击
 * `onClickSwitchFrontRatio` 根据 `portraitByLandRatioMode` 状态决定启动 / 停止横拍比例模式。
 */
@Suppress("KotlinConstantConditions")
class PreviewRatioController(previewActivity: PreviewActivity) : CameraControllerBase(previewActivity) {

    companion object {
        /**
         * [isPortraitByLandEnabled] 的开关：
         * `true` 时强制关闭「横拍比例模式」功能。
         */
        private const val DISABLE_PORTRAIT_BY_LAND_FRONT = true

        /**
         * 停止录制后恢复横拍比例模式。
         */
        private fun restorePortraitByLandRatio(controller: PreviewRatioController) {
            // Sets the mode again because stopPortraitByLand is not blocked by the pending flag
            // and may have cleared it after the restore was posted.
            controller.portraitByLandRatioMode = true
            // 当前不是前置相机时，切换回前置相机
            if (!controller.mPreviewActivity.mCameraView.cameraDisplay.cameraEngine.isFrontCamera()) {
                Logger2.info(
                    "PreviewActivity",
                    "switchOnVideoRecordingEndUiState: restore to front camera $controller",
                    null
                )
                // The camera switch is requested before the ratio click below is fired.
                controller.mPreviewActivity.switchCamera(true)
            }
            // 触发比例切换，会回调到[PreviewActivity.onRatioClick]函数
            controller.fireRatioClick()
            // The pending flag is cleared only after the click has been fired, so
            // cancelPortraitByLand stays blocked for the whole restore.
            controller.portraitByLandRatioModePending = false
        }
    }

    /**
     * 是否处于横拍比例模式
     */
    var portraitByLandRatioMode = false
        private set

    /**
     * 录制开始时横拍比例模式的快照
     */
    var portraitByLandRatioModeOnRecordingStart = false
        private set

    /**
     * 标志：录制结束后的横拍比例模式恢复任务尚未执行
     */
    private var portraitByLandRatioModePending = false

    /**
     * 横拍比例功能是否启用
     */
    val isPortraitByLandEnabled: Boolean
        get() = !DISABLE_PORTRAIT_BY_LAND_FRONT

    /**
     * 按当前比例触发比例切换
     * 未选中比例时，按当前比例生成默认的横向比例项
     */
    private fun fireRatioClick(isUserSwitchMode: Boolean = true) {
        // The activity's selected ratio item is used as is; a default is built from
        // sCurrVideoRatio only when it is null.
        var cameraRatioBean = mPreviewActivity.mSelectedRatioInfo
        if (cameraRatioBean == null) {
            // 未选中比例，点击时需要给默认值
            val cameraRatio = PreviewActivity.sCurrVideoRatio
            cameraRatioBean = when (cameraRatio) {
                // Worked case: sCurrVideoRatio 34 gives an item with ratio 34, the landscape film
                // drawable for both icons and mVideoRatioFrontLand 43; 916 likewise gives
                // mVideoRatioFrontLand 169.
                34 -> RatioItemInfo(
                    34,
                    R.drawable.preview_ratio_3v4_landscape_film,
                    R.drawable.preview_ratio_3v4_landscape_film,
                    "3v4", "4:3"
                ).apply { mVideoRatioFrontLand = 43 }

                916 -> RatioItemInfo(
                    916,
                    R.drawable.preview_ratio_9v16_landscape_film,
                    R.drawable.preview_ratio_9v16_landscape_film,
                    "9v16", "16:9"
                ).apply { mVideoRatioFrontLand = 169 }

                else -> {
                    // For any other current ratio the item stays null, and onRatioClick is still
                    // called with null.
                    null
                }
            }
        }
        // Every onRatioClick call made from this controller passes -1 as the first argument.
        mPreviewActivity.onRatioClick(-1, cameraRatioBean, isUserSwitchMode)
    }

    /**
     * 开始横拍比例模式，通过比例切换功能实现
     */
    private fun startPortraitByLand() {
        Logger2.info("PreviewActivity", "startPortraitByLand: $this", null)
        // The mode is set before the click, so it is already true when onRatioClick is invoked.
        portraitByLandRatioMode = true
        fireRatioClick()
    }

    /**
     * 取消横拍比例模式
     */
    fun cancelPortraitByLand() {
        // 在恢复任务生效期间，不能取消比例模式
        if (portraitByLandRatioModePending) {
            // Returns without changing the mode while a posted restore has not yet run.
            Logger2.warn("PreviewActivity", "portraitByLandRatioMode pending: cancel invalid", null)
            return
        }
        Logger2.info("PreviewActivity", "cancelPortraitByLand: $this", null)
        portraitByLandRatioMode = false
    }

    /**
     * 停止横拍比例模式，通过比例切换功能实现
     */
    fun stopPortraitByLand() {
        // Fires a ratio click only when the mode was on, so repeated stops cause no extra switch.
        if (portraitByLandRatioMode) {
            Logger2.info("PreviewActivity", "stopPortraitByLand: $this", null)
            portraitByLandRatioMode = false
            fireRatioClick()
        }
    }

    /**
     * 切换相机后的比例处理，返回是否已切换比例
     */
    fun afterClickSwitchCamera(): Boolean {
        // 录制中不处理
        if (mPreviewActivity.mIsRecording) {
            return false
        }
        // 横拍比例功能未启用时，前置横拍比例与当前比例一致则恢复比例
        if (!isPortraitByLandEnabled) {
            // DISABLE_PORTRAIT_BY_LAND_FRONT is true, so this branch is checked on every call made
            // outside recording. Example: the selected item has mVideoRatioFrontLand 43 and
            // sCurrVideoRatio is 43, so the mode is cleared, the item is clicked again as a
            // non-user switch and true is returned.
            val cameraRatioBean = mPreviewActivity.mSelectedRatioInfo
            if (cameraRatioBean != null && cameraRatioBean.mVideoRatioFrontLand != null
                && cameraRatioBean.mVideoRatioFrontLand == PreviewActivity.sCurrVideoRatio
            ) {
                cancelPortraitByLand()
                // 非用户切换模式
                fireRatioClick(false)
                return true
            }
        }
        // Reached when no ratio was switched; if the overlay view exists but is not visible, the
        // skin fragment is told it is ready, and false is returned either way.
        val overlayView = mPreviewActivity.mOverlayView
        if (overlayView != null && overlayView.visibility != View.VISIBLE) {
            mPreviewActivity.mSkinFragment?.onSkinReady()
        }
        return false
    }

    /**
     * 切换横拍比例模式
     */
    fun onClickSwitchFrontRatio() {
        if (portraitByLandRatioMode) {
            // 已开启时，停止该功能
            stopPortraitByLand()
        } else {
            // 未开启时，开始该功能
            startPortraitByLand()
        }
        // Runs after either branch, so the skin fragment is notified on every click.
        mPreviewActivity.mSkinFragment?.onSkinReady()
    }

    /**
     * 录制结束时，恢复录制开始时的横拍比例模式
     *
     * @see restorePortraitByLandRatio
     */
    fun switchOnVideoRecordingEndUiState() {
        // The mode is set at once and the rest of the restore is queued on the camera view; until
        // restorePortraitByLandRatio clears the pending flag, cancelPortraitByLand does nothing.
        if (portraitByLandRatioModeOnRecordingStart) {
            portraitByLandRatioMode = true
            // 恢复任务执行前，标记为等待中
            portraitByLandRatioModePending = true
            // 异步恢复比例模式
            mPreviewActivity.mCameraView.post { restorePortraitByLandRatio(this) }
        }
        // The snapshot is cleared on every call, so a second end call without a new start restores
        // nothing.
        portraitByLandRatioModeOnRecordingStart = false
    }

    /**
     * 录制开始时，抓取横拍比例模式快照
     */
    fun switchOnVideoRecordingStartUiState() {
        // Must run before switchOnVideoRecordingEndUiState, which reads this snapshot.
        portraitByLandRatioModeOnRecordingStart = portraitByLandRatioMode
        BoolLogger.log(
            "switchOnVideoRecordingStartUiState: ",
            portraitByLandRatioModeOnRecordingStart,
            "PreviewActivity",
            null
        )
    }

    /**
     * 根据拍摄模式自动切换比例
     */
    fun autoChangeRatioOnTakeModeChanged(isUserSwitchMode: Boolean) {
        // Without all permissions in mPermissions the method returns at once, without even
        // reopening the camera.
        if (!PermissionUtils.hasPermissions(mPreviewActivity, *mPreviewActivity.mPermissions)) {
            return
        }
        val ratioIntList = mPreviewActivity.mThemeEntity?.ratioIntList
        // A null theme or ratio list leaves the set null, which skips the theme check below.
        val ratioListFromZipObj = if (ratioIntList != null) {
            HashSet<Int>(ratioIntList)
        } else {
            null
        }
        val targetRatio = mPreviewActivity.getRatioForTakeMode(mPreviewActivity.mTakeMode)

        cn.fly.commons.LogHelpers.appendAndLogDebug(
            StringConcat.build(
                "autoChangeRatioOnTakeModeChanged: takeMode=", mPreviewActivity.mTakeMode,
                ", currRatio=", PreviewActivity.sCurrVideoRatio, ", targetRatio="
            ),
            targetRatio,
            "PreviewActivity",
            null
        )

        // 主题不支持目标比例时无需切换
        if (ratioListFromZipObj != null && !ratioListFromZipObj.contains(targetRatio)) {
            Logger2.debug(
                "PreviewActivity",
                "autoChangeRatioOnTakeModeChanged: targetRatio not in ratioSet, skip"
            )
            checkReopenByNoRatioChange()
            return
        }

        // 当前比例不需要修改
        if (PreviewActivity.sCurrVideoRatio == targetRatio) {
            Logger2.debug(
                "PreviewActivity",
                "autoChangeRatioOnTakeModeChanged: ratio unchanged, skip"
            )
            // 没有换比例的情况下需要重新打开相机
            checkReopenByNoRatioChange()
            return
        }
        var finalRatioBean: RatioItemInfo? = null
        // The panel's list is refreshed before the search; the first item whose mVideoRatio equals
        // the target is used, otherwise a default item is built.
        mPreviewActivity.mPanelController?.let {
            it.updateRatioList() // 更新真实的ratio列表
            for (ratioItem in it.mRatioList) {
                if (ratioItem.mVideoRatio == targetRatio) {
                    finalRatioBean = ratioItem
                    break
                }
            }
            if (finalRatioBean == null) {
                finalRatioBean = createDefaultRatioItemInfo(targetRatio)
            }
        } ?: run {
            // With no panel controller, a default item is built directly.
            finalRatioBean = createDefaultRatioItemInfo(targetRatio)
        }
        // Only 34 and 916 yield a default item, so for any other target without a panel match the
        // bean stays null and no switch happens.
        finalRatioBean?.let {
            IntLogger.log("autoChangeRatioOnTakeModeChanged: switch to ratio=", targetRatio, "PreviewActivity")
            // 用户切换模式时，取消横拍比例模式
            if (isUserSwitchMode) {
                cancelPortraitByLand()
            }
            mPreviewActivity.onRatioClick(-1, it, isUserSwitchMode)
        }
    }

    /**
     * 比例未变化时，预览已停止则重新打开相机
     */
    fun checkReopenByNoRatioChange() {
        // Called on both skip paths of autoChangeRatioOnTakeModeChanged, where no onRatioClick
        // happens, so a stopped preview is reopened there instead.
        if (mPreviewActivity.mCameraView.cameraDisplay.cameraEngine.previewStopped) {
            Logger2.info("PreviewActivity", "reopen camera: $this", null)
            val display: BaseCameraDisplay = mPreviewActivity.mCameraView.cameraDisplay
            // The display reopens on its own thread and waits for an open still in flight.
            display.reopenCamera()
        }
    }

    /**
     * 按比例生成默认的竖向比例项
     */
    private fun createDefaultRatioItemInfo(ratio: Int): RatioItemInfo? {
        // Same ratios as the defaults in fireRatioClick but with portrait drawables; for example,
        // 916 gives mVideoRatioFrontLand 169, and any other value returns null.
        return when (ratio) {
            34 -> RatioItemInfo(
                34,
                R.drawable.preview_ratio_3v4_portrait_film,
                R.drawable.preview_ratio_3v4_portrait_film,
                "3v4", "3:4"
            ).apply { mVideoRatioFrontLand = 43 }

            916 -> RatioItemInfo(
                916,
                R.drawable.preview_ratio_9v16_portrait_film,
                R.drawable.preview_ratio_9v16_portrait_film,
                "9v16", "9:16"
            ).apply { mVideoRatioFrontLand = 169 }

            else -> {
                null
            }
        }
    }
}
