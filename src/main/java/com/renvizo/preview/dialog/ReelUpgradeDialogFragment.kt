/*
 * Shows the upgrade layout as a full-screen, transparent dialog that the user cannot dismiss by
 * back press or outside tap. The only way out is the confirm view: tapping it runs the callback
 * given to setOnConfirmCallback, if any, and then closes the dialog. The callback lives only in a
 * field and is not written to the Bundle, so a recreated instance has no callback until it is set
 * again.
 */
package com.renvizo.preview.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.renvizo.preview.R

class ReelUpgradeDialogFragment : DialogFragment() {

    private var onConfirmCallback: (() -> Unit)? = null

    companion object {
        fun newInstance() = ReelUpgradeDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Translucent_NoTitleBar
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.preview_all_filter_upgrade_dialog, container, false)
    }

    /**
     * The window is styled here because onStart runs once the dialog and its window exist.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Filling the whole screen with a transparent background and zero dim leaves all
            // visible backdrop to the inflated layout.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
            setDimAmount(0f) // 背景昏暗程度
        }
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_confirm)!!.setOnClickListener {
            onConfirmCallback?.invoke()
            // This dismiss variant does not throw if the tap arrives after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }
    }

    fun setOnConfirmCallback(callback: () -> Unit) {
        this.onConfirmCallback = callback
    }
}
