/*
 * A tab view that shows either a remote image loaded through Glide or a text label, one at a time,
 * and changes its opacity with its selected state. The layout is inflated into this frame once,
 * and setIcon and setText each hide the other child, so whichever was called last decides what
 * shows.
 */
package com.sensetime.community.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sensetime.community.R

class CommunityImageTextTab @JvmOverloads constructor(context: Context) :
    FrameLayout(context) {

    private val textView: TextView
    private val imageView: ImageView

    init {
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.community_view_image_text_tab, this)
        // The non-null assertions require the inflated layout to contain both ids; a missing id
        // throws during construction.
        textView = inflate.findViewById(R.id.tv_text)!!
        imageView = inflate.findViewById(R.id.iv_icon)!!
    }

    fun setIcon(url: String) {
        textView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        Glide.with(context)
            .load(url)
            .into(imageView)

    }

    fun setText(text: String) {
        textView.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        textView.text = text
    }

    /**
     * Selection only drives alpha: a selected tab is fully opaque and an unselected one is drawn
     * at 0.6.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            alpha = 1.0f
        }
        else {
            alpha = .6f
        }
    }


}
