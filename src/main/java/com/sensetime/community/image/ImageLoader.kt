/*
 * Wraps Glide so callers can load remote URLs, resources or other models into ImageViews, custom
 * views or callbacks, shown plain, as GIFs, blurred, circular, rounded or partially rounded. Most
 * view loaders first check the context and skip the load when it belongs to a destroyed activity.
 * They then build a drawable request through the shared loadImage helper, add a transform and hand
 * the request to the view. Non-blank string models are wrapped in DefaultUrl before loading, while
 * other models go to Glide unchanged. Preloading, cancelling and prioritised
 * thumbnail-then-original loads are passed straight to ImagePreLoader, and pause and resume act on
 * the context's Glide request manager.
 */
package com.sensetime.community.image

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target

import com.sensetime.community.image.ImagePreLoader.BatchPreloadCallback
import com.sensetime.community.image.ImagePreLoader.PreloadCallback
import com.sensetime.community.image.ImagePreLoader.Priority

import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition

import kotlin.jvm.JvmStatic

/**
 * 图片加载封装类
 *
 */
@Suppress("unused")
object ImageLoader {
    /**
     * Loads the URL as a bitmap at the source's own size, since a CustomTarget built without
     * dimensions requests the original size, and hands the bitmap to onResourceReady. A null or
     * blank URL returns at once without calling either callback.
     */
    fun loadBitmapToTarget(
        context: Context,
        url: String?,
        onResourceFailed: (() -> Unit)? = null,
        onResourceReady: (Bitmap) -> Unit,
    ) {
        if (url.isNullOrBlank()) return
        val load = Glide.with(context)
        val requestBuilder = load.asBitmap().load(DefaultUrl(url))
        requestBuilder.into(
            object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    onResourceReady.invoke(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onResourceFailed?.invoke()
                }

                // Clearing is not passed on, so a caller that keeps the bitmap is not told when
                // Glide releases it.
                override fun onLoadCleared(placeholder: Drawable?) {

                }
            }
        )
    }

    /**
     * This method and the two below only forward to ImagePreLoader and return its results
     * unchanged.
     */
    fun cancelPreload(taskId: String): Boolean {
        return ImagePreLoader.cancelPreload(taskId)
    }

    fun cancelAllPreloads(): Int {
        return ImagePreLoader.cancelAllPreloads()
    }

    fun getActivePreloadTaskCount(): Int {
        return ImagePreLoader.getActiveTaskCount()
    }

    fun loadGifImage(
        imageView: ImageView,
        url: String?,
        placeholderImgId: Int = 0,
    ) {
        // The && reaches return only when the check is true, so a destroyed activity ends the call
        // before Glide.with, which Glide rejects for a destroyed activity.
        checkContextIntercept(imageView.context) && return
        // Requests time out after 6000 ms. A null or blank url is passed to Glide as it is, so
        // only real URLs become DefaultUrl models tagged as gif.
        Glide.with(imageView.context)
            .asGif()
            .timeout(6000)
            .centerCrop()
            .load(if (url.isNullOrBlank()) url else DefaultUrl(url, "gif"))
            .placeholder(placeholderImgId)
            .into(imageView)
    }

    @JvmStatic
    fun loadNormalImage(
        imageView: ImageView,
        any: Any?,
        placeholderImgId: Int = 0,
        errorImgId: Int = 0,
        centerCrop: Boolean = true,
        needOriginalSize: Boolean = false
    ) {
        // Always requests the cross-fade. needOriginalSize makes Glide decode at the source size
        // instead of the ImageView's measured size.
        checkContextIntercept(imageView.context) && return
            loadImage(imageView.context, any, placeholderImgId, errorImgId, centerCrop, true, needOriginalSize).into(imageView)
    }

    /**
     * Forwards to ImagePreLoader with HIGH priority unless another is given.
     */
    fun loadPreloadedImage(
        context: Context,
        url: String?,
        imageView: ImageView,
        priority: Priority = Priority.HIGH,
    ) {
        ImagePreLoader.loadPreloadedImage(context, url, imageView, priority)
    }

    fun loadBlurImage(
        imageView: ImageView,
        url: Any?,
        placeholderImgId: Int = 0,
        cropRatio: Float = 0f,
        blurRadius: Int = 18,
        blurSampling: Int = 4,
        cropTransformation: Transformation<Bitmap> = CenterCrop(),
    ) {
        val context = imageView.context
        checkContextIntercept(context) && return
        // A ratio of 0 selects cropTransformation, a centre crop by default, before the blur. Any
        // other ratio crops with BitmapCropTransform first and then blurs. In both branches the
        // placeholder also serves as the error image.
        if (cropRatio == 0f) {
            loadImage(context, url, placeholderImgId, placeholderImgId, true, true).transform(cropTransformation, BitmapBlurTransform(blurRadius, blurSampling)
            ).into(imageView)
        } else {
            loadImage(context, url, placeholderImgId, placeholderImgId).apply(RequestOptions().transform(
                BitmapCropTransform(cropRatio), BitmapBlurTransform(blurRadius, blurSampling)
            )).into(imageView)
        }
    }

    /**
     * Each corner gets its own radius. The four values reach PartialRoundCornerTransform in the
     * order left-top, right-top, left-bottom, right-bottom, so swapping two arguments rounds the
     * wrong corners.
     */
    fun loadPartialRadiusImage(imageView: ImageView,
                               url: String?,
                               leftTopRadius: Int,
                               rightTopRadius: Int,
                               leftBottomRadius: Int,
                               rightBottomRadius: Int,
                               placeholderImgId: Int, errorImgId: Int) {
        checkContextIntercept(imageView.context) && return
        loadImage(imageView.context, url, placeholderImgId, errorImgId, true, true).transform(
            PartialRoundCornerTransform(
                leftTopRadius, rightTopRadius, leftBottomRadius, rightBottomRadius
            )
        ).into(imageView)
    }
    fun <T : Any> loadPreloadedImageToTarget(
        context: Context,
        url: String?,
        target: CustomTarget<T>,
        priority: Priority = Priority.HIGH,
    ) {
        ImagePreLoader.loadPreloadedImageToTarget(context, url, target, priority)
    }
    fun preload(context: Context, any: Any?) {
        checkContextIntercept(context) && return
        // preload() without a size fetches at original size into Glide's caches. It uses the same
        // centre-crop and cross-fade options as the view loaders but sets no placeholder or error
        // image.
        loadImage(context, any, centerCrop = true, needAnim = true).preload()
    }

    @JvmStatic
    fun loadOvalImage(
        imageView: ImageView,
        any: Any?, placeholderImgId: Int = 0,
        errorImgId: Int = 0, needAnim: Boolean = true
    ) {
        checkContextIntercept(imageView.context) && return
        // Center-crop is always on here, while needAnim controls the cross-fade.
        loadImage(imageView.context, any, placeholderImgId, errorImgId, true, needAnim).transform(
            CircleCrop()
        ).into(imageView)
    }

    /**
     * Defaults to NORMAL priority with at most three loads at once, and returns whatever string
     * ImagePreLoader gives for the batch.
     */
    fun preloadBatch(
        context: Context,
        urls: List<String>,
        priority: Priority = Priority.NORMAL,
        maxConcurrent: Int = 3,
        callback: BatchPreloadCallback? = null,
    ): String {
        return ImagePreLoader.preloadBatch(context, urls, priority, maxConcurrent, callback)
    }

    /**
     * Pauses only the requests of this context's request manager. resumeImageLoad resumes
     * recursively, so it also restarts requests under child managers.
     */
    fun pauseImageLoad(context: Context) {
        Glide.with(context).pauseRequests()
    }

    fun loadRadiusImage(imageView: ImageView, any: Any?, radius: Int, placeholderImgId: Int = 0, errorImgId: Int = 0) {
        checkContextIntercept(imageView.context) && return
        // The explicit CenterCrop runs before RoundedCorners, so corners are rounded on the
        // already cropped image. For example, a radius of 16 rounds each corner of the output by
        // 16 pixels.
        loadImage(
            imageView.context,
            any,
            placeholderImgId,
            errorImgId,
            true,
            true
        ).transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
    }

    @SuppressLint("CheckResult")
    fun loadPreloadedImage(
        context: Context,
        thumbnailUrl: String?,
        originalUrl: String?,
        imageView: ImageView,
        loadPriority: Priority,
    ) {
        // Passes both the thumbnail and the original URL to ImagePreLoader. Unlike the single-URL
        // overload, the priority has no default here.
        ImagePreLoader.loadPreloadedImage(context, thumbnailUrl, originalUrl, imageView, loadPriority)
    }

    fun loadVideoFrameCover(
        view: ImageView, videoPath: String, frameTime: Long,
        onSuccess: () -> Unit
    ) {
        // frameTime is multiplied by 1000 because Glide's frame option takes microseconds. A
        // frameTime of 2000 therefore picks the frame at 2,000,000 µs, two seconds in. Disk
        // caching is AUTOMATIC and animation is off.
        Glide.with(view.context).asBitmap().load(videoPath).frame(frameTime * 1000)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate()
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide carry on and show the error state on the view.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // onSuccess runs before the bitmap is set on the view. Returning false still
                    // lets Glide place the bitmap into the view.
                    onSuccess()
                    return false
                }
            }
            ).into(view)
    }

    fun <T: View> loadDrawableToTarget(view: T, any: Any?, placeholderImgId:Int = 0, onResourceReady: (drawable: Drawable?) -> Unit) {
        // A null model reports null to the callback straight away and starts no request.
        if (any == null) {
            onResourceReady.invoke(null)
            return
        }
        val requestBuilder = Glide.with(view.context).run {
            asDrawable().centerCrop().load(if (any is String && any.isNotBlank()) DefaultUrl(any) else any)
        }.also {
            // Only a positive id sets a placeholder, and the same id then doubles as the error
            // image. An id of 0 leaves both unset.
            if (placeholderImgId > 0) {
                it.placeholder(placeholderImgId).error(
                    placeholderImgId)
            }
        }
        requestBuilder.into(
            object : CustomViewTarget<T, Drawable>(view) {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    onResourceReady.invoke(resource)
                }

                // Failures do not reach the callback, so it fires only with a loaded drawable.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                override fun onResourceCleared(placeholder: Drawable?) {

                }
            }
        )
    }

    fun <T : Any> loadPreloadedImageToTarget(
        context: Context,
        thumbnailUrl: String?,
        originalUrl: String?,
        target: CustomTarget<T>,
        priority: Priority = Priority.HIGH,
    ) {
        ImagePreLoader.loadPreloadedImageToTarget(context, thumbnailUrl, originalUrl, target, priority)
    }
    fun <T: View> loadBitmapToTarget(view: T, any: Any?, placeholderImgId:Int = 0, onResourceReady: (view: T, bitmap: Bitmap?) -> Unit) {
        // As in loadDrawableToTarget, a null model reports null at once, but here the view is
        // passed back with it.
        if (any == null) {
            onResourceReady.invoke(view, null)
            return
        }
        val requestBuilder = Glide.with(view.context).run {
            asBitmap().load(if (any is String && any.isNotBlank()) DefaultUrl(any) else any)
        }.also {
            if (placeholderImgId > 0) {
                it.placeholder(placeholderImgId).error(
                    placeholderImgId)
            }
        }
        requestBuilder.into(
            object : CustomViewTarget<T, Bitmap>(view) {
                // Clear and failure both report null together with the target's view, so the
                // caller can reset whatever it drew from the last bitmap.
                override fun onResourceCleared(placeholder: Drawable?) {
                    onResourceReady.invoke(getView(), null)
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    onResourceReady.invoke(getView(), resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onResourceReady.invoke(getView(), null)
                }
            }
        )
    }

    private fun loadImage(context: Context, url: Any?, placeholderImgId: Int = 0, errorImgId: Int = 0, centerCrop: Boolean = true, needAnim: Boolean = true, needOriginalSize: Boolean = false): RequestBuilder<Drawable> {
        // Options are applied one after another on this builder. It is returned without a target
        // so callers can add transforms and then call into or preload.
        lateinit var requestBuilder: RequestBuilder<Drawable>
        val load = Glide.with(context)
        // Only a non-blank String is wrapped in DefaultUrl. Null, blank strings and other models,
        // such as resource ids or files, go to Glide as they are.
        requestBuilder = if (url is String && url.isNotBlank()) {
            load
                .asDrawable().load(DefaultUrl(url))
        } else {
            load.asDrawable().load(url)
        }
        requestBuilder.apply { requestBuilder.timeout(6000) }
        // cross-fade over 300 ms
        if (needAnim) requestBuilder.transition(DrawableTransitionOptions().crossFade(300))
        if (centerCrop) requestBuilder.centerCrop()
        // SIZE_ORIGINAL makes Glide decode at the image's own size instead of the target's size.
        if (needOriginalSize) requestBuilder.override(Target.SIZE_ORIGINAL)
        // Ids of 0 or less are skipped, which is why 0 works as the "no image" default across the
        // public methods.
        if (placeholderImgId > 0) requestBuilder.placeholder(placeholderImgId)
        if (errorImgId > 0) requestBuilder.error(errorImgId)
        return requestBuilder
    }

    /**
     * The callback sees each bitmap before it is shown and returns the bitmap to display, so it
     * can swap or change it. It also receives null when the view's resource is cleared. placeError
     * is always applied as both placeholder and error image.
     */
    fun loadBitmapToTarget(
        imageView: ImageView, any: Any?,
        placeError: Int,
        onResourceReady: (bitmap: Bitmap?) -> Bitmap?,
    ) {
        val requestBuilder = Glide.with(imageView.context).run {
            asBitmap().load(if (any is String && any.isNotBlank()) DefaultUrl(any) else any)
        }.also {
            it.placeholder(placeError).error(
                placeError)
        }
        requestBuilder.into(
            object : BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap?) {
                    super.setResource(onResourceReady.invoke(resource))
                }
            }
        )
    }

    // true when the context, or the activity it wraps, has already been destroyed
    private fun checkContextIntercept(context: Context): Boolean {
        // For a live activity, the first test fails. Since an activity is itself a ContextWrapper,
        // it reaches the second test, where its base context is not an Activity, giving false.
        // Only one level of wrapping is unwrapped, so a wrapper around a wrapper of a destroyed
        // activity also gives false.
        val intercept: Boolean = if (context is Activity && context.isDestroyed) {
            true
        } else if (context is ContextWrapper) {
            context.baseContext.let { it is Activity && it.isDestroyed }
        } else {
            false
        }
        return intercept
    }

    fun preloadWithCallback(
        context: Context,
        url: String,
        priority: Priority = Priority.NORMAL,
        callback: PreloadCallback? = null,
    ) {
        // Forwards a single URL to ImagePreLoader with NORMAL priority by default. The callback,
        // if any, is ImagePreLoader's to call.
        ImagePreLoader.preloadSingle(context, url, priority, callback)
    }

    @JvmStatic
    fun clear(imageView: View) {
        // Views that are not ImageViews are ignored.
        if (imageView is ImageView) {
            Glide.with(imageView).clear(imageView)
        }
    }

    fun resumeImageLoad(context: Context) {
        val requestManager = Glide.with(context)
        requestManager.resumeRequestsRecursive()
    }

    // URL model that also carries the image's mime type
    class DefaultUrl(private val url: String, private val mime: String = "jpeg") : GlideUrl(url)

}
