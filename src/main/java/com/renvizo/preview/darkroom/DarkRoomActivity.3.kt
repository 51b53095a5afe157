package com.renvizo.preview.darkroom

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import cn.fly.commons.a0_2
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.StorageUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.NetworkHolder
import com.renvizo.preview.R
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.dialog.feedback.api.FeedbackAIService
import com.renvizo.preview.dialog.feedback.bean.FeedbackRevokeRequest
import com.renvizo.preview.dialog.feedback.bean.FeedbackTag
import com.sensetime.login.KLoginUtils
import debug.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import logging.AppLogger
import logging.LogUtils
import java.io.File

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity() {

    
    // 负片覆盖动画完成状态
    private var isNegativeCoverComplete = false

    // 反馈状态管理
    private var mCallerId: String? = null
    private var mFeedbackId: Long? = null
    private var mOriginalImageUrl: String? = null
    internal var mFilteredImageUrl: String? = null
    private var mFilteredImageHash: String? = null
    private var mCachedFilteredImageUrl: String? = null
    private var mIsFeedbackSubmitted = false
    private var mIsLocalFeedbackState = false // 标识是否处于本地反馈状态（未提交到服务器）

    /**
     * 暗房冲洗阶段枚举
     */
    enum class DarkRoomStage {
        BEFORE_DEVELOP,
        DEVELOPING,
        AFTER_DEVELOP
    }

    private lateinit var mViewBinding: PreviewActivityDarkroomBinding
    private lateinit var mViewModel: DarkRoomViewModel
    private var mImagePath: String? = null
    private var mEntranceId: String = DEFAULT_ENTRANCE_ID
    private var isProcessingAnimation = false
    private var currentStage: DarkRoomStage = DarkRoomStage.BEFORE_DEVELOP
    private val mCompositeDisposable = CompositeDisposable()

    // 获取可用存储空间
    private fun getAvailableStorageSpace(): Long {
        return try {
            getLocalImageDir().usableSpace
        } catch (e: Exception) {
            AppLogger.warn("DarkRoomActivity", "获取可用存储空间失败", e)
            -1L
        }
    }

    // 获取本地图片目录：优先应用外部文件目录，其次图片父目录，最后默认缓存目录
    private fun getLocalImageDir(): File {
        val externalFilesDir = getExternalFilesDir("darkroom")
        if (externalFilesDir != null) {
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs()
            }
            androidx.paging.d.y("使用应用外部文件目录: ", externalFilesDir.absolutePath, "DarkRoomActivity", null)
            return externalFilesDir
        }
        if (!TextUtils.isEmpty(mImagePath)) {
            val parentFile = File(mImagePath!!).parentFile
            if (parentFile != null && isDirectoryWritable(parentFile)) {
                androidx.paging.d.y("使用图片父目录: ", parentFile.absolutePath, "DarkRoomActivity", null)
                return parentFile
            }
            LogUtils.log("图片父目录不可写或不存在: ", parentFile?.absolutePath, "DarkRoomActivity", null)
        }
        val file = StorageUtils.getPrimaryCacheDir() ?: StorageUtils.getFallbackCacheDir()
        AppLogger.info("DarkRoomActivity", "使用默认缓存目录: " + file.absolutePath, null)
        return file!!
    }

    // 将底层错误信息转换为用户友好的提示
    private fun getUserFriendlyErrorMessage(errorMsg: String): String {
        return when {
            // 网络连接相关错误
            errorMsg.contains("Unable to resolve host", ignoreCase = true) ||
            errorMsg.contains("No address associated with hostname", ignoreCase = true) ||
            errorMsg.contains("ConnectException", ignoreCase = true) ||
            errorMsg.contains("UnknownHostException", ignoreCase = true) -> getString(R.string.preview_network_connect_error)
            
            // 超时相关错误
            errorMsg.contains("timeout", ignoreCase = true) -> getString(R.string.preview_network_timeout_error)
            errorMsg.contains("SocketTimeoutException", ignoreCase = true) -> getString(R.string.preview_network_timeout_error)
            
            // 已经是用户友好的错误信息
            errorMsg.contains("滤镜") ||
            errorMsg.contains("下载") ||
            errorMsg.contains("加载") ||
            errorMsg.contains("保存") -> errorMsg
            
            // 仅由英文、数字和符号组成的技术错误信息
            errorMsg.matches(Regex("^[a-zA-Z0-9\\s.:\"/-]+$")) -> "加载失败，请重试"
            
            // 其他情况直接返回原信息
            else -> errorMsg
        }
    }

    /**
     * 处理返回操作
     */
    private fun handleBackAction() {
        when (currentStage) {
            DarkRoomStage.DEVELOPING -> {
                // 生成中：显示确定退吗？弹窗
                showDevelopingExitConfirmDialog()
            }
            DarkRoomStage.AFTER_DEVELOP -> {
                // 生成后：显示再看一眼弹窗
                showExitConfirmDialog()
            }
            DarkRoomStage.BEFORE_DEVELOP -> {
                // 生成前：直接退出
                finish()
            }
        }
    }

    // 处理反馈提交
    private fun handleFeedbackSubmit(selectedTags: List<FeedbackTag>, feedbackText: String) {
        try {
            val selectedTagNames = selectedTags.map { it.name }
            AppLogger.info("DarkRoomActivity", "用户提交反馈 - 选中标签: $selectedTagNames, 文本: $feedbackText", null)

            // 收集反馈数据
            val feedbackData = mapOf(
                "entrance_id" to mEntranceId,
                "caller_id" to (mCallerId ?: ""),
                "selected_tags" to selectedTagNames.joinToString(","),
                "feedback_text" to feedbackText,
                "feature" to "darkroom_develop",
                "has_images" to (mOriginalImageUrl?.isNotEmpty() == true && mFilteredImageUrl?.isNotEmpty() == true)
            )
            
        } catch (e: Exception) {
            a0_2.u("处理反馈提交失败: ", e.message, "DarkRoomActivity", e)
        }
    }

    /**
     * 处理生成点击事件
     */
    private fun handleGenerateClick() {
        // 检查图片是否已选择
        if (TextUtils.isEmpty(mImagePath)) {
            ToastUtils.show("请先选择一张图片", 0)
            return
        }

        // 检查是否正在处理动画
        if (isProcessingAnimation) {
            return
        }

        // 检查加载状态
        if (mViewModel.loadingState.value == LoadingState.LOADING) {
            ToastUtils.show("资源加载中", 0)
            return
        }

        // 检查是否需要重新初始化
        if (mViewModel.needsReinitialization()) {
            // 使用当前入口ID重新进入
            val entranceId = mEntranceId
            mViewModel.retryInitializeWithEntrance(entranceId)
            return
        }

        // 检查滤镜状态
        if (!mViewModel.isFilterReady()) {
            val filterStatusMessage = mViewModel.getFilterStatusMessage()
            // 如果滤镜加载失败，触发重新下载
            if (filterStatusMessage.contains("加载失败") ||
                filterStatusMessage.contains("滤镜未初始化")) {
                mViewModel.retryDownloadFilter()
                return
            } else {
                ToastUtils.show(filterStatusMessage, 0)
                return
            }
        }

        // 检查图片是否已加载
        if (mViewModel.getOriginalBitmap().value == null) {
            return
        }
        
        // 检查负片覆盖效果是否完成
        if (!isNegativeCoverComplete) {
            ToastUtils.show("请等待负片效果完成", 0)
            return
        }

        // 进入生成中状态
        currentStage = DarkRoomStage.DEVELOPING
        updateButtonsEnabled(false)
        
        // 开始生成处理
        mViewModel.applyFilterToCurrentImage()
    }

    /**
     * 处理生成点击事件（带登录检查）
     */
    private fun handleGenerateClickWithLoginCheck() {
        // 检查用户登录状态
        if (!KLoginUtils.isLogin()) {
            // 用户未登录，跳转到登录页面
            AppLogger.info("DarkRoomActivity", "用户未登录，跳转到登录页面", null)
            KLoginUtils.login(this)
            // 将生成操作设置为Resume回调，登录成功后自动执行
            KLoginUtils.postResumeAction(this) {
                if (KLoginUtils.isLogin()) {
                    AppLogger.info("DarkRoomActivity", "通过Resume回调登录成功，执行生成逻辑", null)
                    handleGenerateClick()
                } else {
                    AppLogger.warn("DarkRoomActivity", "登录失败或取消", null)
                }
            }
            return
        }

        // 用户已登录，直接执行生成逻辑
        handleGenerateClick()
    }

    /**
     * 停止当前播放并跳转到生成后界面
     */
    private fun finishAnimation() {
        if (mViewModel.isProcessingMode()) {
            // 生成完成后只显示最新结果
            mViewModel.setBitmapDisplayState(DarkRoomViewModel.BitmapDisplayState.FILTERED_RESULT_ONLY)
            // 显示反馈按钮
            mViewBinding.u.visibility = View.VISIBLE
            mViewBinding.u.alpha = 0f
            mViewBinding.u.animate().alpha(1f).setDuration(200).start()
            // 重置反馈状态
            resetFeedbackState()
        }
        
        currentStage = DarkRoomStage.AFTER_DEVELOP
        updateButtonsEnabled(true)
    }

    /**
     * 处理重新生成点击
     */
    private fun handleRegenerateClick() {
        AppLogger.info("DarkRoomActivity", "点击重新生成", null)
        
        // 清除反馈状态
        mFilteredImageHash = null
        mCachedFilteredImageUrl = null
        mFilteredImageUrl = null
        
        // 重置反馈状态
        resetFeedbackState()
        
        // 重置到初始状态
        resetToInitialState()
    }

    // 处理反馈点击
    private fun handleFeedbackClick() {
        AppLogger.info("DarkRoomActivity", "点击反馈按钮，当前反馈状态: $mIsFeedbackSubmitted, 本地状态: $mIsLocalFeedbackState", null)
        
        if (mIsFeedbackSubmitted) {
            // 已经反馈过，点击勾勾时取消反馈状态
            if (mIsLocalFeedbackState) {
                // 取消本地模拟的反馈状态
                AppLogger.info("DarkRoomActivity", "取消本地模拟的反馈状态", null)
                ToastUtils.show(getString(R.string.preview_feedback_cancel_dissatisfied), Toast.LENGTH_SHORT)
                mIsFeedbackSubmitted = false
                mIsLocalFeedbackState = false
                mFeedbackId = null
                updateFeedbackUIState(false)
            } else {
                // 取消真实反馈，需要调用后台接口
                handleRevokeFeedback()
            }
        } else {
            // 未反馈，提交反馈
            handleSubmitFeedback()
        }
    }

    // 离线状态下的反馈按钮处理 - 用于收集用户使用体验，不依赖后台接口
    private fun handleOfflineFeedbackClick() {
        AppLogger.info("DarkRoomActivity", "离线状态下点击反馈按钮，当前反馈状态: $mIsFeedbackSubmitted, 本地状态: $mIsLocalFeedbackState", null)
        
        if (!mIsFeedbackSubmitted && !mIsLocalFeedbackState) {
            // 未反馈，设置反馈状态 - 用于收集用户体验数据
            AppLogger.info("DarkRoomActivity", "离线状态下设置为反馈状态", null)
            ToastUtils.show(getString(R.string.preview_feedback_thanks), Toast.LENGTH_SHORT)
            
            // 设置本地反馈状态 - 标记为离线反馈，避免调用后台接口
            mIsLocalFeedbackState = true
            mIsFeedbackSubmitted = true
            mFeedbackId = null  // 离线状态下没有反馈ID
            
            updateFeedbackUIState(true)
        } else {
            // 已反馈，取消反馈状态
            AppLogger.info("DarkRoomActivity", "离线状态下取消反馈状态", null)
            ToastUtils.show(getString(R.string.preview_feedback_cancel_dissatisfied), Toast.LENGTH_SHORT)
            mIsFeedbackSubmitted = false
            mIsLocalFeedbackState = false
            mFeedbackId = null
            updateFeedbackUIState(false)
        }
    }

    // 撤销反馈
    private fun handleRevokeFeedback() {
        val feedbackId = mFeedbackId
        if (feedbackId == null) {
            AppLogger.warn("DarkRoomActivity", "反馈ID为空，无法撤销", null)
            ToastUtils.show("撤销失败，反馈ID不存在", Toast.LENGTH_SHORT)
            return
        }

        AppLogger.info("DarkRoomActivity", "开始撤销反馈，ID: $feedbackId", null)
        showLoadingDialog()

        val feedbackService = NetworkHolder.Singleton.instance.create(FeedbackAIService::class.java)
        val revokeRequest = FeedbackRevokeRequest(feedbackId)
        
        mCompositeDisposable.add(
            feedbackService.revokeFeedback(revokeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideLoadingDialog()
                        if (response.isSuccess) {
                            AppLogger.info("DarkRoomActivity", "反馈撤销成功", null)
                            // 显示撤销成功提示
                            ToastUtils.show(getString(R.string.preview_feedback_cancel_dissatisfied), Toast.LENGTH_SHORT)
                            // 更新反馈状态
                            mIsFeedbackSubmitted = false
                            mFeedbackId = null
                            // 更新UI状态
                            updateFeedbackUIState(false)
                        } else {
                            LogUtils.log("反馈撤销失败: ", response.statusMessage, "DarkRoomActivity", null)
                            ToastUtils.show(getString(R.string.preview_feedback_cancel_dissatisfied), Toast.LENGTH_SHORT)
                        }
                    },
                    { error ->
                        hideLoadingDialog()
                        DebugLog.log("反馈撤销异常: ", error.message, "DarkRoomActivity", error)
                        ToastUtils.show(getString(R.string.preview_feedback_cancel_dissatisfied), Toast.LENGTH_SHORT)
                    }
                )
        )
    }

}
