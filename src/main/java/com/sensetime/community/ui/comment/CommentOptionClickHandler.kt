/*
 * Forwards an options tap to the fragment's onItemOptionClicked, passing the view, item, position
 * and the CommentReplyDialogOption list unchanged.
 */
package com.sensetime.community.ui.comment

import android.view.View
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.CommentReplyDialogOption

class CommentOptionClickHandler(
    private val fragment: CommentListFragment
) : (View, CommentItem, Int, List<CommentReplyDialogOption>) -> Unit {
    override fun invoke(view: View, item: CommentItem, position: Int, options: List<CommentReplyDialogOption>) {
        fragment.onItemOptionClicked(view, item, position, options)
    }
}
