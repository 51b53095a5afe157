/*
 * Shows a bottom text-input dialog that follows the soft keyboard and closes itself when the
 * keyboard hides. newInstance stores the initial text and hint in arguments. onBindView relies on
 * the binding inflated in onCreateView, creates the KeyboardHeightProvider, and after layout fills
 * and focuses the input. Keyboard height reports resize a placeholder view, and a drop to zero
 * after a non-zero height dismisses the dialog. Callers attach handlers through the chainable bind
 * methods; onKeyboardHide gets the current text only when send was not pressed.
 */
package com.renvizo.preview.dialog.input

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import com.renvizo.preview.R
import com.renvizo.preview.databinding.PreviewDialogExchangeFilterInputBinding
import com.sensetime.community.base.dialog.BaseBottomDialogFragment
import com.sensetime.community.ui.common.KeyboardHeightProvider
import com.sensetime.community.utils.Logger
import com.sensetime.community.utils.ToolUtils
import java.util.concurrent.atomic.AtomicReference

class ExchangeFilterInputDialog : BaseBottomDialogFragment(), KeyboardHeightProvider.KeyboardHeightObserver {
    companion object {

        /**
         * Lives in the companion, so it holds the last non-zero keyboard height reported to any
         * instance of this dialog.
         */
        private val keyboardHeightCache = AtomicReference<Int>()

        /**
         * Content and hint go into arguments so they survive fragment recreation; either may be
         * null.
         */
        fun newInstance(content: String?, hint: String?): ExchangeFilterInputDialog {
            return ExchangeFilterInputDialog().apply {
                arguments = bundleOf("extra_a" to content, "extra_b" to hint)
            }
        }
        private const val TAG = "ExchangeFilterInputDialog"
    }
    private lateinit var mViewDataBinding: PreviewDialogExchangeFilterInputBinding
    private lateinit var mKeyboardHeightProvider: KeyboardHeightProvider
    /**
     * Set when send is tapped; processCancel then skips onKeyboardHide, so a send followed by the
     * keyboard closing does not also report the text.
     */
    private var isProcessBtnSendClicked: Boolean = false
    /**
     * A zero report dismisses only if this was positive, so a zero that arrives before the
     * keyboard first opens is ignored.
     */
    private var lastKeyboardHeight = 0
    private var onClickOk: ((ExchangeFilterInputDialog, String) -> Unit)? = null
    private var onKeyboardHide: ((String?) -> Unit)? = null

    /**
     * A cancel, such as a back press or an outside touch, reports unsent text before the base
     * class handles it.
     */
    override fun onCancel(dialog: DialogInterface) {
        processCancel()
        super.onCancel(dialog)
    }

    override fun onBindView(view: View) {
        val decorView = requireActivity().window.decorView.findViewById<View>(android.R.id.content)
        if (decorView != null) {
            // The provider measures the keyboard from the activity's content view, reports to this
            // dialog and is given the navigation bar height.
            mKeyboardHeightProvider = KeyboardHeightProvider(decorView).also {
                it.setKeyboardHeightObserver(this)
                it.setNavigationBarHeight(ToolUtils.getNavigationBarHeight(view.context))
            }
        }
        // Marks send as handled before calling onClickOk, so a keyboard hide caused by the
        // callback skips onKeyboardHide.
        mViewDataBinding.inputView.onBtnSendClicked = { content ->
            setProcessBtnSendClicked(true)
            onClickOk?.invoke(this, content)
        }

        val content = requireArguments().getString("extra_a")
        val hint = requireArguments().getString("extra_b")
        // Posted so the offset is computed and the input filled and focused after the view is laid
        // out.
        mViewDataBinding.inputView.post {
            mKeyboardHeightProvider.onRefreshKeyboardHeightOffsetIfBottomDialog(view)
            mViewDataBinding.inputView.inputContent = content
            mViewDataBinding.inputView.setInputTextHint(hint)
            mViewDataBinding.inputView.focus(requireActivity())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Window parameters are set before inflation and skipped when no dialog exists.
        dialog?.window?.let { initWindowParams(it) }
        mViewDataBinding = PreviewDialogExchangeFilterInputBinding.inflate(inflater, container, false)
        mViewDataBinding.lifecycleOwner = this
        return mViewDataBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers the case where onBindView never created the provider.
        if (::mKeyboardHeightProvider.isInitialized) {
            mKeyboardHeightProvider.destroy()
        }
    }

    override fun onKeyboardHeightChanged(keyboardHeight: Int, orientation: Int) {
        Logger.d("$TAG.onKeyboardHeightChanged, height=$keyboardHeight, " +
                "lastKeyboardHeight=$lastKeyboardHeight, " +
                "keyboardHeightOffsetIfBottomDialog=${mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog()}")
        if (keyboardHeight == 0) {
            //高度变为0
            if (lastKeyboardHeight > 0 && isAdded) {
                processCancel()
                dismissAllowingStateLoss()
            }
        } else {
            keyboardHeightCache.set(keyboardHeight)
            mViewDataBinding.viewPlace.updateLayoutParams {
                // The spacer height is the bottom-dialog offset plus the keyboard height, e.g.
                // offset 40 and keyboard 800 give 840.
                this.height = mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog() + keyboardHeight
            }
        }
        // Kept after each report so the next one can tell a close from an initial zero.
        lastKeyboardHeight = keyboardHeight
    }

    fun setProcessBtnSendClicked(isProcessBtnSendClicked: Boolean) {
        this.isProcessBtnSendClicked = isProcessBtnSendClicked
        // Also pushes the flag into the input view once the binding exists, so the flag can be set
        // before the view is created.
        if (::mViewDataBinding.isInitialized) {
            mViewDataBinding.inputView.processingBtnSendClicked = isProcessBtnSendClicked
        }
    }

    fun isProcessBtnSendClicked() = isProcessBtnSendClicked

    /**
     * Returns this so the bind calls can be chained after newInstance.
     */
    fun bindOkClick(onClickOk: (ExchangeFilterInputDialog, String) -> Unit): ExchangeFilterInputDialog {
        this.onClickOk = onClickOk
        return this
    }

    /**
     * @param onKeyboardHide 键盘收起且未点击发送时回调，传入当前输入内容
     */
    fun bindOnKeyboardHide(onKeyboardHide: (String?) -> Unit): ExchangeFilterInputDialog {
        this.onKeyboardHide = onKeyboardHide
        return this
    }

    /**
     * Reached from both onCancel and a keyboard hide; passes the current input as a String, or
     * null, only when send was not pressed.
     */
    private fun processCancel() {
        if (!isProcessBtnSendClicked) {
            onKeyboardHide?.let { block ->
                val content = mViewDataBinding.inputView.inputContent
                block(content?.toString())
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.preview_dialog_exchange_filter_input
}
