package com.renvizo.preview.darkroom

import AppLogger.Logger2
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import cn.fly.commons.CommonsLog
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.R
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.SpUtils
import com.renvizo.preview.darkroom.dialog.DarkRoomLoadingDialog
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.utils.OssUploadManager2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.security.MessageDigest

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity() {

    private lateinit var mViewBinding: PreviewActivityDarkroomBinding
    private var mViewModel: DarkRoomViewModel? = null

    /** 原图URL */
    private var mOriginalImageUrl: String? = null
    /** 反转后图片URL */
    var mFilteredImageUrl: String? = null

    private var mImagePath: String? = null
    private var mEntranceId: String = DEFAULT_ENTRANCE_ID
    private var mCallerId: String? = null

    // 原始图片编辑时间
    private var mOriginalImageEditTime: Long = 0L
    // 原始图片拍摄时间
    private var mOriginalImageCaptureTime: Long = 0L

    private var currentStage = DarkRoomStage.BEFORE_DEVELOP
    private var mLoadingDialog: DarkRoomLoadingDialog? = null

    private lateinit var mSPUtils: SpUtils

    enum class DarkRoomStage {
        BEFORE_DEVELOP,
        DEVELOPING,
        AFTER_DEVELOP,
    }

    private val mCompositeDisposable = CompositeDisposable()

    // 保存处理完成的大图Bitmap
    private var filteredBitmapReady: Bitmap? = null

    // 图片上传相关
    private var mOSSUploadManager: OssUploadManager2? = null
    private var mIsUploadingImages = false
    private var mIsFeedbackSubmitted = false
    private var mFeedbackId: Long? = null
    private var mIsLocalFeedbackState = false

    // 图片缓存相关（避免重复上传相同图片）
    private var mOriginalImageHash: String? = null
    private var mFilteredImageHash: String? = null
    private var mCachedOriginalImageUrl: String? = null
    private var mCachedFilteredImageUrl: String? = null

    // 处理动画状态管理
    private var isProcessingAnimation = false
    private var isNegativeCoverComplete = false

    /**
     * Enabled from creation, so every back press is reported before handleBackAction runs.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            reportLeaveClick()
            handleBackAction()
        }
    }

    /**
     * 检查并显示暗房介绍对话框（仅首次显示）
     */
    private fun checkAndShowFirstTimeIntroDialog() {
        val hasShownIntro = mSPUtils.prefs.getBoolean(SP_KEY_DARKROOM_INTRO_SHOWN, false)
        if (!hasShownIntro) {
            showDarkRoomIntroDialogFirstTime()
        }
    }

    /**
     * 适配标题栏边距，根据屏幕高度调整不同元素的位置
     */
    private fun adaptTitleMarginForScreen() {
        // 根据屏幕高度设置间距（使用dp单位）
        val screenHeightPx = resources.displayMetrics.heightPixels
        // Converting to dp makes the 700 threshold independent of screen density. Screens of 700dp
        // or taller keep the layout's own margins.
        val screenHeightDp = (screenHeightPx / resources.displayMetrics.density).toInt()
        CommonsLog.logInfo("屏幕高度: ", screenHeightDp, "dp", TAG, null)
        
        when {
            screenHeightDp < 700 -> {
                val titleParams = mViewBinding.title.layoutParams as ConstraintLayout.LayoutParams
                titleParams.topMargin = DensityUtils.dpToPx(20f)
                mViewBinding.title.layoutParams = titleParams
                
                val subTitleParams = mViewBinding.subTitle.layoutParams as ConstraintLayout.LayoutParams
                subTitleParams.topMargin = DensityUtils.dpToPx(18f)
                mViewBinding.subTitle.layoutParams = subTitleParams
            }
        }
    }

    /**
     * 动态调整对比图标位置，使其始终距离图片卡片右边和下边8dp
     * @param imageWidth 图片卡片宽度
     * @param imageHeight 图片卡片高度
     * @param containerWidth 容器总宽度
     * @param containerHeight 容器总高度
     */
    private fun adjustCompareIconPosition(imageWidth: Int, imageHeight: Int, containerWidth: Int, containerHeight: Int) {
        val layoutParams = mViewBinding.compareIcon.layoutParams as FrameLayout.LayoutParams
        
        // 计算图片卡片在容器中的偏移（居中显示）
        val horizontalOffset = (containerWidth - imageWidth) / 2
        val verticalOffset = (containerHeight - imageHeight) / 2
        
        // 设置距离图片右边和下边8dp的位置
        val marginInPx = resources.getDimensionPixelSize(R.dimen.common_8dp)
        
        // 对齐到容器右下角
        layoutParams.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.END
        layoutParams.rightMargin = horizontalOffset + marginInPx
        layoutParams.bottomMargin = verticalOffset + marginInPx
        layoutParams.leftMargin = 0
        layoutParams.topMargin = 0
        
        mViewBinding.compareIcon.layoutParams = layoutParams
    }

    /**
     * 应用负冲效果（黑白反转）
     */
    private fun ImageView.applyNegativeEffect() {
        // 创建颜色矩阵实现黑白反转并添加暖色调
        val colorMatrix = ColorMatrix()
        
        // 先进行饱和度降低（黑白化）
        colorMatrix.setSaturation(0f)
        
        // 然后应用颜色反转和暖色调的颜色矩阵
        val invertMatrix = ColorMatrix(floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,  // Red: 反转并添加暖色调
            0f, -1f, 0f, 0f, 189f,  // Green: 反转并稍微添加绿色调
            0f, 0f, -1f, 0f, 132f,      // Blue: 反转并添加较少蓝色调
            0f, 0f, 0f, 1f, 0f         // Alpha: 保持不变
        ))
        
        // 组合两个矩阵
        colorMatrix.postConcat(invertMatrix)
        val colorFilter = ColorMatrixColorFilter(colorMatrix)
        this.colorFilter = colorFilter
    }

    /**
     * 计算Bitmap的哈希值
     */
    private fun calculateBitmapHash(bitmap: Bitmap): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            // The buffer is sized from byteCount, which matches what copyPixelsToBuffer writes.
            // The hash covers raw pixels only, so two bitmaps with equal pixels give the same hash
            // whatever their source.
            val buffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(buffer)
            md.update(buffer.array())
            val hash = md.digest()
            val sb = StringBuilder()
            for (b in hash) {
                // Masking with 0xFF turns the signed byte into 0..255, and the zero-padding keeps
                // every byte at two hex digits. The result is always 32 characters.
                val hex = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length == 1) {
                    sb.append('0')
                }
                sb.append(hex)
            }
            sb.toString()
        } catch (e: Exception) {
            // An empty string signals failure. checkAndUploadImages treats an empty hash as "must
            // upload", so a failed hash never reuses a cached URL.
            Logger2.logError(TAG, "计算Bitmap哈希值失败", e)
            ""
        }
    }

    /**
     * 计算文件的哈希值
     */
    private fun calculateFileHash(filePath: String): String {
        return try {
            val file = File(filePath)
            // A missing file gives the same empty string as a read error. Callers cannot tell the
            // two apart.
            if (!file.exists()) return ""
            
            val md = MessageDigest.getInstance("MD5")
            val fis = FileInputStream(file)
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (fis.read(buffer).also { bytesRead = it } != -1) {
                md.update(buffer, 0, bytesRead)
            }
            fis.close()
            
            val hash = md.digest()
            val sb = StringBuilder()
            for (b in hash) {
                val hex = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length == 1) {
                    sb.append('0')
                }
                sb.append(hex)
            }
            sb.toString()
        } catch (e: Exception) {
            CommonsLog.logError("计算文件哈希值失败: ", filePath, TAG, e)
            ""
        }
    }

    /**
     * 检查图片是否需要上传，如果需要则上传
     */
    private fun checkAndUploadImages(originalImagePath: String?, filteredBitmap: Bitmap) {
        Logger2.logDebug(TAG, "检查图片缓存状态", null)
        
        // 计算结果图片哈希
        val filteredHash = calculateBitmapHash(filteredBitmap)
        
        // 检查原图是否需要上传
        val needsUploadOriginal = mOriginalImageHash.isNullOrEmpty() || 
                                 mCachedOriginalImageUrl.isNullOrEmpty() ||
                                 mOriginalImageUrl.isNullOrEmpty()
        
        // 检查结果图是否需要上传
        val needsUploadFiltered = filteredHash.isEmpty() || 
                                filteredHash != mFilteredImageHash ||
                                mCachedFilteredImageUrl.isNullOrEmpty() ||
                                mFilteredImageUrl.isNullOrEmpty()
        
        Logger2.logDebug(TAG, "上传检查结果 - 原图需要上传: $needsUploadOriginal, 结果图需要上传: $needsUploadFiltered", null)
        
        // 如果都不需要上传，直接使用缓存的URL
        if (!needsUploadOriginal && !needsUploadFiltered) {
            Logger2.logDebug(TAG, "使用缓存的图片URL", null)
            mOriginalImageUrl = mCachedOriginalImageUrl
            mFilteredImageUrl = mCachedFilteredImageUrl
            showFeedbackDialogWithImages()
            return
        }
        
        // 需要上传，显示加载提示
        showLoadingDialog()
        mIsUploadingImages = true
        // The new hash is recorded before the upload finishes. The cached URLs are not updated
        // here.
        mFilteredImageHash = filteredHash
        
        // 保存结果图到临时文件（如果需要）
        var tempFilteredFile: File? = null
        if (needsUploadFiltered) {
            tempFilteredFile = createTempImageFile(filteredBitmap)
        }
        
        // 上传图片
        uploadImagesWithCache(if (needsUploadOriginal) originalImagePath else null, 
                           tempFilteredFile?.absolutePath, 
                           tempFilteredFile)
    }

    /**
     * 在后台读取图片尺寸并预估内存，判断图片是否可安全处理，结果在主线程回调
     */
    private fun checkImageSafety(imagePath: String, callback: (Boolean) -> Unit) {
        mCompositeDisposable.add(
            Single.fromCallable {
                // 只解码边界，不加载像素
                val options = BitmapFactory.Options()
                // With this flag decodeFile returns null and fills only outWidth and outHeight, so
                // no pixel memory is allocated for an oversized file.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, options)
                val width = options.outWidth
                val height = options.outHeight
                // Estimates 4 bytes per pixel, as for ARGB_8888. The 4L keeps the product in Long,
                // so a very large width times height cannot overflow Int. For example, 4000 x 3000
                // gives 48000000 bytes, which logs as 45MB.
                val estimatedBytes = width * height * 4L
                val estimatedMb = estimatedBytes / 1024 / 1024
                Logger2.logDebug(TAG, "图片预检查: ${width}x$height, 预估内存: ${estimatedMb}MB", null)
                // Accepts only when both sides are positive and at most 4096. The byte cap of
                // 104857600 (100 MiB) never binds inside that box, since 4096 x 4096 x 4 is
                // 67108864 bytes, so the side limits decide. Width or height of 0 or -1 means the
                // file could not be read as an image, and it is rejected.
                width > 0 && height > 0 && width <= 4096 && height <= 4096 && estimatedBytes <= 104857600L
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> callback.invoke(result) },
                    { error ->
                        Logger2.logError(TAG, "图片预检查失败", error)
                        // A decode or I/O error counts as "not safe", so the caller sees a single
                        // false result instead of an exception.
                        callback.invoke(false)
                    }
                )
        )
    }

    companion object {
        /** 原始图片路径 */
        const val EXTRA_IMAGE_PATH = "extra_image_path"
        
        /** 调用方ID */
        const val EXTRA_CALLER_ID = "extra_caller_id"
        
        /** 入口ID */
        const val EXTRA_ENTRANCE_ID = "extra_entrance_id"
        
        private const val TAG = "DarkRoomActivity"
        private const val SP_KEY_DARKROOM_INTRO_SHOWN = "darkroom_intro_shown"
        
        /**
         * This is a var, not a const, even though it sets the default for mEntranceId.
         */
        private var DEFAULT_ENTRANCE_ID = "1"
    }
}
