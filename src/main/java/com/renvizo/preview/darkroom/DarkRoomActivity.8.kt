package com.renvizo.preview.darkroom

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.d
import androidx.viewbinding.ViewBindings
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R
import com.renvizo.preview.darkroom.bean.GameplayItem
import com.renvizo.preview.darkroom.widget.VClipDarkRoomAnimationLayout
import com.renvizo.preview.databinding.PreviewActivityDarkroomBinding
import com.renvizo.preview.fragment.H5WebFragment
import com.renvizo.preview.utils.OssUploadManager2
import logging.Logger2
import java.io.File

@Route(path = "/preview/DarkRoom")
class DarkRoomActivity : BaseFullActivity(){

    private lateinit var mViewBinding: PreviewActivityDarkroomBinding

    private lateinit var mViewModel: DarkRoomViewModel
    private var mEntranceId: String = DEFAULT_ENTRANCE_ID // 页面入口ID
    private var mOSSUploadManager: OssUploadManager2? = null
    private var mOriginalImageUrl: String? = null
    private var mFilteredImageUrl: String? = null
    /**
     * This is set back to false in checkCompletion, once the uploads in uploadImagesWithCache have
     * finished or failed.
     */
    private var mIsUploadingImages: Boolean = false

    // 图片URL缓存机制
    private var mCachedOriginalImageUrl: String? = null
    private var mCachedFilteredImageUrl: String? = null

    private fun updateButtonsEnabled(enabled: Boolean) {
        mViewBinding.tvRinseImmediately.isEnabled = enabled
        mViewBinding.imgRinseIntro.isEnabled = enabled

        if (enabled) {
            mViewBinding.tvRinseImmediately.setTextColor(Color.WHITE)
        } else {
            // The 0x80 alpha byte gives about 50% opacity, which dims the button text while it is
            // disabled.
            mViewBinding.tvRinseImmediately.setTextColor(Color.WHITE and 0x80FFFFFF.toInt())
        }
    }
    private fun updateFeedbackUIState(isFeedbackSubmitted: Boolean) {
        if (isFeedbackSubmitted) {
            mViewBinding.ivFeedback.setImageResource(R.drawable.preview_dislike_enabled)
            mViewBinding.ivFeedback.imageTintList = null

            mViewBinding.tvFeedback.setTextColor(Color.WHITE)
        } else {
            mViewBinding.ivFeedback.setImageResource(R.drawable.preview_dislike_unabled)
            // Without the tint, the "unabled" drawable keeps its own colours. The tint dims it to
            // match the half-opacity label below, and setting the tint to null in the submitted
            // state restores the drawable's own colours.
            mViewBinding.ivFeedback.imageTintList = ColorStateList.valueOf(Color.WHITE and 0x80FFFFFF.toInt())

            mViewBinding.tvFeedback.setTextColor(Color.WHITE and 0x80FFFFFF.toInt())
        }
    }

    private fun updateGameplayList(gameplayList: List<GameplayItem>) {
        // 目前只输出日志
        gameplayList.forEachIndexed {_, gameplay ->
            Logger2.info("DarkRoomActivity", "游戏玩法: ${gameplay.name}, 描述: ${gameplay.description}", null)
        }
    }


    override fun initData() {
        // mEntranceId is DEFAULT_ENTRANCE_ID unless something reassigns it before initData runs.
        mViewModel.initializeWithEntrance(mEntranceId)
    }

