/*
 * Runs a one-screen flow that develops a single image with a downloaded filter. It takes an image
 * path from the launching intent, shows it, and plays a negative-style cover animation over it. It
 * then asks DarkRoomViewModel to apply the filter, reveals the result with a clip animation, and
 * lets the user save it or send feedback. The ViewModel's LiveData (loading, download, gameplay
 * list, processing, original and filtered bitmaps, errors) feeds the companion's static handlers,
 * which call back into the activity's private methods. currentStage decides what back navigation,
 * onStart restoration and the click guards do, and isNegativeCoverComplete must be true before a
 * develop may start. Background work runs on RxJava schedulers inside one CompositeDisposable that
 * onDestroy disposes.
 */
package com.renvizo.preview.darkroom

import AppLogger.Logger
import AppLogger.Logger2
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.paging.AppHelpers
import androidx.viewbinding.ViewBindings
import cn.fly.commons.CommonsLog
import cn.fly.commons.LogHelpers
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.camera.size.Size
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.FileUtils
import com.renvizo.common.utils.NetworkUtils
import com.renvizo.common.utils.SpUtils
import com.renvizo.common.utils.StorageUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.NetworkHolder
import com.renvizo.preview.PhotoSelectionActivity
import com.renvizo.preview.PreviewFragmentActivity
import com.renvizo.preview.R
import com.renvizo.preview.darkroom.bean.DarkRoomDownloadBean
import com.renvizo.preview.darkroom.bean.GameplayItem
import com.renvizo.preview.darkroom.dialog.DarkRoomIntroDialogFragment
import com.renvizo.preview.darkroom.dialog.DarkRoomLoadingDialog
import com.renvizo.preview.darkroom.utils.DarkRoomImageUtils
import com.renvizo.preview.darkroom.widget.VClipDarkRoomAnimationLayout
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.db.entity.MediaEntity
import com.renvizo.preview.dialog.feedback.FeedbackBottomDialog
import com.renvizo.preview.dialog.feedback.api.FeedbackAIService
import com.renvizo.preview.dialog.feedback.bean.FeedbackRevokeRequest
import com.renvizo.preview.dialog.feedback.bean.FeedbackTag
import com.renvizo.preview.fragment.H5WebFragment
import com.renvizo.preview.utils.MediaSaver
import com.renvizo.preview.utils.OssUploadManager2
import com.renvizo.preview.utils.PermissionUtils
import com.sensetime.login.KLoginUtils
import debug.DebugLog
import dialog.TipDialog
import eventbus.AppEventBus
import event.AlbumRefreshEvent
import events.PreviewRefreshEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.Callable
import kotlin.NoWhenBranchMatchedException
import logging.AppLogger
import logging.LogUtils
import prefixlog.PrefixLogger

/**
 * Registered under the route path /preview/DarkRoom. The companion's startWithImage and
 * startWithPhotoSelection launch it directly with the same extra keys that initView reads:
 * extra_image_path, extra_entrance_id and extra_caller_id.
 */
