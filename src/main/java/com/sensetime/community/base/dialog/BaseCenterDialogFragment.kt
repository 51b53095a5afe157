/*
 * A centered dialog base with a fixed width of 280 dp and its center animation.
 */
package com.sensetime.community.base.dialog

import com.sensetime.community.utils.ToolUtils

abstract class BaseCenterDialogFragment : BaseDialogFragment() {

    override val layoutWidth: Int
        get() = ToolUtils.getDp(280)

    override val isCenter: Boolean
        get() = true
}
