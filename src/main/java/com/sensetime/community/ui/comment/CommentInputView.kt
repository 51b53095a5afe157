/*
 * A comment input bar built from an inflated layout with a text field, a character counter, a send
 * button and a mask view that covers the field. In editable mode the field takes input, and each
 * change runs processEditTextChanged, which enables the send button, updates the counter and
 * widens the bottom padding once the text breaks onto more lines. In non-editable mode the field
 * is disabled, the mask forwards taps to onEditClicked, and content set through inputContent is
 * kept in full while only a shortened first line is shown. A send tap rejects blank text with a
 * toast, and otherwise hands the text to onBtnSendClicked once, under the processingBtnSendClicked
 * flag.
 */
package com.sensetime.community.ui.comment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updatePadding
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ToastUtils
import com.sensetime.community.R
import com.sensetime.community.databinding.CommunityViewCommentInputBinding
import com.sensetime.community.utils.ToolUtils

class CommentInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated in init and attached to this layout, so every child view is reached through it;
     * nothing else in the class may run before that assignment.
     */
    private val mViewDataBinding: CommunityViewCommentInputBinding
    /**
     * Read again on each use, so it follows the EditText and counter widths of the latest layout;
     * before layout the widths are 0.
     */
    private val lineWidthSmallWithNoSendBtn
        get() = mViewDataBinding.editText.width - mViewDataBinding.editText.paddingStart - mViewDataBinding.editText.paddingEnd - mViewDataBinding.textCount.width - ToolUtils.getDp(
            8
        )
    /**
     * Same formula as lineWidthSmallWithNoSendBtn, also read again on each use.
     */
    private val lineWidthWithNoSendBtn
        get() = mViewDataBinding.editText.width - mViewDataBinding.editText.paddingStart - mViewDataBinding.editText.paddingEnd - mViewDataBinding.textCount.width - ToolUtils.getDp(
            8
        )


    /**
     * The starting value true skips the custom setter, so init calls setupEditableMode itself;
     * later writes enable or disable the field and hide or show the mask at once.
     */
    var isEditableMode = true
        set(value) {
            field = value
            setupEditableMode(value)
        }

    /** [EditText]布局区域是否允许输入全空格. */
    private val enableInputAllWhitespace = true


    /**
     * if true, [inputContent]'s content will not remove the line breaker
     * if false, [inputContent]'s content will remove the line breaker
     */
    var enableMultiLinesIfNotInEditableMode: Boolean = false
    /**
     * In editable mode this returns the field's live text. Otherwise it returns the stored full
     * value, not the shortened text on screen.
     */
    var inputContent: CharSequence?
        get() = if (isEditableMode) {
            mViewDataBinding.editText.text
        } else {
            _inputContent
        }
        set(value) {
            _inputContent = value
            if (isEditableMode) {
                mViewDataBinding.editText.setText(value, TextView.BufferType.EDITABLE)
                mViewDataBinding.editText.setSelection(value?.length ?: 0)
            } else {
                // Runs before the display text is shortened, so the send button state and counter
                // reflect the full value, e.g. "100/500" for 100 characters.
                processEditTextChanged(value)
                val valueString = value?.toString()
                if (!valueString.isNullOrEmpty()) {
                    if (!enableMultiLinesIfNotInEditableMode) {
                        var tempString = valueString
                        val firstLineEnd = valueString.indexOf('\n')
                        if (firstLineEnd != -1) {
                            tempString = valueString.substring(0, firstLineEnd)
                        }

                        // Only the first line is shown. It is cut one character at a time until
                        // its measured width passes the line limit. When that happens, the three
                        // characters before the overflowing one (all of them, when fewer fit)
                        // are replaced by an ellipsis.
                        if (mViewDataBinding.editText.paint.measureText(tempString) > lineWidthSmallWithNoSendBtn) {
                            val stringBuilder = StringBuilder()
                            var widthSum = 0.0f
                            for (index in tempString.indices) {
                                val char = tempString[index]
                                widthSum += mViewDataBinding.editText.paint.measureText(char.toString())
                                if (widthSum > lineWidthSmallWithNoSendBtn) {//超过最大长度
                                    // Worked case: each character measures 10 and the limit is 95.
                                    // Indexes 0 to 8 sum to 90 and are kept; index 9 reaches 100,
                                    // so delete(6, 9) drops three characters and six remain before
                                    // the ellipsis. If index 2 overflows, delete(0, 2) leaves only
                                    // the ellipsis.
                                    stringBuilder.delete(maxOf(index - 3, 0), index)
                                    stringBuilder.append("…")
                                    break//跳出循环
                                } else {
                                    stringBuilder.append(char)
                                }
                            }
                            tempString = stringBuilder.toString()
                        }

                        // A value such as "\nhello" has an empty first line, so the field shows a
                        // single space rather than empty text.
                        if (tempString.all { it.isWhitespace() }) {
                            tempString = " "
                        }
                        mViewDataBinding.editText.setText(tempString, TextView.BufferType.EDITABLE)
                        return
                    }
                    // With multi-line display allowed, the whole value, line breaks included, is
                    // shown without width trimming.
                    mViewDataBinding.editText.setText(valueString, TextView.BufferType.EDITABLE)
                } else {
                    // Null or empty content clears the field.
                    mViewDataBinding.editText.setText(valueString, TextView.BufferType.EDITABLE)
                }
            }
        }
    /**
     * Written on every set, but the getter only reads it outside editable mode.
     */
    private var _inputContent: CharSequence? = null
    var onBtnSendClicked: ((content: String) -> Unit)? = null
    var onEditClicked: ((content: String?) -> Unit)? = null
    /**
     * Set to true before onBtnSendClicked runs, and nothing in this class sets it back, so a later
     * send only goes through after a caller writes false.
     */
    var processingBtnSendClicked = false

    init {
        mViewDataBinding = CommunityViewCommentInputBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        // Starts disabled; setupEditableMode below then applies the real mode.
        mViewDataBinding.editText.isEnabled = false

        mViewDataBinding.editText.applyPressedAlpha()
        mViewDataBinding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // setText calls made by the non-editable setter also reach this watcher, so the mode
            // check keeps them from recomputing with the shortened text.
            override fun afterTextChanged(s: Editable?) {
                if (isEditableMode) {
                    processEditTextChanged(s)
                }
            }
        })
        // Consumes Enter only when the cursor sits at the very start of the text. Returning false
        // leaves every other key event to default handling.
        mViewDataBinding.editText.setOnEditorActionListener { _, _, event ->
            if (event != null) {
                if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mViewDataBinding.editText.selectionStart == 0) {//在原来文本开头输入并按回车键时, 中止事件.
                        return@setOnEditorActionListener true
                    }
                }
            }
            false
        }
        // The mask is visible only in non-editable mode, so this passes the full stored content,
        // not what is displayed.
        mViewDataBinding.maskView.setOnClickListener {
            onEditClicked?.invoke(inputContent?.toString())
        }
        setupEditableMode(isEditableMode)
		mViewDataBinding.btnSend.setOnClickListener {
            // Null content is treated as empty, and empty or whitespace-only text takes the toast
            // branch.
            val inputContentStr = inputContent?.toString() ?: ""
            var contentIsAllSpacesOrContentIsEmpty = true
            for (char in inputContentStr) {
                if (!char.isWhitespace()) {
                    contentIsAllSpacesOrContentIsEmpty = false
					break
                }
            }
            if (contentIsAllSpacesOrContentIsEmpty) {
                ToastUtils.toastInThread(context.getString(R.string.community_text_comment_send_empty_text), Toast.LENGTH_LONG)
            } else {
				if (!processingBtnSendClicked) {
					processingBtnSendClicked = true
					onBtnSendClicked?.invoke(inputContentStr)
				}
			}
        }
        // Bottom padding is the navigation bar height, but never less than 32 dp, e.g. a 24 dp bar
        // still gives 32 dp.
        mViewDataBinding.rootLayout.updatePadding(
            bottom = ToolUtils.getNavigationBarHeight(context).coerceAtLeast(DensityUtils.dp(context, 32f))
        )

        // Starts in the single-line padding state before any text arrives.
        updateEditTextContainerUi(false)
    }

    @SuppressLint("SetTextI18n")
    private fun processEditTextChanged(
        s: CharSequence?,
    ) {
        // A single space is enough to enable sending here, while the send click still rejects
        // whitespace-only text.
        val isEnableSend = if (enableInputAllWhitespace) {
            s?.isNotEmpty() == true
        } else {
            s?.isNotBlank() == true
        }
        mViewDataBinding.btnSend.isEnabled = isEnableSend

        val editText = mViewDataBinding.editText
        var sString = s?.toString() ?: ""
        // 不允许全空白时, 去掉首尾的空格和换行.
        if (!enableInputAllWhitespace) {
            val shouldProcess = sString.contains(" ") || sString.contains("\n")
            if (shouldProcess) {
                sString = sString.trim { it.isWhitespace() }
                editText.setText(sString)
            }
        }

        val textWidth = editText.paint.measureText(sString)
        val maxLineWidth = lineWidthSmallWithNoSendBtn
        // Worked case: with a limit of 200 and text measuring 250, or any text containing "\n",
        // this is true and the bottom padding grows. In non-editable single-line display it is
        // always false.
        val isNewLine: Boolean = if (isEditableMode || enableMultiLinesIfNotInEditableMode) {
            //如果有新行
            sString.contains("\n")
                .let {
                    if (it) {
                        return@let it
                    }
                    (textWidth > maxLineWidth)
                }
        } else {
            false
        }
        // Counts the full passed text, including line breaks, against MAX_INPUT_COUNT.
        mViewDataBinding.textCount.text = "${s?.length ?: 0}/${MAX_INPUT_COUNT}"

        updateEditTextContainerUi(isNewLine)
    }

    /**
     * Keeps the field's enabled state and the mask's visibility opposite to each other.
     */
    private fun setupEditableMode(
        editable: Boolean
    ) {
        mViewDataBinding.editText.isEnabled = editable
        mViewDataBinding.maskView.visibility =
            if (editable) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    /**
     * Only the bottom padding depends on the flag: 40 dp for multiple lines and 8 dp for one. The
     * corner radius is reapplied on every call.
     */
    private fun updateEditTextContainerUi(
        isMultiLines: Boolean
    ) {
        mViewDataBinding.editTextContainer.radius = ToolUtils.getDp(20).toFloat()
        mViewDataBinding.editText.updatePadding(
            left = mViewDataBinding.editText.paddingLeft,
            top = mViewDataBinding.editText.paddingTop,
            right = if (isMultiLines) ToolUtils.getDp(16) else ToolUtils.getDp(16),
            bottom = if (isMultiLines) ToolUtils.getDp(40) else ToolUtils.getDp(8),
        )
    }

    fun focus(activity: Activity) {
        mViewDataBinding.editText.isFocusable = true
        mViewDataBinding.editText.isFocusableInTouchMode = true
        // Posting lets focus be requested after the pending view work, and the keyboard is shown
        // 16 ms later, once focus has been taken.
        mViewDataBinding.editText.post {
            mViewDataBinding.editText.requestFocus()
            mViewDataBinding.editText.postDelayed({
                ToolUtils.forceShowSoftKeyboard(
                    activity,
                    mViewDataBinding.editText,
                    0
                )
            }, 16)
        }
    }

    /**
     * A null hint falls back to the default hint string. Only the first line is kept and trimmed
     * like the non-editable content. Called before layout, the width limit is below zero, so a
     * non-empty hint shrinks to the ellipsis alone.
     */
    fun setInputTextHint(hint: CharSequence?) {
        var tempString = (hint
            ?: context.getString(R.string.community_text_comment_input_hint)).toString()
        val firstLineEnd = tempString.indexOf('\n')
        if (firstLineEnd != -1) {
            tempString = tempString.substring(0, firstLineEnd)
        }

        if (mViewDataBinding.editText.paint.measureText(tempString) > lineWidthWithNoSendBtn) {
            val stringBuilder = StringBuilder()
            var widthSum = 0.0f
            for (index in tempString.indices) {
                val char = tempString[index]
                widthSum += mViewDataBinding.editText.paint.measureText(char.toString())
                if (widthSum > lineWidthWithNoSendBtn) {//超过最大长度
                    stringBuilder.delete(maxOf(index - 3, 0), index)
                    stringBuilder.append("…")
                    break//跳出循环
                } else {
                    stringBuilder.append(char)
                }
            }
            tempString = stringBuilder.toString()
        }
        mViewDataBinding.editText.hint = tempString
    }

    companion object {
        /**
         * Shown as the denominator of the counter text.
         */
        private const val MAX_INPUT_COUNT = 500
    }
}
