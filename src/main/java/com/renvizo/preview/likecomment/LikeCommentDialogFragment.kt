/*
 * Shows a bottom sheet whose content slides up when it opens and slides down before it closes, and
 * reports closing and confirmation to an EventListener. Every close control (mask, close icon,
 * cancel, confirm) goes through doDismiss, which runs the exit animation and then calls the
 * overridden dismiss, which in turn reports onDismiss. The listener is set only through
 * newInstance, and with none set both callbacks are skipped.
 */
package com.renvizo.preview.likecomment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvizo.common.applyPressedAlpha
import com.renvizo.preview.R

class LikeCommentDialogFragment : BottomSheetDialogFragment() {

    companion object {
        private const val TAG = "LikeCommentDialogFragment"

        @JvmStatic
        fun newInstance(listener: EventListener): LikeCommentDialogFragment {
            val dialog = LikeCommentDialogFragment()
            dialog.eventListener = listener
            return dialog
        }
    }

    private var contentView: View? = null
    private var contentLayout: View? = null
    private var maskLayout: View? = null
    private var closeIcon: ImageView? = null
    /**
     * Held only in this field, not in the fragment arguments, and set by newInstance before the
     * fragment is shown.
     */
    private var eventListener: EventListener? = null

    /**
     * Plays preview_bottom_out on the content layout and dismisses from the animation callback, so
     * the sheet closes only after the slide-out. With no attached context it dismisses at once,
     * without animating.
     */
    private fun doDismiss() {
        val ctx = context
        if (ctx != null) {
            val animation = AnimationUtils.loadAnimation(ctx, R.anim.preview_bottom_out).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        dismiss()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                        dismiss()
                    }
                })
            }
            contentLayout?.startAnimation(animation)
        } else {
            dismiss()
        }
    }

    /**
     * Each dismissal through this method reports onDismiss, so the confirm path reports onDismiss
     * first and onConfirm about 1200 ms later.
     */
    override fun dismiss() {
        super.dismiss()
        eventListener?.onDismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // This window animation style is applied alongside the content slide that onViewCreated
        // starts.
        dialog.window?.let {
            val animateStyle = R.style.preview_ShareDialogAnimation
            it.setWindowAnimations(animateStyle)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        contentView = inflater.inflate(R.layout.preview_fragment_like_dialog, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentLayout = view.findViewById(R.id.layoutContent)
        contentLayout = view.findViewById(R.id.layoutContent)
        val animation =
            AnimationUtils.loadAnimation(view.context, R.anim.preview_bottom_in)
        contentLayout?.startAnimation(animation)

        maskLayout = view.findViewById(R.id.layoutMask)
        maskLayout?.setOnClickListener { doDismiss() }
        closeIcon = view.findViewById(R.id.iv_close)
        closeIcon?.setOnClickListener {
            doDismiss()
        }
        view.findViewById<View>(R.id.tv_cancel)?.let {
            it.applyPressedAlpha()
            it.setOnClickListener { doDismiss() }
        }
        // Confirm closes the sheet like the other controls; its only extra step is the delayed
        // onConfirm, posted on this button view.
        view.findViewById<View>(R.id.tv_confirm)?.let {
            it.applyPressedAlpha()
            it.setOnClickListener {
                doDismiss()
                // notify the listener once the dismiss animation has had time to run
                it.postDelayed({ eventListener?.onConfirm() }, 1200)
            }
        }
    }

    interface EventListener {
        fun onConfirm()
        fun onDismiss()
    }
}
