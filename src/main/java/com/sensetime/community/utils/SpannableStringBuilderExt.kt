package com.sensetime.community.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

fun ClickableSpan(
    @ColorInt color: Int? = null,
    isUnderlineText: Boolean = true,
    onClick: (View) -> Unit
): ClickableSpan {
    return object : ClickableSpan() {
        private fun avoidHintColor(view: View) {
            if (view is TextView) {
                view.highlightColor = Color.TRANSPARENT
            }
        }

        override fun onClick(widget: View) {
            onClick.invoke(widget)
            // The highlight is cleared after the click handler runs, which stops the tapped text
            // from flashing a tint.
            avoidHintColor(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // A null color falls back to the paint's link color, so the span matches the
            // TextView's link styling.
            ds.color = color ?: ds.linkColor
            ds.isUnderlineText = isUnderlineText
            ds.clearShadowLayer() // 去掉阴影
        }
    }
}

/**
 * 添加可点击的文本
 * @param text CharSequence? 文本
 * @param color ColorInt? 文字颜色
 * @param isUnderlineText Boolean 是否显示下划线
 * @param onClick Function1<View, Unit> 点击处理
 */
fun SpannableStringBuilder.appendClickable(
    text: CharSequence?,
    @ColorInt color: Int? = null,
    isUnderlineText: Boolean = true,
    onClick: (View) -> Unit
): SpannableStringBuilder {
    val span = ClickableSpan(color, isUnderlineText, onClick)
    val start = length
    // A null text is appended as an empty string here, so the span covers an empty
    // range.
    append(text ?: "")
    // INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span, while text appended after
    // it stays outside.
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}
