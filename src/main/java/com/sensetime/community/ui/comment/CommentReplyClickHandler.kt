/*
 * Forwards a reply tap, with its view, item and position, to the fragment's onItemReplyClicked and
 * adds no logic of its own.
 */
package com.sensetime.community.ui.comment

import android.view.View
import com.sensetime.community.bean.CommentItem

class CommentReplyClickHandler(
    private val fragment: CommentListFragment
) : (View, CommentItem, Int) -> Unit {
    override fun invoke(view: View, item: CommentItem, position: Int) {
        fragment.onItemReplyClicked(view, item, position)
    }
}
