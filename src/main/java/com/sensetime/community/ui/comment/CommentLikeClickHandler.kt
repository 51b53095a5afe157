/*
 * Forwards a like tap to the fragment's onItemLikeClicked, passing the view, item, position and
 * two-Boolean result callback unchanged.
 */
package com.sensetime.community.ui.comment

import android.view.View
import com.sensetime.community.bean.CommentItem

class CommentLikeClickHandler(
    private val fragment: CommentListFragment
) : (View, CommentItem, Int, (Boolean, Boolean) -> Unit) -> Unit {
    override fun invoke(view: View, item: CommentItem, position: Int, onResult: (Boolean, Boolean) -> Unit) {
        fragment.onItemLikeClicked(view, item, position, onResult)
    }
}
