package com.renvizo.preview.darkroom

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import applog.Logger2
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.camera.size.Size
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.StorageUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.db.entity.MediaEntity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity() {
    private var mImagePath: String? = null
    private var mEntranceId = DEFAULT_ENTRANCE_ID

    // 原图时间信息
    private var mOriginalImageCaptureTime = 0L
    private var mOriginalImageEditTime = 0L

    private lateinit var mViewModel: DarkRoomViewModel
    private lateinit var mViewBinding: PreviewActivityDarkroomBinding

    // 滤镜动画相关变量
    private var filteredBitmapReady: Bitmap? = null

    // 显影状态
    enum class DarkRoomStage {
        BEFORE_DEVELOP,    // 显影前
        DEVELOPING,        // 显影中
        AFTER_DEVELOP      // 显影后
    }

    private var currentStage = DarkRoomStage.BEFORE_DEVELOP

    /**
     * 清理Bitmap资源
     */
    private fun cleanupBitmapResources() {
        try {
            // 清理ImageView中的bitmap引用
            mViewBinding.ivBaseImage.setImageDrawable(null)
            mViewBinding.ivFilterImage.setImageDrawable(null)
            mViewBinding.ivGradientMask.setImageDrawable(null)

            // 清理滤镜动画相关的bitmap
            filteredBitmapReady?.let { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            // Nulled after recycling so that finishAnimation and later cleanup calls do not use a
            // recycled bitmap.
            filteredBitmapReady = null

            // 清理ViewModel中的bitmap引用
            mViewModel.getOriginalBitmap().value?.let { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            mViewModel.getFilteredBitmap().value?.let { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }

            Logger2.info(TAG, "Bitmap资源清理完成", null)
        } catch (e: Exception) {
            Logger2.error(TAG, "清理Bitmap资源失败", e)
        }
    }

    /**
     * 清理原图时间信息
     */
    private fun clearOriginalImageTimeInfo() {
        Logger2.info(TAG, "清理原图时间信息", null)
        mOriginalImageCaptureTime = 0L
        mOriginalImageEditTime = 0L
    }

    /**
     * 复制文件
     */
    @Throws(IOException::class)
    private fun copyFile(sourceFile: File, destFile: File) {
        if (!sourceFile.exists()) {
            throw java.io.IOException("源文件不存在: ${sourceFile.absolutePath}")
        }

        // An empty source is rejected before any destination directory or file is created.
        if (sourceFile.length() == 0L) {
            throw java.io.IOException("源文件为空: ${sourceFile.absolutePath}")
        }

        Logger2.info(TAG, "开始复制文件: ${sourceFile.absolutePath} -> ${destFile.absolutePath}", null)
        Logger2.info(TAG, "源文件大小: ${sourceFile.length()} bytes", null)

        try {
            // 确保目标目录存在
            val destDir = destFile.parentFile
            // A missing parent directory is created first; mkdirs returning false is a hard
            // failure rather than letting FileOutputStream fail later.
            if (destDir != null && !destDir.exists()) {
                if (!destDir.mkdirs()) {
                    throw java.io.IOException("无法创建目标目录: ${destDir.absolutePath}")
                }
            }

            // 执行文件复制
            FileInputStream(sourceFile).use { input ->
                FileOutputStream(destFile).use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var length: Int
                    var totalBytes = 0L

                    // read returns -1 only at end of stream; length is assigned by also before the
                    // comparison, so each chunk writes exactly the bytes read, up to 8 KB at a
                    // time.
                    while (input.read(buffer).also { length = it } != -1) {
                        output.write(buffer, 0, length)
                        totalBytes += length
                    }

                    output.flush()
                    Logger2.info(TAG, "文件复制完成，总计: ${totalBytes} bytes", null)

                    // 验证复制的文件大小
                    if (totalBytes != sourceFile.length()) {
                        throw java.io.IOException("文件复制不完整，期望: ${sourceFile.length()}, 实际: ${totalBytes}")
                    }
                }
            }

            // 验证目标文件
            if (!destFile.exists()) {
                throw java.io.IOException("目标文件创建失败")
            }

            // Second check against the file on disk, after the output stream has been closed.
            if (destFile.length() != sourceFile.length()) {
                throw java.io.IOException("文件大小不匹配，源: ${sourceFile.length()}, 目标: ${destFile.length()}")
            }

        } catch (e: Exception) {
            // 如果复制失败，清理可能不完整的目标文件
            if (destFile.exists()) {
                try {
                    destFile.delete()
                    Logger2.info(TAG, "清理不完整的目标文件: ${destFile.absolutePath}", null)
                } catch (deleteException: Exception) {
                    Logger2.warn(TAG, "清理不完整文件失败", deleteException)
                }
            }
            // Every failure inside the try, including the size checks above, is rethrown as an
            // IOException wrapping the original cause, after any partial destination file has been
            // deleted.
            throw java.io.IOException("文件复制失败: ${e.message}", e)
        }
    }

    /**
     * 为保存的图片创建MediaEntity
     */
    private fun createMediaEntityForSavedImage(imageFile: File): MediaEntity {
        val mediaEntity = MediaEntity()
        mediaEntity.path = imageFile.absolutePath
        mediaEntity.takeMode = 0
        mediaEntity.rotation = 0 // 图片方向为0
        mediaEntity.firstFramePath = imageFile.absolutePath // 图片的第一帧就是它本身

        // 设置时间戳
        val currentTime = System.currentTimeMillis()
        mediaEntity.captureTime = currentTime // 当前系统时间

        // 获取原图的原片时间（拍照时间）
        val originalCaptureTime = getOriginalImageCaptureTime()
        // A zero capture time is what clearOriginalImageTimeInfo resets to, so any value that is
        // not positive falls back to the save time.
        if (originalCaptureTime > 0) {
            mediaEntity.originalCaptureTime = originalCaptureTime
            Logger2.info(TAG, "使用原图的原片时间: $originalCaptureTime", null)
        } else {
            // 如果无法获取原图原片时间，使用当前时间作为原片时间
            mediaEntity.originalCaptureTime = currentTime
            Logger2.info(TAG, "无法获取原图原片时间，使用当前时间作为原片时间: $currentTime", null)
        }

        mediaEntity.editTime = currentTime  // 设置编辑时间
        Logger2.info(TAG, "设置编辑时间为当前时间: $currentTime", null)

        mediaEntity.deleteStatus = 0
        mediaEntity.playTypeKey = 2
        mediaEntity.playGameId = mViewModel.currentGameplayId // 当前玩法ID

        // 图片尺寸信息
        try {
            val options = BitmapFactory.Options()
            // Only the header is decoded: outWidth and outHeight are filled and no pixel memory is
            // allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imageFile.absolutePath, options)

            // A file that cannot be decoded leaves width and height at their defaults instead of
            // storing zero or negative sizes.
            if (options.outWidth > 0 && options.outHeight > 0) {
                val size = Size(options.outWidth, options.outHeight)
                mediaEntity.width = options.outWidth
                mediaEntity.height = options.outHeight
                mediaEntity.size = size
                mediaEntity.validWidth = options.outWidth
                mediaEntity.validHeight = options.outHeight
            }
        } catch (e: Exception) {
            Logger2.info(TAG, "获取图片尺寸失败: ${e.message}", null)
        }

        // 设置主题ID字段
        if (!TextUtils.isEmpty(mEntranceId)) {
            mediaEntity.themeKey = mEntranceId
        }

        Logger2.info(
            TAG,
            "创建保存图片的MediaEntity: path=${mediaEntity.path}, takeMode=${mediaEntity.takeMode}, themeKey=${mediaEntity.themeKey}, originalCaptureTime=${mediaEntity.originalCaptureTime}, editTime=${mediaEntity.editTime}",
            null
        )
        return mediaEntity
    }

    /**
     * 创建临时图片文件
     */
    private fun createTempImageFile(bitmap: Bitmap): File {
        val directory = StorageUtils.getCacheDirectory()
        if (!directory.exists()) {
            directory.mkdirs()
        }

        // The millisecond timestamp keeps names distinct between saves; two saves in the same
        // millisecond would write to the same file.
        val fileName = "darkroom_temp_${System.currentTimeMillis()}.jpg"
        val file = File(directory, fileName)

        // 将bitmap保存为jpg文件
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
        }

        return file
    }

    private fun displayOriginalImage() {
        if (!TextUtils.isEmpty(mImagePath)) {
            mViewBinding.ivBaseImage.visibility = View.VISIBLE
            Glide.with(this).load(mImagePath).into(mViewBinding.ivBaseImage)
            // 原图不可用时重新加载
            mViewModel.getOriginalBitmap().value?.let {
                if (!it.isRecycled) {
                    // 原图仍可用，无需重新加载
                } else {
                    mViewModel.loadImageFromPath(mImagePath!!)
                }
            } ?: mViewModel.loadImageFromPath(mImagePath!!)
        }
    }

    private fun displaySelectedImage() {
        if (!TextUtils.isEmpty(mImagePath)) {
            mViewBinding.ivBaseImage.visibility = View.VISIBLE

            // 检查图片安全性
            checkImageSafety(mImagePath!!) { isSafe: Boolean ->
                if (isSafe) {
                    // 小尺寸图片，直接加载
                    Glide.with(this).load(mImagePath).into(mViewBinding.ivBaseImage)
                    mViewModel.loadImageFromPath(mImagePath!!)
                } else {
                    // 大尺寸图片，需要安全处理
                    Logger2.warn(TAG, "检测到大尺寸图片，将进行压缩处理", null)
                    ToastUtils.show("图片较大，正在优化处理...", Toast.LENGTH_SHORT)

                    // 加载图片用于预览
                    Glide.with(this).load(mImagePath).into(mViewBinding.ivBaseImage)

                    // 加载原图到ViewModel
                    mViewModel.loadImageFromPath(mImagePath!!)
                }
            }
        }
    }

    /**
     * 展开介绍按钮的点击区域
     */
    private fun expandIntroButtonTouchArea() {
        // Adds 25 dp around the intro button, converted to pixels for the current screen density.
        val extraSize = DensityUtils.dpToPx(25f)
        ClickUtils.expandTouchArea(extraSize, mViewBinding.btnIntro)
    }

    private fun finishAnimation() {
        mViewBinding.developingOverlay.visibility = View.GONE
        mViewBinding.developingMask.visibility = View.GONE
        mViewBinding.developingHint.visibility = View.GONE
        mViewBinding.developingProgress.visibility = View.GONE
        mViewBinding.developedLayout.visibility = View.VISIBLE
        mViewBinding.developedActions.visibility = View.VISIBLE

        // 设置滤镜图，按合适尺寸显示
        filteredBitmapReady?.let { setImageWithProperSize(it) }
        updateBackButtonVisibility(true)
        currentStage = DarkRoomStage.AFTER_DEVELOP
        mViewBinding.ivFilterImage.animate()
            .withEndAction {
                // 动画结束时重置状态
                resetAnimationState()
            }
            .start()
        // The animate call sets no properties, and resetAnimationState also runs right away here,
        // so it may run twice.
        resetAnimationState()
    }
}
