/*
 * Shows a bottom-sheet share panel for media held as two parallel lists: file paths, and integer
 * type codes (0 image, 1 or 2 video, 3 Live photo sent as its video file). The companion factories
 * or setShareImagePath also set a share mode. A single plain image bound for WeChat or Moments
 * goes through ShareSDK after a client check and a 300 ms delay. Other share cases launch system
 * share intents via ShareIntentHelper, aimed at an app package. Outcomes reach ShareResultCallback
 * under a lowercase channel name, and the host activity must be set before a button is tapped.
 */
package com.renvizo.preview.share

import util.Logger2
import util.PathUtils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

import cn.sharesdk.douyin.Douyin
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tiktok.Tiktok
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvizo.common.global.GraySwitch
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.ShareIntentHelper
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R

import java.io.File
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import java.util.UUID

/**
 * Configured through plain fields that the companion factories and public setters fill before
 * display. The click handlers read these fields at tap time, so a setter called after the panel is
 * shown still affects the next share.
 */
class ShareDialogFragment : BottomSheetDialogFragment() {

    /**
     * Root view inflated in onCreateView; the child lookups in onViewCreated use the view passed
     * there rather than this field.
     */
    private var contentView: View? = null
    /**
     * Invoked by the download button; while it is null the tap only logs and the panel stays open.
     */
    private var downloadCallback: DownloadCallback? = null
    /**
     * Called by the community button only when no entry carries a video or Live type code; when
     * null, that tap just closes the panel.
     */
    private var communityPublishCallback: CommunityPublishCallback? = null
    /**
     * Receives every outcome the panel reports, and null drops them silently. Channel strings come
     * either from fixed literals such as "wechat" on the intent routes or from the ShareSDK
     * platform name lowercased with Locale.ROOT.
     */
    private var shareResultCallback: ShareResultCallback? = null

    /**
     * Fallback path for the ShareSDK single-image branch, used only when no type-0 entry exists on
     * disk and _shareImageUrl is empty.
     */
    private var _shareImagePath: String? = null
    /**
     * Remote image address handed to ShareSDK as an image URL; the single-image branch tries it
     * before _shareImagePath.
     */
    private var _shareImageUrl: String? = null
    /**
     * Context for the package lookups, ShareSDK params and share intents. The intent routes run
     * their mode dispatch only inside a non-null check on this field.
     */
    private var _hostActivity: Activity? = null
    private var closeIcon: ImageView? = null
    /**
     * Target of both the enter animation in onViewCreated and the exit animation in doDismiss.
     */
    private var contentLayout: View? = null
    /**
     * Tapping the mask outside the content behaves exactly like the close icon.
     */
    private var maskLayout: View? = null

    /**
     * Starts as SINGLE_IMAGE, which is what a fragment built with the plain constructor plus
     * setShareImagePath keeps. Every share route branches on this value.
     */
    private var shareMode: ShareMode = ShareMode.SINGLE_IMAGE
    /**
     * Indexed in step with shareMediaTypes. The lookups below skip any path whose index has no
     * type code.
     */
    private var shareMediaPaths: List<String>? = null
    /**
     * One type code per path. A null list, as newInstanceLegacy leaves it, makes every path lookup
     * return null or an empty list and makes both media checks false.
     */
    private var shareMediaTypes: List<Int>? = null

    // 是否由内容区域执行进出动画
    var animationByContent: Boolean = true

    /**
     * Set once by the factory. SINGLE_VIDEO also covers a single Live photo (code 3), and
     * MULTIPLE_VIDEOS may mix codes 1, 2 and 3.
     */
    enum class ShareMode {
        SINGLE_IMAGE,      // 单张图片分享
        SINGLE_VIDEO,      // 单个视频分享
        MULTIPLE_IMAGES,   // 多图分享
        MULTIPLE_VIDEOS    // 多视频分享
    }

    data class DownloadResult(val successCount: Int, val failedCount: Int)

    /**
     * On the intent routes this is called right after the ShareIntentHelper call returns, so
     * success there means the share was launched, not that the target app confirmed it.
     */
    private fun reportShareSuccess(channel: String) {
        shareResultCallback?.onShareResult(channel, true)
    }

    /**
     * Reached by each refusal path: missing client, no usable file, a mode the platform cannot
     * take, and ShareSDK error or cancel.
     */
    private fun reportShareFail(channel: String) {
        shareResultCallback?.onShareResult(channel, false)
    }

    /**
     * Takes no arguments, so the host must already know which media to save; the panel closes
     * itself after calling it.
     */
    interface DownloadCallback {
        fun onDownloadAllSelected()
    }

    /**
     * Called with no arguments once the media check passes; the panel then closes whether or not a
     * callback was set.
     */
    interface CommunityPublishCallback {
        fun onCommunityPublish()
    }

    /**
     * success is false for errors and user cancels alike; channel is lowercase but not from one
     * fixed vocabulary.
     */
    interface ShareResultCallback {
        fun onShareResult(channel: String, success: Boolean)
    }

    /**
     * Binds the domestic button row. Every lookup here except share_xhs uses !!, so the layout
     * must contain those ids or this setup throws a NullPointerException. share_xhs is optional
     * and is made visible only when present.
     */
    private fun setupDomesticShareButtons(rootView: View) {
        // 下载图片、发布社区（根据社区灰度显示）、抖音
        rootView.findViewById<View>(R.id.share_download)!!.apply {
            // The download button follows the same community gray switch as the community button,
            // so both appear or hide together.
            visibility = if (GraySwitch.enableCommunity) View.VISIBLE else View.GONE
            setOnClickListener {
                downloadImage()
            }
        }
        rootView.findViewById<View>(R.id.share_community)!!.apply {
            visibility = if (GraySwitch.enableCommunity) View.VISIBLE else View.GONE
            setOnClickListener { shareCommunity() }
        }
        rootView.findViewById<View>(R.id.share_douyin)!!.apply {
            visibility = if (isDouyinVisible) View.VISIBLE else View.GONE
            setOnClickListener { shareDouyin() }
        }

        // 微信、朋友圈、微博、小红书
        rootView.findViewById<View>(R.id.share_wechat)!!.setOnClickListener {
            shareWechat()
        }
        rootView.findViewById<View>(R.id.share_moments)!!.setOnClickListener {
            shareMoments()
        }
        rootView.findViewById<View>(R.id.share_weibo)!!.setOnClickListener {
            shareWeibo()
        }
        rootView.findViewById<View>(R.id.share_xhs)?.apply {
            visibility = View.VISIBLE
            setOnClickListener { shareXhs() }
        }
    }

