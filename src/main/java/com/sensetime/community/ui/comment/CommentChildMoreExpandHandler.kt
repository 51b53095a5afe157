/*
 * Forwards an expand of a comment's child list, with the item and its position, to the fragment's
 * onChildMoreExpand.
 */
package com.sensetime.community.ui.comment

import com.sensetime.community.bean.CommentItem

class CommentChildMoreExpandHandler(
    private val fragment: CommentListFragment
) : (CommentItem, Int) -> Unit {
    override fun invoke(item: CommentItem, position: Int) {
        fragment.onChildMoreExpand(item, position)
    }
}
