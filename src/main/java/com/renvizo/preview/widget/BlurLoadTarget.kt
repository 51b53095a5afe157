/*
 * Glide target that blurs a loaded bitmap off the main thread, caches the result under
 * blurCacheKey and hands it to a MediaProcessingMaskView. Every view update checks that token
 * still matches view.requestVersion, so a result from an older request is cached but never
 * displayed. The Rx work is registered in view.disposables.
 */
package com.renvizo.preview.widget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvizo.preview.db.entity.MediaEntity
import com.renvizo.preview.utils.BitmapTools
import imaging.CloudImageTransforms
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BlurLoadTarget(
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val view: MediaProcessingMaskView,
    private val blurDisplayMode: Int,
    private val blurCacheKey: String,
    private val token: Long,
    private val mediaEntity: MediaEntity
) : CustomTarget<Bitmap>(targetWidth, targetHeight) {

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // In cloud mode the blur works on a separate ARGB_8888 copy; if copying yields null the
        // load is dropped without any view update.
        val sourceBitmap = if (view.isCloudDisplayMode(blurDisplayMode)) {
            resource.copy(Bitmap.Config.ARGB_8888, false) ?: return
        } else {
            resource
        }
        val disposable = Single
            .fromCallable {
                // For the radius, cloud modes ask the view; otherwise mode 1 uses 10 and every
                // other mode uses 20.
                val radius = if (view.isCloudDisplayMode(blurDisplayMode)) {
                    view.cloudBlurRadius(sourceBitmap, blurDisplayMode, targetWidth, targetHeight)
                } else if (blurDisplayMode == 1) {
                    10
                } else {
                    20
                }
                // Modes 1, 2 and 3 scale the bitmap to half before blurring, and all other modes
                // to a quarter.
                val scale = if (blurDisplayMode != 1 && blurDisplayMode != 2 && blurDisplayMode != 3) 0.25f else 0.5f
                BitmapTools.blurBitmap(sourceBitmap, radius, scale, false)
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { blurredBitmap ->
                    view.cacheBlurBitmap(blurCacheKey, blurredBitmap)
                    // The cache is filled even for stale results; visibility is checked too, so a
                    // hidden view is not updated.
                    if (token == view.requestVersion && view.visibility == View.VISIBLE) {
                        view.applyBlurBitmap(blurredBitmap, mediaEntity, blurDisplayMode)
                    }
                },
                { _ ->
                    if (token == view.requestVersion && view.visibility == View.VISIBLE) {
                        if (view.isCloudDisplayMode(blurDisplayMode)) {
                            view.hideRetainedCloudImageAfterFailure()
                        } else {
                            // The non-cloud fallback shows the unblurred resource with the same
                            // transform applied.
                            view.blurImageView.setImageBitmap(resource)
                            view.applyBlurTransform(view.blurImageView, mediaEntity, blurDisplayMode)
                            view.blurImageView.visibility = View.VISIBLE
                        }
                    }
                }
            )
        view.disposables.add(disposable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // A stale target must not clear the image of a newer request.
        if (token == view.requestVersion) {
            view.blurImageView.setImageDrawable(placeholder)
            CloudImageTransforms.reset(view.blurImageView)
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // Only cloud modes react to a failed load; other modes leave the view as it is.
        if (token == view.requestVersion && view.visibility == View.VISIBLE &&
            view.isCloudDisplayMode(blurDisplayMode)
        ) {
            view.hideRetainedCloudImageAfterFailure()
        }
    }
}
