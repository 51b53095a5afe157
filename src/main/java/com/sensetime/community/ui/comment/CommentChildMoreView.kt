/*
 * A footer view under child comments that shows one of three things: a loading indicator, an
 * expand button, or a collapse button. Seven public properties feed refreshUi through their
 * setters, which redraw only while enableRefreshUi is true. That flag first becomes true at the
 * end of updateInTransaction, so the owner should batch changes through it. The two buttons only
 * forward clicks to onExpand and onCollapse, so the owner must then set loading, expanded and the
 * counts itself.
 */
package com.sensetime.community.ui.comment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.sensetime.community.R
import com.sensetime.community.databinding.CommunityItemCommentChildMoreBinding
import com.sensetime.community.utils.CommunityFormatUtils

class CommentChildMoreView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This setter, like those of the six properties below, stores the value and redraws only when
     * enableRefreshUi is true; before the first updateInTransaction, a plain assignment is just
     * stored.
     */
    var loading: Boolean = false
        set(value) {
            field = value
            if (enableRefreshUi) {
                refreshUi()
            }
        }

    var expanded: Boolean = false
        set(value) {
            field = value
            if (enableRefreshUi) {
                refreshUi()
            }
        }

    var replyCount: Int = 0
        set(value) {
            field = value
            if (enableRefreshUi) {
                refreshUi()
            }
        }

    var currentPage: Int = 0
        set(value) {
            field = value
            if (enableRefreshUi) {
                refreshUi()
            }
        }

    var totalPage: Int = 0
        set(value) {
            field = value
            if (enableRefreshUi) {
                refreshUi()
            }
        }

    var takeItemCount: Int = 0
        set(value) {
            field = value
            if (enableRefreshUi) {
                refreshUi()
            }
        }

    var hasMore: Boolean = false
        set(value) {
            field = value
            if (enableRefreshUi) {
                refreshUi()
            }
        }

    private lateinit var mViewDataBinding: CommunityItemCommentChildMoreBinding
    /**
     * Starts false and is set to true only at the end of updateInTransaction, so from then on each
     * single property assignment redraws at once.
     */
    private var enableRefreshUi = false

    var onExpand: (() -> Unit)? = null
    var onCollapse: (() -> Unit)? = null

    init {
        mViewDataBinding =
            CommunityItemCommentChildMoreBinding.inflate(LayoutInflater.from(context), this, true)
        // The first draw uses the defaults, so it takes the collapsed branch and shows the expand
        // button labelled with a count of 0.
        refreshUi()

        // Nothing here changes loading or expanded, so the view looks the same until the owner
        // updates it.
        mViewDataBinding.btnExpand.setOnClickListener {
            onExpand?.invoke()
        }
        mViewDataBinding.btnCollapse.setOnClickListener {
            onCollapse?.invoke()
        }
    }

    // Shows the loading indicator, the expand button (with the reply count while collapsed)
    // or the collapse button once every reply has been loaded.
    private fun refreshUi() {
        // Loading is checked before expanded, so while loading neither button shows, whatever the
        // other properties hold.
        if (loading) {
            mViewDataBinding.btnExpand.isVisible = false
            mViewDataBinding.btnCollapse.isVisible = false
            mViewDataBinding.loadingView.isVisible = true
        } else if (!expanded) {
            mViewDataBinding.btnExpand.text =
                context.getString(R.string.community_text_comment_expand_child_more_count, CommunityFormatUtils.formatCount(replyCount))
            mViewDataBinding.btnExpand.isVisible = true
            mViewDataBinding.btnCollapse.isVisible = false
            mViewDataBinding.loadingView.isVisible = false
        } else {
            // Collapse shows only when hasMore is false and the taken items cover the count. For
            // example, takeItemCount 5 with replyCount 5 shows collapse, while takeItemCount 3
            // keeps the plain expand button.
            if (!hasMore && takeItemCount >= replyCount) {
                mViewDataBinding.btnExpand.isVisible = false
                mViewDataBinding.btnCollapse.isVisible = true
                mViewDataBinding.loadingView.isVisible = false
            } else {
                mViewDataBinding.btnExpand.text =
                    context.getString(R.string.community_text_comment_expand_child_more)
                mViewDataBinding.btnExpand.isVisible = true
                mViewDataBinding.btnCollapse.isVisible = false
                mViewDataBinding.loadingView.isVisible = false
            }
        }
    }

    // Applies several property changes with a single UI refresh at the end.
    fun updateInTransaction(block: CommentChildMoreView.() -> Unit) {
        // Turning the flag off first stops each setter in block from redrawing, and the single
        // refreshUi after it draws the final state. If block throws, the flag stays false.
        this.enableRefreshUi = false
        this.block()
        this.enableRefreshUi = true
        this.refreshUi()
    }

}
