/*
 * Shows one image in a rounded container whose size follows the image's height-to-width ratio,
 * then loads the picture through a path chosen by the image's preload state. `newInstance` stores
 * the image, corner radius, layout height, minimum ratio and position in the arguments.
 * `initContentView` reads them back and builds the container and `ImageView` in code. `initView`
 * then applies the radius, fixes the size when the dimensions are known, starts the load and wires
 * clicks. Loads either wait for a pending preload or go straight to a thumbnail-to-original
 * cross-fade. When the image's dimensions are unknown, the decoded bitmap supplies them and
 * resizes the container afterwards.
 */
package com.sensetime.community.fragment

import AppLogger.Logger2
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvizo.base.fragment.BaseFragment
import com.renvizo.common.utils.ScreenUtils2
import com.sensetime.community.R
import com.sensetime.community.bean.BaseImageInfo
import com.sensetime.community.image.ImageLoader
import com.sensetime.community.image.ImagePreLoader
import com.sensetime.community.utils.PreloadStatusManager
import com.sensetime.community.utils.SharedAnimationUtils
import com.sensetime.community.widget.RoundedTransparentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CommunityClipPreviewFragment : BaseFragment() {
    private var preViewView: ImageView? = null
    private var layoutView: RoundedTransparentView? = null
    /**
     * Screen width, read once when the fragment object is created; every sizing branch uses it as
     * the available width.
     */
    private val itemWidth = ScreenUtils2.getScreenWidth()
    private var imageItem: BaseImageInfo? = null
    private var radius = 0
    private var layoutHeight = 0
    /**
     * A value of 1 or below disables the clamp, because every check is `minRatio > 0 && ratio <
     * minRatio`. A height/width ratio below this value is raised to it, so wide images get a
     * taller box.
     */
    private var minRatio = -1f
    /**
     * Kept only in a field, not in the arguments. A fragment recreated from its saved state has no
     * listener, so clicks go to a parent fragment or activity that implements the interface.
     */
    private var onImageClickedListener: OnImageClickedListener? = null
    /**
     * Only 0 changes behaviour: that image loads with IMMEDIATE priority, and every other value,
     * including the default -1, uses HIGH.
     */
    private var position: Int = -1 // 用于判断是否是第一张

    companion object {
        const val TAG = "CommunityClipPreviewFragment"
        val KEY_PICTURE = "key_picture"
        val KEY_RADIUS = "key_radius"
        val KEY_LAYOUT_HEIGHT = "key_layout_height"
        val KEY_LAYOUT_MIN_RATIO = "key_layout_min_ratio"
        val KEY_POSITION = "key_position"

        /**
         * Numeric settings go into the arguments and survive recreation, while the listener is
         * only assigned to the field. `height` 0 means "fit to screen width"; a positive value
         * makes the box fit inside screen width × height.
         */
        fun newInstance(
            imageItem: BaseImageInfo,
            onImageClickedListener: OnImageClickedListener,
            radius: Int = 0,
            height: Int = 0,
            minRatio: Float = -1f,
            position: Int = -1
        ): CommunityClipPreviewFragment {
            val args = Bundle().apply {
                putParcelable(KEY_PICTURE, imageItem)
                putInt(KEY_RADIUS, radius)
                putInt(KEY_LAYOUT_HEIGHT, height)
                putFloat(KEY_LAYOUT_MIN_RATIO, minRatio)
                putInt(KEY_POSITION, position)
            }
            val fragment = CommunityClipPreviewFragment()
            fragment.onImageClickedListener = onImageClickedListener
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Fits an image of height/width `ratio` inside a box that is `originWidth` wide and
     * `originHeight` tall, and returns `[width, height]`. `imageRatio` is the image's
     * width/height. If the image is wider than the box it fills the width, otherwise it fills the
     * height. Example: for a 1080×1200 box, ratio 0.5625 gives imageRatio 1.78 > 0.9, so the
     * result is 1080×607. Ratio 2.0 gives 0.5 < 0.9, so the result is 600×1200. The local
     * `itemWidth` shadows the field.
     */
    fun getViewSizeByImageSize(originHeight:Int,originWidth:Int,ratio:Float):IntArray{
        val defaultWidthHeightRatio = originWidth / originHeight.toFloat()
        var itemWidth = originWidth
        var itemHeight = originHeight
        val imageRatio = 1 / ratio
        if (imageRatio > defaultWidthHeightRatio) { // 宽
            itemWidth = originWidth
            itemHeight = (itemWidth / imageRatio).toInt()
        } else { // 高
            itemHeight = originHeight
            itemWidth = (itemHeight * imageRatio).toInt()
        }
        val ratios = intArrayOf(
            itemWidth, itemHeight
        )
        return ratios
    }

    override fun getContentView(): Int {
        return -1
    }

    /**
     * Returns null when the argument has no image, which leaves `layoutView` and `preViewView`
     * null; every later access uses `?.` and so does nothing.
     */
    override fun initContentView(container: ViewGroup?): View? {
        val bundle = requireArguments()
        imageItem = bundle.getParcelable<BaseImageInfo>(KEY_PICTURE)
        radius = bundle.getInt(KEY_RADIUS)
        layoutHeight = bundle.getInt(KEY_LAYOUT_HEIGHT)
        minRatio = bundle.getFloat(KEY_LAYOUT_MIN_RATIO)
        // An explicit -1 default keeps the "not first" meaning if the key is absent, instead of
        // `getInt`'s 0, which would mean the first image.
        position = bundle.getInt(KEY_POSITION, -1)

        Logger2.logInfo(TAG,"initContentView: position=$position, url=${imageItem?.filePath}",null)

        imageItem?.apply {
            layoutView = RoundedTransparentView(requireContext())
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Falls back to 9:16 (0.5625) when either dimension is unknown, so a 1080-wide screen
            // gets a 607-tall placeholder until the bitmap arrives. Example of the clamp: ratio
            // 0.4 with minRatio 0.75 becomes 0.75.
            var ratio = 9f / 16
            if (imgHeight > 0 && imgWidth > 0) {
                ratio = imgHeight * 1f / imgWidth
            }
            if (minRatio > 0 && ratio < minRatio) {
                ratio = minRatio
            }
            // With a layout height, the box is fit within screen width × layoutHeight by
            // `getViewSizeByImageSize`. Without one, the box spans the full width and its height
            // is width × ratio.
            if (layoutHeight > 0) {
                Logger2.logInfo(TAG,"initContentView: imageWidth = $imgWidth, height = $imgHeight",null)
                val targetSizes = getViewSizeByImageSize(layoutHeight, itemWidth, ratio)
                params.width = targetSizes[0]
                params.height = targetSizes[1]
            } else {
                params.width = itemWidth
                params.height = (itemWidth * ratio).toInt()
            }
            params.gravity = Gravity.CENTER
            layoutView?.layoutParams = params
            container?.addView(layoutView)

            preViewView = ImageView(requireContext()).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(context.getColor(R.color.common_theme_black_1A))
                // The transition name is derived from the original file path and set again in
                // `initView`. It must match the name computed on the other side of a
                // shared-element transition for the animation to pair the views.
                transitionName = SharedAnimationUtils.makeImageTransitionName(imageItem?.filePath ?: "")
            }

            // The image fills the rounded container and is centre-cropped, so the container's size
            // alone decides the visible aspect.
            val imageParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            imageParams.gravity = Gravity.CENTER
            preViewView?.layoutParams = imageParams
            layoutView?.addView(preViewView)
        }

        return layoutView
    }

    /**
     * Runs after `initContentView` has built the views. When the dimensions are known it sizes the
     * container again with the same rule. Both branches start the same load; only the resize
     * depends on the dimensions.
     */
    override fun initView(
        rootView: View,
        inflater: LayoutInflater
    ) {
        layoutView?.setRadius(radius.toFloat())

        preViewView?.transitionName = SharedAnimationUtils.makeImageTransitionName(imageItem?.filePath ?: "")

        imageItem?.apply {
            // The dimensions can be positive here even if they were unknown when the arguments
            // were written. The unknown-size load callbacks store the bitmap's size into this same
            // `imageItem` object, so a later `initView` takes the known-size path.
            if (imgWidth > 0 && imgHeight > 0) {
                var ratio = imgHeight * 1f / imgWidth
                if (minRatio > 0 && ratio < minRatio) {
                    ratio = minRatio
                }
                val params = layoutView?.layoutParams as? FrameLayout.LayoutParams
                params?.let {
                    if (layoutHeight > 0) {
                        val targetSizes = getViewSizeByImageSize(layoutHeight, itemWidth, ratio)
                        it.width = targetSizes[0]
                        it.height = targetSizes[1]
                    } else {
                        it.width = itemWidth
                        it.height = (itemWidth * ratio).toInt()
                    }
                    it.gravity = Gravity.CENTER
                    layoutView?.layoutParams = it
                }
                checkPreloadStatusAndLoad(this)
            } else {
                checkPreloadStatusAndLoad(this)
            }
        }

        // Click dispatch prefers the listener given to `newInstance`, then a parent fragment
        // implementing the interface, then the activity. If none matches, the click is ignored.
        preViewView?.setOnClickListener { view ->
            (onImageClickedListener ?: parentFragment as? OnImageClickedListener
                ?: activity as? OnImageClickedListener)?.onImageClicked(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Holds the wait-for-preload subscription so it is cleared in `onDestroy` together with the
     * `preloadDisposable` reference.
     */
    private val compositeDisposable = CompositeDisposable()

    private var preloadDisposable: Disposable? = null // 当前预加载订阅

    /**
     * Disposing here stops a pending wait from calling `requireContext()` through
     * `loadImageDirectlyOrOrg` once the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清理预加载订阅
        preloadDisposable?.dispose()

        // 清理复合订阅
        compositeDisposable.clear()
    }

    /**
     * 根据预加载状态决定加载方式
     */
    private fun checkPreloadStatusAndLoad(imageItem: BaseImageInfo) {
        // Only LOADING defers the load; SUCCESS, FAILED, CANCELLED and an unknown path (null) all
        // load at once through the same cross-fade routine. The status only decides whether to
        // wait first.
        val originalFilePath = imageItem.filePath
        val preloadStatus = PreloadStatusManager.getPreloadStatus(originalFilePath)

        when (preloadStatus) {
            PreloadStatusManager.PreloadStatus.SUCCESS -> {
                Logger2.logInfo(TAG, "✅ 预加载已成功，直接加载: $originalFilePath",null)
                loadImageDirectlyOrOrg(imageItem)
            }

            PreloadStatusManager.PreloadStatus.LOADING -> {
                Logger2.logInfo(TAG, "⏳ 正在预加载，等待结果: $originalFilePath",null)
                waitForPreloadAndLoad(imageItem)  // 等待预加载完成后再加载
            }

            PreloadStatusManager.PreloadStatus.FAILED -> {
                Logger2.logInfo(TAG, "❌ 预加载失败，直接加载: $originalFilePath",null)
                loadImageDirectlyOrOrg(imageItem)
            }

            PreloadStatusManager.PreloadStatus.CANCELLED -> {
                Logger2.logInfo(TAG, "🚫 预加载已取消，直接加载: $originalFilePath",null)
                loadImageDirectlyOrOrg(imageItem)
            }

            null -> {
                Logger2.logInfo(TAG, "ℹ️ 未开始预加载，直接加载: $originalFilePath",null)
                loadImageDirectlyOrOrg(imageItem)
            }
        }
    }

    /**
     * 直接加载图片
     * @param isOrigin 是否加载原图，否则加载缩略图
     */
    private fun loadImageDirectly(imageItem: BaseImageInfo, isOrigin: Boolean = true) {
        // `isOrigin` chooses the original path over the thumbnail. An empty path ends the call
        // without loading anything or changing the view.
        val loadUrl = if (isOrigin) imageItem.filePath else imageItem.thumbnailFilePath
        if (loadUrl.isEmpty()) return

        // 如果是当前播放的第一张图片(position=0)，使用IMMEDIATE优先级
        val loadPriority = if (position == 0) {
            Logger2.logInfo(TAG, "🔥 第一张图片 (position=0)，使用 IMMEDIATE 优先级", null)
            ImagePreLoader.Priority.IMMEDIATE
        } else {
            ImagePreLoader.Priority.HIGH
        }

        // 判断是否需要动态更新尺寸
        val needDynamicResize = imageItem.imgWidth <= 0 || imageItem.imgHeight <= 0

        // With positive width and height the container is already sized, so the image goes
        // straight into the `ImageView`. Otherwise a bitmap target is used so the real size can be
        // read before display.
        if (!needDynamicResize) {
            // 有固定尺寸，直接使用ImageView加载
            val imageView = preViewView ?: return

            ImageLoader.loadPreloadedImage(
                context = requireContext(),
                url = loadUrl,
                imageView = imageView,
                priority = loadPriority
            )
        } else {
            // 需要动态计算尺寸，使用Target
            ImageLoader.loadPreloadedImageToTarget(
                context = requireContext(),
                url = loadUrl,
                target = object : CustomTarget<Bitmap>() {
                    // Writes the decoded size back into `imageItem`, clamps the ratio with
                    // `minRatio`, and recomputes the container size with the same two branches as
                    // `initContentView`. The bitmap is set by hand because a custom target does
                    // not display it.
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // 动态更新图片尺寸信息
                        var ratio = bitmap.height * 1f / bitmap.width
                        // 更新原始imageItem的尺寸信息
                        imageItem.imgWidth = bitmap.width
                        imageItem.imgHeight = bitmap.height

                        // 考虑最小比例限制
                        if (minRatio > 0 && ratio < minRatio) {
                            ratio = minRatio
                        }

                        // 更新容器尺寸
                        val params = layoutView?.layoutParams as? FrameLayout.LayoutParams
                        params?.let {
                            if (layoutHeight > 0) {
                                val targetSizes = getViewSizeByImageSize(layoutHeight, itemWidth, ratio)
                                it.width = targetSizes[0]
                                it.height = targetSizes[1]
                            } else {
                                it.width = itemWidth
                                it.height = (itemWidth * ratio).toInt()
                            }
                            it.gravity = Gravity.CENTER
                            layoutView?.layoutParams = it
                        }

                        // 设置图片到ImageView
                        preViewView?.setImageBitmap(bitmap)
                    }

                    // Nothing to release: the bitmap was handed to the `ImageView`, not kept in a
                    // field here.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                },
                priority = loadPriority
            )
        }
    }

    /**
     * 加载图片
     */
    private fun loadImageDirectlyOrOrg(imageItem: BaseImageInfo) {
        // 直接使用交叉淡入淡出加载，根据 imageItem 的尺寸信息决定使用特定尺寸还是Target
        loadImageWithCrossFade(imageItem)
    }

    /**
     * 使用交叉淡入淡出加载图片，缩略图或原图缺失时直接加载原图
     */
    private fun loadImageWithCrossFade(imageItem: BaseImageInfo) {
        // Both paths must be non-empty for a cross-fade. Otherwise the call falls back to
        // `loadImageDirectly` with the original path, so an item with no original path loads
        // nothing at all.
        val thumbnailUrl = imageItem.thumbnailFilePath
        val originalUrl = imageItem.filePath

        if (thumbnailUrl.isEmpty() || originalUrl.isEmpty()) {
            loadImageDirectly(imageItem)
            return
        }

        Logger2.logInfo(TAG, "使用交叉淡入淡出加载图片: thumbnail=$thumbnailUrl, original=$originalUrl",null)

        // 如果是当前播放的第一张图片(position=0)，使用IMMEDIATE优先级
        val loadPriority = if (position == 0) {
            Logger2.logInfo(TAG, "🔥 第一张图片 (position=0)，使用 IMMEDIATE 优先级", null)
            ImagePreLoader.Priority.IMMEDIATE
        } else {
            ImagePreLoader.Priority.HIGH
        }

        // 判断是否需要动态更新尺寸
        val needDynamicResize = imageItem.imgWidth <= 0 || imageItem.imgHeight <= 0

        // The size check matches `loadImageDirectly`'s: either dimension ≤ 0 means the container
        // must be resized from the decoded bitmap.
        if (!needDynamicResize) {
            // 有固定尺寸，使用ImageView
            loadImageWithCrossFadeKnownSize(thumbnailUrl, originalUrl, loadPriority)
        } else {
            // 需要动态计算尺寸，使用Target
            loadImageWithCrossFadeUnknownSize(imageItem, thumbnailUrl, originalUrl, loadPriority)
        }
    }

    /**
     * 使用交叉淡入淡出加载已知尺寸的图片
     */
    private fun loadImageWithCrossFadeKnownSize(
        thumbnailUrl: String,
        originalUrl: String,
        loadPriority: ImagePreLoader.Priority
    ) {
        // Returns silently when the image view was never built, which happens when the argument
        // had no image.
        val imageView = preViewView ?: return

        ImageLoader.loadPreloadedImage(
            context = requireContext(),
            thumbnailUrl = thumbnailUrl,
            originalUrl = originalUrl,
            imageView = imageView,
            loadPriority = loadPriority
        )
    }

    /**
     * 使用交叉淡入淡出加载未知尺寸的图片
     */
    private fun loadImageWithCrossFadeUnknownSize(
        imageItem: BaseImageInfo,
        thumbnailUrl: String,
        originalUrl: String,
        loadPriority: ImagePreLoader.Priority
    ) {
        ImageLoader.loadPreloadedImageToTarget(
            context = requireContext(),
            thumbnailUrl = thumbnailUrl,
            originalUrl = originalUrl,
            target = object : CustomTarget<Bitmap>() {
                // The size is taken from the final bitmap passed to this target. The container is
                // resized from the image's ratio, clamped by `minRatio` exactly as in the other
                // paths, and the dimensions are cached on `imageItem` for later `initView` calls.
                override fun onResourceReady(finalBitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    // 动态更新图片尺寸信息
                    var ratio = finalBitmap.height * 1f / finalBitmap.width
                    // 更新原始imageItem的尺寸信息
                    imageItem.imgWidth = finalBitmap.width
                    imageItem.imgHeight = finalBitmap.height

                    // 考虑最小比例限制
                    if (minRatio > 0 && ratio < minRatio) {
                        ratio = minRatio
                    }

                    // 更新容器尺寸
                    val params = layoutView?.layoutParams as? FrameLayout.LayoutParams
                    params?.let {
                        if (layoutHeight > 0) {
                            val targetSizes = getViewSizeByImageSize(layoutHeight, itemWidth, ratio)
                            it.width = targetSizes[0]
                            it.height = targetSizes[1]
                        } else {
                            it.width = itemWidth
                            it.height = (itemWidth * ratio).toInt()
                        }
                        it.gravity = Gravity.CENTER
                        layoutView?.layoutParams = it
                    }

                    // 设置图片到ImageView
                    preViewView?.setImageBitmap(finalBitmap)
                }

                // No resource is held by this target, so clearing needs no action.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            },
            priority = loadPriority
        )
    }

    /**
     * 等待预加载完成后加载原图
     */
    private fun waitForPreloadAndLoad(imageItem: BaseImageInfo) {
        // Every outcome, including the `else` case and the error callback, ends in the same
        // `loadImageDirectlyOrOrg` call. Waiting only delays the load; it never skips it.
        val originalFilePath = imageItem.filePath

        // 先清理之前的订阅，避免泄漏
        preloadDisposable?.dispose()

        // Waits at most 2000 ms for the preload of the original path. The wait runs on the IO
        // scheduler and results arrive on the main thread, where the views are touched. Any
        // earlier wait is disposed first so that only one subscription is live.
        preloadDisposable = PreloadStatusManager.waitForPreloadComplete(
            originalFilePath,
            timeoutMillis = 2000
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ({ result ->
                    Logger2.logInfo(TAG, "预加载结果: ${result.status}, url: $originalFilePath",null)

                    // A status outside the three handled ones is also treated as "load now", so an
                    // unexpected result still shows the image.
                    when (result.status) {
                        PreloadStatusManager.PreloadStatus.SUCCESS -> {
                            Logger2.logInfo(TAG, "✅ 预加载完成，开始加载: $originalFilePath",null)
                            loadImageDirectlyOrOrg(imageItem)
                        }
                        PreloadStatusManager.PreloadStatus.FAILED -> {
                            Logger2.logInfo(TAG, "❌ 预加载失败，开始加载: $originalFilePath",null)
                            loadImageDirectlyOrOrg(imageItem)
                        }
                        PreloadStatusManager.PreloadStatus.CANCELLED -> {
                            Logger2.logInfo(TAG, "🚫 预加载被取消，开始加载: $originalFilePath",null)
                            loadImageDirectlyOrOrg(imageItem)
                        }
                        else -> {
                            Logger2.logInfo(TAG, "ℹ️ 预加载状态异常，开始加载: $originalFilePath",null)
                            loadImageDirectlyOrOrg(imageItem)
                        }
                    }
                }),
                ({ error ->
                    Logger2.logError(TAG, "等待预加载完成出错: $originalFilePath, error: ${error.message}",null)
                    // On error the image loads anyway, so a failed wait never leaves the preview
                    // blank.
                    loadImageDirectlyOrOrg(imageItem)  // 异常时也加载
                })
            )

        // 将 preloadDisposable 添加到 compositeDisposable 统一管理
        preloadDisposable?.let { compositeDisposable.add(it) }
    }

    /**
     * Exposes the image view, for example as a shared-element target. It is null before
     * `initContentView` or when there was no image.
     */
    fun getImageView(): ImageView? {
        return preViewView
    }

    /**
     * Returns the name set from the image's file path, or null when no image view exists.
     */
    fun getImageViewTransitionName(): String? {
        return preViewView?.transitionName
    }

    /**
     * Implemented by the owner passed to `newInstance`, or by a parent fragment or activity when
     * the fragment is recreated without one. It receives the clicked `ImageView`.
     */
    interface OnImageClickedListener {
        fun onImageClicked(view: View)
    }
}
