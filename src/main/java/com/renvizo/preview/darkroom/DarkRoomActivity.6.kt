package com.renvizo.preview.darkroom

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.isVisible
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.FileUtils
import com.renvizo.common.utils.SpUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R
import com.renvizo.preview.darkroom.dialog.DarkRoomIntroDialogFragment
import com.renvizo.preview.darkroom.utils.DarkRoomImageUtils
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.utils.PermissionUtils
import events.AlbumRefreshEvent
import events.PreviewRefreshEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import eventbus.AppEventBus
import logging.AppLogger
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity() {
    private lateinit var mViewBinding: PreviewActivityDarkroomBinding
    private lateinit var mViewModel: DarkRoomViewModel
    private val mCompositeDisposable = CompositeDisposable()

    enum class DarkRoomStage {
        BEFORE_DEVELOP,
        DEVELOPING,
        AFTER_DEVELOP
    }

    private var currentStage: DarkRoomStage = DarkRoomStage.BEFORE_DEVELOP

    private var filteredBitmapReady: Bitmap? = null

    // 本地维护反馈状态
    private var mFeedbackId: Long? = null

    private var mIsFeedbackSubmitted = false
    private var mIsLocalFeedbackState = false

    private var mIsUploadingImages = false
    private lateinit var mSPUtils: SpUtils

    private var mCallerId: String? = null

    /**
     * The upload flag is cleared together with the feedback id and submitted flags so a new round
     * never inherits a half-finished submission.
     */
    private fun resetFeedbackState() {
        AppLogger.info("DarkRoomActivity", "重置反馈相关状态", null)
        mFeedbackId = null
        mIsFeedbackSubmitted = false
        mIsLocalFeedbackState = false
        updateFeedbackUIState(false)
        mIsUploadingImages = false
    }

    private fun resetToInitialState() {
        mViewBinding.h.isVisible = false
        mViewBinding.u.isVisible = false
        mViewBinding.r.isVisible = false

        mViewBinding.l.scaleX = 1f
        mViewBinding.l.scaleY = 1f

        mViewBinding.g.isVisible = true
        mViewBinding.j.isVisible = true
        mViewBinding.f.isVisible = true

        mViewBinding.c.isVisible = false
        mViewBinding.c.stopAnimation()

        displayOriginalImage()

        // The local and ViewModel copies of the filtered bitmap are both cleared so an old result
        // is never shown as the compare image after a reset.
        filteredBitmapReady = null
        mViewModel.resetFilteredBitmap()

        resetAnimationStateForRegenerate()

        updateButtonsEnabled(true)
        updateBackButtonVisibility(false)
        // The stage is reset only after the views, bitmaps and animation state are cleared, and
        // the negative animation restarts only if an original bitmap is loaded.
        currentStage = DarkRoomStage.BEFORE_DEVELOP
        mViewModel.originalBitmap.value?.let { bitmap ->
            prepareNegativeOverlay(bitmap)
            startInitialNegativeAnimation()
        }
    }

    private fun saveImageToAlbum(bitmap: Bitmap) {
        AppLogger.info("DarkRoomActivity", "开始保存图片到相册", null)
        if (!performPreSaveChecks(bitmap)) return
        showLoadingDialog()
        mCompositeDisposable.add(
            Single.fromCallable {
                try {
                    val tempFile = createTempImageFile(bitmap)
                    val kapiSavedPath = saveImageToKapiAlbum(tempFile)
                    // Defaults to true, so the system album copy happens unless the user turned
                    // the switch off. The copy is made from the album file, not the temp file, so
                    // it is still there after the temp file is deleted.
                    val autoSaveToAlbum = mSPUtils.preferences.getBoolean("key_auto_save_media", true)
                    AppLogger.info("DarkRoomActivity", "自动保存到相册开关: $autoSaveToAlbum", null)
                    if (autoSaveToAlbum) {
                        saveImageToSystemAlbum(File(kapiSavedPath))
                        AppLogger.info("DarkRoomActivity", "图片已保存到系统相册", null)
                    }
                    // Reached only on success; if any step throws, the temp file is left where it
                    // is.
                    if (tempFile.exists()) tempFile.delete()
                    kapiSavedPath
                } catch (exception: Exception) {
                    AppLogger.error("DarkRoomActivity", "保存图片失败: ${exception.message}", exception)
                    // Rethrown so the Single reports an error and the subscriber shows the save
                    // failure instead of success.
                    throw exception
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { savedPath ->
                        if (!isFinishing && !isDestroyed) {
                            hideLoadingDialog()
                            val toastMessage = if (mCallerId == "community")
                                getString(R.string.preview_media_result_save_success)
                            else
                                "图片保存成功"
                            ToastUtils.show(toastMessage, 0)
                            AppLogger.debug("tester mCallerId:$mCallerId")
                            reportImportFinish()
                            sendRefreshEvents(savedPath)
                        }
                    },
                    { throwable ->
                        if (!isFinishing && !isDestroyed) {
                            hideLoadingDialog()
                            handleSaveError(throwable)
                        }
                    }
                )
        )
    }

    private fun saveImageToKapiAlbum(imageFile: File): String {
        // The file copy and the media row insert share one transaction; any failure below deletes
        // the copied file and rethrows, so no row is left pointing at a missing or empty file.
        return ResourceDataBase.instance.runInTransaction(Callable {
            val localImageDir = getLocalImageDir()
            if (!localImageDir.exists() && !localImageDir.mkdirs()) {
                throw IOException("无法创建保存目录: " + localImageDir.absolutePath)
            }
            if (!isDirectoryWritable(localImageDir)) {
                throw IOException("保存目录不可写: " + localImageDir.absolutePath)
            }
            // The millisecond timestamp keeps repeated saves of the same temp file from
            // overwriting each other.
            val fileName = "darkroom_" + System.currentTimeMillis() + "_" + imageFile.name
            val savedFile = File(localImageDir, fileName)
            AppLogger.info("DarkRoomActivity", "准备保存文件: " + savedFile.absolutePath, null)
            try {
                copyFile(imageFile, savedFile)
                // A copy that leaves a missing or zero-length file counts as failure, so no entity
                // is made for it.
                if (!savedFile.exists() || savedFile.length() == 0L) {
                    throw IOException("文件复制失败，目标文件不存在或为空")
                }
                AppLogger.info(
                    "DarkRoomActivity",
                    "文件保存成功: " + savedFile.absolutePath + ", 大小: " + savedFile.length() + " bytes",
                    null
                )
                val mediaEntity = createMediaEntityForSavedImage(savedFile)
                ResourceDataBase.instance.mediaDao().insert(mediaEntity)
                savedFile.absolutePath
            } catch (exception: Exception) {
                // 清理复制失败时残留的目标文件
                if (savedFile.exists()) {
                    try {
                        savedFile.delete()
                    } catch (deleteException: Exception) {
                        AppLogger.warn("DarkRoomActivity", "清理失败的保存文件异常", deleteException)
                    }
                }
                // Every failure, including the IOException above, is wrapped again so callers only
                // ever see an IOException from here.
                throw IOException("保存图片到数据库失败: " + exception.message, exception)
            }
        })
    }


    private fun saveImageToSystemAlbum(imageFile: File) {
        // Without storage permission this returns quietly, so the save still counts as a success
        // with only the in-app copy written.
        if (!PermissionUtils.hasStoragePermission(this)) {
            AppLogger.warn("DarkRoomActivity", "没有存储权限，无法保存到系统相册", null)
            return
        }
        val result = FileUtils.saveImageToGallery(imageFile, "暗房冲洗", 0L, false)
        // Any nonzero result from saveImageToGallery is an error; it is thrown so the whole save
        // reports a failure.
        if (result != 0) {
            throw IOException("保存到系统相册失败，错误码: $result")
        }
    }



    private fun sendRefreshEvents(savedPath: String) {
        try {
            if (isFinishing() || isDestroyed) {
                return
            }
            // An empty or null caller id means no screen is waiting for a refresh event, so
            // control moves to the preview activity, which returns before finish() is reached.
            if (shouldNavigateToPreviewActivity()) {
                navigateToPreviewActivity(savedPath)
                return
            }
            if (!TextUtils.isEmpty(mCallerId)) {
                AppEventBus.getInstance().post(PreviewRefreshEvent(savedPath, mCallerId))

                // Saves started from a MediaControlFragment caller only get the
                // PreviewRefreshEvent; posting AlbumRefreshEvent there switches tabs. A null
                // caller cannot reach here because of the isEmpty check above.
                if (mCallerId?.contains("MediaControlFragment_") != true) {
                    AppEventBus.getInstance().post(
                        AlbumRefreshEvent(
                            "darkroom_save", savedPath
                        )
                    )
                } else {
                    AppLogger.info(
                        "DarkRoomActivity", "从MediaControlFragment调用，跳过AlbumRefreshEvent避免Tab切换", null
                    )
                }
            } else {
                AppEventBus.getInstance().post(
                    AlbumRefreshEvent(
                        "darkroom_save", savedPath
                    )
                )
            }

            // Reached only after the events are posted, so the caller already has the saved path
            // when this activity closes.
            finish()
        } catch (exception: Exception) {
        }
    }

    private fun setImageWithProperSize(bitmap: Bitmap) {
        if (!DarkRoomImageUtils.isBitmapSafe(bitmap)) {
            AppLogger.error("DarkRoomActivity", "最终显示的Bitmap不安全，无法设置", null)
            ToastUtils.show("图片处理结果异常", Toast.LENGTH_SHORT)
            return
        }

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        val maxSize330 = resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_330dp)
        val maxSize400 = resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_400dp)


        val aspectRatio = bitmapWidth.toFloat() / bitmapHeight.toFloat()
        val maxRatio = maxSize330.toFloat() / maxSize400.toFloat()
        try {
            val (displayWidth, displayHeight) = if (aspectRatio > maxRatio) {
                maxSize330 to (maxSize330 / aspectRatio).toInt()
            } else {
                (maxSize400 * aspectRatio).toInt() to maxSize400
            }

            val layoutParams = mViewBinding.l.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = displayWidth
            layoutParams.height = displayHeight
            layoutParams.gravity = Gravity.CENTER
            mViewBinding.l.layoutParams = layoutParams

            mViewBinding.l.setImageBitmap(bitmap)

            adjustCompareIconPosition(displayWidth, displayHeight, maxSize330, maxSize400)


            AppLogger.info(
                "DarkRoomActivity",
                "图片适配完成: 原始尺寸=${bitmapWidth}x${bitmapHeight}, 显示尺寸=${displayWidth}x${displayHeight}, 内存占用=${bitmap.getByteCount() / 1024 / 1024}MB",
                null
            )
        } catch (exception: Exception) {
            AppLogger.error("DarkRoomActivity", "设置图片尺寸失败", exception)
            ToastUtils.show("图片显示异常", Toast.LENGTH_SHORT)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupCompareImageTouchListener() {
        mViewBinding.t.setOnTouchListener(View.OnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    showOriginalImage()
                    true
                }

                // CANCEL is handled like UP so the filtered image comes back even when the gesture
                // is taken away mid-press.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    showFilteredImage()
                    true
                }

                else -> false
            }
        })
    }

    private fun shouldNavigateToPreviewActivity(): Boolean {
        return TextUtils.isEmpty(mCallerId)
    }

    private fun showDarkRoomIntroDialog() {
        val gameplayList = mViewModel.gameplayList.value
        if (gameplayList.isNullOrEmpty()) {
            return
        }

        // Only the first gameplay entry with a dark-room config is used; a missing config or
        // parsed value means no dialog.
        val darkRoomGameplay = gameplayList.find { it.darkRoomConfig != null } ?: return


        val darkRoomConfig = darkRoomGameplay.darkRoomConfig ?: return

        val darkRoomValue = darkRoomConfig.parsedValue ?: return
        try {
            val introDialogFragment = DarkRoomIntroDialogFragment.newInstance(darkRoomValue)
            introDialogFragment.show(supportFragmentManager, "DarkRoomIntroDialog")
        } catch (exception: Exception) {
        }
    }
}
