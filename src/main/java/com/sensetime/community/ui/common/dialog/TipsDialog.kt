/*
 * Shows a centered, non-cancelable dialog with a title, a message and OK/cancel buttons, whose
 * texts come from the bundle built by newInstance. On bind, initView looks up the four lateinit
 * TextViews before initData fills them and setListener wires them, so this order must hold. Either
 * button runs its bound callback, records in isClickOk which button was pressed, and dismisses.
 */
package com.sensetime.community.ui.common.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvizo.common.applyPressedAlpha
import com.sensetime.community.R
import com.sensetime.community.base.dialog.BaseCenterDialogFragment
import com.sensetime.community.utils.ToolUtils

open class TipsDialog : BaseCenterDialogFragment() {


    override val layoutId = R.layout.community_dialog_tips
    private var mListener: ((view: View) -> Unit)? = null
    private var mCancelListener: ((view: View) -> Unit)? = null

    /**
     * Set only by the button handlers, after the callback has run, so inside a callback it still
     * holds its previous value.
     */
    var isClickOk: Boolean = false


    lateinit var tvTitle: TextView
    lateinit var tvMsg: TextView
    lateinit var tvCancel: TextView
    lateinit var tvOk: TextView


    override fun onBindView(view: View) {
        initView(view)
        initData()
        setListener()
    }


    /**
     * Once these are cleared, a recreated view's buttons only dismiss until listeners are bound
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mListener = null
        mCancelListener = null
    }


    open fun initData() {
        // getString yields null when the bundle lacks the key, so each text falls back to empty,
        // which hides its view below; requireArguments throws if no bundle was set.
        val title = requireArguments().getString("extra_a") ?: ""
        val msg = requireArguments().getString("extra_b") ?: ""
        val ok = requireArguments().getString("extra_c") ?: ""
        val cancel = requireArguments().getString("extra_d") ?: ""
        val msgAlignCenter = requireArguments().getBoolean(KEY_EXTRA_MSG_ALIGN_CENTER, false)
        tvMsg.textAlignment = if (msgAlignCenter) View.TEXT_ALIGNMENT_CENTER
        else View.TEXT_ALIGNMENT_TEXT_START
        tvTitle.text = title
        tvMsg.text = msg
        tvOk.text = ok
        tvCancel.text = cancel

        if (title.isEmpty()) tvTitle.visibility = View.GONE
        if (msg.isEmpty()) tvMsg.visibility = View.GONE
        // With no cancel text, OK stands alone with 60dp margins on each side; for example,
        // newInstance(cancel = "") gives one inset button.
        if (cancel.isEmpty()) {
            tvCancel.visibility = View.GONE
            (tvOk.layoutParams as  ViewGroup.MarginLayoutParams).apply {
                marginStart = ToolUtils.getDp(60)
                marginEnd = ToolUtils.getDp(60)
            }.let {
                tvOk.layoutParams = it
            }
        }
        if (ok.isEmpty()) tvOk.visibility = View.GONE
    }


    open fun initView(view: View) {
        tvTitle = view.findViewById(R.id.tv_dialog_title)!!
        tvMsg = view.findViewById(R.id.tv_dialog_msg)!!
        tvCancel = view.findViewById(R.id.tv_dialog_cancel)!!
        tvOk = view.findViewById(R.id.tv_dialog_ok)!!
    }


    open fun setListener() {
        tvCancel.applyPressedAlpha()
        tvOk.applyPressedAlpha()
        tvCancel.setOnClickListener {
            mCancelListener?.invoke(it)
            isClickOk = false
            dismiss()
        }
        // The callback runs before isClickOk is set and before dismiss.
        tvOk.setOnClickListener {
            mListener?.invoke(it)
            isClickOk = true
            dismiss()
        }
    }

    /**
     * 取消回调
     */
    fun bindCancelListener(listener: (view: View) -> Unit): TipsDialog {
        this.mCancelListener = listener
        return this
    }


    /**
     * 确定回调
     */
    fun bindOkListener(listener: (view: View) -> Unit): TipsDialog {
        // Returns this so binding chains off newInstance, e.g. newInstance(msg = m).bindOkListener
        // { }.bindCancelListener { }.
        this.mListener = listener
        return this
    }

    override val isDialogCancelable: Boolean
        get() {
            return false
        }


    companion object {
        private const val KEY_EXTRA_MSG_ALIGN_CENTER = "key_extra_msg_align_center"
        /**
         * The defaults give two buttons labelled 确定 and 取消 with a start-aligned message. An empty
         * string for any text hides that view.
         */
        fun newInstance(
            title: String = "",
            msg: String = "",
            ok: String = "确定",
            cancel: String = "取消",
            msgAlignCenter: Boolean = false
        ): TipsDialog {
            val dialog = TipsDialog()
            val bundle = Bundle().apply {
                putString("extra_a", title)
                putString("extra_b", msg)
                putString("extra_c", ok)
                putString("extra_d", cancel)
                putBoolean(KEY_EXTRA_MSG_ALIGN_CENTER, msgAlignCenter)
            }
            dialog.arguments = bundle
            return dialog;
        }
    }
}
