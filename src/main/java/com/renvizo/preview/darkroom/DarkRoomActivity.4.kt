package com.renvizo.preview.darkroom

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import applogger.Logger2
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.NetworkUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.darkroom.bean.DarkRoomDownloadBean
import com.renvizo.preview.darkroom.bean.GameplayItem
import com.renvizo.preview.darkroom.dialog.DarkRoomLoadingDialog
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.NoWhenBranchMatchedException
import prefixlog.PrefixLogger

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity()
{

    // ViewBinding
    private lateinit var mViewBinding: PreviewActivityDarkroomBinding

    // 数据
    private var mImagePath: String? = null
    private var mOriginalImageHash: String? = null

    // 加载对话框
    private var mLoadingDialog: DarkRoomLoadingDialog? = null

    // RxJava
    private val mCompositeDisposable = CompositeDisposable()

    // 反馈图片是否正在上传
    private var mIsUploadingImages = false


    // 动画状态
    private var isProcessingAnimation = false
    private var filteredBitmapReady: Bitmap? = null
    private var isNegativeCoverComplete = false





    /**
     * 保存图片按钮点击
     */
    private fun handleSaveClick()
    {
        val filteredBitmap = filteredBitmapReady

        if (filteredBitmap != null && !filteredBitmap.isRecycled)
        {
            // Saves a read-only copy in the bitmap's own config, so the save path never holds the
            // shared filteredBitmapReady, which a later filter result can replace.
            val bitmapCopy = filteredBitmap.copy(filteredBitmap.config, false)
            saveImageToAlbum(bitmapCopy!!)
        } else
        {
            // 显示具体错误信息
            val errorMessage = if (filteredBitmap == null) "没有可保存的图片" else "图片已被回收，无法保存"
            ToastUtils.showToast(errorMessage, 0)
        }
    }


    /**
     * 根据异常信息生成保存失败的提示
     */
    private fun handleSaveError(throwable: Throwable)
    {
        // Error kinds are found by matching substrings of the exception message, and the first
        // match wins. A throwable with a null message matches no branch and falls through to
        // "未知错误".
        val errorMessage = when
        {
            // 权限相关异常
            throwable.message?.contains("EPERM") == true ||
                    throwable.message?.contains("Permission denied") == true ->
            {
                "没有存储权限，请检查应用权限设置"
            }

            // 磁盘空间不足 - 检查消息内容
            throwable.message?.contains("ENOSPC") == true ||
                    throwable.message?.contains("No space left") == true ->
            {
                "存储空间不足，请清理设备存储空间"
            }

            // 存储不可用 - 检查消息内容
            throwable.message?.contains("不可写") == true ->
            {
                "存储目录不可写，请尝试重启应用"
            }

            // 网络异常 - 检查消息内容
            throwable.message?.contains("网络") == true ->
            {
                "网络连接异常，请检查网络设置"
            }

            // 默认情况
            else ->
            {
                "保存失败: ${throwable.message ?: "未知错误"}"
            }
        }

        // 记录完整的异常信息
        PrefixLogger.log("保存错误处理: ", errorMessage, "DarkRoomActivity", throwable)

        // 显示错误信息
        ToastUtils.showToast(errorMessage, 0)
    }


    private fun handleSubmitFeedback()
    {
        Logger2.info("DarkRoomActivity", "开始提交反馈，检查图片上传状态", null)

        // Blocks a second submit while feedback images are still uploading, so the same images are
        // not uploaded twice at once.
        if (mIsUploadingImages)
        {
            ToastUtils.showToast("图片上传中，请稍候...", 0)
            return
        }
        val originalImagePath = mImagePath
        val lastFilteredBitmap = filteredBitmapReady

        // With no original path or no usable result bitmap, feedback still goes ahead, only
        // without images, through the dialog shown directly.
        if (originalImagePath.isNullOrEmpty())
        {
            Logger2.warn("DarkRoomActivity", "原图路径为空", null)
            showFeedbackDialogDirectly()
            return
        }

        if (lastFilteredBitmap == null || lastFilteredBitmap.isRecycled)
        {
            Logger2.warn("DarkRoomActivity", "结果图为空或已回收", null)
            showFeedbackDialogDirectly()
            return
        }

        // Both images are present here: the path is non-empty and the bitmap is non-null and not
        // recycled.
        checkAndUploadImages(originalImagePath, lastFilteredBitmap)
    }

    /**
     * 处理游戏玩法列表数据中的标签图片显示
     */
    private fun handleTagPicDisplay(list: List<GameplayItem>)
    {
        try
        {
            // Only the first item that has a darkRoomConfig is used, and later items are ignored.
            // With no such item, parsing returns null and the tag view is hidden.
            val item = list.firstOrNull { it.darkRoomConfig != null }
            val config = item?.darkRoomConfig
            val parseData = config?.parsedValue

            if (parseData == null)
            {
                mViewBinding.n.visibility = View.GONE
                return
            }

            val tagPic: String? = parseData.tagPic
            if (!TextUtils.isEmpty(tagPic))
            {
                mViewBinding.n.visibility = View.VISIBLE
                Glide.with(this).load(tagPic).into(mViewBinding.n)
            } else
            {
                mViewBinding.n.visibility = View.GONE
            }
        } catch (e: Exception)
        {
            mViewBinding.n.visibility = View.GONE
        }
    }

    /**
     * 隐藏加载对话框
     */
    private fun hideLoadingDialog()
    {
        // Clearing the field after dismiss means a repeated hide does nothing, and the next show
        // creates a new dialog.
        mLoadingDialog?.safeDismiss()
        mLoadingDialog = null
    }


    /**
     * 初始化原图哈希值（在后台线程计算）
     */
    private fun initOriginalImageHash()
    {
        // With no image path the hash is left null.
        if (mImagePath.isNullOrEmpty()) return

        // Hashing a whole file is slow, so it runs on the io scheduler and the result is delivered
        // on the main thread. Adding the disposable to mCompositeDisposable lets the work be
        // dropped along with the activity.
        val disposable = Single.fromCallable {
            calculateFileHash(mImagePath!!)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ hash ->
                mOriginalImageHash = hash
                androidx.paging.d.y("原图哈希值: ", hash, "DarkRoomActivity", null)
            }, { throwable ->

                Logger2.error("DarkRoomActivity", "计算原图哈希值失败", throwable)

            })
        mCompositeDisposable.add(disposable)
    }

    companion object
    {
        // 静态监听器方法
        private fun onExitButtonClick(activity: DarkRoomActivity)
        {
            // Every click handler returns early on a fast repeat click, so double taps do not
            // start actions twice.
            if (ClickUtils.isFastClick()) return
            activity.reportLeaveClick()
            activity.showExitConfirmDialog()
        }

        private fun onGenerateButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            Logger2.trackEvent("darkPage_developfilm_click")
            activity.handleGenerateClickWithLoginCheck()
        }

        private fun onIntroButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            activity.showDarkRoomIntroDialog()
        }

        private fun onSaveButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            Logger2.trackEvent("darkPage_save_click")
            activity.handleSaveClick()
        }

        private fun onFeedbackButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            // Offline feedback takes a separate path, since the image upload needs a network.
            if (!NetworkUtils.isNetworkConnected())
            {
                activity.handleOfflineFeedbackClick()
            } else
            {
                activity.handleFeedbackClick()
            }
        }

        private fun onRegenerateButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            Logger2.trackEvent("darkPage_developAgain_click")
            activity.handleRegenerateClick()
        }

        private fun onBackButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            activity.reportLeaveClick()
            activity.handleBackAction()
        }

        private fun onInitialLayout(activity: DarkRoomActivity)
        {
            // 调整标题栏边距
            activity.adaptTitleMarginForScreen()
            // 扩展简介按钮触摸区域
            activity.expandIntroButtonTouchArea()
        }


        // 状态变化监听方法
        private fun onLoadingStateChanged(activity: DarkRoomActivity, state: LoadingState?)
        {

            when (state)
            {
                LoadingState.START ->
                {
                    activity.showLoadingDialog()
                    // The loading start disables only view m. The other buttons are left to
                    // updateButtonsEnabled on the later states.
                    activity.mViewBinding.m.isEnabled = false
                }

                LoadingState.SUCCESS ->
                {
                    activity.hideLoadingDialog()
                    // After loading ends, buttons stay disabled while an animation is still
                    // running, so finishing the load cannot enable controls in the middle of an
                    // animation.
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                LoadingState.ERROR ->
                {
                    activity.hideLoadingDialog()
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                LoadingState.CANCEL ->
                {
                    activity.hideLoadingDialog()
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                // A null state is treated as a programming error and throws, not ignored.
                null -> throw NoWhenBranchMatchedException()
            }
        }

        private fun onGameplayListLoaded(activity: DarkRoomActivity, list: List<GameplayItem>?)
        {
            if (list != null && list.isNotEmpty())
            {
                Logger2.info("DarkRoomActivity", "游戏玩法列表数据已返回，检查是否需要显示首次介绍弹窗", null)
                activity.checkAndShowFirstTimeIntroDialog()
                activity.handleTagPicDisplay(list)
            }
        }

        private fun onDownloadStateChanged(activity: DarkRoomActivity, info: DarkRoomDownloadBean)
        {
            // Status 1 means downloading with progress, 2 means done, and 0 means failed. Any
            // other value is ignored.
            when (info.downloadStatus)
            {
                1 -> activity.updateLoadingProgress("下载滤镜中...", info.progress)
                2 -> Logger2.info("DarkRoomActivity", "滤镜下载完成", null)
                0 -> ToastUtils.showToast("滤镜下载失败", 0)
            }
        }

        private fun onProcessingStateChanged(activity: DarkRoomActivity, state: ProcessingState?)
        {
            when (state)
            {
                ProcessingState.PROCESSING ->
                {
                    Logger2.info("DarkRoomActivity", "滤镜处理中...", null)
                    // All buttons are disabled while the filter is processing, so no save,
                    // regenerate or feedback runs on a half-finished result.
                    activity.updateButtonsEnabled(false)
                }

                ProcessingState.SUCCESS ->
                {
                    activity.hideLoadingDialog()
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                ProcessingState.ERROR ->
                {
                    activity.hideLoadingDialog()
                    ToastUtils.showToast("滤镜应用失败", 0)
                    // On a processing error the animation state is reset first, and the buttons
                    // are then enabled without checking isProcessingAnimation, so the user can
                    // retry.
                    activity.resetAnimationState()
                    activity.updateButtonsEnabled(true)
                }

                ProcessingState.CANCEL ->
                {
                    activity.hideLoadingDialog()
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                null -> throw NoWhenBranchMatchedException()
            }
        }

        private fun onFilteredBitmapReceived(activity: DarkRoomActivity, bitmap: Bitmap?)
        {
            // Null or recycled bitmaps are dropped, so filteredBitmapReady keeps its last valid
            // value.
            if (bitmap != null && !bitmap.isRecycled)
            {
                Logger2.info("DarkRoomActivity", "滤镜处理完成，准备显示结果", null)
                activity.filteredBitmapReady = bitmap
                // The result is stored even when it is not shown yet. If the negative cover
                // animation has not finished, only the field is set here, and showing is left to
                // whatever runs after the cover completes.
                if (activity.isNegativeCoverComplete)
                {
                    activity.showFilteredResult(bitmap)
                }
            }
        }

        private fun onOriginalBitmapReceived(activity: DarkRoomActivity, bitmap: Bitmap?)
        {
            if (bitmap != null && !bitmap.isRecycled)
            {
                // The original image is shown and the negative overlay prepared before the first
                // animation starts, since that animation works on the prepared overlay.
                activity.mViewBinding.i.setImageBitmap(bitmap)
                activity.prepareNegativeOverlay(bitmap)
                activity.startInitialNegativeAnimation()
            }
        }

        private fun onErrorMessageReceived(activity: DarkRoomActivity, message: String)
        {
            // An empty message is ignored, so it neither closes the loading dialog nor shows a
            // toast.
            if (message.isNotEmpty())
            {
                activity.hideLoadingDialog()
                // The raw message goes to the log, and the user sees only the mapped, friendlier
                // text.
                val friendlyMessage = activity.getUserFriendlyErrorMessage(message)
                ToastUtils.showToast(friendlyMessage, 0)
                Logger2.error("DarkRoomActivity", "错误信息: $message", null)
            }
        }
    }
}
