package com.renvizo.preview.darkroom

import AppLogger.Logger
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.TextUtils
import android.widget.Toast
import cn.fly.commons.CommonsLog
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.PreviewFragmentActivity
import com.renvizo.preview.darkroom.utils.DarkRoomImageUtils
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.utils.MediaSaver
import events.AlbumRefreshEvent
import eventbus.AppEventBus
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import logging.DebugLog

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity() {

    companion object {
        private const val TAG = "DarkRoomActivity"
    }
    
    private val mCompositeDisposable = CompositeDisposable()
    private lateinit var mViewBinding: PreviewActivityDarkroomBinding
    private lateinit var mViewModel: DarkRoomViewModel
    private var mImagePath: String? = null
    private var mEntranceId: String = DEFAULT_ENTRANCE_ID

    private var mOriginalImageCaptureTime: Long = 0
    private var mOriginalImageEditTime: Long = 0

    private var isProcessingAnimation = false
    private var isNegativeCoverComplete = false

    private var currentStage = DarkRoomStage.BEFORE_DEVELOP



    override fun onResume() {
        super.onResume()
        // Runs every time the screen returns to the foreground, not only on first creation.
        refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.dispose()
        // Clearing both image views drops their references to large bitmaps once the activity is
        // being torn down.
        mViewBinding.b.setImageBitmap(null)
        mViewBinding.k.setImageBitmap(null)
        System.gc()
        // Sent after teardown using the last stage reached; any failure while reporting is
        // swallowed so it cannot break onDestroy.
        reportLeaveClick()
    }
    
    private fun isDirectoryWritable(directory: File): Boolean {
        return try {
            if (!directory.exists()) {
                // The mkdirs result is ignored; the exists and isDirectory check below decides
                // instead.
                directory.mkdirs()
            }
            
            if (!directory.exists() || !directory.isDirectory) {
                return false
            }

            val externalStorageRoot = Environment.getExternalStorageDirectory()
            // The external storage root is refused even when the write probe would pass.
            if (directory.absolutePath == externalStorageRoot.absolutePath) {
                Logger.warn(TAG, "目录是外部存储根目录，不可写: ${directory.absolutePath}", null)
                return false
            }

            // The timestamp suffix keeps the probe file from colliding with an existing file,
            // since createNewFile returns false when the name is already taken.
            val testFile = File(directory, "test_write_permission_${System.currentTimeMillis()}")
            val canWrite =
                try {
                    // Writable only when the probe file is both created and removed, so no test
                    // file is left behind on success.
                    testFile.createNewFile() && testFile.delete()
                } catch (e: Exception) {
                    Logger.warn(TAG, "目录写权限测试失败: ${directory.absolutePath}", e)
                    false
                }

            Logger.info(TAG, "目录写权限检查结果: ${directory.absolutePath} -> $canWrite", null)
            canWrite
        } catch (e: Exception) {
            CommonsLog.logError("检查目录写权限异常: ", directory.absolutePath, TAG, e)
            false
        }
    }




    /**
     * Time info comes from the database row for this path first; a missing row, a handling error
     * or a query error falls back to the file.
     */
    private fun loadOriginalImageTimeInfo(imagePath: String?) {
        if (TextUtils.isEmpty(imagePath)) return

        val disposable = ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { entities ->
                    try {
                        // Matches on the exact stored path string, so the same file reached
                        // through a different path falls back to reading the file.
                        val entity = entities?.firstOrNull { imagePath == it.path }
                        if (entity != null) {
                            mOriginalImageCaptureTime = entity.originalCaptureTime
                            mOriginalImageEditTime = entity.editTime
                            Logger.info(TAG, "从数据库加载原图时间信息: originalCaptureTime=$mOriginalImageCaptureTime, editTime=$mOriginalImageEditTime", null)
                        } else {
                            loadTimeInfoFromFile(imagePath)
                        }
                    } catch (e: Exception) {
                        CommonsLog.logError("处理数据库查询结果失败: ", e.message, TAG, e)
                        loadTimeInfoFromFile(imagePath)
                    }
                },
                { error ->
                    DebugLog.logError("数据库查询失败: ", error.message, TAG, error)
                    loadTimeInfoFromFile(imagePath)
                }
            )
        
        // Held in the composite so onDestroy disposes it and the callbacks never run after the
        // activity is gone.
        mCompositeDisposable.add(disposable)
    }

    private fun loadTimeInfoFromFile(imagePath: String?) {
        val disposable = Single.fromCallable { MediaSaver.readCaptureTime(imagePath) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { timeInfo ->
                    mOriginalImageCaptureTime = timeInfo
                    // File metadata carries no edit time, so it is reset to 0 rather than left
                    // from an earlier load.
                    mOriginalImageEditTime = 0L
                    Logger.info(TAG, "从EXIF/文件加载原图时间信息: originalCaptureTime=$timeInfo", null)
                },
                { error ->
                    DebugLog.logError("从文件加载时间信息失败: ", error.message, TAG, error)
                    // On failure both times go to 0 so that no value from an earlier image is
                    // kept.
                    mOriginalImageCaptureTime = 0L
                    mOriginalImageEditTime = 0L
                }
            )
        
        mCompositeDisposable.add(disposable)
    }


    /**
     * The album refresh event is posted and the activity finished whether or not the launch
     * throws, so the caller's album stays current either way.
     */
    private fun navigateToPreviewActivity(savedPath: String?) {
        try {
            Logger.info(TAG, "从 AppAlumFragment 调用，跳转到 PreviewFragmentActivity 展示图片: $savedPath", null)
            
            val intent = Intent(this, PreviewFragmentActivity::class.java)
            intent.putExtra("preview_position", 0)
            intent.putExtra("key_from", 2)
            intent.putExtra("key_theme_id", "")
            intent.putExtra("show_share_guide", true)
            intent.putExtra("new_image_path", savedPath)
            startActivity(intent)
            
            val refreshEvent = AlbumRefreshEvent("darkroom_save", savedPath)
            AppEventBus.getInstance().post(refreshEvent)
            
            finish()
        } catch (e: Exception) {
            Logger.error(TAG, "跳转到 PreviewFragmentActivity 失败", e)
            
            val refreshEvent = AlbumRefreshEvent("darkroom_save", savedPath)
            AppEventBus.getInstance().post(refreshEvent)
            
            finish()
        }
    }

    private fun performPreSaveChecks(bitmap: Bitmap): Boolean {
        if (bitmap.isRecycled) {
            ToastUtils.show("图片已被回收，无法保存", Toast.LENGTH_SHORT)
            return false
        }

        // An oversized bitmap only warns and still lets the save go ahead; it never returns false
        // here.
        if (!DarkRoomImageUtils.isBitmapSafe(bitmap)) {
            Logger.warn(TAG, "Bitmap过大，可能导致保存失败", null)
            ToastUtils.show("图片过大，正在尝试保存...", Toast.LENGTH_SHORT)
        }

        val availableSpace = getAvailableStorageSpace()
        // Uses the decoded in-memory size as the estimate, e.g. 4000x3000 ARGB_8888 is 48,000,000
        // bytes, which overstates a compressed file.
        val requiredSpace = bitmap.byteCount.toLong()
        
        // A zero or negative reading is treated as unknown and does not block the save; only a
        // positive figure smaller than the bitmap's byte count stops it.
        if (availableSpace > 0 && requiredSpace > availableSpace) {
            ToastUtils.show("存储空间不足，无法保存图片", Toast.LENGTH_SHORT)
            return false
        }

        Logger.info(TAG, "保存前检查通过，图片大小: ${requiredSpace / 1024 / 1024}MB, 可用空间: ${availableSpace / 1024 / 1024}MB", null)
        return true
    }

    /**
     * An oversized bitmap skips the overlay entirely, so the negative view keeps whatever it
     * showed before.
     */
    private fun prepareNegativeOverlay(originalBitmap: Bitmap) {
        if (!DarkRoomImageUtils.isBitmapSafe(originalBitmap)) {
            Logger.warn(TAG, "原始Bitmap过大，跳过负片效果准备", null)
            return
        }

        if (!TextUtils.isEmpty(mImagePath)) {
            val targetWidth = originalBitmap.width
            val targetHeight = originalBitmap.height
            val requestOptions = 
                Glide.with(this)
                    .load(mImagePath)
                    .override(targetWidth, targetHeight)

            val glideTarget = object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    try {
                        mViewBinding.k.setImageDrawable(resource)
                        mViewBinding.k.applyNegativeEffect()
                    } catch (e: Exception) {
                        Logger.error(TAG, "设置负片效果失败", e)
                        // If the loaded drawable cannot be applied, the overlay falls back to the
                        // bitmap already in memory.
                        mViewBinding.k.setImageBitmap(originalBitmap)
                        mViewBinding.k.applyNegativeEffect()
                    }
                }
                
                // Nothing is released here because the drawable stays set on the view after it is
                // cleared.
                override fun onLoadCleared(placeholder: Drawable?) {}
            }

            requestOptions.into(glideTarget)
        } else {
            mViewBinding.k.setImageBitmap(originalBitmap)
            mViewBinding.k.applyNegativeEffect()
        }
    }



    private fun refreshData() {
        mViewModel.initializeWithEntrance(mEntranceId)
    }

    private fun reportImportFinish() {
        val params = linkedMapOf("from" to "暗房冲洗")
        Logger.reportEvent("import_finish", params)
    }

    private fun reportLeaveClick() {
        try {
            val stage = when (currentStage) {
                DarkRoomStage.BEFORE_DEVELOP -> "冲洗前"
                DarkRoomStage.DEVELOPING -> "冲洗中"
                DarkRoomStage.AFTER_DEVELOP -> "冲洗后"
            }
            val params = linkedMapOf("stage" to stage)
            Logger.reportEvent("darkPage_leave_click", params)
        } catch (e: Exception) {
        }
    }

    private fun resetAnimationState() {
        isProcessingAnimation = false
        isNegativeCoverComplete = false
        mViewBinding.c.stopAnimation()
        
        val isLoading = (mViewModel.loadingState.value ?: LoadingState.IDLE) == LoadingState.LOADING
        val isProcessing = (mViewModel.processingState.value ?: ProcessingState.IDLE) == ProcessingState.PROCESSING
        // The animation flag was just cleared above, so only the loading and processing states can
        // keep the buttons off; a null state counts as idle.
        val shouldEnableButtons = !isLoading && !isProcessing && !isProcessingAnimation
        updateButtonsEnabled(shouldEnableButtons)
    }
    
    private fun resetAnimationStateForRegenerate() {
        isProcessingAnimation = false
        isNegativeCoverComplete = false
        mViewBinding.c.stopAnimation()
        
        val isLoading = (mViewModel.loadingState.value ?: LoadingState.IDLE) == LoadingState.LOADING
        val isProcessing = (mViewModel.processingState.value ?: ProcessingState.IDLE) == ProcessingState.PROCESSING
        val shouldEnableButtons = !isLoading && !isProcessing && !isProcessingAnimation
        updateButtonsEnabled(shouldEnableButtons)
    }

    /**
     * 状态
     */
    enum class DarkRoomStage {
        BEFORE_DEVELOP,
        DEVELOPING,
        AFTER_DEVELOP
    }
}