@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity() {

    /**
     * Built by hand in initLayoutView rather than through a generated inflate call. Every other
     * method reads its views through this field, so nothing may touch it before initLayoutView has
     * assigned it.
     */
    private lateinit var mViewBinding: PreviewActivityDarkroomBinding
    /**
     * Obtained in initView through ViewModelProvider, so the same instance survives configuration
     * changes. It owns the decoded original bitmap, the filtered result, and the loading and
     * processing states that initListener observes.
     */
    private lateinit var mViewModel: DarkRoomViewModel

    /** 原图URL */
    private var mOriginalImageUrl: String? = null
    /** 反转后图片URL */
    var mFilteredImageUrl: String? = null

    /**
     * Path of the image to develop, read from extra_image_path. When it is empty, initView hands
     * off to photo selection and finishes, so the later methods mostly treat it as present and use
     * the !! operator on it.
     */
    private var mImagePath: String? = null
    /**
     * Passed to the ViewModel's initialization, to both feedback dialogs and to the saved
     * MediaEntity's themeKey. A missing extra leaves it at DEFAULT_ENTRANCE_ID, so it is never
     * null.
     */
    private var mEntranceId: String = DEFAULT_ENTRANCE_ID
    /**
     * sendRefreshEvents uses it to choose between opening the preview screen and posting refresh
     * events. The save success toast also differs when it equals community. It stays null when the
     * launcher passed none.
     */
    private var mCallerId: String? = null

    // 原始图片编辑时间
    private var mOriginalImageEditTime: Long = 0L
    // 原始图片拍摄时间
    private var mOriginalImageCaptureTime: Long = 0L

    /**
     * Drives back handling, onStart restoration and the feedback and close click guards.
     * handleGenerateClick, finishAnimation, resetToInitialState and the processingState observer
     * all write it, so a change to the stage rules must keep these in step.
     */
    private var currentStage = DarkRoomStage.BEFORE_DEVELOP
    /**
     * At most one loading dialog is referenced at a time. showLoadingDialog dismisses the current
     * one before creating another, and hideLoadingDialog dismisses it and clears the reference.
     */
    private var mLoadingDialog: DarkRoomLoadingDialog? = null

    /**
     * Assigned in initView from SPGlobal.packageSPUtils. It backs the first-time intro flag and
     * the auto-save-to-gallery switch read during a save.
     */
    private lateinit var mSPUtils: SpUtils

    /**
     * The normal order is BEFORE_DEVELOP, then DEVELOPING, then AFTER_DEVELOP. A processing error
     * or a regenerate returns the screen to BEFORE_DEVELOP, which is the only stage where a new
     * cover animation may start.
     */
    enum class DarkRoomStage {
        BEFORE_DEVELOP,
        DEVELOPING,
        AFTER_DEVELOP,
    }

    /**
     * Collects the bounds check, file hashing, time lookups, the save and the feedback revoke.
     * onDestroy disposes them together, so none of their main-thread callbacks run against
     * torn-down views.
     */
    private val mCompositeDisposable = CompositeDisposable()

    // 保存处理完成的大图Bitmap
    private var filteredBitmapReady: Bitmap? = null

    // 图片上传相关
    private var mOSSUploadManager: OssUploadManager2? = null
    /**
     * True from the moment checkAndUploadImages starts an upload until checkCompletion runs. While
     * it is set, handleSubmitFeedback refuses another submit with a toast. resetFeedbackState also
     * clears it.
     */
    private var mIsUploadingImages = false
    /**
     * Whether the dislike button shows its submitted look. Either a server feedback reported
     * through the dialog's success listener or the offline toggle sets it.
     */
    private var mIsFeedbackSubmitted = false
    /**
     * Server ID delivered by the feedback dialog's success callback. handleRevokeFeedback needs
     * it, and it stays null for a submission made through the offline toggle.
     */
    private var mFeedbackId: Long? = null
    /**
     * True only when the submitted state was set by the offline toggle. handleFeedbackClick then
     * clears it locally instead of calling the revoke API.
     */
    private var mIsLocalFeedbackState = false

    // 图片缓存相关（避免重复上传相同图片）
    private var mOriginalImageHash: String? = null
    /**
     * MD5 of the result bitmap's pixel bytes, recorded when an upload starts rather than when it
     * succeeds. A failed upload therefore leaves a matching hash but an empty cached URL, and the
     * URL test still forces a new upload.
     */
    private var mFilteredImageHash: String? = null
    /**
     * URLs from the last successful uploads of each image. checkAndUploadImages copies them back
     * into the live URL fields when neither image needs uploading, so the feedback dialog opens
     * without a network round trip.
     */
    private var mCachedOriginalImageUrl: String? = null
    private var mCachedFilteredImageUrl: String? = null

    // 处理动画状态管理
    private var isProcessingAnimation = false
    /**
     * Set when the cover animation ends and cleared by resetAnimationState. handleGenerateClick
     * refuses to develop without it, and onFilteredBitmapReceived only starts the reveal when it
     * is true.
     */
    private var isNegativeCoverComplete = false
    /**
     * Set by reportLeaveClick, so the report at the end of onDestroy fires only when no leave was
     * sent from a back press or the close icon.
     */
    private var mLeaveReported = false

    /**
     * Enabled from creation, so every system back press lands here instead of the default finish.
     * It reports the leave event with the current stage and then applies handleBackAction's
     * per-stage rule.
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
        // Reads the same key that showDarkRoomIntroDialogFirstTime writes. The default of false
        // means a fresh install, or cleared preferences, shows the intro once the gameplay list
        // arrives.
        val hasShownIntro = mSPUtils.preferences.getBoolean(SP_KEY_DARKROOM_INTRO_SHOWN, false)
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
        // Converts pixels to dp and truncates toward zero. For example, 2000 px at density 3.0
        // gives 666 dp, which falls under the 700 dp threshold below and triggers the tighter
        // margins.
        val screenHeightDp = (screenHeightPx / resources.displayMetrics.density).toInt()
        CommonsLog.logInfo("屏幕高度: ", screenHeightDp, "dp", TAG, null)
        
        // Only screens shorter than 700 dp are changed; taller screens keep the margins from the
        // layout file. Because this runs from the post in initView, the new margins take effect
        // after the first layout pass.
        when {
            screenHeightDp < 700 -> {
                // The casts assume both views sit directly inside a ConstraintLayout. The params
                // are reassigned rather than only mutated, so the view requests a new layout with
                // the new top margin.
                val titleParams = mViewBinding.layoutMidTittle.layoutParams as ConstraintLayout.LayoutParams
                titleParams.topMargin = DensityUtils.dpToPx(20f)
                mViewBinding.layoutMidTittle.layoutParams = titleParams
                
                val subTitleParams = mViewBinding.constGenerate.layoutParams as ConstraintLayout.LayoutParams
                subTitleParams.topMargin = DensityUtils.dpToPx(18f)
                mViewBinding.constGenerate.layoutParams = subTitleParams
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
        // The compare icon must be a direct child of a FrameLayout for this cast and the gravity
        // below to apply.
        val layoutParams = mViewBinding.layoutShowOrigin.layoutParams as FrameLayout.LayoutParams
        
        // 计算图片卡片在容器中的偏移（居中显示）
        val horizontalOffset = (containerWidth - imageWidth) / 2
        // The card is centred in the container, so half the spare space lies on each side. With a
        // 990 x 1200 container and a 990 x 800 card, the offsets are 0 horizontally and 200
        // vertically.
        val verticalOffset = (containerHeight - imageHeight) / 2
        
        // 设置距离图片右边和下边8dp的位置
        val marginInPx = resources.getDimensionPixelSize(R.dimen.common_8dp)
        
        // 对齐到容器右下角
        layoutParams.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.END
        // Measured from the container's bottom-right corner, each margin is the gap beside the
        // card plus the fixed inset. This places the icon that inset inside the card's own corner.
        // In the example above, the bottom margin is 200 plus the inset.
        layoutParams.rightMargin = horizontalOffset + marginInPx
        layoutParams.bottomMargin = verticalOffset + marginInPx
        // Left and top margins are zeroed so values left over from the layout cannot pull the icon
        // away from the computed bottom-right position.
        layoutParams.leftMargin = 0
        layoutParams.topMargin = 0
        
        mViewBinding.layoutShowOrigin.layoutParams = layoutParams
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
        // postConcat applies the saturation matrix first, collapsing each pixel to its luminance
        // L. The second matrix then gives (255 - L, 189 - L, 132 - L), with each channel clamped
        // to the 0 to 255 range. L = 100 becomes (155, 89, 32), white becomes black, black becomes
        // (255, 189, 132), and alpha passes through unchanged.
        val colorFilter = ColorMatrixColorFilter(colorMatrix)
        // The effect is a view-level colour filter, so the drawable's own pixels are never
        // modified. The same decoded image can therefore serve as both overlay and source.
        this.colorFilter = colorFilter
    }

    /**
     * 计算Bitmap的哈希值
     */
    private fun calculateBitmapHash(bitmap: Bitmap): String {
        // Hashes the raw pixel bytes instead of an encoded file, so two bitmaps with the same
        // pixels and config give the same digest whatever their origin. Any failure returns an
        // empty string, which checkAndUploadImages treats as needing an upload.
        return try {
            val md = MessageDigest.getInstance("MD5")
            // The buffer is sized to byteCount so copyPixelsToBuffer fills it exactly. A 1000 x
            // 1000 ARGB_8888 bitmap needs another 4,000,000 bytes of heap here, on top of the
            // bitmap itself.
            val buffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(buffer)
            md.update(buffer.array())
            val hash = md.digest()
            val sb = StringBuilder()
            for (b in hash) {
                // Masking with 0xFF turns a signed byte into 0 to 255 before hex conversion. A
                // byte of 10 gives a, which is padded to 0a, so the 16-byte digest always becomes
                // 32 hex characters.
                val hex = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length == 1) {
                    sb.append('0')
                }
                sb.append(hex)
            }
            sb.toString()
        } catch (e: Exception) {
            Logger2.logError(TAG, "计算Bitmap哈希值失败", e)
            ""
        }
    }

    /**
     * 计算文件的哈希值
     */
    private fun calculateFileHash(filePath: String): String {
        // Streams the file in 8 KB chunks, so even a large photo is never held whole in memory. A
        // missing file returns an empty string at once, and any read error also ends in an empty
        // string through the catch.
        return try {
            val file = File(filePath)
            if (!file.exists()) return ""
            
            val md = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    md.update(buffer, 0, bytesRead)
                }
            }
            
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
        // The original needs an upload whenever its hash, cached URL or current URL is empty. The
        // result also needs one when its fresh hash differs from the last recorded one, so a new
        // develop always uploads its new result even if the original is reused.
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
            // Both live URLs are taken from the cache only on this path, where neither image needs
            // uploading. The dialog then opens at once with no loading dialog.
            mOriginalImageUrl = mCachedOriginalImageUrl
            mFilteredImageUrl = mCachedFilteredImageUrl
            showFeedbackDialogWithImages()
            return
        }
        
        // 需要上传，显示加载提示
        showLoadingDialog()
        // Set before any upload callback can run, so a second tap during the upload is turned away
        // by handleSubmitFeedback. checkCompletion in uploadImagesWithCache clears it.
        mIsUploadingImages = true
        // Recorded before the outcome is known. If this upload fails, the cached URL stays empty,
        // so the next submit uploads again even though the hash now matches.
        mFilteredImageHash = filteredHash
        
        // 保存结果图到临时文件（如果需要）
        var tempFilteredFile: File? = null
        // Only the result bitmap is written to a temporary JPEG; the original is uploaded straight
        // from its existing path. Passing null for an image tells uploadImagesWithCache to skip it
        // and reuse its cached URL.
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
        // Bounds are read on the io scheduler and the verdict comes back on the main thread. An
        // error anywhere in the chain yields false instead of no answer, so the callback always
        // runs unless the subscription is disposed first.
        mCompositeDisposable.add(
            Single.fromCallable {
                // 只解码边界，不加载像素
                val options = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
                // allocates no pixels. For a file it cannot read, both stay at -1, and the width >
                // 0 test then rejects the image.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, options)
                val width = options.outWidth
                val height = options.outHeight
                // The estimate assumes 4 bytes per pixel and is computed in Long to avoid Int
                // overflow. A 4000 x 3000 photo gives 48,000,000 bytes, logged as 45 MB after the
                // two integer divisions.
                val estimatedBytes = width * height * 4L
                val estimatedMb = estimatedBytes / 1024 / 1024
                Logger2.logDebug(TAG, "图片预检查: ${width}x$height, 预估内存: ${estimatedMb}MB", null)
                // Each side must be between 1 and 4096, and the estimate at most 104857600 bytes.
                // At the 4096 x 4096 cap the estimate is 67,108,864 bytes. An 8000 x 1000 image
                // therefore fails on its width, not on its byte count.
                width > 0 && height > 0 && width <= 4096 && height <= 4096 && estimatedBytes <= 104857600L
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> callback.invoke(result) },
                    { error ->
                        Logger2.logError(TAG, "图片预检查失败", error)
                        callback.invoke(false)
                    }
                )
        )
    }

    /**
     * 清理Bitmap资源
     */
    private fun cleanupBitmapResources() {
        // Drawables are cleared before any recycling, so no image view can still try to draw a
        // bitmap that is about to be recycled.
        try {
            // 清理ImageView中的bitmap引用
            mViewBinding.imgFilm.setImageDrawable(null)
            mViewBinding.imgResult.setImageDrawable(null)
            mViewBinding.imgFilmOverlay.setImageDrawable(null)

            // 清理滤镜动画相关的bitmap
            filteredBitmapReady?.let { bitmap ->
                if (!isChangingConfigurations && !bitmap.isRecycled) {
                    // During a configuration change, the ViewModel survives and hands these same
                    // bitmaps to the new activity instance. Recycling is therefore skipped then
                    // and happens only on a real finish.
                    bitmap.recycle()
                }
            }
            // The reference is dropped even when the bitmap was not recycled, so showFilteredImage
            // falls back to the ViewModel's copy afterwards.
            filteredBitmapReady = null

            // 清理ViewModel中的bitmap引用
            mViewModel.originalBitmap.value?.let { bitmap ->
                if (!isChangingConfigurations && !bitmap.isRecycled) {
                    // The LiveData still holds these references after recycling. Anything reading
                    // them later must check isRecycled, as the display helpers in this activity do
                    // before calling setImageBitmap.
                    bitmap.recycle()
                }
            }
            mViewModel.filteredBitmap.value?.let { bitmap ->
                if (!isChangingConfigurations && !bitmap.isRecycled) {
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
        // Called from onDestroy. With both values at 0, createMediaEntityForSavedImage would fall
        // back to the current time for the original capture time.
        mOriginalImageCaptureTime = 0L
        mOriginalImageEditTime = 0L
    }

    /**
     * 复制文件
     */
    @Throws(IOException::class)
    private fun copyFile(sourceFile: File, destFile: File) {
        // Missing and empty sources are rejected before the destination is touched, so a
        // zero-length source never produces an empty saved image.
        if (!sourceFile.exists()) {
            throw java.io.IOException("源文件不存在: ${sourceFile.absolutePath}")
        }

        if (sourceFile.length() == 0L) {
            throw java.io.IOException("源文件为空: ${sourceFile.absolutePath}")
        }

        Logger2.info(TAG, "开始复制文件: ${sourceFile.absolutePath} -> ${destFile.absolutePath}", null)
        Logger2.info(TAG, "源文件大小: ${sourceFile.length()} bytes", null)

        try {
            // 确保目标目录存在
            val destDir = destFile.parentFile
            // Creates missing parent directories. A failed mkdirs aborts with an IOException,
            // which the outer catch wraps again after deleting any partial destination.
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

                    // Copies in 8 KB blocks and counts the bytes written, so a short copy can be
                    // detected without reading either file again.
                    while (input.read(buffer).also { length = it } != -1) {
                        output.write(buffer, 0, length)
                        totalBytes += length
                    }

                    output.flush()
                    Logger2.info(TAG, "文件复制完成，总计: ${totalBytes} bytes", null)

                    // 验证复制的文件大小
                    if (totalBytes != sourceFile.length()) {
                        // Reached when the source changed size during the copy. The throw happens
                        // inside both use blocks, so the streams are still closed before the catch
                        // deletes the destination.
                        throw java.io.IOException("文件复制不完整，期望: ${sourceFile.length()}, 实际: ${totalBytes}")
                    }
                }
            }

            // 验证目标文件
            if (!destFile.exists()) {
                throw java.io.IOException("目标文件创建失败")
            }

            // Checked after the streams are closed. It compares the on-disk length of the
            // destination with the source, catching a file that ended shorter than the bytes
            // written.
            if (destFile.length() != sourceFile.length()) {
                throw java.io.IOException("文件大小不匹配，源: ${sourceFile.length()}, 目标: ${destFile.length()}")
            }

        } catch (e: Exception) {
            // 如果复制失败，清理可能不完整的目标文件
            if (destFile.exists()) {
                // Any failure, including the size checks above, removes the partial destination so
                // no truncated image is left behind. A failed delete is only logged, and the
                // original error is still rethrown.
                try {
                    destFile.delete()
                    Logger2.info(TAG, "清理不完整的目标文件: ${destFile.absolutePath}", null)
                } catch (deleteException: Exception) {
                    Logger2.warn(TAG, "清理不完整文件失败", deleteException)
                }
            }
            // Every failure leaves as an IOException whose message starts with the copy-failed
            // text and keeps the original exception as its cause. Callers such as
            // saveImageToKapiAlbum can then wrap it once more.
            throw java.io.IOException("文件复制失败: ${e.message}", e)
        }
    }

    /**
     * 为保存的图片创建MediaEntity
     */
    private fun createMediaEntityForSavedImage(imageFile: File): MediaEntity {
        // Builds the database record for an image that saveImageToKapiAlbum has just copied. It is
        // inserted inside that method's transaction, so a failed insert also removes the file.
        val mediaEntity = MediaEntity()
        mediaEntity.path = imageFile.absolutePath
        mediaEntity.takeMode = 0
        mediaEntity.rotation = 0 // 图片方向为0
        mediaEntity.firstFramePath = imageFile.absolutePath // 图片的第一帧就是它本身

        // 设置时间戳
        val currentTime = System.currentTimeMillis()
        // captureTime and editTime both get the moment of saving. originalCaptureTime carries the
        // source photo's time when one is known, so the album can tell when the picture was taken
        // and when it was developed.
        mediaEntity.captureTime = currentTime // 当前系统时间

        // 获取原图的原片时间（拍照时间）
        val originalCaptureTime = getOriginalImageCaptureTime()
        // A value of 0 means neither the database nor the file has supplied a time yet. This
        // happens, for example, while loadOriginalImageTimeInfo is still running or after it
        // failed. The current time is used as originalCaptureTime in that case.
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
        // Records which gameplay produced the image, as reported by the ViewModel at the moment of
        // saving rather than when the develop started.
        mediaEntity.playGameId = mViewModel.getCurrentGameplayId() // 当前玩法ID

        // 图片尺寸信息
        try {
            // Reads only the saved file's bounds. If decoding fails or reports no size, the width,
            // height and size fields keep whatever a new MediaEntity holds by default.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imageFile.absolutePath, options)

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
            // themeKey is left unset only when the entrance ID is empty; otherwise the record
            // carries the entrance that opened this screen.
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
        // The cache directory is created on demand. File names carry the current time in
        // milliseconds, for example darkroom_temp_<millis>.jpg.
        val directory = StorageUtils.getCacheDirectory()
        if (!directory.exists()) {
            directory.mkdirs()
        }

        val fileName = "darkroom_temp_${System.currentTimeMillis()}.jpg"
        val file = File(directory, fileName)

        // 将bitmap保存为jpg文件
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            // JPEG at quality 90 is lossy and drops alpha, so the uploaded or saved image differs
            // slightly from the in-memory bitmap. Callers delete the file when they are done with
            // it.
            out.flush()
        }

        return file
    }

    /**
     * Shows the source image in imgFilm through Glide. It also makes sure the ViewModel holds a
     * usable decoded copy, reloading it only when that copy is missing or recycled. onStart and
     * resetToInitialState call it to rebuild the film view.
     */
    private fun displayOriginalImage() {
        if (!TextUtils.isEmpty(mImagePath)) {
            mViewBinding.imgFilm.visibility = View.VISIBLE
            Glide.with(this).load(mImagePath).into(mViewBinding.imgFilm)
            // 原图不可用时重新加载
            mViewModel.originalBitmap.value?.let {
                if (!it.isRecycled) {
                    // 原图仍可用，无需重新加载
                } else {
                    // A reload publishes a new originalBitmap, and its observer calls this method
                    // again. The bitmap is then present and not recycled, so no further reload
                    // happens and the cycle ends after one round.
                    mViewModel.loadImageFromPath(mImagePath!!)
                }
            } ?: mViewModel.loadImageFromPath(mImagePath!!)
        }
    }

    /**
     * Display path for a freshly opened image. The bounds check only decides whether a warning
     * toast appears: both branches load the image into imgFilm and ask the ViewModel to decode it.
     */
    private fun displaySelectedImage() {
        if (!TextUtils.isEmpty(mImagePath)) {
            mViewBinding.imgFilm.visibility = View.VISIBLE

            // 检查图片安全性
            checkImageSafety(mImagePath!!) { isSafe: Boolean ->
                if (isSafe) {
                    // 小尺寸图片，直接加载
                    Glide.with(this).load(mImagePath).into(mViewBinding.imgFilm)
                    mViewModel.loadImageFromPath(mImagePath!!)
                } else {
                    // 大尺寸图片，需要安全处理
                    Logger2.warn(TAG, "检测到大尺寸图片，将进行压缩处理", null)
                    ToastUtils.show("图片较大，正在优化处理...", Toast.LENGTH_SHORT)

                    // 加载图片用于预览
                    Glide.with(this).load(mImagePath).into(mViewBinding.imgFilm)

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
        // Adds 25 dp of touch area around the small intro icon through ClickUtils. It runs from
        // onInitialLayout, which initView posts to imgFilm's message queue.
        val extraSize = DensityUtils.dpToPx(25f)
        ClickUtils.expandTouchArea(extraSize, mViewBinding.imgRinseIntro)
    }

    /**
     * Called when the reveal animation ends. It swaps the film area for the result frame and sizes
     * the result bitmap into the card through setImageWithProperSize. It also sets AFTER_DEVELOP,
     * so back presses now ask for confirmation. If filteredBitmapReady is null, the card keeps the
     * bitmap set by showFilteredResult.
     */
    private fun finishAnimation() {
        mViewBinding.frameFilm.visibility = View.GONE
        mViewBinding.animationContainer.visibility = View.GONE
        mViewBinding.layoutMidTittle.visibility = View.GONE
        mViewBinding.constGenerate.visibility = View.GONE
        mViewBinding.frameResult.visibility = View.VISIBLE
        mViewBinding.llResultButtons.visibility = View.VISIBLE

        // 设置滤镜图，按合适尺寸显示
        filteredBitmapReady?.let { setImageWithProperSize(it) }
        updateBackButtonVisibility(true)
        currentStage = DarkRoomStage.AFTER_DEVELOP
        // No view properties change in this animation; its only effect is that resetAnimationState
        // runs again from the end action.
        mViewBinding.imgResult.animate()
            .withEndAction {
                // 动画结束时重置状态
                resetAnimationState()
            }
            .start()
        // Clears isNegativeCoverComplete along with the other animation state. Another develop
        // therefore first needs a new cover pass, which resetToInitialState starts.
        resetAnimationState()
        // Only in processing mode does the ViewModel switch to showing the result alone, the
        // result buttons fade in over 200 ms, and any feedback state from an earlier result is
        // cleared.
        if (mViewModel.isProcessingMode()) {
            // 生成完成后只显示最新结果
            mViewModel.setBitmapDisplayState(DarkRoomViewModel.BitmapDisplayState.FILTERED_RESULT_ONLY)
            // 显示反馈按钮
            mViewBinding.llResultButtons.visibility = View.VISIBLE
            mViewBinding.llResultButtons.alpha = 0f
            mViewBinding.llResultButtons.animate().alpha(1f).setDuration(200).start()
            // 重置反馈状态
            resetFeedbackState()
        }
        
        currentStage = DarkRoomStage.AFTER_DEVELOP
        updateButtonsEnabled(true)
    }

    // 获取可用存储空间
    private fun getAvailableStorageSpace(): Long {
        // Returns -1 when the directory lookup or the space query throws. performPreSaveChecks
        // only compares sizes when the value is positive, so an unknown amount of free space lets
        // the save proceed.
        return try {
            getLocalImageDir().usableSpace
        } catch (e: Exception) {
            AppLogger.warn("DarkRoomActivity", "获取可用存储空间失败", e)
            -1L
        }
    }

    // 获取本地图片目录：优先应用外部文件目录，其次图片父目录，最后默认缓存目录
    private fun getLocalImageDir(): File {
        // Tries the app's external files directory first, then the image's own folder if it passes
        // isDirectoryWritable, then the primary cache, then the fallback cache. The final !!
        // asserts that one of the cache lookups produced a directory.
        val externalFilesDir = getExternalFilesDir("darkroom")
        if (externalFilesDir != null) {
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs()
            }
            androidx.paging.AppHelpers.logInfo("使用应用外部文件目录: ", externalFilesDir.absolutePath, "DarkRoomActivity", null)
            return externalFilesDir
        }
        // Only reached when getExternalFilesDir returns null, which Android does when shared
        // storage is not available.
        if (!TextUtils.isEmpty(mImagePath)) {
            val parentFile = File(mImagePath!!).parentFile
            if (parentFile != null && isDirectoryWritable(parentFile)) {
                androidx.paging.AppHelpers.logInfo("使用图片父目录: ", parentFile.absolutePath, "DarkRoomActivity", null)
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
        // Branch order matters. Host-resolution and connection texts map to the connect error
        // before any timeout test. Messages with the known Chinese words pass through unchanged. A
        // message made only of ASCII letters, digits and a few symbols becomes a generic retry
        // text. For example, Unable to resolve host maps to the connect-error string, while HTTP
        // 500: bad gateway matches the regex and becomes the generic text.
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
        // Back behaviour follows the stage. During a develop the user must confirm abandoning it,
        // and after a develop the user must confirm leaving the result. Before a develop the
        // screen closes at once.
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
            // Logs the chosen tag names and the free text, and assembles a map of them together
            // with the entrance, caller, feature name and whether both image URLs are set. Any
            // exception is logged and not rethrown to the dialog.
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
            LogHelpers.logError("处理反馈提交失败: ", e.message, "DarkRoomActivity", e)
        }
    }

    /**
     * 处理生成点击事件
     */
    private fun handleGenerateClick() {
        // 检查图片是否已选择
        if (TextUtils.isEmpty(mImagePath)) {
            // The checks run in this order, and each failing one returns without starting work:
            // image path, running animation, resources still loading, reinitialization needed,
            // filter readiness, decoded original, and finished cover animation. Only the last step
            // changes state.
            ToastUtils.show("请先选择一张图片", Toast.LENGTH_SHORT)
            return
        }

        // 检查是否正在处理动画
        if (isProcessingAnimation) {
            return
        }

        // 检查加载状态
        if (mViewModel.loadingState.value == LoadingState.LOADING) {
            ToastUtils.show("资源加载中", Toast.LENGTH_SHORT)
            return
        }

        // 检查是否需要重新初始化
        if (mViewModel.needsReinitialization()) {
            // 使用当前入口ID重新进入
            val entranceId = mEntranceId
            // Restarts initialization for the same entrance and returns. The user has to tap again
            // once the loading state reports success.
            mViewModel.retryInitializeWithEntrance(entranceId)
            return
        }

        // 检查滤镜状态
        if (!mViewModel.isFilterReady()) {
            val filterStatusMessage = mViewModel.getFilterStatusMessage()
            // 如果滤镜加载失败，触发重新下载
            if (filterStatusMessage.contains("加载失败") ||
                filterStatusMessage.contains("滤镜未初始化")) {
                // The filter status is matched by its text. A failed or uninitialized filter
                // triggers a fresh download, while any other status, such as one still in
                // progress, is only shown as a toast.
                mViewModel.retryDownloadFilter()
                return
            } else {
                ToastUtils.show(filterStatusMessage, Toast.LENGTH_SHORT)
                return
            }
        }

        // 检查图片是否已加载
        if (mViewModel.originalBitmap.value == null) {
            // Returns silently. The original is still decoding or failed to decode, and the
            // originalBitmap observer starts the cover animation once a bitmap arrives.
            return
        }
        
        // 检查负片覆盖效果是否完成
        if (!isNegativeCoverComplete) {
            ToastUtils.show("请等待负片效果完成", Toast.LENGTH_SHORT)
            return
        }

        // 进入生成中状态
        currentStage = DarkRoomStage.DEVELOPING
        // The stage and buttons change before the filter runs. Back presses now ask for
        // confirmation, the feedback and close icons ignore taps, and a second tap cannot start
        // another develop.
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
            // Opens login and registers a resume action. When this activity next resumes, the
            // action checks the login again and runs handleGenerateClick only on success, so a
            // cancelled login leaves the screen unchanged.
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
     * 处理重新生成点击
     */
    private fun handleRegenerateClick() {
        // Drops the result's hash and URLs so the next feedback uploads the new result. The
        // original's cached URL and hash are kept, because the source image has not changed.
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
        
        // Online toggle with three cases. A submission made offline is cleared locally with no
        // server call. A server submission is revoked through the API. With nothing submitted, the
        // upload and dialog path in handleSubmitFeedback starts.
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
        
        // Offline, the button is a plain local toggle with no server ID. If the user later taps
        // while online, handleFeedbackClick sees mIsLocalFeedbackState and clears it locally
        // instead of calling the revoke API.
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
        // Without a server ID there is nothing to revoke. This happens when the dialog never
        // reported a success, for example after it was dismissed.
        val feedbackId = mFeedbackId
        if (feedbackId == null) {
            AppLogger.warn("DarkRoomActivity", "反馈ID为空，无法撤销", null)
            ToastUtils.show("撤销失败，反馈ID不存在", Toast.LENGTH_SHORT)
            return
        }

        AppLogger.info("DarkRoomActivity", "开始撤销反馈，ID: $feedbackId", null)
        showLoadingDialog()

        // The revoke request runs on the io scheduler and its result returns on the main thread.
        // The loading dialog closes on both outcomes, but the feedback state and button look only
        // change when the response reports success.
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
                            ToastUtils.show("撤销失败，请重试", Toast.LENGTH_SHORT)
                        }
                    },
                    { error ->
                        hideLoadingDialog()
                        DebugLog.log("反馈撤销异常: ", error.message, "DarkRoomActivity", error)
                        ToastUtils.show("撤销失败，请重试", Toast.LENGTH_SHORT)
                    }
                )
        )
    }





    /**
     * 保存图片按钮点击
     */
    private fun handleSaveClick()
    {
        // Saves a copy so the background save owns its pixels. cleanupBitmapResources may recycle
        // filteredBitmapReady in onDestroy while the save is still running on the io thread.
        val filteredBitmap = filteredBitmapReady

        if (filteredBitmap != null && !filteredBitmap.isRecycled)
        {
            // copy requires a non-null config, which the !! asserts. The copy is immutable, which
            // is enough because the save path only compresses it to JPEG.
            val bitmapCopy = filteredBitmap.copy(filteredBitmap.config!!, false)
            saveImageToAlbum(bitmapCopy!!)
        } else
        {
            // 显示具体错误信息
            val errorMessage = if (filteredBitmap == null) "没有可保存的图片" else "图片已被回收，无法保存"
            ToastUtils.showToast(errorMessage, Toast.LENGTH_SHORT)
        }
    }


    /**
     * 根据异常信息生成保存失败的提示
     */
    private fun handleSaveError(throwable: Throwable)
    {
        // Maps the exception message to a toast in this order: permission errors (EPERM or
        // Permission denied), then full storage (ENOSPC or No space left), then the Chinese
        // not-writable text, then a network text, and finally the raw message or an unknown-error
        // text. For example, an IOException mentioning ENOSPC shows the storage-full text. A null
        // message always ends in the default branch.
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
        ToastUtils.showToast(errorMessage, Toast.LENGTH_SHORT)
    }


    private fun handleSubmitFeedback()
    {
        Logger2.info("DarkRoomActivity", "开始提交反馈，检查图片上传状态", null)

        // A submit is ignored while uploads run. A missing source path, or a null or recycled
        // result, falls back to the dialog without images. Otherwise checkAndUploadImages decides
        // what, if anything, to upload first.
        if (mIsUploadingImages)
        {
            ToastUtils.showToast("图片上传中，请稍候...", Toast.LENGTH_SHORT)
            return
        }
        val originalImagePath = mImagePath
        val lastFilteredBitmap = filteredBitmapReady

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

        checkAndUploadImages(originalImagePath, lastFilteredBitmap)
    }

    /**
     * 处理游戏玩法列表数据中的标签图片显示
     */
    private fun handleTagPicDisplay(list: List<GameplayItem>)
    {
        try
        {
            // Uses the first gameplay that carries a dark-room config. No config, no parsed value,
            // an empty tag picture or any exception all hide the badge, so a bad config never
            // breaks the screen.
            val item = list.firstOrNull { it.darkRoomConfig != null }
            val config = item?.darkRoomConfig
            val parseData = config?.getParsedValue()

            if (parseData == null)
            {
                mViewBinding.imgSale.visibility = View.GONE
                return
            }

            val tagPic: String? = parseData.tagPic
            if (!TextUtils.isEmpty(tagPic))
            {
                mViewBinding.imgSale.visibility = View.VISIBLE
                Glide.with(this).load(tagPic).into(mViewBinding.imgSale)
            } else
            {
                mViewBinding.imgSale.visibility = View.GONE
            }
        } catch (e: Exception)
        {
            mViewBinding.imgSale.visibility = View.GONE
        }
    }

    /**
     * 隐藏加载对话框
     */
    private fun hideLoadingDialog()
    {
        mLoadingDialog?.safeDismiss()
        mLoadingDialog = null
    }


    /**
     * 初始化原图哈希值（在后台线程计算）
     */
    private fun initOriginalImageHash()
    {
        // Hashes the source file on the io scheduler. Until it completes, mOriginalImageHash stays
        // null, so checkAndUploadImages counts the original as needing an upload.
        if (mImagePath.isNullOrEmpty()) return

        val disposable = Single.fromCallable {
            calculateFileHash(mImagePath!!)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ hash ->
                mOriginalImageHash = hash
                androidx.paging.AppHelpers.logInfo("原图哈希值: ", hash, "DarkRoomActivity", null)
            }, { throwable ->

                Logger2.error("DarkRoomActivity", "计算原图哈希值失败", throwable)

            })
        mCompositeDisposable.add(disposable)
    }



    override fun onResume() {
        super.onResume()
        // Each resume may retry filter initialization. refreshData skips the retry while loading,
        // while developing, and once the filter is ready.
        refreshData()
    }

    
    /**
     * Creates the directory if needed and rejects the external storage root outright. It then
     * proves writability by creating and deleting a uniquely named probe file. Any exception along
     * the way counts as not writable.
     */
    private fun isDirectoryWritable(directory: File): Boolean {
        return try {
            if (!directory.exists()) {
                directory.mkdirs()
            }
            
            if (!directory.exists() || !directory.isDirectory) {
                return false
            }

            val externalStorageRoot = Environment.getExternalStorageDirectory()
            if (directory.absolutePath == externalStorageRoot.absolutePath) {
                Logger.warn(TAG, "目录是外部存储根目录，不可写: ${directory.absolutePath}", null)
                return false
            }

            val testFile = File(directory, "test_write_permission_${System.currentTimeMillis()}")
            val canWrite =
                try {
                    // createNewFile returns false when the probe already exists, so a leftover
                    // file with the same name also reads as not writable. The && means delete only
                    // runs after a successful create.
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
     * Looks for the source path among the database records first. A missing match, an error while
     * processing the result, or a failed query all fall back to reading the time from the file
     * itself.
     */
    private fun loadOriginalImageTimeInfo(imagePath: String?) {
        if (TextUtils.isEmpty(imagePath)) return

        // The match is done in memory on the returned list, by exact equality of path strings. A
        // path spelled differently from the stored one misses and falls through to the file
        // lookup.
        val disposable = ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAllList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { entities ->
                    try {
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
        
        mCompositeDisposable.add(disposable)
    }

    /**
     * Edit time is reset to 0 because a time read from the file says nothing about edits. On
     * failure both times return to 0, which makes a later save use the current time as the
     * original capture time.
     */
    private fun loadTimeInfoFromFile(imagePath: String?) {
        val disposable = Single.fromCallable { MediaSaver.readCaptureTime(imagePath) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { timeInfo ->
                    mOriginalImageCaptureTime = timeInfo
                    mOriginalImageEditTime = 0L
                    Logger.info(TAG, "从EXIF/文件加载原图时间信息: originalCaptureTime=$timeInfo", null)
                },
                { error ->
                    DebugLog.logError("从文件加载时间信息失败: ", error.message, TAG, error)
                    mOriginalImageCaptureTime = 0L
                    mOriginalImageEditTime = 0L
                }
            )
        
        mCompositeDisposable.add(disposable)
    }


    /**
     * Opens the preview screen for the saved image, then posts an album refresh and finishes. If
     * starting the activity throws, the refresh and finish still happen in the catch.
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

    /**
     * Returns false only for a recycled bitmap, or when known free space is below the bitmap's
     * in-memory size. An oversized bitmap only triggers a warning toast. For example, a 4000 x
     * 3000 ARGB bitmap needs 48,000,000 bytes, so 40,000,000 bytes free stops the save.
     */
    private fun performPreSaveChecks(bitmap: Bitmap): Boolean {
        if (bitmap.isRecycled) {
            ToastUtils.show("图片已被回收，无法保存", Toast.LENGTH_SHORT)
            return false
        }

        if (!DarkRoomImageUtils.isBitmapSafe(bitmap)) {
            Logger.warn(TAG, "Bitmap过大，可能导致保存失败", null)
            ToastUtils.show("图片过大，正在尝试保存...", Toast.LENGTH_SHORT)
        }

        val availableSpace = getAvailableStorageSpace()
        val requiredSpace = bitmap.byteCount.toLong()
        
        if (availableSpace > 0 && requiredSpace > availableSpace) {
            ToastUtils.show("存储空间不足，无法保存图片", Toast.LENGTH_SHORT)
            return false
        }

        Logger.info(TAG, "保存前检查通过，图片大小: ${requiredSpace / 1024 / 1024}MB, 可用空间: ${availableSpace / 1024 / 1024}MB", null)
        return true
    }

    /**
     * Puts a copy of the source in imgFilmOverlay with the negative colour filter, which the cover
     * animation then reveals. Bitmaps that fail isBitmapSafe skip the overlay entirely and only
     * log a warning.
     */
    private fun prepareNegativeOverlay(originalBitmap: Bitmap) {
        if (!DarkRoomImageUtils.isBitmapSafe(originalBitmap)) {
            Logger.warn(TAG, "原始Bitmap过大，跳过负片效果准备", null)
            return
        }

        if (!TextUtils.isEmpty(mImagePath)) {
            val targetWidth = originalBitmap.width
            val targetHeight = originalBitmap.height
            // Glide decodes the file again at the decoded bitmap's exact width and height, so the
            // overlay matches the film image's size.
            val requestOptions = 
                Glide.with(this)
                    .load(mImagePath)
                    .override(targetWidth, targetHeight)

            val glideTarget = object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    try {
                        mViewBinding.imgFilmOverlay.setImageDrawable(resource)
                        mViewBinding.imgFilmOverlay.applyNegativeEffect()
                    } catch (e: Exception) {
                        // If the Glide result cannot be applied, the already decoded bitmap is
                        // used instead, with the same negative filter.
                        Logger.error(TAG, "设置负片效果失败", e)
                        mViewBinding.imgFilmOverlay.setImageBitmap(originalBitmap)
                        mViewBinding.imgFilmOverlay.applyNegativeEffect()
                    }
                }
                
                // The overlay is not cleared when Glide releases the request; onStop and onDestroy
                // clear it instead.
                override fun onLoadCleared(placeholder: Drawable?) {}
            }

            requestOptions.into(glideTarget)
        } else {
            // Without a path, the decoded bitmap itself becomes the overlay.
            mViewBinding.imgFilmOverlay.setImageBitmap(originalBitmap)
            mViewBinding.imgFilmOverlay.applyNegativeEffect()
        }
    }



    private fun refreshData() {
        // The first resume comes while initData's request is still loading: asking again would
        // download the look a second time and replace its folder under a develop already started.
        if (mViewModel.loadingState.value == LoadingState.LOADING) return
        // No reload happens during a develop or once the filter is ready. Returning from another
        // screen, such as the login flow, therefore does not disturb a finished setup.
        if (currentStage == DarkRoomStage.DEVELOPING || mViewModel.isFilterReady()) return
        mViewModel.initializeWithEntrance(mEntranceId)
    }

    private fun reportImportFinish() {
        val params = linkedMapOf("from" to "暗房冲洗")
        // Sent after every successful save, with the fixed source text as the from parameter.
        Logger.reportEvent("import_finish", params)
    }

    private fun reportLeaveClick() {
        // Set before reporting, so onDestroy skips its own leave event even if the report below
        // throws and is swallowed.
        mLeaveReported = true
        try {
            // The event's stage text mirrors currentStage at the moment of leaving, so a back
            // press during a develop reports the middle stage.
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

    /**
     * Clears both animation flags and stops the container. It then enables the buttons only if the
     * ViewModel is neither loading nor processing, treating a null LiveData value as IDLE.
     */
    private fun resetAnimationState() {
        isProcessingAnimation = false
        isNegativeCoverComplete = false
        mViewBinding.animationContainer.stopAnimation()
        
        val isLoading = (mViewModel.loadingState.value ?: LoadingState.IDLE) == LoadingState.LOADING
        val isProcessing = (mViewModel.processingState.value ?: ProcessingState.IDLE) == ProcessingState.PROCESSING
        val shouldEnableButtons = !isLoading && !isProcessing && !isProcessingAnimation
        updateButtonsEnabled(shouldEnableButtons)
    }
    
    /**
     * Same steps as resetAnimationState. resetToInitialState uses it before it starts a fresh
     * cover animation.
     */
    private fun resetAnimationStateForRegenerate() {
        isProcessingAnimation = false
        isNegativeCoverComplete = false
        mViewBinding.animationContainer.stopAnimation()
        
        val isLoading = (mViewModel.loadingState.value ?: LoadingState.IDLE) == LoadingState.LOADING
        val isProcessing = (mViewModel.processingState.value ?: ProcessingState.IDLE) == ProcessingState.PROCESSING
        val shouldEnableButtons = !isLoading && !isProcessing && !isProcessingAnimation
        updateButtonsEnabled(shouldEnableButtons)
    }

    /**
     * Returns the feedback button to its unsubmitted look, forgets any server feedback ID, and
     * clears the upload flag.
     */
    private fun resetFeedbackState() {
        AppLogger.info("DarkRoomActivity", "重置反馈相关状态", null)
        mFeedbackId = null
        mIsFeedbackSubmitted = false
        mIsLocalFeedbackState = false
        updateFeedbackUIState(false)
        mIsUploadingImages = false
    }

    /**
     * Undoes a develop. It hides the result views, restores the film and title, drops the filtered
     * bitmap, and starts a new cover animation so the next develop is accepted.
     */
    private fun resetToInitialState() {
        mViewBinding.frameResult.isVisible = false
        mViewBinding.llResultButtons.isVisible = false
        mViewBinding.ivBackClose.isVisible = false

        mViewBinding.imgResult.scaleX = 1f
        mViewBinding.imgResult.scaleY = 1f

        mViewBinding.constGenerate.isVisible = true
        mViewBinding.layoutMidTittle.isVisible = true
        mViewBinding.frameFilm.isVisible = true

        mViewBinding.animationContainer.isVisible = false
        mViewBinding.animationContainer.stopAnimation()

        displayOriginalImage()

        // Only this activity's reference is dropped here; resetFilteredBitmap decides what happens
        // to the ViewModel's copy.
        filteredBitmapReady = null
        mViewModel.resetFilteredBitmap()

        resetAnimationStateForRegenerate()

        updateButtonsEnabled(true)
        updateBackButtonVisibility(false)
        // The stage must be BEFORE_DEVELOP before startInitialNegativeAnimation runs below,
        // because that method returns early in any other stage.
        currentStage = DarkRoomStage.BEFORE_DEVELOP
        // If the ViewModel has no original yet, displayOriginalImage above has asked for a reload,
        // and the originalBitmap observer prepares the overlay and starts the cover once it
        // arrives.
        mViewModel.originalBitmap.value?.let { bitmap ->
            prepareNegativeOverlay(bitmap)
            startInitialNegativeAnimation()
        }
    }

    /**
     * Saves on the io scheduler in four steps: write a temporary JPEG, copy it into the app's
     * album with a database record, optionally add it to the system gallery, then delete the
     * temporary file. The outcome is handled on the main thread only while the activity is neither
     * finishing nor destroyed.
     */
    private fun saveImageToAlbum(bitmap: Bitmap) {
        AppLogger.info("DarkRoomActivity", "开始保存图片到相册", null)
        if (!performPreSaveChecks(bitmap)) return
        showLoadingDialog()
        mCompositeDisposable.add(
            Single.fromCallable {
                try {
                    val tempFile = createTempImageFile(bitmap)
                    val kapiSavedPath = saveImageToKapiAlbum(tempFile)
                    // The auto-save switch defaults to true when the preference was never written.
                    val autoSaveToAlbum = mSPUtils.preferences.getBoolean("key_auto_save_media", true)
                    AppLogger.info("DarkRoomActivity", "自动保存到相册开关: $autoSaveToAlbum", null)
                    if (autoSaveToAlbum) {
                        // The gallery copy is made from the album file, not the temporary JPEG. A
                        // gallery failure throws and reports the whole save as failed, even though
                        // the album file and its record already exist.
                        saveImageToSystemAlbum(File(kapiSavedPath))
                        AppLogger.info("DarkRoomActivity", "图片已保存到系统相册", null)
                    }
                    if (tempFile.exists()) tempFile.delete()
                    kapiSavedPath
                } catch (exception: Exception) {
                    AppLogger.error("DarkRoomActivity", "保存图片失败: ${exception.message}", exception)
                    throw exception
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { savedPath ->
                        if (!isFinishing && !isDestroyed) {
                            hideLoadingDialog()
                            // Community callers get the resource string, and all others get the
                            // fixed Chinese text.
                            val toastMessage = if (mCallerId == "community")
                                getString(R.string.preview_media_result_save_success)
                            else
                                "图片保存成功"
                            ToastUtils.show(toastMessage, Toast.LENGTH_SHORT)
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

    /**
     * Runs inside one database transaction: directory checks, file copy and entity insert happen
     * together. Any failure after the copy deletes the copied file and throws an IOException that
     * carries the cause.
     */
    private fun saveImageToKapiAlbum(imageFile: File): String {
        return ResourceDataBase.DatabaseHolder.instance.runInTransaction(Callable {
            val localImageDir = getLocalImageDir()
            if (!localImageDir.exists() && !localImageDir.mkdirs()) {
                throw IOException("无法创建保存目录: " + localImageDir.absolutePath)
            }
            if (!isDirectoryWritable(localImageDir)) {
                throw IOException("保存目录不可写: " + localImageDir.absolutePath)
            }
            // The saved name prefixes the temporary name with a second timestamp, for example
            // darkroom_<t2>_darkroom_temp_<t1>.jpg.
            val fileName = "darkroom_" + System.currentTimeMillis() + "_" + imageFile.name
            val savedFile = File(localImageDir, fileName)
            AppLogger.info("DarkRoomActivity", "准备保存文件: " + savedFile.absolutePath, null)
            try {
                copyFile(imageFile, savedFile)
                if (!savedFile.exists() || savedFile.length() == 0L) {
                    throw IOException("文件复制失败，目标文件不存在或为空")
                }
                AppLogger.info(
                    "DarkRoomActivity",
                    "文件保存成功: " + savedFile.absolutePath + ", 大小: " + savedFile.length() + " bytes",
                    null
                )
                val mediaEntity = createMediaEntityForSavedImage(savedFile)
                ResourceDataBase.DatabaseHolder.instance.mediaDao.insert(mediaEntity)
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
                throw IOException("保存图片到数据库失败: " + exception.message, exception)
            }
        })
    }


    /**
     * Missing storage permission skips the gallery copy silently. Any non-zero result from
     * saveImageToGallery throws, which fails the surrounding save.
     */
    private fun saveImageToSystemAlbum(imageFile: File) {
        if (!PermissionUtils.hasStoragePermission(this)) {
            AppLogger.warn("DarkRoomActivity", "没有存储权限，无法保存到系统相册", null)
            return
        }
        val result = FileUtils.saveImageToGallery(imageFile, "暗房冲洗", 0L, false)
        if (result != 0) {
            throw IOException("保存到系统相册失败，错误码: $result")
        }
    }



    /**
     * Routes after a save. With no caller, the preview screen opens. A caller gets a
     * PreviewRefreshEvent, plus an album refresh unless its ID contains MediaControlFragment_.
     * Every path then finishes, and exceptions are swallowed.
     */
    private fun sendRefreshEvents(savedPath: String) {
        try {
            if (isFinishing() || isDestroyed) {
                return
            }
            if (shouldNavigateToPreviewActivity()) {
                navigateToPreviewActivity(savedPath)
                return
            }
            if (!TextUtils.isEmpty(mCallerId)) {
                AppEventBus.getInstance().post(PreviewRefreshEvent(savedPath, mCallerId))

                // A null caller would make contains return null, and != true then counts as a
                // match for posting. This branch only runs for a non-empty caller, so the null
                // case does not arise here.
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

            finish()
        } catch (exception: Exception) {
        }
    }

    /**
     * Fits the bitmap into a box maxSize330 wide by maxSize400 high while keeping its aspect
     * ratio, then moves the compare icon to the card's corner. A bitmap failing isBitmapSafe is
     * never shown.
     */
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


        // An image wider than the box's ratio is limited by width. With a 990 x 1200 box (ratio
        // 0.825), a 4000 x 3000 image (ratio 1.333) shows at 990 x 742, and a 3000 x 4000 image
        // (ratio 0.75) at 900 x 1200.
        val aspectRatio = bitmapWidth.toFloat() / bitmapHeight.toFloat()
        val maxRatio = maxSize330.toFloat() / maxSize400.toFloat()
        try {
            val (displayWidth, displayHeight) = if (aspectRatio > maxRatio) {
                maxSize330 to (maxSize330 / aspectRatio).toInt()
            } else {
                (maxSize400 * aspectRatio).toInt() to maxSize400
            }

            val layoutParams = mViewBinding.imgResult.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = displayWidth
            layoutParams.height = displayHeight
            layoutParams.gravity = Gravity.CENTER
            mViewBinding.imgResult.layoutParams = layoutParams

            mViewBinding.imgResult.setImageBitmap(bitmap)

            // The container size passed is the box itself, so the icon offsets are measured inside
            // that box, not inside the whole screen.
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
        // Pressing shows the original in imgResult, and lifting or a cancel restores the result.
        // ACTION_DOWN must return true, or the view would not receive the later UP event.
        mViewBinding.layoutShowOrigin.setOnTouchListener(View.OnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    showOriginalImage()
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    showFilteredImage()
                    true
                }

                else -> false
            }
        })
    }

    private fun shouldNavigateToPreviewActivity(): Boolean {
        // A null or empty caller means the screen was opened without a caller ID, and saving then
        // opens the preview screen instead of only posting events.
        return TextUtils.isEmpty(mCallerId)
    }

    /**
     * Manual intro for the intro button. Unlike the first-time version, it writes no flag and
     * silently ignores a missing list, config or parse result.
     */
    private fun showDarkRoomIntroDialog() {
        val gameplayList = mViewModel.gameplayList.value
        if (gameplayList.isNullOrEmpty()) {
            return
        }

        val darkRoomGameplay = gameplayList.find { it.darkRoomConfig != null } ?: return


        val darkRoomConfig = darkRoomGameplay.darkRoomConfig ?: return

        val darkRoomValue = darkRoomConfig.getParsedValue() ?: return
        try {
            val introDialogFragment = DarkRoomIntroDialogFragment.newInstance(darkRoomValue)
            introDialogFragment.show(supportFragmentManager, "DarkRoomIntroDialog")
        } catch (exception: Exception) {
        }
    }

    private var mImageFeedbackId: String? = null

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

        // The flag is written before showing, so a show that throws still counts as shown and the
        // intro is not retried. The literal is the same string as SP_KEY_DARKROOM_INTRO_SHOWN.
        mSPUtils.putBoolean("darkroom_intro_shown", true)

        try {
            val dialog = DarkRoomIntroDialogFragment.newInstance(content)
            dialog.show(supportFragmentManager, "DarkRoomIntroDialogFirstTime")
        } catch (e: Exception) {
            return
        }
    }

    /**
     * Cancel only closes the dialog and confirm finishes the activity. If the dialog cannot be
     * built or shown, the activity finishes directly.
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
     * Same shape as the developing dialog, with the texts for leaving after a develop. Failure to
     * build it also finishes the activity.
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
     * Dialog without images, used when the paths are missing or an upload failed. A success
     * reported by the dialog stores the server ID that handleRevokeFeedback later needs.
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
            ToastUtils.showToast("显示反馈弹窗失败", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Passes the current gameplay and both image URLs to the dialog. The URLs may be cached ones
     * from an earlier upload when neither image changed.
     */
    private fun showFeedbackDialogWithImages() {
        try {
            val gameplayId = mViewModel.getCurrentGameplayId()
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
            ToastUtils.showToast("显示反馈弹窗失败", Toast.LENGTH_SHORT)
        }
    }

    private fun showFilteredImage() {
        Logger2.logInfo(TAG, "显示滤镜处理结果", null)

        // Prefers the bitmap this activity holds and falls back to the ViewModel's. A recycled
        // bitmap is skipped with a warning, leaving whatever imgResult showed.
        val bitmapToShow = filteredBitmapReady ?: mViewModel.filteredBitmap.value

        bitmapToShow?.let { bitmap ->
            if (!bitmap.isRecycled) {
                if (currentStage == DarkRoomStage.AFTER_DEVELOP) {
                    mViewBinding.imgResult.setImageBitmap(bitmap)
                } else {
                    mViewBinding.imgResult.setImageBitmap(bitmap)
                }
            } else {
                Logger2.logWarning(TAG, "尝试显示已回收的滤镜Bitmap", null)
            }
        }
    }

    /**
     * Starts a 3000 ms bottom-to-top reveal of the result. A bitmap failing isBitmapSafe aborts
     * with a toast and a reset, and so does an exception while starting the animation.
     */
    private fun showFilteredResult(filteredBitmap: Bitmap) {
        Logger2.logInfo(TAG, "开始显示滤镜处理结果", null)

        if (!DarkRoomImageUtils.isBitmapSafe(filteredBitmap)) {
            Logger2.logError(TAG, "滤镜处理结果Bitmap过大，无法安全显示", null)
            ToastUtils.showToast("处理结果过大，请重试", Toast.LENGTH_SHORT)
            resetAnimationState()
            return
        }

        // Stays true until finishAnimation resets it, which blocks new develop taps and the
        // generate button while the reveal runs.
        isProcessingAnimation = true

        try {
            mViewBinding.imgResult.setImageBitmap(filteredBitmap)

            mViewBinding.animationContainer.startClipAnimation(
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
            ToastUtils.showToast("显示结果失败，请重试", Toast.LENGTH_SHORT)
            resetAnimationState()
        }
    }

    private fun showLoadingDialog() {
        try {
            // Dismisses any existing dialog first, so at most one is showing. A failure to show is
            // only logged.
            hideLoadingDialog()

            mLoadingDialog = DarkRoomLoadingDialog.newInstance()
            mLoadingDialog?.safeShow(supportFragmentManager, "darkroom_loading")
        } catch (e: Exception) {
            DebugLog.logError("显示加载对话框失败: ", e.message, TAG, null)
        }
    }

    private fun showOriginalImage() {
        // Used while the compare icon is held down. A missing or recycled original leaves the
        // result image in place.
        val originalBitmap = mViewModel.originalBitmap.value
        originalBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                if (currentStage == DarkRoomStage.AFTER_DEVELOP) {
                    mViewBinding.imgResult.setImageBitmap(bitmap)
                } else {
                    mViewBinding.imgResult.setImageBitmap(bitmap)
                }
            } else {
                Logger2.logWarning(TAG, "尝试显示已回收的原始Bitmap", null)
            }
        }
    }

    /**
     * Runs the 1000 ms top-to-bottom cover only before a develop and when no other animation runs.
     * Its end sets isNegativeCoverComplete, which handleGenerateClick requires, and re-enables the
     * buttons.
     */
    private fun startInitialNegativeAnimation() {
        if (isProcessingAnimation) {
            return
        }

        if (currentStage != DarkRoomStage.BEFORE_DEVELOP) {
            return
        }

        isProcessingAnimation = true
        isNegativeCoverComplete = false

        Logger2.logInfo(TAG, "开始初始负片遮盖动画", null)

        mViewBinding.animationContainer.visibility = View.VISIBLE
        mViewBinding.animationContainer.resetClip()

        mViewBinding.animationContainer.startClipAnimation(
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
     * Before a develop the plain back icon shows; after one, the close icon replaces it. The close
     * icon's click adds the develop guard and the delay.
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

    /**
     * Only the generate and intro buttons are changed; save, regenerate and feedback keep their
     * own state.
     */
    private fun updateButtonsEnabled(enabled: Boolean) {
        mViewBinding.tvRinseImmediately.isEnabled = enabled
        mViewBinding.imgRinseIntro.isEnabled = enabled

        if (enabled) {
            mViewBinding.tvRinseImmediately.setTextColor(Color.WHITE)
        } else {
            // Color.WHITE is 0xFFFFFFFF, so masking with 0x80FFFFFF leaves 0x80FFFFFF. That is
            // white at alpha 128 of 255, roughly half opacity.
            mViewBinding.tvRinseImmediately.setTextColor(Color.WHITE and 0x80FFFFFF.toInt())
        }
    }
    /**
     * A submitted state shows the enabled icon with no tint and white text. Otherwise the other
     * icon and its text use the same half-alpha white as disabled buttons.
     */
    private fun updateFeedbackUIState(isFeedbackSubmitted: Boolean) {
        if (isFeedbackSubmitted) {
            mViewBinding.ivFeedback.setImageResource(R.drawable.preview_dislike_enabled)
            mViewBinding.ivFeedback.imageTintList = null

            mViewBinding.tvFeedback.setTextColor(Color.WHITE)
        } else {
            mViewBinding.ivFeedback.setImageResource(R.drawable.preview_dislike_unabled)
            mViewBinding.ivFeedback.imageTintList = ColorStateList.valueOf(Color.WHITE and 0x80FFFFFF.toInt())

            mViewBinding.tvFeedback.setTextColor(Color.WHITE and 0x80FFFFFF.toInt())
        }
    }

    /**
     * Logs each gameplay's name and description; nothing is displayed.
     */
    private fun updateGameplayList(gameplayList: List<GameplayItem>) {
        // 目前只输出日志
        gameplayList.forEachIndexed {_, gameplay ->
            Logger2.info("DarkRoomActivity", "游戏玩法: ${gameplay.name}, 描述: ${gameplay.description}", null)
        }
    }


    /**
     * Starts filter initialization for the entrance read in initView. Its loading, download and
     * gameplay results arrive through the observers in initListener.
     */
    override fun initData() {
        mViewModel.initializeWithEntrance(mEntranceId)
    }

    /**
     * Inflates the layout and builds the binding by hand, looking up each id in turn. Any missing
     * id throws a NullPointerException naming that resource, including ids whose views are not
     * passed to the binding.
     */
    override fun initLayoutView(): View {
        val root = layoutInflater.inflate(R.layout.preview_activity_darkroom, null, false)
        val animationContainer = ViewBindings.findChildViewById<VClipDarkRoomAnimationLayout>(root, R.id.animationContainer)
        val btnRegenerate = ViewBindings.findChildViewById<TextView>(root, R.id.btn_regenerate)
        val btnSave = ViewBindings.findChildViewById<TextView>(root, R.id.btn_save)
        val constGenerate = ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.const_generate)
        val frameFilm = ViewBindings.findChildViewById<FrameLayout>(root, R.id.frame_film)
        val frameResult = ViewBindings.findChildViewById<FrameLayout>(root, R.id.frame_result)
        val imgFilm = ViewBindings.findChildViewById<ImageView>(root, R.id.img_film)
        val imgFilmBg = ViewBindings.findChildViewById<ImageView>(root, R.id.img_film_bg)
        val imgFilmOverlay = ViewBindings.findChildViewById<ImageView>(root, R.id.img_film_overlay)
        val imgLight = ViewBindings.findChildViewById<ImageView>(root, R.id.img_light)
        val imgResult = ViewBindings.findChildViewById<ImageView>(root, R.id.img_result)
        val imgRinseIntro = ViewBindings.findChildViewById<ImageView>(root, R.id.img_rinse_intro)
        val imgRinseLight = ViewBindings.findChildViewById<ImageView>(root, R.id.img_rinse_light)
        val imgSale = ViewBindings.findChildViewById<ImageView>(root, R.id.img_sale)
        val ivBack = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_back)
        val ivBackClose = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_back_close)
        val ivBackground = ViewBindings.findChildViewById<ImageView>(root, R.id.ivBackground)
        val ivFeedback = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_feedback)
        val ivShowOrigin = ViewBindings.findChildViewById<ImageView>(root, R.id.ivShowOrigin)
        val layoutFeedback = ViewBindings.findChildViewById<LinearLayout>(root, R.id.layout_feedback)
        val layoutMidTittle = ViewBindings.findChildViewById<TextView>(root, R.id.layoutMidTittle)
        val layoutShowOrigin = ViewBindings.findChildViewById<FrameLayout>(root, R.id.layoutShowOrigin)
        val llResultButtons = ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.ll_result_buttons)
        val llRinseDesc = ViewBindings.findChildViewById<LinearLayout>(root, R.id.ll_rinse_desc)
        val tvFeedback = ViewBindings.findChildViewById<TextView>(root, R.id.tv_feedback)
        val tvRinseDesc = ViewBindings.findChildViewById<TextView>(root, R.id.tv_rinse_desc)
        val tvRinseImmediately = ViewBindings.findChildViewById<TextView>(root, R.id.tv_rinse_immediately)
        if (animationContainer == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.animationContainer)}")
        }
        if (btnRegenerate == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.btn_regenerate)}")
        }
        if (btnSave == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.btn_save)}")
        }
        if (constGenerate == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.const_generate)}")
        }
        if (frameFilm == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.frame_film)}")
        }
        if (frameResult == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.frame_result)}")
        }
        if (imgFilm == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_film)}")
        }
        if (imgFilmBg == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_film_bg)}")
        }
        if (imgFilmOverlay == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_film_overlay)}")
        }
        if (imgLight == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_light)}")
        }
        if (imgResult == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_result)}")
        }
        if (imgRinseIntro == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_rinse_intro)}")
        }
        if (imgRinseLight == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_rinse_light)}")
        }
        if (imgSale == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.img_sale)}")
        }
        if (ivBack == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.iv_back)}")
        }
        if (ivBackClose == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.iv_back_close)}")
        }
        if (ivBackground == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.ivBackground)}")
        }
        if (ivFeedback == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.iv_feedback)}")
        }
        if (ivShowOrigin == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.ivShowOrigin)}")
        }
        if (layoutFeedback == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.layout_feedback)}")
        }
        if (layoutMidTittle == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.layoutMidTittle)}")
        }
        if (layoutShowOrigin == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.layoutShowOrigin)}")
        }
        if (llResultButtons == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.ll_result_buttons)}")
        }
        if (llRinseDesc == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.ll_rinse_desc)}")
        }
        if (tvFeedback == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.tv_feedback)}")
        }
        if (tvRinseDesc == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.tv_rinse_desc)}")
        }
        if (tvRinseImmediately == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.tv_rinse_immediately)}")
        }
        // Only the views listed here become binding fields, and the cast requires the layout's
        // root to be a ConstraintLayout.
        mViewBinding = PreviewActivityDarkroomBinding(
            root as ConstraintLayout,
            animationContainer,
            btnRegenerate,
            btnSave,
            constGenerate,
            frameFilm,
            frameResult,
            imgFilm,
            imgFilmBg,
            imgFilmOverlay,
            imgResult,
            imgRinseIntro,
            imgSale,
            ivBack,
            ivBackClose,
            ivFeedback,
            layoutFeedback,
            layoutMidTittle,
            layoutShowOrigin,
            llResultButtons,
            tvFeedback,
            tvRinseImmediately
        )
        return root
    }

    /**
     * Uploads whichever paths are non-null. With both, the original goes first and the result only
     * after the original succeeded; a single path uploads alone, and none goes straight to
     * completion. checkCompletion then clears the busy flag, closes the loading dialog, and caches
     * fresh URLs or restores cached ones. It then opens the matching feedback dialog and deletes
     * the temporary result file.
     */
    private fun uploadImagesWithCache(
        originalImagePath: String?,
        resultImagePath: String?,
        tempResultFile: File?
    ) {
        var originalUploadError: String? = null
        var resultUploadError: String? = null

        // 完成检查函数
        fun checkCompletion() {
            // Runs from whichever callback ends the sequence, either the last success or the first
            // failure, so the busy flag and loading dialog are cleared on both outcomes.
            mIsUploadingImages = false
            hideLoadingDialog()

            // 检查是否有上传错误
            if (originalUploadError != null || resultUploadError != null) {
                // The original's error is reported in preference to the result's. Either one falls
                // back to the dialog without images, and no URL is cached on that path.
                val errorMsg = originalUploadError ?: resultUploadError ?: "图片上传失败"
                Logger2.error("DarkRoomActivity", "图片上传失败: $errorMsg", null)
                ToastUtils.show("图片上传失败，将使用简化反馈", Toast.LENGTH_SHORT)
                showFeedbackDialogDirectly()
            } else {
                // 缓存图片URL信息
                if (originalImagePath != null && mOriginalImageUrl != null && mOriginalImageUrl!!.isNotEmpty()) {
                    // A path that was uploaded caches its fresh URL. An image that was skipped
                    // (null path) takes its URL from the cache instead, so both fields are filled
                    // before the dialog opens.
                    mCachedOriginalImageUrl = mOriginalImageUrl
                    AppHelpers.logInfo("缓存原图URL: ", mCachedOriginalImageUrl, "DarkRoomActivity", null)
                } else if (originalImagePath == null) {
                    mOriginalImageUrl = mCachedOriginalImageUrl
                }
                if (resultImagePath != null && mFilteredImageUrl != null && mFilteredImageUrl!!.isNotEmpty()) {
                    mCachedFilteredImageUrl = mFilteredImageUrl
                    AppHelpers.logInfo("缓存结果图URL: ", mCachedFilteredImageUrl, "DarkRoomActivity", null)
                } else if (resultImagePath == null) {
                    mFilteredImageUrl = mCachedFilteredImageUrl
                }

                // 图片上传成功，显示带图片的反馈弹窗
                Logger2.info("DarkRoomActivity", "图片上传完成，原图URL: $mOriginalImageUrl, 结果图URL: $mFilteredImageUrl", null)
                showFeedbackDialogWithImages()
            }

            // 清理临时文件
            tempResultFile?.let { file ->
                try {
                    if (file.exists()) {
                        file.delete()
                    }
                } catch (e: Exception) {
                    Logger2.warn("DarkRoomActivity", "清理临时文件失败", e)
                }
            }
        }

        // 顺序上传图片：先上传原图，成功后再上传结果图
        if (originalImagePath != null && resultImagePath != null) {
            // When the original fails, the result upload never starts, so only one error can be
            // set on this path.
            Logger2.info("DarkRoomActivity", "顺序上传：先上传原图，再上传结果图", null)
            
            // 第一步：上传原图
            mOSSUploadManager?.upload(object : H5WebFragment.UploadCallback {
                override fun onSuccess(url: String) {
                    Logger2.info("DarkRoomActivity", "原图上传成功: $url", null)
                    mOriginalImageUrl = url
                    
                    // 第二步：原图上传成功后，上传结果图
                    Logger2.info("DarkRoomActivity", "开始上传结果图", null)
                    mOSSUploadManager?.upload(object : H5WebFragment.UploadCallback {
                        override fun onSuccess(resultUrl: String) {
                            Logger2.info("DarkRoomActivity", "结果图上传成功: $resultUrl", null)
                            mFilteredImageUrl = resultUrl
                            checkCompletion()
                        }
                        
                        override fun onError(error: String) {
                            Logger2.error("DarkRoomActivity", "结果图上传失败: $error", null)
                            resultUploadError = error
                            checkCompletion()
                        }
                    }, resultImagePath)
                }
                
                override fun onError(error: String) {
                    Logger2.error("DarkRoomActivity", "原图上传失败: $error", null)
                    originalUploadError = error
                    checkCompletion()
                }
            }, originalImagePath)
            
        } else if (originalImagePath != null) {
            // 只上传原图
            Logger2.info("DarkRoomActivity", "只上传原图", null)
            mOSSUploadManager?.upload(object : H5WebFragment.UploadCallback {
                override fun onSuccess(url: String) {
                    Logger2.info("DarkRoomActivity", "原图上传成功: $url", null)
                    mOriginalImageUrl = url
                    checkCompletion()
                }

                override fun onError(error: String) {
                    Logger2.error("DarkRoomActivity", "原图上传失败: $error", null)
                    originalUploadError = error
                    checkCompletion()
                }
            }, originalImagePath)
        } else if (resultImagePath != null) {
            // 只上传结果图
            Logger2.info("DarkRoomActivity", "只上传结果图", null)
            mOSSUploadManager?.upload(object : H5WebFragment.UploadCallback {
                override fun onSuccess(url: String) {
                    Logger2.info("DarkRoomActivity", "结果图上传成功: $url", null)
                    mFilteredImageUrl = url
                    checkCompletion()
                }

                override fun onError(error: String) {
                    Logger2.error("DarkRoomActivity", "结果图上传失败: $error", null)
                    resultUploadError = error
                    checkCompletion()
                }
            }, resultImagePath)
        } else {
            // 没有图片需要上传
            checkCompletion()
        }
    }

    override fun getLayoutId(): Int {
        return -1
    }

    /**
     * Wires every ViewModel LiveData to a companion handler. All observers are bound to this
     * activity's lifecycle, so updates arrive only while it is at least started, and the latest
     * value is delivered again after a restart.
     */
    override fun initListener() {
        // 加载状态
        mViewModel.loadingState.observe(this) { state ->
            AppLogger.info("DarkRoomActivity", "loadingState=$state", null)
            onLoadingStateChanged(this, state)
        }

        // 下载数据
        mViewModel.downloadBean.observe(this) { bean ->
            AppLogger.info("DarkRoomActivity", "downloadBean=$bean", null)
            onDownloadStateChanged(this, bean)
        }

        // 玩法列表
        mViewModel.gameplayList.observe(this) { list ->
            AppLogger.info("DarkRoomActivity", "gameplayList=$list", null)
            onGameplayListLoaded(this, list)
        }

        // 冲洗处理状态
        mViewModel.processingState.observe(this) { state ->
            when (state) {
                // currentStage follows the processing state before the handler runs. A failed
                // develop therefore returns to BEFORE_DEVELOP, and back closes the screen at once.
                ProcessingState.PROCESSING -> currentStage = DarkRoomStage.DEVELOPING
                ProcessingState.SUCCESS -> currentStage = DarkRoomStage.AFTER_DEVELOP
                ProcessingState.ERROR -> currentStage = DarkRoomStage.BEFORE_DEVELOP
                ProcessingState.IDLE -> Unit
                else -> Unit
            }
            onProcessingStateChanged(this, state)
        }

        // 滤镜结果图
        mViewModel.filteredBitmap.observe(this) { bitmap ->
            filteredBitmapReady = bitmap
            // The field is assigned here for every value, including null, before the handler runs.
            // The handler assigns it again only for a non-null, unrecycled bitmap.
            onFilteredBitmapReceived(this, bitmap)
        }

        // 原图
        mViewModel.originalBitmap.observe(this) { bitmap ->
            if (bitmap != null) {
                // The Glide load in displayOriginalImage and the handler's setImageBitmap both
                // target imgFilm. The handler also prepares the overlay and starts the cover.
                displayOriginalImage()
            }
            onOriginalBitmapReceived(this, bitmap)
        }

        // 错误信息
        mViewModel.errorMessage.observe(this) { message ->
            AppLogger.warn("DarkRoomActivity", "errorMessage=$message", null)
            onErrorMessageReceived(this, message)
        }
    }

    /**
     * Reads the three extras, creates the ViewModel and the upload manager, and registers the back
     * callback and click listeners. It then either starts showing the image or hands off to photo
     * selection.
     */
    override fun initView() {
        // A missing extra falls back to the default entrance ID.
        mEntranceId = intent.getStringExtra("extra_entrance_id") ?: DEFAULT_ENTRANCE_ID
        mImagePath = intent.getStringExtra("extra_image_path")
        mCallerId = intent.getStringExtra("extra_caller_id")
        
        mViewModel = ViewModelProvider(this).get(DarkRoomViewModel::class.java)
        mSPUtils = SPGlobal.packageSPUtils
        
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        
        // One upload manager per activity instance. onDestroy cancels its task, detaches its
        // callback and drops it.
        mOSSUploadManager = OssUploadManager2("darkroom_photo")
        
        
        // 初始化原图哈希值
        initOriginalImageHash()

        // 布局完成后执行
        mViewBinding.imgFilm.post {
            // Runs from imgFilm's message queue after initView returns, and is skipped if the
            // activity is already closing.
            if (!isFinishing && !isDestroyed) {
                onInitialLayout(this)
            }
        }

        // 返回按钮点击事件
        mViewBinding.ivBack.setOnClickListener { handleBackAction() }

        // 反馈按钮点击事件
        mViewBinding.layoutFeedback.setOnClickListener {
            // Feedback taps are ignored during a develop, with the stage checked at tap time. The
            // handler runs after DOUBLE_CLICK_DELAY, and isFastClick then filters repeats.
            if (currentStage == DarkRoomStage.DEVELOPING) return@setOnClickListener
            mViewBinding.layoutFeedback.postDelayed({
                onFeedbackButtonClick(this)
            }, PreviewConstants.DOUBLE_CLICK_DELAY)
        }

        // 冲洗按钮点击事件
        mViewBinding.tvRinseImmediately.setOnClickListener { onGenerateButtonClick(this) }

        // 保存按钮点击事件
        mViewBinding.btnSave.setOnClickListener { onSaveButtonClick(this) }

        // 重新冲洗按钮点击事件
        mViewBinding.btnRegenerate.setOnClickListener {
            // Regenerating runs after DOUBLE_CLICK_DELAY rather than at once.
            mViewBinding.btnRegenerate.postDelayed({
                onRegenerateButtonClick(this)
            }, PreviewConstants.DOUBLE_CLICK_DELAY)
        }

        // 冲洗介绍按钮点击事件
        mViewBinding.imgRinseIntro.setOnClickListener { onIntroButtonClick(this) }

        // 返回容器点击事件
        mViewBinding.ivBackClose.setOnClickListener {
            // The close icon has the same develop guard and delay as feedback, then reports the
            // leave and applies the stage's back rule.
            if (currentStage == DarkRoomStage.DEVELOPING) return@setOnClickListener
            mViewBinding.ivBackClose.postDelayed({
                reportLeaveClick()
                handleBackAction()
            }, PreviewConstants.DOUBLE_CLICK_DELAY)
        }

        // 初始化反馈UI状态
        updateFeedbackUIState(false)

        // 设置对比图片的tint值（半透明白色）
        mViewBinding.ivFeedback.imageTintList = ColorStateList.valueOf(-2130706433)
        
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
            // The photo selection screen receives the same entrance and caller, and this instance
            // finishes right away, so none of the display setup below runs.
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
     * 生命周期：重新可见时根据当前阶段恢复 ImageView 显示
     */
    override fun onStart() {
        // Rebuilds what onStop cleared, choosing by stage: the original and overlay before a
        // develop, the original during one, and the result after. A recycled result falls back to
        // the ViewModel's copy; a null result leaves the view empty.
        super.onStart()
        try {
            // 根据当前阶段恢复显示
            when (currentStage) {
                DarkRoomStage.DEVELOPING -> {
                    // 冲洗中，显示原图
                    displayOriginalImage()
                    if (mViewBinding.animationContainer.visibility == View.VISIBLE) {
                        AppLogger.info("DarkRoomActivity", "onStart: 冲洗中状态，动画容器已可见", null)
                    }
                }
                DarkRoomStage.AFTER_DEVELOP -> {
                    // 冲洗后，恢复结果图
                    filteredBitmapReady?.let { bitmap ->
                        if (!bitmap.isRecycled) {
                            mViewBinding.imgResult.setImageBitmap(bitmap)
                            AppLogger.info("DarkRoomActivity", "onStart: 恢复结果图显示", null)
                        } else {
                            // 结果图已被回收，尝试从ViewModel重新加载
                            AppLogger.warn("DarkRoomActivity", "onStart: 结果图已被回收，尝试重新加载", null)
                            mViewModel.filteredBitmap.value?.let { bitmap ->
                                if (!bitmap.isRecycled) {
                                    mViewBinding.imgResult.setImageBitmap(bitmap)
                                }
                            }
                        }
                    }
                }
                DarkRoomStage.BEFORE_DEVELOP -> {
                    // 冲洗前，显示原图
                    displayOriginalImage()
                    mViewModel.originalBitmap.value?.let { bitmap ->
                        if (!bitmap.isRecycled) {
                            prepareNegativeOverlay(bitmap)
                        }
                    }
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
        // Clears the three image views, so no view refers to a bitmap while the screen is hidden.
        // onStart restores them according to the stage.
        super.onStop()
        try {
            // 清空 ImageView 引用
            mViewBinding.imgFilm.setImageDrawable(null)
            mViewBinding.imgResult.setImageDrawable(null) // 结果图
            mViewBinding.imgFilmOverlay.setImageDrawable(null)
            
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
    
    /**
     * 生命周期：销毁时清理
     */
    override fun onDestroy() {
        // Teardown runs in this order: stop animations, recycle bitmaps unless the configuration
        // is changing, dispose Rx work, remove the back callback, cancel any upload, then clear
        // the time values. The leave event goes last.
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
            // The callback is detached as well as the task cancelled, so a late upload result has
            // nothing in this destroyed activity to call.
            it.uploadTask?.cancel()
            it.uploadTask = null
            it.callback = null
        }
        mOSSUploadManager = null
        
        // 清理原图时间相关缓存
        clearOriginalImageTimeInfo()
        mViewBinding.imgFilm.setImageBitmap(null)
        mViewBinding.imgFilmOverlay.setImageBitmap(null)
        System.gc()
        // Sent after teardown using the last stage reached, unless a leave was already reported;
        // any failure while reporting is swallowed so it cannot break onDestroy.
        if (!mLeaveReported) reportLeaveClick()
    }

    /**
     * Holds the extra keys, the launch helpers and the static handlers that the observers and
     * click listeners call. Each handler receives the activity explicitly and reaches into its
     * private members.
     */
    companion object {

        /** 原始图片路径 */
        const val EXTRA_IMAGE_PATH = "extra_image_path"
        
        /** 调用方ID */
        const val EXTRA_CALLER_ID = "extra_caller_id"
        
        /** 入口ID */
        const val EXTRA_ENTRANCE_ID = "extra_entrance_id"
        
        /**
         * Same string as the literal tag many log calls in the activity pass directly.
         */
        private const val TAG = "DarkRoomActivity"
        private const val SP_KEY_DARKROOM_INTRO_SHOWN = "darkroom_intro_shown"
        
        /**
         * Used when extra_entrance_id is missing, and as the default entrance in both launch
         * helpers.
         */
        private var DEFAULT_ENTRANCE_ID = "1"
    

        // 静态监听器方法
        private fun onExitButtonClick(activity: DarkRoomActivity)
        {
            // isFastClick drops rapid repeats before anything is reported or shown. Each click
            // handler below starts with the same guard.
            if (ClickUtils.isFastClick()) return
            activity.reportLeaveClick()
            activity.showExitConfirmDialog()
        }

        private fun onGenerateButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            // The click is tracked before the login check, so taps by logged-out users are counted
            // too.
            applogger.Logger2.trackEvent("darkPage_developfilm_click")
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
            applogger.Logger2.trackEvent("darkPage_save_click")
            activity.handleSaveClick()
        }

        private fun onFeedbackButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            // Without a connection the local toggle runs; online, the server-backed path runs.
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
            applogger.Logger2.trackEvent("darkPage_developAgain_click")
            activity.handleRegenerateClick()
        }

        private fun onBackButtonClick(activity: DarkRoomActivity)
        {
            if (ClickUtils.isFastClick()) return
            activity.reportLeaveClick()
            activity.handleBackAction()
        }

        /**
         * Layout-dependent setup run from the post in initView.
         */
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

            // Loading shows the dialog and disables only the intro button. Every other state hides
            // the dialog and enables the buttons unless an animation is running.
            when (state)
            {
                LoadingState.LOADING ->
                {
                    activity.showLoadingDialog()
                    // The loading start disables only the intro button. The other buttons are left to
                    // updateButtonsEnabled on the later states, which enables it again.
                    activity.mViewBinding.imgRinseIntro.isEnabled = false
                }

                LoadingState.SUCCESS ->
                {
                    activity.hideLoadingDialog()
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                LoadingState.ERROR ->
                {
                    activity.hideLoadingDialog()
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                LoadingState.IDLE ->
                {
                    activity.hideLoadingDialog()
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                // A null state throws, so the ViewModel must never post null to loadingState.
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
            // The branch texts show 1 as in progress with a progress value, 2 as done and 0 as
            // failed; any other status is ignored.
            when (info.downloadStatus)
            {
                1 -> activity.updateLoadingProgress("下载滤镜中...", info.progress)
                2 -> Logger2.info("DarkRoomActivity", "滤镜下载完成", null)
                0 -> ToastUtils.showToast("滤镜下载失败", Toast.LENGTH_SHORT)
            }
        }

        private fun onProcessingStateChanged(activity: DarkRoomActivity, state: ProcessingState?)
        {
            // Processing disables the buttons. An error shows a toast, resets the animation flags
            // and re-enables the buttons. Success and idle hide the dialog. A null state throws,
            // as in onLoadingStateChanged.
            when (state)
            {
                ProcessingState.PROCESSING ->
                {
                    Logger2.info("DarkRoomActivity", "滤镜处理中...", null)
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
                    ToastUtils.showToast("滤镜应用失败", Toast.LENGTH_SHORT)
                    activity.resetAnimationState()
                    activity.updateButtonsEnabled(true)
                }

                ProcessingState.IDLE ->
                {
                    activity.hideLoadingDialog()
                    activity.updateButtonsEnabled(!activity.isProcessingAnimation)
                }

                null -> throw NoWhenBranchMatchedException()
            }
        }

        private fun onFilteredBitmapReceived(activity: DarkRoomActivity, bitmap: Bitmap?)
        {
            // The reveal starts only when the cover has finished; otherwise the bitmap is kept in
            // filteredBitmapReady. handleGenerateClick already requires the finished cover, so a
            // normal develop reaches the reveal.
            if (bitmap != null && !bitmap.isRecycled)
            {
                Logger2.info("DarkRoomActivity", "滤镜处理完成，准备显示结果", null)
                activity.filteredBitmapReady = bitmap
                if (activity.isNegativeCoverComplete)
                {
                    activity.showFilteredResult(bitmap)
                }
            }
        }

        private fun onOriginalBitmapReceived(activity: DarkRoomActivity, bitmap: Bitmap?)
        {
            // A live original goes into imgFilm, gets its negative overlay, and starts the cover
            // animation. The cover refuses to run outside BEFORE_DEVELOP or during another
            // animation.
            if (bitmap != null && !bitmap.isRecycled)
            {
                activity.mViewBinding.imgFilm.setImageBitmap(bitmap)
                activity.prepareNegativeOverlay(bitmap)
                activity.startInitialNegativeAnimation()
            }
        }

        private fun onErrorMessageReceived(activity: DarkRoomActivity, message: String)
        {
            // Empty messages are ignored. Others close the loading dialog and are shown in the
            // form getUserFriendlyErrorMessage produces, while the raw text is logged.
            if (message.isNotEmpty())
            {
                activity.hideLoadingDialog()
                val friendlyMessage = activity.getUserFriendlyErrorMessage(message)
                ToastUtils.showToast(friendlyMessage, Toast.LENGTH_SHORT)
                Logger2.error("DarkRoomActivity", "错误信息: $message", null)
            }
        }
    

    

        /**
         * Length of the cover animation; the reveal uses its own fixed 3000 ms in
         * showFilteredResult.
         */
        private const val ANIMATION_DURATION_NEGATIVE = 1000L

        /**
         * Both helpers below only invoke the given function with the value and return nothing
         * else.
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

        private fun handleRevokeFeedbackCallback(function: (Any?) -> Unit, value: Any?) = function(value)

        private fun initOriginalImageHashCallback(function: (Any?) -> Unit, value: Any?) = function(value)
    


        /**
         * Launches with an explicit image path, so initView skips photo selection. The caller ID
         * is added only when non-null.
         */
        fun startWithImage(
            context: Context,
            imagePath: String,
            entranceId: String = DEFAULT_ENTRANCE_ID,
            callerId: String? = null
        ) {
            val intent = Intent(context, DarkRoomActivity::class.java)
            intent.putExtra("extra_entrance_id", entranceId)
            intent.putExtra("extra_image_path", imagePath)
            callerId?.let { intent.putExtra("extra_caller_id", it) }
            context.startActivity(intent)
        }

        /**
         * Delegates to PhotoSelectionActivity.launch, passing the dark-room title, the entrance
         * and the caller through unchanged.
         */
        fun startWithPhotoSelection(
            context: Context,
            entranceId: String? = DEFAULT_ENTRANCE_ID,
            callerId: String? = null
        ) {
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
}