    override fun initLayoutView(): View {
        // The layout is inflated with a null parent and attachToRoot=false, so the root's own
        // layout params come from the activity when this view is returned.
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
        // Each required child must exist in the inflated layout. A missing one fails at once with
        // the resource name instead of causing a later null dereference.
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
        // The cast needs the layout root to be a ConstraintLayout. imgLight, imgRinseLight,
        // ivBackground, ivShowOrigin, llRinseDesc and tvRinseDesc are checked for presence above
        // but are not passed into the binding.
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
     * Uploads the original and/or result image, then shows the feedback dialog. When both paths
     * are given, the uploads run one after another, never in parallel, so checkCompletion runs
     * exactly once per call: after the result upload, or after the first failure. A null path
     * means "reuse the URL cached by an earlier successful upload", not "no image".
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
            // Runs on every exit path, success or error, so the uploading flag and the loading
            // dialog are always cleared once checkCompletion is reached. If mOSSUploadManager is
            // null, no callback ever fires and checkCompletion is never reached from the upload
            // branches.
            mIsUploadingImages = false
            hideLoadingDialog()

            // 检查是否有上传错误
            if (originalUploadError != null || resultUploadError != null) {
                // The original upload's error takes precedence. The literal fallback cannot be
                // reached, because this branch needs at least one error to be non-null.
                val errorMsg = originalUploadError ?: resultUploadError ?: "图片上传失败"
                Logger2.error("DarkRoomActivity", "图片上传失败: $errorMsg", null)
                ToastUtils.show("图片上传失败，将使用简化反馈", Toast.LENGTH_SHORT)
                showFeedbackDialogDirectly()
            } else {
                // 缓存图片URL信息
                if (originalImagePath != null && mOriginalImageUrl != null && mOriginalImageUrl!!.isNotEmpty()) {
                    mCachedOriginalImageUrl = mOriginalImageUrl
                    d.y("缓存原图URL: ", mCachedOriginalImageUrl, "DarkRoomActivity", null)
                } else if (originalImagePath == null) {
                    mOriginalImageUrl = mCachedOriginalImageUrl
                }
                // Same rule as for the original image, applied to the result image and its cache.
                if (resultImagePath != null && mFilteredImageUrl != null && mFilteredImageUrl!!.isNotEmpty()) {
                    mCachedFilteredImageUrl = mFilteredImageUrl
                    d.y("缓存结果图URL: ", mCachedFilteredImageUrl, "DarkRoomActivity", null)
                } else if (resultImagePath == null) {
                    mFilteredImageUrl = mCachedFilteredImageUrl
                }

                // 图片上传成功，显示带图片的反馈弹窗
                Logger2.info("DarkRoomActivity", "图片上传完成，原图URL: $mOriginalImageUrl, 结果图URL: $mFilteredImageUrl", null)
                // Reached only when neither upload reported an error. The URLs shown may mix fresh
                // uploads with cached ones.
                showFeedbackDialogWithImages()
            }

            // 清理临时文件
            tempResultFile?.let { file ->
                try {
                    // The temp file is removed whether the upload succeeded or failed. A failure
                    // to delete is only logged and does not change the feedback flow.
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
            Logger2.info("DarkRoomActivity", "顺序上传：先上传原图，再上传结果图", null)
            
            // 第一步：上传原图
            mOSSUploadManager?.upload(object : H5WebFragment.UploadCallback {
                override fun onSuccess(url: String) {
                    Logger2.info("DarkRoomActivity", "原图上传成功: $url", null)
                    mOriginalImageUrl = url
                    
                    // 第二步：原图上传成功后，上传结果图
                    Logger2.info("DarkRoomActivity", "开始上传结果图", null)
                    // The result upload starts only inside the original's success callback. If the
                    // original fails, the result image is never uploaded, and resultUploadError
                    // stays null.
                    mOSSUploadManager?.upload(object : H5WebFragment.UploadCallback {
                        override fun onSuccess(resultUrl: String) {
                            Logger2.info("DarkRoomActivity", "结果图上传成功: $resultUrl", null)
                            mFilteredImageUrl = resultUrl
                            checkCompletion()
                        }
                        
                        override fun onError(error: String) {
                            Logger2.error("DarkRoomActivity", "结果图上传失败: $error", null)
                            // mOriginalImageUrl is already set to the new URL at this point.
                            // Because an error is recorded, checkCompletion takes the error
                            // branch, so the cache is not updated with that URL.
                            resultUploadError = error
                            checkCompletion()
                        }
                    }, resultImagePath)
                }
                
                // Only this error triggers checkCompletion in the two-image path. The nested
                // result upload is skipped.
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
}
