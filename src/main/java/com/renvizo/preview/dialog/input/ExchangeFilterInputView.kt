/*
 * An input row built on a ConstraintLayout that pairs a filtered edit text with an exchange button
 * and hands the entered text to onBtnSendClicked. Typed or set text is reduced to ASCII letters,
 * digits and '-' and capped at 500 characters. In editable mode the edit text holds the content
 * and afterTextChanged drives processEditTextChanged. In non-editable mode the edit text is
 * disabled, _inputContent holds the value, and the inputContent setter runs the same processing
 * itself. The button stays disabled for empty text, shows a toast for whitespace-only text, and
 * otherwise sends once until processingBtnSendClicked is cleared.
 */
package com.renvizo.preview.dialog.input

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.common.widget.RTextView
import com.renvizo.preview.R
import com.renvizo.preview.databinding.PreviewViewExchangeFilterInputBinding
import com.sensetime.community.R.color
import com.sensetime.community.utils.ToolUtils
import kotlin.jvm.JvmOverloads

internal class ExchangeFilterInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val MAX_INPUT_COUNT = 500
    }

    // 输入框是否允许内容全部为空白字符
    private val enableInputAllWhitespace = true
    /**
     * Copy of the last value given to inputContent; the getter returns it only when isEditableMode
     * is false.
     */
    private var _inputContent: CharSequence? = null
    var onBtnSendClicked: ((String) -> Unit)? = null
    /**
     * Set to true just before onBtnSendClicked runs; while it stays true, later clicks return
     * early, so the owner must reset it before another send can happen.
     */
    var processingBtnSendClicked = false

    // 是否编辑模式，如果非编辑模式：
    // 1. 不能编辑输入框，自然无法触发 afterTextChanged()
    // 2. 外部传进来文本时，需要手动执行一次过滤（afterTextChanged中机制）
    var isEditableMode = true
        set(value) {
            field = value
            // Only the enabled state changes here; existing content is neither refiltered nor
            // reprocessed.
            setupEditableMode(value)
        }

    // 当isEditableMode为false时，有时内容过多会占多行，使EditText显示其内容时多行显示，特殊情况使用
    var enableMultiLinesIfNotInEditableMode = false

    // 如果非编辑模式下，也需要显示其内容，外部传入时可以使用EditText显示其内容（会有多行）
    // 否则内部保存一份 _inputContent 作为外部传进来的结果
    var inputContent: CharSequence?
        get() = if (isEditableMode) {
            mViewDataBinding.editText.text
        } else {
            _inputContent
        }
        set(value) {
            _inputContent = value
            if (isEditableMode) {
                // setText runs the input filter and fires afterTextChanged. The selection is then
                // set from the filtered text's length.
                mViewDataBinding.editText.setText(value, TextView.BufferType.EDITABLE)
                mViewDataBinding.editText.setSelection(mViewDataBinding.editText.text?.length ?: 0)
                updateButtonState(value?.toString())
            } else {
                // afterTextChanged returns early in this mode, so the button state has to be
                // refreshed by a direct call.
                processEditTextChanged(value)
                val text = value?.toString()
                // Non-empty text reaches the edit text only when multi-line display is enabled;
                // null or empty text always clears it, so no stale text stays visible.
                if (!text.isNullOrEmpty()) {
                    if (enableMultiLinesIfNotInEditableMode) {
                        mViewDataBinding.editText.setText(text, TextView.BufferType.EDITABLE)
                    }
                } else {
                    mViewDataBinding.editText.setText(text, TextView.BufferType.EDITABLE)
                }
            }
        }


    private var mViewDataBinding: PreviewViewExchangeFilterInputBinding

    init {
        mViewDataBinding = PreviewViewExchangeFilterInputBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        // Starts disabled; setupEditableMode later in init re-enables it according to
        // isEditableMode.
        mViewDataBinding.editText.isEnabled = false
        mViewDataBinding.editText.applyPressedAlpha()
        // 只保留字母、数字和 '-'，并限制总长度
        mViewDataBinding.editText.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            if (source!!.isEmpty()) return@InputFilter null
            // Room left after the replaced range dest[dstart, dend) is removed. Example: a
            // 498-char dest with 2 chars selected gives 500 - 496 = 4 chars allowed.
            val confined = MAX_INPUT_COUNT - (dest.length - (dend - dstart))
            // Returning an empty string rejects the whole insertion, while null above keeps the
            // source unchanged.
            if (confined <= 0) return@InputFilter ""
            var keep = 0

            StringBuilder()
                .apply {
                    for (i in start until end) {
                        if (keep >= confined) break
                        val c = source[i]
                        // Only ASCII letters, digits and '-' pass, so pasting "ab c_1" inserts
                        // "abc1".
                        if (c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' || c == '-') {
                            ++keep
                            this.append(c)
                        }
                    }
                }
                .toString()
                .ifEmpty { "" }
        })
        // 监听 editText 文本变化（如果没有Text变化触发不了）
        mViewDataBinding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {

                // Skips processing when content is pushed into the disabled field, because the
                // inputContent setter already handles that case.
                if (!isEditableMode) return

                processEditTextChanged(s)
            }
        })
        mViewDataBinding.editText.setOnEditorActionListener { _, _, event ->
            val shouldSend = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && mViewDataBinding.editText.selectionStart == 0
            shouldSend // 光标位于开头时消费回车键事件
        }


        setupEditableMode(isEditableMode)

        val ORANGE = context.resources.getColor(color.community_orange)
        val ORANGE_DISABLED = context.resources.getColor(color.community_orange_50)
        (mViewDataBinding.exchangeText as? RTextView)?.setButtonBackgroundColor(ORANGE, ORANGE, ORANGE_DISABLED)
        updateButtonState(null)
        mViewDataBinding.exchangeText.setOnClickListener {
            // Rapid repeat clicks, as judged by ClickUtils for this view id, are ignored.
            if (ClickUtils.isFastDoubleClick(mViewDataBinding.exchangeText.id)) return@setOnClickListener
            val text = inputContent?.toString() ?: ""
            var isAllEmpty = true
            // An empty string also counts as all-empty, so the hint toast is shown.
            for (i in text.indices) {
                if (!text[i].isWhitespace()) {
                    isAllEmpty = false
                    break
                }
            }
            if (isAllEmpty) {
                ToastUtils.showToast(context.getString(com.renvizo.preview.R.string.preview_exchange_filter_input_empty_hint), Toast.LENGTH_LONG)
                return@setOnClickListener
            }

            // The whitespace check comes first, so the hint toast still shows while a send is in
            // progress.
            if (processingBtnSendClicked) return@setOnClickListener

            processingBtnSendClicked = true
            onBtnSendClicked?.invoke(text)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun processEditTextChanged(s: CharSequence?) {
        var content = s?.toString() ?: ""
        if (!enableInputAllWhitespace && (content.contains(" ") || content.contains("\n"))) {
            var i = 0
            var j = content.length - 1
            var startFound = false
            while (i <= j) {
                if (!startFound) {
                    if (content[i].isWhitespace() || content[i] == '\n') i++ else startFound = true
                } else {
                    if (content[j].isWhitespace() || content[j] == '\n') j-- else break
                }
            }
            content = content.subSequence(i, j + 1).toString()
            mViewDataBinding.editText.setText(content)
        }
        updateButtonState(content)
    }

    private fun setupEditableMode(isEditableMode: Boolean) {
        mViewDataBinding.editText.isEnabled = isEditableMode
    }

    fun setInputTextHint(hint: String?) {
    }

    private fun updateButtonState(text: String?) {
        // Because enableInputAllWhitespace is true, any non-empty text, whitespace-only included,
        // enables the button; the click handler rejects whitespace-only text instead.
        mViewDataBinding.exchangeText.isEnabled = !text.isNullOrEmpty() &&
                if (enableInputAllWhitespace) text.isNotEmpty() else text.isNotBlank()
    }

    fun focus(activity: Activity) {
        mViewDataBinding.editText.isFocusable = true
        mViewDataBinding.editText.isFocusableInTouchMode = true
        // Focus is requested after posting to the view's queue, and the keyboard is forced open
        // after a further 16 ms delay.
        mViewDataBinding.editText.post {
            mViewDataBinding.editText.requestFocus()
            mViewDataBinding.editText.postDelayed({
                ToolUtils.forceShowSoftKeyboard(activity, mViewDataBinding.editText, 0)
            }, 16)
        }
    }

}
