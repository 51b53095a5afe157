package com.renvizo.preview.darkroom

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.SpUtils
import com.renvizo.preview.PhotoSelectionActivity
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.utils.OssUploadManager2
import io.reactivex.disposables.CompositeDisposable
import logging.AppLogger

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity() {

    /**
     * The lateinit fields are set in initView; initListener reads mViewModel, so it must run after
     * initView.
     */
    private lateinit var mSPUtils: SpUtils

    private lateinit var mViewBinding: PreviewActivityDarkroomBinding

    private lateinit var mViewModel: DarkRoomViewModel

    // 入口ID，来自上个页面传递，用于切换到AI变天时透传给ChangeSkyActivity
    // 默认值为 "1"
    private var mEntranceId: String = DEFAULT_ENTRANCE_ID

    private var mCallerId: String? = null

    private var mImagePath: String? = null

    // 冲洗阶段枚举
    enum class DarkRoomStage {
        BEFORE_DEVELOP,  // 冲洗前
        DEVELOPING,      // 冲洗中
        AFTER_DEVELOP    // 冲洗后
    }

    /**
     * The stage starts at BEFORE_DEVELOP and changes only through the processingState observer.
     */
    private var currentStage: DarkRoomStage = DarkRoomStage.BEFORE_DEVELOP
    // OSS上传管理器
    private var mOSSUploadManager: OssUploadManager2? = null
    // 原图拍摄时间
    private var mOriginalImageCaptureTime: Long = 0L

    // 冲洗完成的结果图
    private var filteredBitmapReady: Bitmap? = null

    private val mCompositeDisposable = CompositeDisposable()

    // 返回键回调：上报离开点击后执行返回逻辑
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The leave click is reported before handleBackAction, which may end the page.
            reportLeaveClick()
            handleBackAction()
        }
    }

    companion object {
        // 默认入口ID
        private var DEFAULT_ENTRANCE_ID: String = "1"

        fun startWithImage(
            context: Context,
            imagePath: String,
            entranceId: String = DEFAULT_ENTRANCE_ID,
            callerId: String? = null
        ) {
            val intent = Intent(context, DarkRoomActivity::class.java)
            // These extra keys must match the ones read in initView.
            intent.putExtra("extra_entrance_id", entranceId)
            intent.putExtra("extra_image_path", imagePath)
            // The caller ID extra is added only when given, so initView then reads null.
            callerId?.let { intent.putExtra("extra_caller_id", it) }
            context.startActivity(intent)
        }

        fun startWithPhotoSelection(
            context: Context,
            entranceId: String? = DEFAULT_ENTRANCE_ID,
            callerId: String? = null
        ) {
            // The argument order is assumed by PhotoSelectionActivity.launch; 1002 and the title
            // are passed unchanged.
            PhotoSelectionActivity.launch(
                context,
                false,
                1002,
                null,
                "暗房冲洗",
                entranceId,
                callerId
            )
        }
    }

    override fun getLayoutId(): Int {
        // -1 means no layout resource ID; the base class is left to handle this value.
        return -1
    }

    override fun initListener() {
        // 加载状态
        mViewModel.loadingState.observe(this) { state ->
            AppLogger.info("DarkRoomActivity", "loadingState=$state", null)
        }

        // 下载数据
        mViewModel.downloadBean.observe(this) { bean ->
            AppLogger.info("DarkRoomActivity", "downloadBean=$bean", null)
        }

        // 玩法列表
        mViewModel.gameplayList.observe(this) { list ->
            AppLogger.info("DarkRoomActivity", "gameplayList=$list", null)
        }

        // 冲洗处理状态
        mViewModel.processingState.observe(this) { state ->
            when (state) {
                // currentStage follows the processing state: ERROR returns to BEFORE_DEVELOP so
                // developing can be started again, and IDLE leaves the stage unchanged.
                ProcessingState.PROCESSING -> currentStage = DarkRoomStage.DEVELOPING
                ProcessingState.SUCCESS -> currentStage = DarkRoomStage.AFTER_DEVELOP
                ProcessingState.ERROR -> currentStage = DarkRoomStage.BEFORE_DEVELOP
                ProcessingState.IDLE -> Unit
                else -> Unit
            }
        }

        // 滤镜结果图
        mViewModel.filteredBitmap.observe(this) { bitmap ->
            filteredBitmapReady = bitmap
        }

        // 原图
        mViewModel.originalBitmap.observe(this) { bitmap ->
            if (bitmap != null) {
                // Only a non-null original bitmap triggers a redisplay.
                displayOriginalImage()
            }
        }

        // 错误信息
        mViewModel.errorMessage.observe(this) { message ->
            AppLogger.warn("DarkRoomActivity", "errorMessage=$message", null)
        }
    }

    override fun initView() {
        // A missing extra gives the text "null" rather than the default entrance ID, because
        // toString() is called on the nullable result.
        mEntranceId = intent.getStringExtra("extra_entrance_id").toString()
        mImagePath = intent.getStringExtra("extra_image_path")
        mCallerId = intent.getStringExtra("extra_caller_id")
        
        mViewModel = ViewModelProvider(this).get(DarkRoomViewModel::class.java)
        mSPUtils = SPGlobal.getPackageSPUtils()
        
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        
        mOSSUploadManager = OssUploadManager2("darkroom_photo")
        
        
        // 初始化原图哈希值
        initOriginalImageHash()

        // 布局完成后执行
        mViewBinding.b.post {
            // The posted block checks the activity is still alive, since it can run after finish()
            // in the no-image path.
            if (!isFinishing && !isDestroyed) {
            }
        }

        // 返回按钮点击事件
        mViewBinding.o.setOnClickListener { handleBackAction() }

        // 分辨率文字点击事件
        mViewBinding.p.setOnClickListener {
            // Taps are ignored while developing so the stage cannot change mid-process.
            if (currentStage == DarkRoomStage.DEVELOPING) return@setOnClickListener
            mViewBinding.p.postDelayed({
            }, PreviewConstants.DOUBLE_CLICK_DELAY)
        }

        // 冲洗按钮点击事件
        mViewBinding.w.setOnClickListener { startDarkRoomProcessing() }

        // 保存按钮点击事件
        mViewBinding.m.setOnClickListener { saveImageToAlbum() }

        // 分享按钮点击事件
        mViewBinding.d.setOnClickListener {
            // Sharing runs after DOUBLE_CLICK_DELAY rather than at once.
            mViewBinding.d.postDelayed({
                shareImage()
            }, PreviewConstants.DOUBLE_CLICK_DELAY)
        }

        // 切换按钮点击事件
        mViewBinding.e.setOnClickListener { 
            // 跳转到AI变天页面，传递文件路径和入口ID
            ChangeSkyActivity.startWithImage(
                this,
                mImagePath,
                mEntranceId,
                mCallerId
            )
        }

        // 返回容器点击事件
        mViewBinding.r.setOnClickListener {
            // Leaving is blocked during developing; the delayed run reports the leave click before
            // the back action, in the same order as the system back callback.
            if (currentStage == DarkRoomStage.DEVELOPING) return@setOnClickListener
            mViewBinding.r.postDelayed({
                reportLeaveClick()
                handleBackAction()
            }, PreviewConstants.DOUBLE_CLICK_DELAY)
        }

        // 初始化反馈UI状态
        updateFeedbackUIState(false)

        // 设置对比图片的tint值（半透明白色）
        mViewBinding.q.imageTintList = ColorStateList.valueOf(-2130706433)
        
        // 设置拖动监听
        setupCompareImageTouchListener()

        // 初始化显示第一步
        if (TextUtils.isEmpty(mImagePath)) {
            // 没有传入图片路径时，跳转到图片选择页面
            AppLogger.info(
                "DarkRoomActivity",
                "没有图片路径，跳转到图片选择页面",
                null
            )
            // With no image path the activity forwards to photo selection with the same entrance
            // and caller IDs and finishes, so the rest of initView and the time info load are
            // skipped.
            startWithPhotoSelection(this, mEntranceId, mCallerId)
            finish()
            return
        } else {
            // 显示选择的图片
            displaySelectedImage()
            // 加载原图的拍摄时间信息
            loadOriginalImageTimeInfo(mImagePath!!)
        }
        

    }
    
    /**
     * 生命周期：销毁时清理
     */
    override fun onDestroy() {
        // Disposing the RxJava tasks and cancelling the upload stop their callbacks from reaching
        // this destroyed activity.
        super.onDestroy()
        
        // 清理动画资源
        resetAnimationState()
        
        // 清理滤镜结果图资源
        cleanupBitmapResources()
        
        // 取消所有RxJava任务
        mCompositeDisposable.dispose()
        
        // 移除返回键回调
        onBackPressedCallback.remove()
        
        // 清理OSS上传资源
        mOSSUploadManager?.let {
            // The task is cancelled and the callback dropped before the manager is released, so a
            // finishing upload cannot call back into this page.
            it.uploadTask?.cancel()
            it.uploadTask = null
            it.callback = null
        }
        mOSSUploadManager = null
        
        // 清理原图时间相关缓存
        clearOriginalImageTimeInfo()
    }

    /**
     * 生命周期：重新可见时根据当前阶段恢复 ImageView 显示
     */
    override fun onStart() {
        super.onStart()
        // Restore errors are logged, not thrown, so a failed image restore cannot crash onStart.
        try {
            // 根据当前阶段恢复显示
            when (currentStage) {
                // While developing only the original image is shown; the result is not ready yet.
                DarkRoomStage.DEVELOPING -> {
                    // 冲洗中，显示原图
                    displayOriginalImage()
                    if (mViewBinding.c.visibility == View.VISIBLE) {
                        AppLogger.info("DarkRoomActivity", "onStart: 冲洗中状态，动画容器已可见", null)
                    }
                }
                DarkRoomStage.AFTER_DEVELOP -> {
                    // 冲洗后，恢复结果图
                    filteredBitmapReady?.let { bitmap ->
                        if (!bitmap.isRecycled) {
                            mViewBinding.l.setImageBitmap(bitmap)
                            AppLogger.info("DarkRoomActivity", "onStart: 恢复结果图显示", null)
                        } else {
                            // 结果图已被回收，尝试从ViewModel重新加载
                            AppLogger.warn("DarkRoomActivity", "onStart: 结果图已被回收，尝试重新加载", null)
                            // Falls back to the ViewModel copy, which outlives this activity; a
                            // recycled bitmap is never passed to the ImageView.
                            mViewModel.filteredBitmap.value?.let { bitmap ->
                                if (!bitmap.isRecycled) {
                                    mViewBinding.l.setImageBitmap(bitmap)
                                }
                            }
                        }
                    }
                }
                DarkRoomStage.BEFORE_DEVELOP -> {
                    // 冲洗前，显示原图
                    displayOriginalImage()
                }
            }
            AppLogger.info("DarkRoomActivity", "onStart: 恢复 ImageView 显示，当前阶段=$currentStage", null)
        } catch (e: Exception) {
            AppLogger.error("DarkRoomActivity", "onStart 恢复 ImageView 失败", e)
        }
    }

    /**
     * 生命周期：停止时清空ImageView引用
     */
    override fun onStop() {
        super.onStop()
        try {
            // 清空 ImageView 引用
            mViewBinding.i.setImageDrawable(null)
            // Images are cleared while hidden; onStart sets them again from currentStage and the
            // retained result bitmap.
            mViewBinding.l.setImageDrawable(null) // 结果图
            mViewBinding.k.setImageDrawable(null)
            
            AppLogger.info("DarkRoomActivity", "onStop: 清空 ImageView 引用", null)
        } catch (e: Exception) {
            AppLogger.error("DarkRoomActivity", "onStop 清空 ImageView 失败", e)
        }
    }

    private fun getOriginalImageCaptureTime(): Long {
        return mOriginalImageCaptureTime
    }

    private fun updateLoadingProgress(message: String, progress: Int) {}

    /**
     * 获取子类页面进入事件名称埋点名称
     *
     * @return :String
     */
    override fun getEnterEventName(): String {
        return "darkPage_beginTime"
    }

    /**
     * 获取退出事件名称 埋点名称
     *
     * @return String
     */
    override fun getLeaveEventName(): String {
        return "darkPage_endTime"
    }


}
