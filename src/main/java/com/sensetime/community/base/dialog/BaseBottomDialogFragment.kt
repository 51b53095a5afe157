/*
 * A bottom-anchored dialog base that spans the full screen width, with its bottom animation.
 */
package com.sensetime.community.base.dialog

import android.view.ViewGroup

abstract class BaseBottomDialogFragment : BaseDialogFragment() {

    override val layoutWidth: Int
        get() = ViewGroup.LayoutParams.MATCH_PARENT

    override val isCenter: Boolean
        get() = false
}
