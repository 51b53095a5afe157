/*
 * Glide target that only fills the view's blur cache: it blurs the bitmap on the computation
 * scheduler with the same radius and scale rules as the display path, and stores it under
 * blurCacheKey without touching any image view. Its work is tracked in prefetchDisposables, and
 * its token is checked against prefetchRequestVersion, both separate from the display request.
 */
package com.renvizo.preview.widget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvizo.preview.utils.BitmapTools
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BlurPrefetchTarget(
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val view: MediaProcessingMaskView,
    private val blurDisplayMode: Int,
    private val blurCacheKey: String,
    private val token: Long,
    private val onReady: Runnable?
) : CustomTarget<Bitmap>(targetWidth, targetHeight) {

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // The Glide resource is blurred directly, with no copy, even in cloud modes.
        val disposable = Single
            .fromCallable {
                val radius = if (view.isCloudDisplayMode(blurDisplayMode)) {
                    view.cloudBlurRadius(resource, blurDisplayMode, targetWidth, targetHeight)
                } else if (blurDisplayMode == 1) {
                    10
                } else {
                    20
                }
                val scale = if (blurDisplayMode != 1 && blurDisplayMode != 2 && blurDisplayMode != 3) 0.25f else 0.5f
                BitmapTools.blurBitmap(resource, radius, scale, false)
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { blurredBitmap ->
                    view.cacheBlurBitmap(blurCacheKey, blurredBitmap)
                    if (token == view.prefetchRequestVersion) {
                        onReady?.run()
                    }
                },
                { _ ->
                    if (token == view.prefetchRequestVersion) {
                        // onReady runs on failure too, so a caller waiting on the prefetch goes on
                        // either way, but only while the token is still current.
                        onReady?.run()
                    }
                }
            )
        view.prefetchDisposables.add(disposable)
    }

    /**
     * Nothing was displayed, so there is nothing to reset when the load is cleared.
     */
    override fun onLoadCleared(placeholder: Drawable?) = Unit

    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (token == view.prefetchRequestVersion) {
            onReady?.run()
        }
    }
}
