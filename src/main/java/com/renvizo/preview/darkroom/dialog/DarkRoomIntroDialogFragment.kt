/*
 * Shows a dialog with an optional title, body text and rounded head picture built from a
 * DarkRoomValue. newInstance stores the value in the fragment arguments and onCreate reads it
 * back. initView binds the four views, then setupViews fills them and the close button is wired.
 * Marked <&&...&&> spans in the title and body lose their markers and are coloured, and an empty
 * field hides its view.
 */
package com.renvizo.preview.darkroom.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.renvizo.base.dialog.BaseDialogFragment
import com.renvizo.preview.R
import com.renvizo.preview.darkroom.bean.DarkRoomValue
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * DarkRoom介绍弹窗Fragment
 * 支持富文本内容显示，title和content都支持<&&文本&&>标注的文字高亮显示
 */
class DarkRoomIntroDialogFragment : BaseDialogFragment() {

    companion object {
        private const val TAG = "DarkRoomIntroDialogFragment"
        private const val ARG_DARKROOM_VALUE = "darkroom_value"

        /**
         * 创建DarkRoom介绍弹窗实例
         * @param darkRoomValue 弹窗内容数据
         */
        fun newInstance(darkRoomValue: DarkRoomValue): DarkRoomIntroDialogFragment {
            // Going through arguments instead of a field lets the framework restore the value when
            // the fragment is recreated, which is why DarkRoomValue must be Serializable.
            return DarkRoomIntroDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DARKROOM_VALUE, darkRoomValue)
                }
            }
        }
    }

    /**
     * Bound in initView; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var ivHeadPic: ImageView
    private lateinit var tvClose: TextView

    /**
     * Null when the argument was missing or not a DarkRoomValue, in which case setupViews changes
     * nothing and the layout defaults stay.
     */
    private var darkRoomValue: DarkRoomValue? = null

    private fun setupClickListeners() {
        tvClose.setOnClickListener {
            dismiss()
            // Dismisses first, then reports the click to the Sensors analytics tracker.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun setupViews() {
        darkRoomValue?.let { value ->
            // 设置标题 - 支持富文本
            if (value.title.isNotEmpty()) {
                val titleSpannable = parseHighlightText(value.title)
                tvTitle.text = titleSpannable
                tvTitle.visibility = View.VISIBLE
            } else {
                tvTitle.visibility = View.GONE
            }

            // 设置描述内容 - 支持富文本
            if (value.content.isNotEmpty()) {
                val contentSpannable = parseHighlightText(value.content)
                tvContent.text = contentSpannable
                tvContent.visibility = View.VISIBLE
            } else {
                tvContent.visibility = View.GONE
            }

            // 设置头像图片
            if (value.headPic.isNotEmpty()) {
                // Made visible before loading so loadHeadPic can hide it again if starting the
                // request throws.
                ivHeadPic.visibility = View.VISIBLE
                loadHeadPic(value.headPic)
            } else {
                ivHeadPic.visibility = View.GONE
            }
        }
    }

    /**
     * 解析富文本高亮标记 <&&文本&&>
     * @param text 包含高亮标记的文本
     * @return 处理后的SpannableString
     */
    private fun parseHighlightText(text: String): SpannableString {
        val highlightColor = Color.parseColor("#FF9D23")

        // 定义高亮标记的正则表达式
        val pattern = Regex("""<&&(.*?)&&>""")

        // 找到所有高亮标记
        val matches = pattern.findAll(text).toList()
        // Starts as the full text and loses six marker characters per match as the loop replaces
        // each marker with its inner text.
        var cleanText = text

        // 先提取所有高亮文本（从后向前处理，避免索引问题）
        for (match in matches.reversed()) {
            val highlightedText = match.groupValues[1]
            val range = match.range
            // For "Hi <&&A&&> and <&&BC&&>" this replaces 15..22 with BC, then 3..9 with A, giving
            // "Hi A and BC".
            cleanText = cleanText.replaceRange(range, highlightedText)
        }

        // 创建SpannableString并应用样式
        val spannableString = SpannableString(cleanText)

        // 重新找到高亮文本在清洁文本中的位置
        // Spans are placed at each marker's own offset, shifted left by the six marker characters
        // removed before it, so each highlight colours its marked occurrence and never a plain
        // copy of the same word.
        for ((matchIndex, match) in matches.withIndex()) {
            val highlightedText = match.groupValues[1]
            // Continuing the example: the second match starts at 15 in the original, which is 15 -
            // 6*1 = 9 in "Hi A and BC", so its span covers 9 until 11, over BC.
            val startIndex = match.range.first - 6 * matchIndex

            // An empty marker "<&&&&>" gives an empty string, so the span
            // has zero length and colours nothing.
            if (startIndex != -1) {
                // The end is exclusive: for A starting at 3 it is 4.
                val endIndex = startIndex + highlightedText.length

                // 应用颜色高亮样式
                spannableString.setSpan(
                    ForegroundColorSpan(highlightColor),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        return spannableString
    }

    /**
     * 从URL加载头像图片
     * @param url 图片URL
     */
    private fun loadHeadPic(url: String) {
        try {
            // Converts 18dp to pixels, truncating: at density 2.625 this is 47.25, so 47 px.
            val radius = (18f * resources.displayMetrics.density).toInt()
            val requestOptions =
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.preview_ic_placeholder_darkroom)
                    .error(R.drawable.preview_ic_placeholder_darkroom)
                    .centerCrop()
                    .transform(RoundedCorners(radius))

            // The drawable shows while loading and again on failure; the catch only covers
            // exceptions thrown while building or starting the request, and hides the image.
            Glide.with(this).load(url).apply(requestOptions).into(ivHeadPic)
        } catch (e: Exception) {
            ivHeadPic.visibility = View.GONE
        }
    }

    /**
     * Window settings for the dialog: full width, height wrapped to content, centred, 0.8 dim
     * behind it, and an outside tap cancels it as well as the close button.
     */
    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getGravity(): Int = Gravity.CENTER

    override fun getDimAmount(): Float = 0.8f

    override fun isCanceledOnTouchOutside(): Boolean = true

    override fun getLayoutResId(): Int = R.layout.preview_dialog_darkroom_intro

    override fun initView(view: View) {
        super.initView(view)
        // Each !! fails at once if the layout lacks that id. Binding must come before setupViews,
        // which writes to these views and reads darkRoomValue set in onCreate.
        tvTitle = view.findViewById(R.id.tv_title)!!
        tvContent = view.findViewById(R.id.tv_content)!!
        ivHeadPic = view.findViewById(R.id.iv_head_pic)!!
        tvClose = view.findViewById(R.id.tv_close)!!

        setupViews()
        setupClickListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? yields null for a missing or differently typed value instead of throwing.
        arguments?.let { args ->
            darkRoomValue = args.getSerializable(ARG_DARKROOM_VALUE) as? DarkRoomValue
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
