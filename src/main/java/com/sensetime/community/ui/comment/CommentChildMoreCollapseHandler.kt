/*
 * Forwards a collapse of a comment's child list, with the item and its position, to the fragment's
 * onChildMoreCollapse.
 */
package com.sensetime.community.ui.comment

import com.sensetime.community.bean.CommentItem

class CommentChildMoreCollapseHandler(
    private val fragment: CommentListFragment
) : (CommentItem, Int) -> Unit {
    override fun invoke(item: CommentItem, position: Int) {
        fragment.onChildMoreCollapse(item, position)
    }
}
