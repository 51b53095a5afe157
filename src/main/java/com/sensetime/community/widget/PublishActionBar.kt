/*
 * Bottom bar for a publish flow that shows an avatar, a hint text and one action button, switching
 * among close, edit and network-error modes. Each mode method sets which of the close and edit
 * views is visible, recolors the hint and replaces the click listener, so the last mode set
 * decides what a tap does. Emoji support is set up once per process, before the layout is
 * inflated.
 */
package com.sensetime.community.widget

import logging.Logger
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.emoji2.text.EmojiCompat

import com.bumptech.glide.Glide
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.DensityUtils
import com.sensetime.community.R

class PublishActionBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "PublishActionBar"
    }

    private val closeView: ImageView

    private val editView: View

    private val headView: ImageView

    private val hintView: TextView

    init {
        // EmojiCompat is initialized only if no earlier caller configured it, and the init result
        // is logged.
        if (!EmojiCompat.isConfigured()) {
            val loadResult = EmojiCompat.init(context)
            Logger.log(TAG, "EmojiCompat.init: $loadResult", null)
        }
        val view = View.inflate(context, R.layout.community_view_publish_action_bar, this)
        closeView = view.findViewById(R.id.iv_close)!!
        editView = view.findViewById(R.id.tv_edit)!!
        // Enlarges the close button's touch area by 20 dp, converted to pixels, without changing
        // its drawn size.
        ClickUtils.expandClickArea(DensityUtils.dp2px(20f), closeView)
        headView = view.findViewById(R.id.iv_header)!!
        hintView = view.findViewById(R.id.tv_hint)!!
    }


    fun changCloseMode(closeClickAction: Runnable?) {
        closeView.visibility = View.VISIBLE
        editView.visibility = View.GONE
        hintView.setTextColor(resources.getColor(R.color.common_white_80, null))
        closeView.setImageResource(R.drawable.community_ic_publish_close)
        closeView.setOnClickListener { closeClickAction?.run() }
    }

    fun changeEditMode(editClickAction: Runnable?) {
        closeView.visibility = View.GONE
        editView.visibility = View.VISIBLE
        hintView.setTextColor(
            resources.getColor(
                R.color.community_publish_error_hint_text_color,
                null
            )
        )
        editView.setOnClickListener { editClickAction?.run() }
    }

    fun changeNetErrorMode(netErrorClickAction: Runnable?) {
        closeView.visibility = View.VISIBLE
        editView.visibility = View.GONE
        hintView.setTextColor(
            resources.getColor(
                R.color.community_publish_error_hint_text_color,
                null
            )
        )
        // The close view is reused as a refresh button here, so a tap runs the retry action
        // instead of closing.
        closeView.setImageResource(R.drawable.community_ic_publish_net_error_refresh)
        closeView.setOnClickListener { netErrorClickAction?.run() }
    }

    fun setHeader(header: String?) {
        // A null header skips the load and leaves any previously loaded image in place.
        header?.let {
            Glide.with(context).load(header).into(headView)
        }
    }

    fun setHintText(hint: String) {
        hintView.text = hint
    }


}
