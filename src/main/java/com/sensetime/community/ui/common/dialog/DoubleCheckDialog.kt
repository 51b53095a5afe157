/*
 * Subclasses the tips dialog without changing its view setup; its factory stores a title, a
 * message and two button labels in the fragment arguments under fixed keys.
 */
package com.sensetime.community.ui.common.dialog

import android.os.Bundle
import android.view.View

class DoubleCheckDialog : TipsDialog() {

    override fun initView(view: View) {
        super.initView(view)
    }

    companion object {
        fun newInstance(
            title: String = "",
            msg: String = "",
            ok: String = "确定",
            cancel: String = "取消",
        ): DoubleCheckDialog {
            // Title and message default to empty strings, and all four values are written even
            // when left at their defaults.
            val args = Bundle().apply {
                putString("extra_a", title)
                putString("extra_b", msg)
                putString("extra_c", ok)
                putString("extra_d", cancel)
            }
            return DoubleCheckDialog().apply {
                arguments = args
            }
        }
    }
}
