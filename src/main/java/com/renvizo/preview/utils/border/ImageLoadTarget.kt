/*
 * Glide target that shows a downloaded border image in an ImageView and also hands that bitmap to
 * the owning LayoutOutBorder to cache under its URL. A successful load is logged with its pixel
 * size, cached, then shown; a failed or cleared load only logs and empties the view.
 */
package com.renvizo.preview.utils.border

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import cn.fly.commons.LogHelpers

import com.bumptech.glide.request.target.CustomTarget

import logging.DebugLog

import com.bumptech.glide.request.transition.Transition

import androidx.paging.AppHelpers

class ImageLoadTarget(
    private val url: String,
    private val owner: LayoutOutBorder,
    private val view: ImageView
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        LogHelpers.appendAndLogInfo(
            StringBuilder("loadNetworkImage: image loaded, size=").append(resource.width).append("x")
                .append(resource.height).append(", url="),
            url, "LayoutOutBorder", null
        )
        owner.saveBitmapToCache(url, resource)
        view.setImageBitmap(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        DebugLog.log("loadNetworkImage: image load failed, url=", url, "LayoutOutBorder", null)
        view.setImageBitmap(null)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // Glide calls this when the request is cleared; the view drops the bitmap here so it no
        // longer displays a resource Glide may reuse.
        AppHelpers.logInfo("loadNetworkImage: image load cleared, url=", url, "LayoutOutBorder", null)
        view.setImageBitmap(null)
    }
}
