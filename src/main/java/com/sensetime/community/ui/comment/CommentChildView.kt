/*
 * Inflates the child comment item layout into this ConstraintLayout at construction and keeps the
 * binding; bind takes one CommentChildDetail.
 */
package com.sensetime.community.ui.comment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.databinding.CommunityItemCommentChildBinding

class CommentChildView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var mViewDataBinding: CommunityItemCommentChildBinding

    init {
        // Passing true attaches the inflated layout to this view, so no separate addView is
        // needed.
        mViewDataBinding =
            CommunityItemCommentChildBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun bind(data: CommentChildDetail) {

    }

}
