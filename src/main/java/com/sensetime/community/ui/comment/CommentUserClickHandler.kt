/*
 * Forwards a tap on a comment's user, with the view and item but no position, to
 * onItemUserClicked.
 */
package com.sensetime.community.ui.comment

import android.view.View
import com.sensetime.community.bean.CommentItem

class CommentUserClickHandler(
    private val fragment: CommentListFragment
) : (View, CommentItem) -> Unit {
    override fun invoke(view: View, item: CommentItem) {
        fragment.onItemUserClicked(view, item)
    }
}
