/*
 * A bottom dialog for typing a comment that sizes a spacer view to the soft keyboard and treats
 * the keyboard closing as a cancel. Callers build it with newInstance, then chain bindOkClick and
 * bindOnKeyboardHide. onCreateView inflates the binding before onBindView sets up the keyboard
 * provider and send handler, and the text and hint are filled in after a post.
 * KeyboardHeightProvider reports heights to onKeyboardHeightChanged, which grows the spacer while
 * the keyboard is open and dismisses the dialog once the keyboard closes. The
 * isProcessBtnSendClicked flag, set on send, stops the cancel path from reporting the draft text.
 */
package com.sensetime.community.ui.comment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.sensetime.community.R
import com.sensetime.community.base.dialog.BaseBottomDialogFragment
import com.sensetime.community.databinding.CommunityDialogCommentInputBinding
import com.sensetime.community.ui.common.KeyboardHeightProvider
import com.sensetime.community.utils.Logger
import com.sensetime.community.utils.ToolUtils
import java.util.concurrent.atomic.AtomicReference

class CommentInputDialog : BaseBottomDialogFragment(), KeyboardHeightProvider.KeyboardHeightObserver {
    override val layoutId = R.layout.community_dialog_comment_input
    private lateinit var mViewDataBinding: CommunityDialogCommentInputBinding
    private lateinit var mKeyboardHeightProvider: KeyboardHeightProvider

    private var onClickOk: ((CommentInputDialog, String) -> Unit)? = null
    private var onKeyboardHide: ((String?) -> Unit)? = null

    /**
     * The setter copies the flag into the input view only once the binding exists, so a value set
     * before onCreateView stays in the field alone.
     */
    var isProcessBtnSendClicked: Boolean = false
        set(value) {
            field = value
            if (::mViewDataBinding.isInitialized) {
                mViewDataBinding.commentInputView.processingBtnSendClicked = value
            }
        }

    /**
     * Starts at 0, so a zero height reported before any positive one is not taken as the keyboard
     * closing.
     */
    private var lastKeyboardHeight: Int = 0

    companion object {
        private const val TAG = "CommentInputDialog"
        /**
         * Held in the companion, so it is shared by every instance and keeps the latest nonzero
         * height reported to any of them.
         */
        private val keyboardHeightCache = AtomicReference<Int?>()
        fun newInstance(content: String?, hint: String?): CommentInputDialog {
            return CommentInputDialog().apply {
                // These keys must match the ones read back in onBindView.
                arguments = bundleOf("extra_a" to content, "extra_b" to hint)
            }
        }
    }

    override fun onBindView(view: View) {
        // The keyboard provider is created only when the activity's content view is found.
        val contentView = requireActivity().window.decorView.findViewById<View>(android.R.id.content)
        if (contentView != null) {
            mKeyboardHeightProvider = KeyboardHeightProvider(contentView)
            mKeyboardHeightProvider.setKeyboardHeightObserver(this)
            mKeyboardHeightProvider.setNavigationBarHeight(ToolUtils.getNavigationBarHeight(view.context))
        }
        mViewDataBinding.commentInputView.onBtnSendClicked = {
            handleSend(it)
        }
        val content = requireArguments().getString("extra_a")
        val hint = requireArguments().getString("extra_b")
        // Posting waits until the input view is laid out, so the offset is refreshed against
        // measured views before focus is requested.
        mViewDataBinding.commentInputView.post {
            bindInputView(view, content, hint)
        }
    }

    private fun bindInputView(view: View, content: String?, hint: String?) {
        mKeyboardHeightProvider.onRefreshKeyboardHeightOffsetIfBottomDialog(view)
        mViewDataBinding.commentInputView.inputContent = content
        mViewDataBinding.commentInputView.setInputTextHint(hint)
        mViewDataBinding.commentInputView.focus(requireActivity())
    }

    override fun onCancel(dialog: DialogInterface) {
        // Runs before super so the hide callback gets the draft while the binding is still live.
        processCancel()
        super.onCancel(dialog)
    }

    private fun handleSend(text: String) {
        isProcessBtnSendClicked = true
        onClickOk?.invoke(this, text)
    }

    private fun processCancel() {
        // After a send, cancelling or dismissing does not report the text a second time.
        if (!isProcessBtnSendClicked) {
            onKeyboardHide?.invoke(mViewDataBinding.commentInputView.inputContent?.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.let {
            initWindowParams(it)
        }
        mViewDataBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        mViewDataBinding.setLifecycleOwner(this)
        return mViewDataBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The provider may never have been created, so it is checked before destroy.
        if (::mKeyboardHeightProvider.isInitialized) {
            mKeyboardHeightProvider.destroy()
        }
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        Logger.d(
            "$TAG.onKeyboardHeightChanged, height=$height, lastKeyboardHeight=$lastKeyboardHeight, keyboardHeightOffsetIfBottomDialog=${mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog()}"
        )
        // For example, 0 after 800 counts as closing and cancels, while 0 after 0 does nothing.
        if (height == 0) {
            // Keyboard closed after having been shown: treat it as a cancel
            if (lastKeyboardHeight > 0) {
                // Skips the work when the fragment is no longer attached, so a detached dialog is
                // not dismissed.
                if (isAdded) {
                    processCancel()
                    dismissAllowingStateLoss()
                }
            }
        } else {
            keyboardHeightCache.set(height)

            val placeView = mViewDataBinding.placeView
            val layoutParams = placeView.layoutParams
            // For example, a height of 800 with an offset of 48 gives the spacer a height of 848.
            layoutParams.height =
                height + mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog()
            placeView.layoutParams = layoutParams
        }
        // Recorded in both branches, so the next report is compared with this one.
        lastKeyboardHeight = height
    }

    /**
     * Returns this so the bind calls can be chained after newInstance.
     */
    fun bindOkClick(onClickOk: ((CommentInputDialog, String) -> Unit)): CommentInputDialog {
        this.onClickOk = onClickOk
        return this
    }

    fun bindOnKeyboardHide(onKeyboardHide: ((String?) -> Unit)): CommentInputDialog {
        this.onKeyboardHide = onKeyboardHide
        return this
    }

}