    private fun setupOverseasShareButtons(rootView: View) {
        // TikTok、Ins、Twitter
        rootView.findViewById<View>(R.id.share_tiktok)!!.setOnClickListener {
            shareTiktok()
        }
        rootView.findViewById<View>(R.id.share_ins)!!.setOnClickListener {
            shareIns()
        }
        rootView.findViewById<View>(R.id.share_twitter)!!.setOnClickListener {
            shareTwitter()
        }

        // Threads、海外微信
        rootView.findViewById<View>(R.id.share_threads)!!.setOnClickListener {
            shareThreads()
        }
        rootView.findViewById<View>(R.id.share_wechat_overseas)!!.setOnClickListener {
            shareWechatOverseas()
        }
    }

    /**
     * Keeps the dialog the superclass builds and only swaps its window animations for the panel's
     * own style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 设置自定义动画
        dialog.window?.setWindowAnimations(R.style.preview_ShareDialogAnimation)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, so the fragment machinery attaches it to the dialog
        // window itself.
        contentView = inflater.inflate(R.layout.preview_fragment_share_dialog, container, false)
        return contentView
    }

    /**
     * Wires the close targets, runs the enter animation and binds the buttons. animationByContent
     * must be set before this runs, because it is read here for the enter animation and again in
     * doDismiss.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置关闭按钮点击事件
        closeIcon = view.findViewById(R.id.iv_close)
        closeIcon?.setOnClickListener {
            doDismiss()
        }

        // 设置蒙层点击事件
        maskLayout = view.findViewById(R.id.layoutMask)
        maskLayout?.setOnClickListener {
            doDismiss()
        }

        // 主内容区域，用于进出动画
        contentLayout = view.findViewById<View>(R.id.layoutContent)

        // When animationByContent is false the content shows without this slide-in, and doDismiss
        // closes at once instead of animating out.
        if (animationByContent) {
            val context = view.context
            val showAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.preview_bottom_in)
            contentLayout?.startAnimation(showAnim)
        }

        // 设置布局模式和按钮
        val domesticShareList = view.findViewById<View>(R.id.scroll_share_domestic)!!
        // Both containers are required by !!. Only the domestic one is made visible, and only its
        // buttons get click handlers in this method.
        val overseasShareList = view.findViewById<View>(R.id.layout_share_overseas)!!

        // 统一使用国内布局，根据灰度策略隐藏或显示相应按钮
        domesticShareList.visibility = View.VISIBLE
        overseasShareList.visibility = View.GONE

        setupDomesticShareButtons(view)
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package. That case shows the
     * client-invalid toast here and returns false, so callers only report the failure. With no
     * host activity the lookup is skipped and true is returned.
     */
    private fun checkAppInstalled(packageName: String): Boolean {
        _hostActivity?.let {
            try {
                it.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // 应用未安装，直接在此处提示并返回false
                ToastUtils.show(
                    getString(R.string.preview_share_client_invalid),
                    Toast.LENGTH_SHORT
                )
                return false
            }
        }
        return true
    }

