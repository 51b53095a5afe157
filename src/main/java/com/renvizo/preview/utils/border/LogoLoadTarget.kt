/*
 * Glide target for logo images: it caches the raw loaded bitmap under its URL in the owning
 * LayoutOutBorder, then shows the output of BitmapUtils.convert rather than the raw bitmap.
 */
package com.renvizo.preview.utils.border

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.paging.AppHelpers

import cn.fly.commons.LogHelpers

import com.bumptech.glide.request.target.CustomTarget
import com.renvizo.common.utils.BitmapUtils

import com.bumptech.glide.request.transition.Transition

class LogoLoadTarget(
    private val url: String,
    private val owner: LayoutOutBorder,
    private val view: ImageView
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        LogHelpers.appendAndLogInfo(
            StringBuilder("loadNetworkImage: logo image loaded, size=").append(resource.width).append("x")
                .append(resource.height).append(", url="),
            url, "LayoutOutBorder", null
        )
        owner.saveBitmapToCache(url, resource)
        val bitmap = BitmapUtils.convert(resource)
        view.setImageBitmap(bitmap)
    }

    /**
     * Unlike ImageLoadTarget, clearing only logs and leaves the view's bitmap in place, and with
     * no onLoadFailed override a failed load also leaves the view unchanged.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        AppHelpers.logInfo("loadNetworkImage: logo image load cleared, url=", url, "LayoutOutBorder", null)
    }
}
