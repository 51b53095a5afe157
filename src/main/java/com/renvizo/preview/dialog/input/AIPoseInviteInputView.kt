/*
 * Wraps an invite code text field and a send button in one layout. Typed or pasted text is
 * filtered down to ASCII letters, digits and hyphens. Every text change enables or disables the
 * button according to whether the text is empty. In editable mode the field itself holds the
 * content; otherwise the content lives in a private copy set through inputContent. A send click is
 * throttled, rejected with a toast when blank, and then latched by processingBtnSendClicked until
 * the owner clears it.
 */
package com.renvizo.preview.dialog.input

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.utils.ClickThrottleUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.common.widget.RTextView
import com.renvizo.preview.R
import com.renvizo.preview.databinding.PreviewViewAiPoseInviteInputBinding
import com.sensetime.community.R as CommunityR
import com.sensetime.community.utils.ToolUtils

class AIPoseInviteInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val mViewDataBinding: PreviewViewAiPoseInviteInputBinding

    /**
     * Copy of the content that inputContent returns when the view is not editable;
     * afterTextChanged keeps it in step with the field while the view is editable.
     */
    private var _inputContent: CharSequence? = null

    var onBtnSendClicked: ((content: String) -> Unit)? = null
    /**
     * Set to true by an accepted send click and never cleared in this class, so later clicks are
     * ignored until the owner resets it.
     */
    var processingBtnSendClicked: Boolean = false

    /**
     * The initial true is stored without running the setter, which is why init calls
     * setupEditableMode itself.
     */
    var isEditableMode: Boolean = true
        set(mode) {
            field = mode
            setupEditableMode(mode)
        }

    val editText: EditText
        get() = mViewDataBinding.inputField

    var inputContent: CharSequence?
        get() = if (isEditableMode) mViewDataBinding.inputField.text else _inputContent
        set(value) {
            _inputContent = value
            if (isEditableMode) {
                // setText also fires afterTextChanged, which updates the button again; the cursor
                // is then moved to the end of the new text.
                mViewDataBinding.inputField.setText(value, TextView.BufferType.EDITABLE)
                mViewDataBinding.inputField.setSelection(mViewDataBinding.inputField.text?.length ?: 0)
                updateButtonState(value?.toString())
            } else {
                // Not editable: the field is left untouched and only the button state follows the
                // new value.
                processEditTextChanged(value)
            }
        }

    init {
        mViewDataBinding = PreviewViewAiPoseInviteInputBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        // The field starts disabled; setupEditableMode further down enables it again when the view
        // is editable.
        mViewDataBinding.inputField.isEnabled = false
        mViewDataBinding.inputField.applyPressedAlpha()
        mViewDataBinding.inputField.isLongClickable = true
        // 获取默认过滤器
        val defInputFilter = mViewDataBinding.inputField.filters
        // The invite code filter runs ahead of the field's existing filters, so those filters see
        // text that is already filtered.
        mViewDataBinding.inputField.filters = arrayOf(createInviteCodeInputFilter(), *defInputFilter)
        mViewDataBinding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }

            override fun afterTextChanged(s: Editable?) {
                if (isEditableMode) {
                    _inputContent = s
                    processEditTextChanged(s)
                }
            }
        })
        mViewDataBinding.inputField.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }
        setupEditableMode(isEditableMode)
        val enableBg = context.resources.getColor(CommunityR.color.community_orange)
        val disableBg = context.resources.getColor(CommunityR.color.community_orange_50)
        mViewDataBinding.inviteText?.setButtonBackgroundColor(enableBg, enableBg, disableBg)
        // With no content yet, the button starts disabled.
        updateButtonState(null)
        mViewDataBinding.inviteText.setOnClickListener {
            onSendButtonClick(context, it)
        }
    }

    // Keeps only invite code characters, dropping any others from the typed or pasted text
    private fun createInviteCodeInputFilter(): InputFilter {
        // sb stays null while every character is valid, and returning null keeps the source as
        // typed. At the first invalid character, sb is seeded with the valid prefix, and after
        // that only valid characters are appended. Example: pasting "ab#c" seeds "ab" at '#', then
        // appends 'c', so "abc" is inserted.
        return InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
            if (source!!.isEmpty()) {
                return@InputFilter null
            }
            var sb: SpannableStringBuilder? = null
            for (i in start until end) {
                val c = source[i]
                if (isInviteCodeChar(c)) {
                    sb?.append(source, i, i + 1)
                } else {
                    if (sb == null) {
                        sb = SpannableStringBuilder().also {
                            it.append(source, start, i)
                        }
                    }
                }
            }
            sb
        }
    }

    @SuppressLint("SetTextI18n")
    private fun processEditTextChanged(s: CharSequence?) {
        updateButtonState(s?.toString())
    }

    private fun setupEditableMode(mode: Boolean) {
        mViewDataBinding.inputField.isEnabled = mode
    }

    private fun updateButtonState(text: String?) {
        // Only emptiness counts here: whitespace-only text enables the button, and the send click
        // then rejects it.
        mViewDataBinding.inviteText.isEnabled = !text.isNullOrEmpty()
    }

    fun focus(activity: Activity) {
        mViewDataBinding.inputField.isFocusable = true
        mViewDataBinding.inputField.isFocusableInTouchMode = true
        // Focus and the keyboard are deferred until the field's already queued work has run.
        mViewDataBinding.inputField.post {
            requestEditFocus(activity)
        }
    }

    fun resetEditFocus() {
        with(editText) {
            isFocusable = true
            isFocusableInTouchMode = true
            // Focus is cleared and then requested again, so the field goes through a fresh focus
            // change even if it already had focus.
            if (hasFocus()) {
                clearFocus()
            }
            this.requestFocus()
        }
    }

    fun setInputTextHint(hint: String?) {
        mViewDataBinding.inputField.hint = hint
    }

    private fun isInviteCodeChar(c: Char): Boolean {
        // Only ASCII letters, digits and the hyphen pass; accented or full-width characters are
        // dropped.
        return (c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' || c == '-')
    }

    companion object {

        private fun onEditorAction(
            v: TextView,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            // Returning true marks every IME editor action as handled, so the field runs no
            // default action for it.
            return true
        }

        private fun AIPoseInviteInputView.onSendButtonClick(context: Context, view: View) {
            // Clicks within 400 ms of the last one on the same button id are dropped.
            if (ClickThrottleUtils.isFastDoubleClick(mViewDataBinding.inviteText.id, 400L)) {
                return
            }
            // The content is sent as is, including surrounding whitespace; it only has to contain
            // at least one non-whitespace character.
            val content = (inputContent ?: "").toString()
            val hasContent = content.any { c ->
                !c.isWhitespace()
            }
            if (!hasContent) {
                ToastUtils.showLongToast(context.getString(R.string.preview_ai_pose_invite_input_empty_hint))
                return
            }
            // While an earlier send is still latched, further clicks are ignored without any
            // message.
            if (processingBtnSendClicked) {
                return
            }
            processingBtnSendClicked = true
            onBtnSendClicked?.invoke(content)
        }

        private fun AIPoseInviteInputView.forceShowKeyboard(activity: Activity) {
            ToolUtils.forceShowSoftKeyboard(activity, mViewDataBinding.inputField, 0)
        }

        private fun AIPoseInviteInputView.requestEditFocus(activity: Activity) {
            mViewDataBinding.inputField.requestFocus()
            // The keyboard is forced 16 ms after focus is requested rather than in the same step.
            mViewDataBinding.inputField.postDelayed({
                forceShowKeyboard(activity)
            }, 16)
        }

    }

}