    /**
     * With a context and animationByContent on, the sheet is dismissed only once the exit
     * animation on contentLayout finishes; otherwise it is dismissed immediately. Most routes call
     * this right after launching an intent, so the panel closes while the other app opens.
     */
    private fun doDismiss() {
        val hostContext = context
        if (hostContext != null && animationByContent) {
            // 执行退出动画
            val hideAnim: Animation = AnimationUtils.loadAnimation(hostContext, R.anim.preview_bottom_out)
            hideAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // Dismissing here, not before starting the animation, lets the content slide
                    // fully away before the dialog disappears.
                    dismiss()
                }

                override fun onAnimationRepeat(animation: Animation) {
                    dismiss()
                }
            })
            contentLayout?.startAnimation(hideAnim)
        } else {
            dismiss()
        }
    }

    /**
     * Closes the panel only when a download callback is set. With none, the tap just logs the null
     * callback and leaves the panel open.
     */
    private fun downloadImage() {
        Logger2.debug("jdoe downloadImage $downloadCallback")
        downloadCallback?.let {
            it.onDownloadAllSelected()  // 下载所有传入的图片
            doDismiss()
        }
    }

    // 下载网络图片到缓存目录，无法解码为图片时删除并返回null
    @Throws(MalformedURLException::class)
    private fun downloadImageUrl(url: String): File? {
        val imageUrl = URL(url)
        val dotIndex = imageUrl.path.lastIndexOf('.')
        val suffix = if (dotIndex != -1) imageUrl.path.substring(dotIndex) else ".jpg"
        val file = File(AppUtils.getAppContext().cacheDir, "${UUID.randomUUID()}$suffix")
        var connection: HttpURLConnection? = null
        try {
            connection = imageUrl.openConnection() as HttpURLConnection
            connection.connectTimeout = 6000
            connection.doInput = true
            connection.useCaches = false
            connection.inputStream.use { input ->
                file.writeBytes(input.readBytes())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        if (options.outWidth > 0 && options.outHeight > 0) {
            return file
        }
        file.delete()
        return null
    }

    /**
     * Routes Moments by mode and media. Anything other than a plain single image goes to
     * shareToMomentsNative. A single plain image goes straight to ShareSDK, which runs its own
     * client check instead of the package lookup.
     */
    private fun shareMoments() {
        Logger2.info(TAG, "shareMoments", null)

        // 多图/多视频/单视频/Live图：走原生分享
        if (shareMode == ShareMode.MULTIPLE_IMAGES || shareMode == ShareMode.MULTIPLE_VIDEOS ||
            shareMode == ShareMode.SINGLE_VIDEO || hasLiveMedia()) {
            shareToMomentsNative()
            return
        }

        // 单张图片：使用SDK分享
        val wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME)
        doSharePlatform(wechatMoments)
    }

    /**
     * Checks the whole type list rather than shareMode. For example, a MULTIPLE_VIDEOS set or a
     * single Live photo shows the publish-video tip instead of publishing.
     */
    private fun shareCommunity() {
        Logger2.info(TAG, "shareCommunity", null)

        // Check if there are videos or Live photos in the shared media
        if (hasVideoOrLiveMedia()) {
            // Returning here skips doDismiss, so the panel stays open, and no share result is
            // reported for the community channel.
            ToastUtils.show(getString(R.string.commons_publish_video_tips), Toast.LENGTH_SHORT)
            return
        }

        // 触发社区发布回调
        communityPublishCallback?.onCommunityPublish()
        doDismiss()
    }

    /**
     * No ShareSDK step: every mode goes straight to the intent route for the Douyin package.
     */
    private fun shareDouyin() {
        Logger2.info(TAG, "shareDouyin", null)
        shareToDouyinNative()
    }

    private fun shareTiktok() {
        Logger2.info(TAG, "shareTiktok", null)
        shareToTiktokNative()
    }

    /**
     * Same routing as shareMoments, except that MULTIPLE_VIDEOS is refused with a toast and a
     * wechat failure before any native share is tried.
     */
    private fun shareWechat() {
        Logger2.info(TAG, "shareWechat", null)

        // 多图/多视频/单视频/Live图：走原生分享
        if (shareMode == ShareMode.MULTIPLE_IMAGES || shareMode == ShareMode.MULTIPLE_VIDEOS ||
            shareMode == ShareMode.SINGLE_VIDEO || hasLiveMedia()) {
            // 检测多视频并提示
            if (shareMode == ShareMode.MULTIPLE_VIDEOS) {
                ToastUtils.show("微信暂不支持分享多张素材", Toast.LENGTH_SHORT)
                reportShareFail("wechat")
                return
            }
            shareToWechatNative()
            return
        }

        // 单张图片：使用SDK分享
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        doSharePlatform(wechat)
    }

    private fun shareWechatOverseas() {
        Logger2.info(TAG, "shareWechatOverseas", null)
        shareToWechatNativeOverseas()
    }

    private fun shareIns() {
        Logger2.info(TAG, "shareIns", null)
        shareToInsNative()
    }

    private fun shareTwitter() {
        Logger2.info(TAG, "shareTwitter", null)
        shareToTwitterNative()
    }

    /**
     * Weibo has no ShareSDK branch, so a single plain image also goes through the intent route.
     */
    private fun shareWeibo() {
        Logger2.info(TAG, "shareWeibo", null)
        shareToWeiboNative()
    }

    /**
     * Like Weibo, every mode uses the intent route for the com.xingin.xhs package.
     */
    private fun shareXhs() {
        Logger2.info(TAG, "shareXhs", null)
        shareToXhsNative()
    }

    private fun shareThreads() {
        Logger2.info(TAG, "shareThreads", null)
        shareToThreadsNative()
    }

    /**
     * Asks ShareSDK whether the platform's client is usable and continues in onClientCheckResult
     * from the callback. Nothing after this call waits for the answer.
     */
    private fun doSharePlatform(platform: Platform) {
        // 检测客户端安装
        platform.isClientValid { isClientValid ->
            onClientCheckResult(platform, isClientValid)
        }
    }

    /**
     * Only an explicit false counts as a missing client; true and null both go on to share. On
     * failure the panel stays open.
     */
    private fun onClientCheckResult(platform: Platform, isClientValid: Boolean?) {
        if (isClientValid == false) {
            ToastUtils.show(
                getString(R.string.preview_share_client_invalid),
                 Toast.LENGTH_LONG
            )
            // The channel here is the ShareSDK platform name lowercased. It need not match the
            // literals such as "wechat" or "moments" that the intent routes report.
            shareResultCallback?.let {
                it.onShareResult(platform.name.lowercase(Locale.ROOT), false)
            }
        } else {
            // Dismissal starts first and the share is posted 300 ms later on the main looper, so
            // the ShareSDK call runs after the exit animation has begun. doShareMedia gets false,
            // so image branches use path or URL fields unless the platform supports image arrays.
            doDismiss()
            // 延迟300ms执行分享
            Handler(Looper.getMainLooper()).postDelayed({
                doShareMedia(platform, false)
            }, 300)
        }
    }

    private fun useNativeShareForPlatform(platformName: String): Boolean {
        return when (platformName) {
            "wechat", "moments", "weibo" -> {
                if (shareMode == ShareMode.MULTIPLE_IMAGES || shareMode == ShareMode.MULTIPLE_VIDEOS ||
                    shareMode == ShareMode.SINGLE_VIDEO || hasLiveMedia()) {
                    true
                } else {
                    false
                }
            }
            "twitter", "threads" -> true // Twitter和Threads总是使用原生分享
            "douyin", "tiktok","xhs" -> true // 抖音、TikTok、小红书总是使用原生分享
            "instagram" -> true // Instagram使用原生分享
            else -> false
        }
    }

    /**
     * Builds ShareParams from shareMode and the media lists, installs a result listener on the
     * platform, then shares. Every branch that finds nothing usable shows a toast, reports failure
     * and returns before the listener is set, so ShareSDK is not called.
     */
    private fun doShareMedia(platform: Platform, useNativeShare: Boolean) {
        val sp = Platform.ShareParams()
        sp.setActivity(_hostActivity)

        when (shareMode) {
            ShareMode.SINGLE_IMAGE -> {
                sp.setShareType(Platform.SHARE_IMAGE)
                // Source order for a single image is: the first existing type-0 entry, then
                // _shareImageUrl, then _shareImagePath. For example, a fragment from
                // newInstanceLegacy has null lists, so validPath is null and a non-empty URL is
                // used ahead of the stored path.
                val validPath = getFirstValidImagePath()
                if (validPath != null) {
                    if (useNativeShare) {
                        sp.setImageArray(arrayOf(validPath))
                    } else {
                        sp.setImagePath(validPath)
                    }
                } else if (!_shareImageUrl.isNullOrEmpty()) {
                    if (useNativeShare) {
                        sp.setImageArray(arrayOf(_shareImageUrl!!))
                    } else {
                        sp.setImageUrl(_shareImageUrl)
                    }
                } else if (!_shareImagePath.isNullOrEmpty()) {
                    if (useNativeShare) {
                        sp.setImageArray(arrayOf(_shareImagePath!!))
                    } else {
                        sp.setImagePath(_shareImagePath)
                    }
                }
            }

            // Codes 1, 2 and 3 all count as video here. The share only proceeds when
            // platformSupportsVideo accepts the platform; otherwise the no-video-support toast is
            // shown and the call ends.
            ShareMode.SINGLE_VIDEO -> {
                val validVideoPath = getFirstValidVideoPath()
                if (validVideoPath != null) {
                    // 检查平台是否支持视频分享
                    val platformSupportsVideo = platformSupportsVideo(platform)
                    if (platformSupportsVideo) {
                        sp.setShareType(Platform.SHARE_VIDEO)
                        sp.setFilePath(validVideoPath)
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_platform_no_video_support), Toast.LENGTH_SHORT)
                        reportShareFail(platform.name.lowercase(Locale.ROOT))
                        return
                    }
                } else {
                    ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                    reportShareFail(platform.name.lowercase(Locale.ROOT))
                    return
                }
            }

            ShareMode.MULTIPLE_IMAGES -> {
                val imagePaths = getValidImagePaths()
                if (imagePaths.isNotEmpty()) {
                    sp.setShareType(Platform.SHARE_IMAGE)
                    // Example with three existing images and useNativeShare false. Wechat gets
                    // only the first path plus the single-image toast, while WechatMoments or
                    // SinaWeibo receive all three in the image array.
                    if (useNativeShare || platformSupportsMultipleImages(platform)) {
                        // 对于支持多图的平台，使用imageArray
                        sp.setImageArray(imagePaths.toTypedArray())
                    } else {
                        // 对于不支持多图的平台，使用单图
                        sp.setImagePath(imagePaths[0])
                        if (imagePaths.size > 1) {
                            ToastUtils.show(getString(R.string.preview_share_platform_single_image_only), Toast.LENGTH_SHORT)
                        }
                    }
                } else {
                    ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                    reportShareFail(platform.name.lowercase(Locale.ROOT))
                    return
                }
            }

            ShareMode.MULTIPLE_VIDEOS -> {
                val videoPaths = getValidVideoPaths()
                if (videoPaths.isNotEmpty()) {
                    // On a video-capable platform only videoPaths[0] is attached. With two or more
                    // valid videos, a toast says the first one was chosen.
                    val platformSupportsVideo = platformSupportsVideo(platform)
                    if (platformSupportsVideo) {
                        sp.setShareType(Platform.SHARE_VIDEO)
                        // 支持多视频的平台同样只分享第一个视频
                        if (platformSupportsMultipleVideos(platform)) {
                            sp.setFilePath(videoPaths[0])
                            if (videoPaths.size > 1) {
                                ToastUtils.show("平台仅支持分享单个视频，已为您选择第一个", Toast.LENGTH_SHORT)
                            }
                        } else {
                            // 对于不支持多视频的平台，使用单视频
                            sp.setFilePath(videoPaths[0])
                            if (videoPaths.size > 1) {
                                ToastUtils.show("平台仅支持分享单个视频，已为您选择第一个", Toast.LENGTH_SHORT)
                            }
                        }
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_platform_no_video_support), Toast.LENGTH_SHORT)
                        reportShareFail(platform.name.lowercase(Locale.ROOT))
                        return
                    }
                } else {
                    ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                    reportShareFail(platform.name.lowercase(Locale.ROOT))
                    return
                }
            }
        }

        // Set just before share, so each share call replaces any listener an earlier call
        // installed. onComplete maps to success, and both onError and onCancel map to failure. The
        // channel is "unknown" when the platform argument is null.
        platform.platformActionListener =
            object : PlatformActionListener {
                override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
                    Logger2.info(TAG, "share success: " + platform?.name, null)
                    reportShareSuccess(platform?.name?.lowercase(Locale.ROOT) ?: "unknown")
                }

                override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
                    Logger2.error(TAG, "share error: ${platform?.name}, ${throwable?.message}", null)
                    reportShareFail(platform?.name?.lowercase(Locale.ROOT) ?: "unknown")
                    // The toast is posted to the main looper and skipped when the fragment has no
                    // context. That can happen here because dismissal began before this share
                    // started.
                    Handler(Looper.getMainLooper()).post {
                        val ctx = context ?: return@post
                        ToastUtils.show(
                            ctx.getString(R.string.preview_share_failed, throwable?.message ?: ""),
                            Toast.LENGTH_SHORT
                        )
                    }
                }

                override fun onCancel(platform: Platform?, action: Int) {
                    Logger2.info(TAG, "share cancel: " + platform?.name, null)
                    reportShareFail(platform?.name?.lowercase(Locale.ROOT) ?: "unknown")
                }
            }

        // The outcome arrives later through the listener above; on this path doShareMedia reports
        // nothing itself.
        platform.share(sp)
    }

    /**
     * Matches by ShareSDK platform name; only Douyin and Tiktok return true.
     */
    private fun platformSupportsVideo(platform: Platform): Boolean {
        return when (platform.name) {
            Douyin.NAME, Tiktok.NAME -> true
            else -> false // 其他平台暂不支持视频
        }
    }

    /**
     * Only WechatMoments and SinaWeibo take an image array in the ShareSDK branch; Wechat falls
     * back to a single image.
     */
    private fun platformSupportsMultipleImages(platform: Platform): Boolean {
        return when (platform.name) {
            WechatMoments.NAME, SinaWeibo.NAME -> true
            else -> false // 其他平台不支持多图
        }
    }

    private fun platformSupportsMultipleVideos(platform: Platform): Boolean {
        return false
    }

    // 获取所有有效图片文件用于原生分享
    private fun getValidImageFiles(): List<File> {
        // Wraps getValidImagePaths in File objects, keeping list order and keeping only files that
        // exist.
        return getValidImagePaths().map { File(it) }.filter { it.exists() }
    }

    // 获取第一个有效图片文件
    private fun getFirstValidImageFile(): File? {
        // Adds a PathUtils.isValidFile check on top of the existence check in
        // getFirstValidImagePath. Returns null when no type-0 entry passes both checks.
        val firstPath = getFirstValidImagePath()
        return if (firstPath != null && PathUtils.isValidFile(firstPath)) {
            File(firstPath)
        } else {
            null
        }
    }

    // 获取第一个有效图片路径
    private fun getFirstValidImagePath(): String? {
        // Scans the paths in order and returns the first whose type code is 0 and whose file
        // exists. getOrNull tolerates a shorter types list: paths [a, b, c] with types [3, 0]
        // return b if it exists, and c is never checked.
        if (shareMediaPaths == null || shareMediaTypes == null) return null

        for (i in shareMediaPaths!!.indices) {
            val type = shareMediaTypes!!.getOrNull(i) ?: continue
            if (type == 0 && File(shareMediaPaths!![i]).exists()) { // 图片
                return shareMediaPaths!![i]
            }
        }
        return null
    }

    // 获取第一个有效视频文件
    private fun getFirstValidVideoFile(): File? {
        // Same double check as getFirstValidImageFile, applied to the first video-coded path.
        val firstPath = getFirstValidVideoPath()
        return if (firstPath != null && PathUtils.isValidFile(firstPath)) {
            File(firstPath)
        } else {
            null
        }
    }

    // 获取第一个有效视频路径
    private fun getFirstValidVideoPath(): String? {
        // Same scan as the image lookup but accepting codes 1, 2 and 3, so a Live photo's path is
        // returned as a video. For example, types [0, 3, 1] return the second path if that file
        // exists.
        if (shareMediaPaths == null || shareMediaTypes == null) return null

        for (i in shareMediaPaths!!.indices) {
            val type = shareMediaTypes!!.getOrNull(i) ?: continue
            if ((type == 1 || type == 2 || type == 3) && File(shareMediaPaths!![i]).exists()) { // 视频或实况照片
                return shareMediaPaths!![i]
            }
        }
        return null
    }

    // 获取第一个有效Live文件
    private fun getFirstValidLiveFile(): File? {
        // Gives the Live branches of the intent routes a file that has passed both the existence
        // check and PathUtils.isValidFile.
        val firstPath = getFirstValidLivePath()
        return if (firstPath != null && PathUtils.isValidFile(firstPath)) {
            File(firstPath)
        } else {
            null
        }
    }

    // 获取第一个有效Live路径
    private fun getFirstValidLivePath(): String? {
        // Only code 3 matches, so plain videos with codes 1 or 2 are passed over even when they
        // come first.
        if (shareMediaPaths == null || shareMediaTypes == null) return null

        for (i in shareMediaPaths!!.indices) {
            val type = shareMediaTypes!!.getOrNull(i) ?: continue
            if (type == 3 && File(shareMediaPaths!![i]).exists()) { // Live照片
                return shareMediaPaths!![i]
            }
        }
        return null
    }

    // 获取所有有效视频文件
    private fun getValidVideoFiles(): List<File> {
        // Wraps getValidVideoPaths in File objects, keeping list order; a type-3 entry is included
        // like any video.
        return getValidVideoPaths().map { File(it) }.filter { it.exists() }
    }

    // 获取所有有效图片路径
    private fun getValidImagePaths(): List<String> {
        // Collects every existing type-0 path in list order. The result is empty when either list
        // is null, and callers then show the no-valid-image toast.
        if (shareMediaPaths == null || shareMediaTypes == null) return emptyList()

        val validPaths = mutableListOf<String>()

        for (i in shareMediaPaths!!.indices) {
            val type = shareMediaTypes!!.getOrNull(i) ?: continue
            if (type == 0 && File(shareMediaPaths!![i]).exists()) { // 图片
                validPaths.add(shareMediaPaths!![i])
            }
        }
        return validPaths
    }

    // 获取所有有效视频路径
    private fun getValidVideoPaths(): List<String> {
        // Example: types [1, 3, 0] with all files present return the first two paths, and the
        // image is left out.
        if (shareMediaPaths == null || shareMediaTypes == null) return emptyList()

        val validPaths = mutableListOf<String>()

        for (i in shareMediaPaths!!.indices) {
            val type = shareMediaTypes!!.getOrNull(i) ?: continue
            if ((type == 1 || type == 2 || type == 3) && File(shareMediaPaths!![i]).exists()) { // 视频或实况照片
                validPaths.add(shareMediaPaths!![i])
            }
        }
        return validPaths
    }

    private fun shareToWechatNativeOverseas() {
        if (!checkAppInstalled("com.tencent.mm")) {
            reportShareFail("wechat")
            return
        }

        // 检测多视频并提示
        if (shareMode == ShareMode.MULTIPLE_VIDEOS) {
            ToastUtils.show(getString(R.string.preview_share_wechat_no_multiple), android.widget.Toast.LENGTH_SHORT)
            reportShareFail("wechat")
            return
        }

        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_IMAGES -> {
                    // 多图分享
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, "com.tencent.mm")
                        reportShareSuccess("wechat")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("wechat")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    // 单视频分享
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.tencent.mm")
                        reportShareSuccess("wechat")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("wechat")
                    }
                }
                ShareMode.MULTIPLE_VIDEOS -> {
                    // 前面已经处理
                }
                else -> {
                    // 单图或Live图分享
                    if (hasLiveMedia()) {
                        // Live分享：使用视频文件
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.tencent.mm")
                            reportShareSuccess("wechat")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), android.widget.Toast.LENGTH_SHORT)
                            reportShareFail("wechat")
                        }
                    } else {
                        // 单图分享
                        var validFile = getFirstValidImageFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareImage(activity, validFile)
                            reportShareSuccess("wechat")
                            doDismiss()
                        } else {
                            val firstPath = getFirstValidImagePath()
                            if (firstPath != null && PathUtils.isValidFile(firstPath)) {
                                validFile = File(firstPath)
                                ShareIntentHelper.shareImage(activity, validFile)
                                reportShareSuccess("wechat")
                                doDismiss()
                            } else {
                                ToastUtils.show(getString(R.string.preview_share_no_valid_image), android.widget.Toast.LENGTH_SHORT)
                                reportShareFail("wechat")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Intent route for the WeChat package. It checks the package first, then dispatches on
     * shareMode. Multi-image and video cases become share intents targeted at com.tencent.mm,
     * while a single non-Live image goes back to ShareSDK through doSharePlatform.
     */
    private fun shareToWechatNative() {
        if (!checkAppInstalled("com.tencent.mm")) {
            reportShareFail("wechat")
            return
        }
        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_IMAGES -> {
                    // 多图分享
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        // Success is reported as soon as ShareIntentHelper returns, and the panel
                        // then closes; the same order holds in every branch of the intent routes.
                        ShareIntentHelper.shareImages(activity, validFiles, "com.tencent.mm")
                        reportShareSuccess("wechat")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("wechat")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    // 单视频分享
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.tencent.mm")
                        reportShareSuccess("wechat")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("wechat")
                    }
                }
                ShareMode.MULTIPLE_VIDEOS -> {
                    // 多视频分享
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, "com.tencent.mm")
                        reportShareSuccess("wechat")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("wechat")
                    }
                }
                else -> {
                    // 单图或Live图分享
                    if (hasLiveMedia()) {
                        // Live分享：使用视频文件
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.tencent.mm")
                            reportShareSuccess("wechat")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("wechat")
                        }
                    } else {
                        // A single plain image reaches ShareSDK only after the package lookup
                        // passed, and ShareSDK then checks its client once more.
                        val wechat = ShareSDK.getPlatform(Wechat.NAME)
                        doSharePlatform(wechat)
                    }
                }
            }
        }
    }

    /**
     * Mirrors shareToWechatNative with the same package, but results from its intent branches are
     * reported as moments. The single plain image goes to the WechatMoments ShareSDK platform,
     * whose results carry that platform's own name.
     */
    private fun shareToMomentsNative() {
        if (!checkAppInstalled("com.tencent.mm")) {
            reportShareFail("moments")
            return
        }
        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_IMAGES -> {
                    // 多图分享
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, "com.tencent.mm")
                        reportShareSuccess("moments")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("moments")
                    }
                }
                ShareMode.MULTIPLE_VIDEOS -> {
                    // 多视频分享
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, "com.tencent.mm")
                        reportShareSuccess("moments")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("moments")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    // 单视频分享
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.tencent.mm")
                        reportShareSuccess("moments")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("moments")
                    }
                }
                else -> {
                    // 单图传统分享逻辑（SINGLE_IMAGE）
                    if (hasLiveMedia()) {
                        // Live分享：使用视频文件
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.tencent.mm")
                            reportShareSuccess("moments")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("moments")
                        }
                    } else {
                        // 单图分享：朋友圈使用ShareSDK分享
                        val wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME)
                        doSharePlatform(wechatMoments)
                    }
                }
            }
        }
    }

    private fun shareToInsNative() {
        if (!checkAppInstalled("com.instagram.android")) {
            reportShareFail("instagram")
            return
        }
        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_IMAGES -> {
                    // 多图分享
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, "com.instagram.android")
                        reportShareSuccess("instagram")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("instagram")
                    }
                }
                ShareMode.MULTIPLE_VIDEOS -> {
                    // 多视频分享
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, "com.instagram.android")
                        reportShareSuccess("instagram")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("instagram")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    // 单视频分享
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.instagram.android")
                        reportShareSuccess("instagram")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("instagram")
                    }
                }
                else -> {
                    // 单图传统分享逻辑（SINGLE_IMAGE）
                    if (hasLiveMedia()) {
                        // Live分享：使用视频文件
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.instagram.android")
                            reportShareSuccess("instagram")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("instagram")
                        }
                    } else {
                        // 单图分享
                        val validFile = getFirstValidImageFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareImages(activity, listOf(validFile), "com.instagram.android")
                            reportShareSuccess("instagram")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                            reportShareFail("instagram")
                        }
                    }
                }
            }
        }
    }

    private fun shareToTwitterNative() {
        if (!checkAppInstalled("com.twitter.android")) {
            reportShareFail("twitter")
            return
        }
        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_IMAGES -> {
                    // 多图分享
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, "com.twitter.android")
                        reportShareSuccess("twitter")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("twitter")
                    }
                }
                ShareMode.MULTIPLE_VIDEOS -> {
                    // 多视频分享
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, "com.twitter.android")
                        reportShareSuccess("twitter")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("twitter")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    // 单视频分享
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.twitter.android")
                        reportShareSuccess("twitter")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("twitter")
                    }
                }
                else -> {
                    // 单图传统分享逻辑（SINGLE_IMAGE）
                    if (hasLiveMedia()) {
                        // Live分享：使用视频文件
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.twitter.android")
                            reportShareSuccess("twitter")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("twitter")
                        }
                    } else {
                        // 单图分享
                        val validFile = getFirstValidImageFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareImages(activity, listOf(validFile), "com.twitter.android")
                            reportShareSuccess("twitter")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                            reportShareFail("twitter")
                        }
                    }
                }
            }
        }
    }

    /**
     * Intent route for com.sina.weibo, used for every mode. Multiple files go through shareImages
     * or shareVideos, one video or Live file through shareVideo, and a single plain image as a
     * one-element shareImages list.
     */
    private fun shareToWeiboNative() {
        if (!checkAppInstalled("com.sina.weibo")) {
            reportShareFail("weibo")
            return
        }
        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_IMAGES -> {
                    // 多图分享
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, "com.sina.weibo")
                        reportShareSuccess("weibo")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("weibo")
                    }
                }
                ShareMode.MULTIPLE_VIDEOS -> {
                    // 多视频分享
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, "com.sina.weibo")
                        reportShareSuccess("weibo")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("weibo")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    // 单视频分享
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.sina.weibo")
                        reportShareSuccess("weibo")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("weibo")
                    }
                }
                else -> {
                    // 单图传统分享逻辑（SINGLE_IMAGE）
                    if (hasLiveMedia()) {
                        // Live分享：使用视频文件
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.sina.weibo")
                            reportShareSuccess("weibo")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("weibo")
                        }
                    } else {
                        // 单图分享
                        val validFile = getFirstValidImageFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareImages(activity, listOf(validFile), "com.sina.weibo")
                            reportShareSuccess("weibo")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                            reportShareFail("weibo")
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern as the Weibo route for the com.xingin.xhs package. The mode branches appear in
     * a different order, but each mode maps to the same helper call as there.
     */
    private fun shareToXhsNative() {
        if (!checkAppInstalled("com.xingin.xhs")) {
            reportShareFail("xhs")
            return
        }

        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_VIDEOS -> {
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, "com.xingin.xhs")
                        reportShareSuccess("xhs")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("xhs")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.xingin.xhs")
                        reportShareSuccess("xhs")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("xhs")
                    }
                }
                ShareMode.MULTIPLE_IMAGES -> {
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, "com.xingin.xhs")
                        reportShareSuccess("xhs")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("xhs")
                    }
                }
                else -> {
                    // A Live photo is shared as a video through its type-3 path. If no type-3 file
                    // passes both checks, the Live-specific toast is shown and xhs failure is
                    // reported.
                    if (hasLiveMedia()) {
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.xingin.xhs")
                            reportShareSuccess("xhs")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("xhs")
                        }
                    } else {
                        val validFile = getFirstValidImageFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareImages(activity, listOf(validFile), "com.xingin.xhs")
                            reportShareSuccess("xhs")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                            reportShareFail("xhs")
                        }
                    }
                }
            }
        }
    }

    private fun shareToThreadsNative() {
        if (!checkAppInstalled("com.instagram.barcelona")) {
            reportShareFail("threads")
            return
        }
        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_IMAGES -> {
                    // 多图分享
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, "com.instagram.barcelona")
                        reportShareSuccess("threads")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("threads")
                    }
                }
                ShareMode.MULTIPLE_VIDEOS -> {
                    // 多视频分享
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, "com.instagram.barcelona")
                        reportShareSuccess("threads")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("threads")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    // 单视频分享
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.instagram.barcelona")
                        reportShareSuccess("threads")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("threads")
                    }
                }
                else -> {
                    // 单图传统分享逻辑（SINGLE_IMAGE）
                    if (hasLiveMedia()) {
                        // Live分享：使用视频文件
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.instagram.barcelona")
                            reportShareSuccess("threads")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("threads")
                        }
                    } else {
                        // 单图分享
                        val validFile = getFirstValidImageFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareImages(activity, listOf(validFile), "com.instagram.barcelona")
                            reportShareSuccess("threads")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                            reportShareFail("threads")
                        }
                    }
                }
            }
        }
    }

    private fun shareToTiktokNative() {
        val tiktokPackages = listOf(
            "com.zhiliaoapp.musically",
            "com.ss.android.ugc.trill"
        )
        val installed = tiktokPackages.filter { packageName ->
            val context: Context = _hostActivity ?: return@filter false
            try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        if (installed.isEmpty()) {
            // 无可用的TikTok客户端
            ToastUtils.show(getString(R.string.preview_share_client_invalid), Toast.LENGTH_SHORT)
            reportShareFail("tiktok")
            return
        }
        val targetPackage = if (installed.size == 1) installed[0] else null

        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_VIDEOS -> {
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, targetPackage)
                        reportShareSuccess("tiktok")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("tiktok")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, targetPackage)
                        reportShareSuccess("tiktok")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("tiktok")
                    }
                }
                ShareMode.MULTIPLE_IMAGES -> {
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, targetPackage)
                        reportShareSuccess("tiktok")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("tiktok")
                    }
                }
                else -> {
                    if (hasLiveMedia()) {
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, targetPackage)
                            reportShareSuccess("tiktok")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("tiktok")
                        }
                    } else {
                        val validFile = getFirstValidImageFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareImages(activity, listOf(validFile), targetPackage)
                            reportShareSuccess("tiktok")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                            reportShareFail("tiktok")
                        }
                    }
                }
            }
        }
    }

    /**
     * Intent route for the com.ss.android.ugc.aweme package, reached from every mode through
     * shareDouyin. It uses the same mode dispatch as the Weibo route and reports results as
     * douyin.
     */
    private fun shareToDouyinNative() {
        if (!checkAppInstalled("com.ss.android.ugc.aweme")) {
            reportShareFail("douyin")
            return
        }
        
        _hostActivity?.let { activity ->
            when (shareMode) {
                ShareMode.MULTIPLE_VIDEOS -> {
                    // 多视频分享
                    val validFiles = getValidVideoFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareVideos(activity, validFiles, "com.ss.android.ugc.aweme")
                        reportShareSuccess("douyin")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("douyin")
                    }
                }
                ShareMode.SINGLE_VIDEO -> {
                    // 单视频分享
                    val validFile = getFirstValidVideoFile()
                    if (validFile != null) {
                        ShareIntentHelper.shareVideo(activity, validFile, "com.ss.android.ugc.aweme")
                        reportShareSuccess("douyin")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_video), Toast.LENGTH_SHORT)
                        reportShareFail("douyin")
                    }
                }
                ShareMode.MULTIPLE_IMAGES -> {
                    // 多图分享
                    val validFiles = getValidImageFiles()
                    if (validFiles.isNotEmpty()) {
                        ShareIntentHelper.shareImages(activity, validFiles, "com.ss.android.ugc.aweme")
                        reportShareSuccess("douyin")
                        doDismiss()
                    } else {
                        ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                        reportShareFail("douyin")
                    }
                }
                else -> {
                    // 单图传统分享逻辑（SINGLE_IMAGE）
                    if (hasLiveMedia()) {
                        // Live分享：使用视频文件
                        val validFile = getFirstValidLiveFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareVideo(activity, validFile, "com.ss.android.ugc.aweme")
                            reportShareSuccess("douyin")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_live), Toast.LENGTH_SHORT)
                            reportShareFail("douyin")
                        }
                    } else {
                        // 单图分享
                        val validFile = getFirstValidImageFile()
                        if (validFile != null) {
                            ShareIntentHelper.shareImages(activity, listOf(validFile), "com.ss.android.ugc.aweme")
                            reportShareSuccess("douyin")
                            doDismiss()
                        } else {
                            ToastUtils.show(getString(R.string.preview_share_no_valid_image), Toast.LENGTH_SHORT)
                            reportShareFail("douyin")
                        }
                    }
                }
            }
        }
    }

    /**
     * Constant read by setupDomesticShareButtons. As a property initialiser it is assigned during
     * construction, so it is set before onViewCreated runs despite being declared below its use.
     */
    private val isDouyinVisible = true

    /**
     * A non-null path replaces both media lists with a single type-0 entry and forces
     * SINGLE_IMAGE, discarding whatever a factory set. Null only clears the fallback path and
     * leaves the lists and mode unchanged.
     */
    fun setShareImagePath(path: String?) {
        _shareImagePath = path
        if (path != null) {
            shareMediaPaths = listOf(path)
            shareMediaTypes = listOf(0)
            shareMode = ShareMode.SINGLE_IMAGE
        }
    }

    /**
     * Stores the URL read by the ShareSDK single-image branch; it does not touch the media lists
     * or the mode.
     */
    fun setShareImageUrl(url: String?) {
        _shareImageUrl = url
    }

    /**
     * Call this, or use a factory that sets it, before the user taps a share button; the install
     * checks and share intents read this field at tap time.
     */
    fun setHostActivity(activity: Activity?) {
        _hostActivity = activity
    }

    fun setDownloadCallback(callback: DownloadCallback?) {
        downloadCallback = callback
    }

    fun setCommunityPublishCallback(callback: CommunityPublishCallback?) {
        communityPublishCallback = callback
    }

    /**
     * Replaces any earlier callback; passing null stops result reporting from then on.
     */
    fun setShareResultCallback(callback: ShareResultCallback?) {
        shareResultCallback = callback
    }

    companion object {
        private const val TAG = "ShareDialogFragment"
        /**
         * Leaves both media lists null, so path lookups find nothing and hasLiveMedia is false.
         * WeChat and Moments then take the ShareSDK route, where the URL is tried before the path.
         * Routes that read only the lists, such as Weibo or Douyin, show the no-valid-image toast.
         */
        fun newInstanceLegacy(imagePath: String?, imageUrl: String?, activity: Activity): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            fragment._shareImagePath = imagePath
            fragment._shareImageUrl = imageUrl
            fragment._hostActivity = activity
            fragment.shareMode = ShareMode.SINGLE_IMAGE
            return fragment
        }

        /** 支持多图分享并指定宿主 Activity */
        fun newInstanceForMultiple(imagePaths: List<String>, activity: Activity): ShareDialogFragment {
            // Tags every path as an image, so all entries go through the type-0 lookups. An empty
            // list still gives MULTIPLE_IMAGES, and the share routes then report that no valid
            // image was found.
            val fragment = ShareDialogFragment()
            fragment.shareMediaPaths = imagePaths
            fragment.shareMediaTypes = List(imagePaths.size) { 0 } // 全部是图片类型
            fragment._hostActivity = activity
            fragment.shareMode = ShareMode.MULTIPLE_IMAGES
            return fragment
        }

        /** 支持单个媒体分享并指定宿主 Activity */
        fun newInstanceForSingle(
            mediaPath: String,
            mediaType: Int,
            activity: Activity
        ): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            fragment.shareMediaPaths = listOf(mediaPath)
            fragment.shareMediaTypes = listOf(mediaType)
            fragment._hostActivity = activity
            // Maps the type code to a mode: 0 gives SINGLE_IMAGE, 1, 2 or 3 give SINGLE_VIDEO, and
            // any other code gives SINGLE_IMAGE. For example, code 7 gives SINGLE_IMAGE, yet no
            // lookup accepts 7, so every image search returns null.
            fragment.shareMode = when (mediaType) {
                0 -> ShareMode.SINGLE_IMAGE      // 图片
                1, 2 -> ShareMode.SINGLE_VIDEO   // 视频
                3 -> ShareMode.SINGLE_VIDEO      // Live图 - 视频
                else -> ShareMode.SINGLE_IMAGE
            }
            return fragment
        }

        /** 支持多视频分享并指定宿主 Activity */
        fun newInstanceForMultipleVideos(videoPaths: List<String>, videoTypes: List<Int>, activity: Activity): ShareDialogFragment {
            // The types are stored as given, so the list may mix codes 1, 2 and 3. The lookups
            // ignore paths whose index falls past the end of the types list.
            val fragment = ShareDialogFragment()
            fragment.shareMediaPaths = videoPaths
            fragment.shareMediaTypes = videoTypes
            fragment._hostActivity = activity
            fragment.shareMode = ShareMode.MULTIPLE_VIDEOS
            return fragment
        }
    }

    // 判断是否包含视频或实况照片类型
    private fun hasVideoOrLiveMedia(): Boolean {
        // Reads type codes only, not whether the files exist; a null list gives false.
        return shareMediaTypes?.any { type ->
            type == 1 || type == 2 || type == 3 // 视频、短视频或实况照片
        } ?: false
    }

    // 判断是否包含Live照片
    private fun hasLiveMedia(): Boolean {
        // True when any code is 3, whatever shareMode is and whether or not the file exists; a
        // null list gives false.
        return shareMediaTypes?.any { type -> type == 3 } ?: false // Live照片类型为3
    }
}
