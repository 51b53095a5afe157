/*
 * Header view placed above a comment list: it inflates its layout into itself, shows the user's
 * avatar once at construction and forwards taps to two listener properties set by the host. The
 * prompt text and avatar go to onClickCommentTextEditor, and the empty-state icon and text go to
 * onClickCommentEmptyArea. The listeners are read at tap time, so they can be assigned after
 * construction. The host switches between the empty state and the comment count with showEmptyView
 * and hideEmptyView, and sets the count text through updateCommentCount.
 */
package com.sensetime.community.ui.comment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.sensetime.community.R
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.databinding.CommunityHeaderCommentListBinding
import com.sensetime.community.utils.CommunityFormatUtils
import com.sensetime.login.KLoginUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class CommentListHeaderView(context: Context) : FrameLayout(context) {

    companion object {
        private const val TAG = "CommentListHeaderView"
    }

    private var binding: CommunityHeaderCommentListBinding? = null
    /**
     * Called for taps on both tvSaySomething and ivAvatar; while it is null a tap is still tracked
     * but nothing else happens.
     */
    var onClickCommentTextEditor: View.OnClickListener? = null
    var onClickCommentEmptyArea: View.OnClickListener? = null

    init {
        init()
    }

    private fun init() {
        // Spans the parent's width and wraps its content height, so the header fills a list row.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        // Passing this with attachToParent true adds the inflated root as this FrameLayout's
        // child.
        binding = CommunityHeaderCommentListBinding.inflate(layoutInflater, this, true)
        initListener()
        initData()
    }

    private fun initListener() {
        binding?.tvSaySomething?.setOnClickListener {
            onClickCommentTextEditor?.onClick(it)
            // Runs after the forwarded click, so every tap is recorded whether or not a listener
            // is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        binding?.ivAvatar?.setOnClickListener {
            onClickCommentTextEditor?.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        binding?.ivEmptyIcon?.setOnClickListener {
            onClickCommentEmptyArea?.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        binding?.tvEmptyText?.setOnClickListener {
            onClickCommentEmptyArea?.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun initData() {
        // The avatar is set only here during construction, so a later login or logout is not
        // reflected until a new header is built.
        if (KLoginUtils.isLogin()) {
            binding?.ivAvatar?.let {
                val avatar = KLoginUtils.getUserAvatar()
                // Both a logged-out user and an empty avatar string show the bundled default
                // drawable.
                if (avatar.isEmpty()) {
                    binding?.ivAvatar?.setImageResource(R.drawable.community_ic_avatar)
                } else {
                    // The default drawable also serves as the placeholder, so the view never
                    // appears blank while the URL loads.
                    Glide.with(it)
                        .load(avatar)
                        .placeholder(R.drawable.community_ic_avatar)
                        .into(it)
                }
            }
        } else {
            binding?.ivAvatar?.setImageResource(R.drawable.community_ic_avatar)
        }
    }

    fun updateView(value: WorkDetail) {

    }

    fun showEmptyView() {
        // The empty layout and the count text are kept mutually exclusive: whenever one is shown,
        // the other is gone.
        binding?.emptyLayout?.visibility = View.VISIBLE
        binding?.tvCommentCount?.visibility = View.GONE
    }

    fun hideEmptyView() {
        binding?.emptyLayout?.visibility = View.GONE
        binding?.tvCommentCount?.visibility = View.VISIBLE
    }

    fun updateCommentCount(count: Int) {
        // A positive count is formatted by CommunityFormatUtils.formatCount and inserted into the
        // count string, while zero or a negative count shows the no-comment text instead.
        binding?.tvCommentCount?.text = if (count > 0) {
            context.getString(R.string.community_text_comment_header_comment_count, CommunityFormatUtils.formatCount(count))
        } else {
            context.getString(R.string.community_text_comment_dialog_title_no_comment)
        }
    }

}
