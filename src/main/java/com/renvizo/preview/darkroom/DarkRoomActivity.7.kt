package com.renvizo.preview.darkroom

import android.graphics.Bitmap
import android.view.View
import cn.fly.commons.CommonsLog
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.SpUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R
import com.renvizo.preview.darkroom.dialog.DarkRoomIntroDialogFragment
import com.renvizo.preview.darkroom.dialog.DarkRoomLoadingDialog
import com.renvizo.preview.darkroom.utils.DarkRoomImageUtils
import com.renvizo.preview.darkroom.widget.VClipDarkRoomAnimationLayout
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.dialog.feedback.FeedbackBottomDialog
import debug.DebugLog
import dialog.TipDialog
import logging.Logger2

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity() {
    companion object {
        private const val TAG = "DarkRoomActivity"
        private const val ANIMATION_DURATION_NEGATIVE = 1000L

        /**
         * These are static entry points that forward the value and callback to the matching
         * handler, with the argument order swapped.
         */
        @JvmStatic
        fun handleRevokeFeedback2(
            value: Any?,
            function: (Any?) -> Unit
        ) {
            handleRevokeFeedbackCallback(function, value)
        }

        @JvmStatic
        fun initOriginalImageHash2(
            value: Any?,
            function: (Any?) -> Unit
        ) {
            initOriginalImageHashCallback(function, value)
        }
    }

    private lateinit var mViewBinding: PreviewActivityDarkroomBinding

    private lateinit var mViewModel: DarkRoomViewModel

    private lateinit var mSPUtils: SpUtils

    private var mOriginalImageHash: String? = null
    private var mOriginalImageUrl: String? = null
    private var mFilteredImageUrl: String? = null

    private var mImageFeedbackId: String? = null
    private var mFeedbackId: Long? = null
    private var mIsFeedbackSubmitted = false

    private var mLoadingDialog: DarkRoomLoadingDialog? = null

    private var mEntranceId: String = DEFAULT_ENTRANCE_ID

    private var isProcessingAnimation = false
    private var isNegativeCoverComplete = false

    private var filteredBitmapReady: Bitmap? = null

    private var currentStage: DarkRoomStage = DarkRoomStage.BEFORE_DEVELOP

    /**
     * The stage moves forward from BEFORE_DEVELOP through DEVELOPING to AFTER_DEVELOP. The initial
     * cover animation checks it and runs only in the first stage.
     */
    enum class DarkRoomStage {
        BEFORE_DEVELOP,
        DEVELOPING,
        AFTER_DEVELOP
    }

    /**
     * The intro is shown from the first gameplay entry that has a dark-room config. Nothing is
     * shown for an empty list, a missing config or content that fails to parse.
     */
    private fun showDarkRoomIntroDialogFirstTime() {
        val gameplayList = mViewModel.gameplayList.value
        if (gameplayList.isNullOrEmpty()) {
            Logger2.logWarning(TAG, "游戏玩法列表为空，无法显示介绍弹窗", null)
            return
        }

        val darkRoomItem = gameplayList.firstOrNull { it.darkRoomConfig != null }
        if (darkRoomItem?.darkRoomConfig == null) {
            return
        }

        val content = darkRoomItem.darkRoomConfig.getParsedValue()
        if (content == null) {
            return
        }

        // The shown flag is stored before the dialog is attempted. A failure in show() therefore
        // still counts as shown and is not retried.
        mSPUtils.putBoolean("darkroom_intro_shown", true)

        try {
            val dialog = DarkRoomIntroDialogFragment.newInstance(content)
            dialog.show(supportFragmentManager, "DarkRoomIntroDialogFirstTime")
        } catch (e: Exception) {
            return
        }
    }

    /**
     * While developing, leaving asks for confirmation. Cancel only closes the dialog. If the
     * dialog cannot be built or shown, the activity finishes anyway so the user is never stuck.
     */
    private fun showDevelopingExitConfirmDialog() {
        try {
            TipDialog.ConfirmDialogBuilder().apply {
                title = getString(R.string.preview_darkroom_developing_exit_title)
                message = getString(R.string.preview_darkroom_developing_exit_desc)

                style = 1

                cancelText = getString(R.string.common_cancel)
                confirmText = getString(R.string.preview_darkroom_developing_exit_confirm)

                cancelListener = View.OnClickListener {
                }

                confirmListener = View.OnClickListener {
                    finish()
                }
            }.build(this).show()
        } catch (e: Exception) {
            finish()
        }
    }

    /**
     * Same flow as the developing-exit dialog, with different texts. A failure to build or show
     * the dialog also finishes the activity.
     */
    private fun showExitConfirmDialog() {
        try {
            TipDialog.ConfirmDialogBuilder().apply {
                title = getString(R.string.preview_darkroom_exit_confirm_title)
                message = getString(R.string.preview_darkroom_exit_confirm_desc)

                style = 1

                cancelText = getString(R.string.common_cancel)
                confirmText = getString(R.string.common_permission_dialog_goto)

                cancelListener = View.OnClickListener {
                }

                confirmListener = View.OnClickListener {
                    finish()
                }
            }.build(this).show()
        } catch (e: Exception) {
            finish()
        }
    }

    /**
     * Opens feedback with only the entrance id and no images. On success the returned id is kept
     * and the UI is switched to its submitted state.
     */
    private fun showFeedbackDialogDirectly() {
        try {
            val feedbackDialog = FeedbackBottomDialog.newInstanceWithEntranceId(mEntranceId)

            feedbackDialog.setOnSubmitListener { selectedTags, feedbackText ->
                handleFeedbackSubmit(selectedTags, feedbackText)
            }

            feedbackDialog.setOnFeedbackSuccessListener(object : FeedbackBottomDialog.OnFeedbackSuccessListener {
                override fun onFeedbackSuccess(feedbackId: Long) {
                    Logger2.logInfo(TAG, "反馈提交成功，ID: $feedbackId", null)
                    mFeedbackId = feedbackId
                    mIsFeedbackSubmitted = true
                    updateFeedbackUIState(true)
                }
            })

            feedbackDialog.show(supportFragmentManager, "DarkRoomFeedbackDialog")

        } catch (e: Exception) {
            CommonsLog.logError("显示反馈弹窗失败: ", e.message, TAG, e)
            ToastUtils.showToast("显示反馈弹窗失败", 0)
        }
    }

    /**
     * Same as showFeedbackDialogDirectly, but it also passes the gameplay id and both image URLs.
     * Any of these may still be null at this point.
     */
    private fun showFeedbackDialogWithImages() {
        try {
            val gameplayId = mViewModel.currentGameplayId
            val feedbackDialog = FeedbackBottomDialog.newInstanceWithFullParams(
                mEntranceId,
                gameplayId,
                mOriginalImageUrl,
                mFilteredImageUrl
            )

            feedbackDialog.setOnSubmitListener { selectedTags, feedbackText ->
                handleFeedbackSubmit(selectedTags, feedbackText)
            }

            feedbackDialog.setOnFeedbackSuccessListener(object : FeedbackBottomDialog.OnFeedbackSuccessListener {
                override fun onFeedbackSuccess(feedbackId: Long) {
                    Logger2.logInfo(TAG, "反馈提交成功，ID: $feedbackId", null)
                    mFeedbackId = feedbackId
                    mIsFeedbackSubmitted = true
                    updateFeedbackUIState(true)
                }
            })

            feedbackDialog.show(supportFragmentManager, "DarkRoomFeedbackDialog")

        } catch (e: Exception) {
            CommonsLog.logError("显示反馈弹窗失败: ", e.message, TAG, e)
            ToastUtils.showToast("显示反馈弹窗失败", 0)
        }
    }

    private fun showFilteredImage() {
        Logger2.logInfo(TAG, "显示滤镜处理结果", null)

        // A bitmap held locally in filteredBitmapReady takes precedence over the one in the view
        // model. A recycled bitmap is logged and skipped, because drawing it would throw.
        val bitmapToShow = filteredBitmapReady ?: mViewModel.filteredBitmap.value

        bitmapToShow?.let { bitmap ->
            if (!bitmap.isRecycled) {
                if (currentStage == DarkRoomStage.AFTER_DEVELOP) {
                    mViewBinding.ivPhoto.setImageBitmap(bitmap)
                } else {
                    mViewBinding.ivPhoto.setImageBitmap(bitmap)
                }
            } else {
                Logger2.logWarning(TAG, "尝试显示已回收的滤镜Bitmap", null)
            }
        }
    }

    /**
     * Shows the developed bitmap through a three-second bottom-to-top reveal. A bitmap that
     * DarkRoomImageUtils rejects is not shown at all. The user gets a toast, and the animation
     * state is reset so another attempt is possible.
     */
    private fun showFilteredResult(filteredBitmap: Bitmap) {
        Logger2.logInfo(TAG, "开始显示滤镜处理结果", null)

        if (!DarkRoomImageUtils.isBitmapSafe(filteredBitmap)) {
            Logger2.logError(TAG, "滤镜处理结果Bitmap过大，无法安全显示", null)
            ToastUtils.showToast("处理结果过大，请重试", 0)
            resetAnimationState()
            return
        }

        // The flag is raised only after the size check passes, so a rejected bitmap never leaves
        // the activity marked as animating.
        isProcessingAnimation = true

        try {
            // The result is placed into ivFilteredResult before the reveal starts, so the clip
            // uncovers the finished image rather than an empty view.
            mViewBinding.ivFilteredResult.setImageBitmap(filteredBitmap)

            mViewBinding.clipAnimationLayout.startClipAnimation(
                3000,
                VClipDarkRoomAnimationLayout.AnimationDirection.BOTTOM_TO_TOP_REVERSE,
                VClipDarkRoomAnimationLayout.AnimationInterpolator.ACCELERATE_DECELERATE,
                object : VClipDarkRoomAnimationLayout.AnimationListener {
                    override fun onAnimationStart() {
                        Logger2.logInfo(TAG, "滤镜效果揭示动画开始", null)
                    }

                    override fun onAnimationUpdate(progress: Float) {
                        CommonsLog.logProgress("滤镜效果揭示动画进度: ", (progress * 100).toInt(), "%", TAG, null)
                    }

                    override fun onAnimationEnd() {
                        Logger2.logInfo(TAG, "滤镜效果揭示动画结束", null)
                        finishAnimation()
                    }
                })

        } catch (e: Exception) {
            Logger2.logError(TAG, "显示滤镜结果失败", e)
            ToastUtils.showToast("显示结果失败，请重试", 0)
            resetAnimationState()
        }
    }

    /**
     * Any existing loading dialog is dismissed first, so at most one instance is referenced by
     * mLoadingDialog.
     */
    private fun showLoadingDialog() {
        try {
            hideLoadingDialog()

            mLoadingDialog = DarkRoomLoadingDialog.newInstance()
            mLoadingDialog?.safeShow(supportFragmentManager, "darkroom_loading")
        } catch (e: Exception) {
            DebugLog.logError("显示加载对话框失败: ", e.message, TAG, null)
        }
    }

    private fun showOriginalImage() {
        val originalBitmap = mViewModel.originalBitmap.value
        originalBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                if (currentStage == DarkRoomStage.AFTER_DEVELOP) {
                    mViewBinding.ivPhoto.setImageBitmap(bitmap)
                } else {
                    mViewBinding.ivPhoto.setImageBitmap(bitmap)
                }
            } else {
                Logger2.logWarning(TAG, "尝试显示已回收的原始Bitmap", null)
            }
        }
    }

    /**
     * Starts the one-second top-to-bottom cover over the photo. It runs only when no other clip
     * animation is in progress and the stage is still BEFORE_DEVELOP, so repeated calls while it
     * plays or after developing do nothing.
     */
    private fun startInitialNegativeAnimation() {
        if (isProcessingAnimation) {
            return
        }

        if (currentStage != DarkRoomStage.BEFORE_DEVELOP) {
            return
        }

        // Both flags are set before the animation starts. isProcessingAnimation blocks re-entry
        // until onAnimationEnd clears it, and isNegativeCoverComplete stays false until the cover
        // has fully played.
        isProcessingAnimation = true
        isNegativeCoverComplete = false

        Logger2.logInfo(TAG, "开始初始负片遮盖动画", null)

        mViewBinding.clipAnimationLayout.visibility = View.VISIBLE
        // The clip is reset before starting so a previous partial clip state does not offset the
        // new animation.
        mViewBinding.clipAnimationLayout.resetClip()

        mViewBinding.clipAnimationLayout.startClipAnimation(
            ANIMATION_DURATION_NEGATIVE,
            VClipDarkRoomAnimationLayout.AnimationDirection.TOP_TO_BOTTOM,
            VClipDarkRoomAnimationLayout.AnimationInterpolator.ACCELERATE_DECELERATE,
            object : VClipDarkRoomAnimationLayout.AnimationListener {
                override fun onAnimationStart() {
                    Logger2.logInfo(TAG, "初始负片遮盖动画开始", null)
                }

                override fun onAnimationUpdate(progress: Float) {
                    CommonsLog.logProgress("初始负片遮盖动画进度: ", (progress * 100).toInt(), "%", TAG, null)
                }

                // Buttons are enabled only here, after the cover finishes, so the user cannot act
                // on a half-covered photo.
                override fun onAnimationEnd() {
                    Logger2.logInfo(TAG, "初始负片遮盖动画结束", null)
                    isNegativeCoverComplete = true
                    isProcessingAnimation = false
                    updateButtonsEnabled(true)
                }
            })
    }

    enum class OriginalImageUploadResult {
        UPLOAD_SUCCESS,
        REUPLOAD_REQUIRED,
        UPLOAD_ERROR
    }

    /**
     * Exactly one of the two back buttons is visible at a time.
     */
    private fun updateBackButtonVisibility(showBackClose: Boolean) {
        if (showBackClose) {
            mViewBinding.ivBackClose.visibility = View.VISIBLE
            mViewBinding.ivBack.visibility = View.GONE
        } else {
            mViewBinding.ivBack.visibility = View.VISIBLE
            mViewBinding.ivBackClose.visibility = View.GONE
        }
    }
}
