/*
 * Renders a paged comment list in three row kinds: top-level comments, child replies, and a "more
 * replies" control. Each CommentItem subtype maps to a view type and a holder, and that holder's
 * bind fills the row. The parent and child holders run the same pipeline. splitTextLines wraps the
 * content to the row width, expandedItemMap records whether a long comment is folded, and a
 * clickable tail flips that flag and rebinds every row. Taps leave through the optional
 * constructor callbacks. The like callback answers through a continuation that always updates the
 * model but touches the row only if the holder still shows that same object.
 */
package com.sensetime.community.ui.comment.adapter

import analytics.Logger2
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.renvizo.common.utils.AppUtils
import com.sensetime.community.R
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.CommentItemType
import com.sensetime.community.bean.CommentReplyDialogOption
import com.sensetime.community.bean.getReplyIdOrNull
import com.sensetime.community.bean.getWorkIdOrNull
import com.sensetime.community.databinding.CommunityItemCommentChildBinding
import com.sensetime.community.databinding.CommunityItemCommentChildMoreHolderBinding
import com.sensetime.community.databinding.CommunityItemCommentParentBinding
import com.sensetime.community.image.ImageLoader
import com.sensetime.community.utils.ClickableSpan
import com.sensetime.community.utils.CommunityFormatUtils
import com.sensetime.community.utils.ScreenUtils
import com.sensetime.community.utils.ToolUtils
import com.sensetime.community.widget.FixedLinkMovementMethod

/**
 * Every callback is optional, and a null one turns the matching tap into a no-op. Positions handed
 * out are the holder's layoutPosition, read at the moment of the tap.
 */
class CommentAdapter(
    private val onItemOptionClicked: ((
        view: View, item: CommentItem, position: Int, options: List<CommentReplyDialogOption>
    ) -> Unit)? = null,
    // callback receives the new like state and whether the request succeeded
    private val onItemLikeClicked: ((
        view: View, item: CommentItem, position: Int, callback: (like: Boolean, succ: Boolean) -> Unit
    ) -> Unit)? = null,
    private val onItemReplyClicked: ((
        view: View, item: CommentItem, position: Int
    ) -> Unit)? = null,
    private val onItemUserClicked: ((
        view: View, item: CommentItem,
    ) -> Unit)? = null,
    private val onChildMoreExpand: ((
        item: CommentItem, position: Int,
    ) -> Unit)? = null,
    private val onChildMoreCollapse: ((
        item: CommentItem, position: Int,
    ) -> Unit)? = null

) : PagingDataAdapter<CommentItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * A comment whose wrapped text has more than 5 lines gets a fold toggle. When folded, it
         * shows exactly the first 5 wrapped lines.
         */
        private const val EXPAND_MODE_LINES_THRESHOLD = 5
      
        /**
         * Identity is the replyId within the same subtype. Items of different subtypes never
         * match, so a position that changes kind is diffed as a removal plus an insertion. Content
         * equality relies on each bean's equals.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<CommentItem> =
            object : DiffUtil.ItemCallback<CommentItem>() {
                override fun areItemsTheSame(
                    oldItem: CommentItem,
                    newItem: CommentItem
                ): Boolean {
                    return when {
                        oldItem is CommentDetail && newItem is CommentDetail ->
                            oldItem.replyId == newItem.replyId

                        oldItem is CommentChildDetail && newItem is CommentChildDetail ->
                            oldItem.replyId == newItem.replyId

                        oldItem is CommentChildMore && newItem is CommentChildMore ->
                            oldItem.replyId == newItem.replyId

                        else -> false
                    }
                }

                override fun areContentsTheSame(
                    oldItem: CommentItem,
                    newItem: CommentItem
                ): Boolean {
                    return when {
                        oldItem is CommentDetail && newItem is CommentDetail ->
                            oldItem == newItem

                        oldItem is CommentChildDetail && newItem is CommentChildDetail ->
                            oldItem == newItem

                        oldItem is CommentChildMore && newItem is CommentChildMore ->
                            oldItem == newItem

                        else -> false
                    }
                }
            }

        // 设置子评论标识位和name的maxEms
        private fun setChildNameTag(
            context: Context,
            toIsAuthor: Boolean,
            toIsSelf: Boolean,
            isReplyOther: Boolean,
            hasReplyOther: Boolean,
            titleViewTag: TextView,
            titleView: TextView,
        ) {
            // The self check wins over the author check, so only one tag ever shows. The name's
            // maxEms shrinks when hasReplyOther is true, because two names then share the row. For
            // example, a self-tagged name gets 17 ems alone but 7 next to a reply target.
            if (toIsSelf) {
                titleViewTag.text = context.getString(R.string.community_text_comment_tag_me)
                titleViewTag.visibility = View.VISIBLE
                titleView.maxEms = if (!hasReplyOther) {
                    17
                } else {
                    7
                }
            } else if (toIsAuthor) {
                titleViewTag.text = context.getString(R.string.community_text_comment_tag_author)
                titleViewTag.visibility = View.VISIBLE
                titleView.maxEms = if (!hasReplyOther) {
                    16
                } else {
                    6
                }
            } else {
                titleViewTag.visibility = View.GONE
                titleView.maxEms = if (!hasReplyOther) {
                    19
                } else {
                    9
                }
            }
        }

        // 设置父评论标识位和name的maxWidth
        private fun setNameTag(
            context: Context,
            isAuthor: Boolean,
            isSelf: Boolean,
            titleViewTag: TextView,
            titleView: TextView,
            titleViewMaxWidthExcludeTag: Int,
        ) {
            // The tag's width is only known after layout, so a shown tag sets the name's maxWidth
            // in a posted runnable. With a hidden tag the full width applies at once.
            if (isSelf) {
                titleViewTag.text = context.getString(R.string.community_text_comment_tag_me)
                titleViewTag.visibility = View.VISIBLE
                // The name's maxWidth is the available width minus the tag's measured width minus
                // ToolUtils.getDp(6). For example, with 300 available, a 40-wide tag and getDp(6)
                // returning 18, the name may use 242.
                titleViewTag.post {
                    //延迟到titleViewTag显隐状态生效后，处理多行截断逻辑
                    titleView.maxWidth = titleViewMaxWidthExcludeTag - titleViewTag.width - ToolUtils.getDp(6)
                }
            } else if (isAuthor) {
                titleViewTag.text = context.getString(R.string.community_text_comment_tag_author)
                titleViewTag.visibility = View.VISIBLE
                titleViewTag.post {
                    //延迟到titleViewTag显隐状态生效后，处理多行截断逻辑
                    titleView.maxWidth = titleViewMaxWidthExcludeTag - titleViewTag.width - ToolUtils.getDp(6)
                }
            } else {
                titleViewTag.visibility = View.GONE
                titleView.maxWidth = titleViewMaxWidthExcludeTag
            }
        }

        // 将文本转换为行数集合
        private fun splitTextLines(textView: TextView, text: String, msgViewWidth: Int): List<String> {
            // Carriage returns are removed first, so "\r\n" text splits the same way as "\n" text.
            val cleanedText = text.replace("\r", "")
            val strings = cleanedText.split("\n")
            // Trailing empty lines are dropped. For example, "a\n\nb\n\n" splits into
            // ["a","","b","",""]; the last non-empty index is 2, so ["a","","b"] is kept. Text
            // that is empty or only newlines gives -1 and an empty list.
            val indexOfLastNonEmpty = strings.indexOfLast { it.isNotEmpty() }
            val truncatedStrings = strings.take(indexOfLastNonEmpty + 1)

            // With no positive width, the logical lines are returned unwrapped, blank middle lines
            // included.
            if (msgViewWidth <= 0) return truncatedStrings
            val parts = mutableListOf<String>()
            for (str in truncatedStrings) {
                var sb = StringBuilder()
                var currentWidth = 0.0f
                var index = 0
                // Wrapping is greedy, one character at a time, using the TextView's own paint.
                // When a character pushes the width over the limit, the current segment is emitted
                // and the index is stepped back. The index++ at the bottom then retries the same
                // character on a fresh segment.
                while (index != str.length) {
                    val ch = str[index]
                    val codePoint = str.codePointAt(index)
                    val nextCh =
                        if (index + 1 < str.length) str[index + 1] else null
                    // A pair is measured as one glyph when the code point is in the emoji set or is
                    // supplementary, and the two chars form a surrogate pair. This keeps an emoji from being
                    // split across lines. The BMP ranges in isEmoji have no surrogate, so they
                    // take the single-char branch.
                    if ((isEmoji(codePoint) || Character.isSupplementaryCodePoint(codePoint)) && nextCh != null &&
                        ch.isHighSurrogate() && nextCh.isLowSurrogate()
                    ) {
                        val emoji = "$ch$nextCh"
                        val charWidth = textView.paint.measureText(emoji)
                        currentWidth += charWidth
                        if (currentWidth <= msgViewWidth) {
                            sb.append(ch)
                            sb.append(nextCh)
                            // Combined with the index++ at the bottom, this advances past both
                            // halves of the pair.
                            index++
                        } else {
                            parts.add(sb.toString())
                            sb = StringBuilder()
                            currentWidth = 0.0f
                            // Combined with the index++ at the bottom, this leaves the index on
                            // the high surrogate, so the whole pair starts the next segment.
                            index--
                        }
                    } else {
                        // Any other character, including a lone surrogate half, is measured and
                        // placed on its own.
                        val charWidth = textView.paint.measureText(ch.toString())
                        currentWidth += charWidth
                        if (currentWidth <= msgViewWidth) {
                            sb.append(ch)
                        } else {
                            parts.add(sb.toString())
                            sb = StringBuilder()
                            currentWidth = 0.0f
                            index--
                        }
                    }
                    index++
                }
                // This flushes the last partial segment. An empty source line never fills sb, so
                // when wrapping, blank middle lines add no entry and do not count toward the fold
                // threshold. For example, with each char 10 wide and a width of 15, "ab" yields
                // ["a","b"].
                if (sb.isNotEmpty()) {
                    parts.add(sb.toString())
                }
            }
            return parts
        }

        /**
         * Tests membership in a fixed set of ranges plus one single value. It is only consulted
         * together with the surrogate-pair check above.
         */
        private fun isEmoji(codePoint: Int): Boolean {
            return codePoint in 0x2600..0x27BF
                    || codePoint in 0x1F600..0x1F64F
                    || codePoint in 0x1F300..0x1F5FF
                    || codePoint in 0x1F1E0..0x1F1FF
                    || codePoint in 0x1F900..0x1F9FF
                    || codePoint in 0x26A0..0x26FF
                    || codePoint in 0x1F3FB..0x1F3FF
                    || codePoint in 0x1F9B0..0x1F9B3
                    || codePoint == 0x200D
        }
    }

    /**
     * This flag is fixed to true, so every parent and child row gets a long-press listener.
     */
    private val enableItemLongClick = true

    /**
     * Keyed by replyId and shared by parent and child holders, this map lives at adapter level and
     * survives holder recycling. A key is present only while the comment's text wraps past the
     * threshold; its value is true when expanded.
     */
    private val expandedItemMap = mutableMapOf<String, Boolean>()

    // 评论内容点击埋点
    private fun reportCommentContentClickEvent(item: CommentItem) {
        // Both analytics reporters return silently when either the work id or the comment id is
        // unavailable.
        val workId = item.getWorkIdOrNull() ?: return
        val commentId = item.getReplyIdOrNull(true) ?: return
        Logger2.trackEvent(
            "comment_content_click", mapOf(
                "postid" to workId,
                "comment_id" to commentId,
            )
        )
    }

    // 评论内容长按埋点
    private fun reportCommentContentLongPressEvent(item: CommentItem) {
        val workId = item.getWorkIdOrNull() ?: return
        val commentId = item.getReplyIdOrNull(true) ?: return
        Logger2.trackEvent(
            "comment_content_longPress", mapOf(
                "postid" to workId,
                "comment_id" to commentId,
            )
        )
    }

    /**
     * Out-of-range positions and null placeholders get -1, which onCreateViewHolder turns into an
     * empty holder.
     */
    override fun getItemViewType(position: Int): Int {
        if (position !in 0..<itemCount) return -1
        return when (getItem(position)) {
            is CommentDetail -> CommentItemType.TYPE_COMMENT_DETAIL
            is CommentChildDetail -> CommentItemType.TYPE_COMMENT_CHILD_DETAIL
            is CommentChildMore -> CommentItemType.TYPE_COMMENT_CHILD_MORE
            null -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null placeholder leaves the holder untouched.
        if (position !in 0..<itemCount) return
        val commentInfo = getItem(position) ?: return
        // The casts hold because getItemViewType built the holder from the same subtype. An empty
        // holder matches no branch and is never bound.
        when (holder) {
            is CommentViewHolder -> {
                holder.bind(commentInfo as CommentDetail)
            }
            is CommentChildViewHolder -> {
                holder.bind(commentInfo as CommentChildDetail)
            }
            is CommentChildMoreViewHolder -> {
                holder.bind(commentInfo as CommentChildMore)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            CommentItemType.TYPE_COMMENT_DETAIL -> {
                CommentViewHolder(
                    CommunityItemCommentParentBinding.inflate(
                        LayoutInflater.from(
                            parent.context
                        ), parent, false
                    )
                )
            }

            CommentItemType.TYPE_COMMENT_CHILD_DETAIL -> {
                CommentChildViewHolder(
                    CommunityItemCommentChildBinding.inflate(
                        LayoutInflater.from(
                            parent.context
                        ), parent, false
                    )
                )
            }

            CommentItemType.TYPE_COMMENT_CHILD_MORE -> {
                CommentChildMoreViewHolder(
                    CommunityItemCommentChildMoreHolderBinding.inflate(
                        LayoutInflater.from(
                            parent.context
                        ), parent, false
                    )
                )
            }

            else -> {
                // Matching the parent's width at zero height means placeholder rows take no
                // vertical space.
                val view = View(parent.context)
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                CommentEmptyViewHolder(view)
            }
        }
    }

    // ViewHolder 定义
    inner class CommentEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Binds a top-level comment: avatar, name with tag, foldable message, time, like state, and
     * click, long-press and like handlers.
     */
    inner class CommentViewHolder(private val binding: CommunityItemCommentParentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Computed once per holder, on first use, from the display width minus a fixed getDp
         * offset. The message width uses the same value.
         */
        private val titleViewMaxWidthExcludeTag: Int by lazy {
            val displayWidth = ScreenUtils.getScreenDisplayWidth(binding.root.context)
            displayWidth - ToolUtils.getDp(112.52307692307693)
        }

        private val msgViewWidth: Int by lazy {
            val displayWidth = ScreenUtils.getScreenDisplayWidth(binding.root.context)
            displayWidth - ToolUtils.getDp(112.52307692307693)
        }

        /**
         * Reassigned on every bind. The like continuation compares it by identity to detect that
         * the holder was recycled to another item while the request was pending.
         */
        private var boundData: CommentDetail? = null

        init {
            // A movement method is required for ClickableSpan taps in the message to register. The
            // transparent highlight hides the pressed-span background.
            binding.msgView.apply {
                movementMethod = FixedLinkMovementMethod.DEFAULT
                highlightColor = Color.TRANSPARENT
            }
            binding.likeIcon.setTag("touchIgnore")
        }

        @SuppressLint("SetTextI18n")
        fun bind(data: CommentDetail) {
            boundData = data
            // avatar
            ImageLoader.loadOvalImage(binding.icon, data.userAvatar)

            // from user name
            binding.titleView.text = data.userName
            // name tag
            setNameTag(
                binding.root.context,
                data.isAuthor,
                data.isSelf,
                binding.titleViewTag,
                binding.titleView,
                titleViewMaxWidthExcludeTag
            )

            // msg
            val lines = splitTextLines(binding.msgView, data.replyContent, msgViewWidth)
            // If this is the first bind of a long comment, it starts folded, while an existing
            // state survives rebinds. If the text now fits within the threshold, the entry is
            // removed so no toggle is drawn.
            val commentId = data.replyId
            if (lines.size > EXPAND_MODE_LINES_THRESHOLD) {
                if (!expandedItemMap.containsKey(commentId)) {
                    expandedItemMap[commentId] = false // 默认折叠
                }
            } else {
                if (expandedItemMap.containsKey(commentId)) {
                    expandedItemMap.remove(commentId)
                }
            }
            binding.msgView.apply {
                text = SpannedString(SpannableStringBuilder().apply {
                    // An entry here implies more than 5 wrapped lines, so the fifth line always
                    // exists below. Expanded text appends the original replyContent and lets the
                    // TextView wrap it.
                    if (expandedItemMap.containsKey(commentId)) {
                        val isExpanded = expandedItemMap[commentId] ?: false
                        if (isExpanded) {
                            append(data.replyContent)
                        } else {
                            // In the folded view, the fifth line loses its last 8 characters plus
                            // an ellipsis to leave room for the toggle text. For example,
                            // "0123456789AB" becomes "0123…".
                            val targetLines = lines.take(EXPAND_MODE_LINES_THRESHOLD).toMutableList()
                            targetLines.getOrNull(4)?.also { lastLine ->
                                targetLines[4] = lastLine.dropLast(8) + "…"
                            }
                            append(targetLines.joinToString("\n"))
                        }
                        // The toggle text is drawn at 12 dip. Its tap flips the state for this
                        // replyId and rebinds all rows, because the fold must be rebuilt from a
                        // fresh bind. isExpanded is captured at bind time, so the tap always sets
                        // the opposite of what is shown.
                        val spans = arrayOf(
                            AbsoluteSizeSpan(12, true),
                            ClickableSpan(
                                Color.parseColor("#ADADAD"),
                                isUnderlineText = false,
                                {
                                    expandedItemMap[commentId] = !isExpanded
                                    notifyDataSetChanged()
                                }
                            )
                        )
                        // Recording the start before the space lets the space share the size and
                        // click spans. INCLUSIVE_EXCLUSIVE covers exactly start through the
                        // current end.
                        val start = length
                        append(" ")
                        append(
                            if (isExpanded) {
                                binding.root.context.getString(R.string.community_text_comment_collapse)
                            } else {
                                binding.root.context.getString(R.string.community_text_comment_expand)
                            }
                        )
                        spans.forEach {
                            setSpan(
                                it, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        // Short comments get plain text and no toggle.
                        append(data.replyContent)
                    }
                })
            }

            // time
            binding.timeView.text =
                CommunityFormatUtils.formatTime(AppUtils.getContext(), data.replyTime * 1000)

            // 自己的评论或作品作者可删除
            val isMyOrAuthor = data.isSelf || data.isWorkAuthor == true
            // Long-pressing offers REPLY always, DELETE for one's own comment or when isWorkAuthor
            // is true (null counts as false), and FEEDBACK for others' comments. For example,
            // one's own comment gives [REPLY, DELETE]; someone else's comment on one's own work
            // gives [REPLY, DELETE, FEEDBACK].
            binding.btnReply.visibility = View.VISIBLE
            if (enableItemLongClick) {
                binding.contentLayout.setOnLongClickListener {
                    // 评论内容长按
                    reportCommentContentLongPressEvent(data)

                    // option event
                    onItemOptionClicked?.invoke(
                        it,
                        data,
                        layoutPosition,
                        mutableListOf<CommentReplyDialogOption>().apply {
                            add(CommentReplyDialogOption.REPLY)
                            if (isMyOrAuthor) {
                                add(CommentReplyDialogOption.DELETE)
                            }
                            if (!data.isSelf) {
                                add(CommentReplyDialogOption.FEEDBACK)
                            }
                        }
                    )
                    // Returning true consumes the long press, so releasing does not also fire the
                    // contentLayout click listener.
                    return@setOnLongClickListener true
                }
            }

            //点赞数目
            binding.likeCountView.text = if (data.likeCount > 0) {
                // A positive count is formatted and coloured orange if liked or grey if not. A
                // zero or negative count shows the zero-label string in grey, whatever isLike is.
                if (data.isLike) {
                    binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.community_orange))
                } else {
                    binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.common_white_40))
                }
                CommunityFormatUtils.formatCount(data.likeCount)
            } else {
                binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.common_white_40))
                binding.likeCountView.resources.getString(R.string.community_text_comment_like_0)
            }

            binding.likeIcon.isSelected = data.isLike

            // Name and avatar taps both go to the same user callback.
            binding.titleView.setOnClickListener {
                onItemUserClicked?.invoke(it, data)
            }
            binding.icon.setOnClickListener {
                onItemUserClicked?.invoke(it, data)
            }
            binding.btnReply.setOnClickListener {
                onItemReplyClicked?.invoke(it, data, layoutPosition)
            }
            // Tapping the comment body logs the event, then opens a reply exactly like the reply
            // button.
            binding.contentLayout.setOnClickListener {
                // 评论内容点击
                reportCommentContentClickEvent(data)
                onItemReplyClicked?.invoke(it, data, layoutPosition)
            }

            // The like area is disabled until the continuation runs. On failure it is only
            // re-enabled. Rebinding also makes it clickable again, since setOnClickListener sets
            // the view clickable.
            binding.likeLayout.setOnClickListener { view ->
                view.isClickable = false
                onItemLikeClicked?.invoke(view, data, layoutPosition) { isLike, isSucc ->
                    if (!isSucc) {
                        view.isClickable = true
                        return@invoke
                    }
                    data.isLike = isLike
                    // The displayed count is derived from the pre-update likeCount, so this view
                    // update must run before the model adjustment below. For example, with a count
                    // of 3, liking shows formatCount(4), then the model becomes 4.
                    if (boundData !== data) {
                        // The row now shows another comment, so only the model is updated below.
                    } else if (isLike) {
                        binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.community_orange))
                        if (data.likeCount + 1 > 0) {
                            binding.likeCountView.text = CommunityFormatUtils.formatCount(data.likeCount + 1)
                        }
                        binding.likeIcon.isSelected = true
                        view.isClickable = true
                    } else {
                        binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.common_white_40))
                        // Unliking a count of 1 yields 0, which shows the zero-label string
                        // instead of a number.
                        if (data.likeCount - 1 > 0) {
                            binding.likeCountView.text = CommunityFormatUtils.formatCount(data.likeCount - 1)
                        } else {
                            binding.likeCountView.text =
                                view.resources.getString(R.string.community_text_comment_like_0)
                        }
                        binding.likeIcon.isSelected = false
                        view.isClickable = true
                    }
                    if (isLike) {
                        data.likeCount += 1
                    } else {
                        // The stored count never goes below zero; unliking at 0 leaves it at 0.
                        if (data.likeCount - 1 >= 0) {
                            data.likeCount -= 1
                        }
                    }
                }
            }
          
        }
    }

    /**
     * Binds a child reply. It follows the same pipeline as the parent holder, with a narrower
     * width and an optional reply-target name row.
     */
    inner class CommentChildViewHolder(
        private val binding: CommunityItemCommentChildBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * This uses a larger fixed getDp offset than the parent holder, so child names and
         * messages wrap narrower.
         */
        private val titleViewMaxWidthExcludeTag: Int by lazy {
            val displayWidth = ScreenUtils.getScreenDisplayWidth(binding.root.context)
            displayWidth - ToolUtils.getDp(146.4923076923077)
        }
        private val msgViewWidth: Int by lazy {
            val displayWidth = ScreenUtils.getScreenDisplayWidth(binding.root.context)
            displayWidth - ToolUtils.getDp(146.4923076923077)
        }

        /**
         * Used by the like continuation to detect recycling, as in the parent holder.
         */
        private var boundData: CommentChildDetail? = null

        init {
            binding.msgView.apply {
                movementMethod = FixedLinkMovementMethod.DEFAULT
                highlightColor = Color.TRANSPARENT
            }
            binding.likeIcon.setTag("touchIgnore")
        }

        @SuppressLint("SetTextI18n")
        fun bind(data: CommentChildDetail) {
            boundData = data
            // avatar
            ImageLoader.loadOvalImage(binding.icon, data.userAvatar)

            // from user name
            binding.titleView.text = data.userName
            // to user name
            binding.otherTitleView.text = data.toUserName
            // reply to
            val isReplyOther = data.isReplyToChildComment()
            // The arrow icon, target name and target tag are shown or hidden together.
            binding.iconOtherTitle.visibility = if (isReplyOther) View.VISIBLE else View.GONE
            binding.otherTitleView.visibility = if (isReplyOther) View.VISIBLE else View.GONE
            binding.otherTitleViewTag.visibility = if (isReplyOther) View.VISIBLE else View.GONE
            // name tag
            setChildNameTag(
                binding.root.context,
                data.isAuthor,
                data.isSelf,
                false,
                isReplyOther,
                binding.titleViewTag,
                binding.titleView
            )
            // The target name gets its own tag from isToAuthor and isToSelf, with null treated as
            // false. Both calls pass isReplyOther as hasReplyOther, so both names shrink to share
            // the row.
            if (isReplyOther) {
                setChildNameTag(
                    binding.root.context,
                    data.isToAuthor ?: false,
                    data.isToSelf ?: false,
                    true,
                    isReplyOther,
                    binding.otherTitleViewTag,
                    binding.otherTitleView
                )
            }
            // msg
            val lines = splitTextLines(binding.msgView, data.replyContent, msgViewWidth)
            // This is the same fold bookkeeping as the parent holder, in the same shared map.
            val commentId = data.replyId
            if (lines.size > EXPAND_MODE_LINES_THRESHOLD) {
                if (!expandedItemMap.containsKey(commentId)) {
                    expandedItemMap[commentId] = false // 默认折叠
                }
            } else {
                if (expandedItemMap.containsKey(commentId)) {
                    expandedItemMap.remove(commentId)
                }
            }
            binding.msgView.apply {
                text = SpannedString(SpannableStringBuilder().apply {
                    if (expandedItemMap.containsKey(commentId)) {
                        val isExpanded = expandedItemMap[commentId] ?: false
                        if (isExpanded) {
                            append(data.replyContent)
                        } else {
                            // As in the parent holder, the first 5 lines are kept and the fifth is
                            // trimmed by 8 characters plus an ellipsis.
                            val targetLines = lines.take(EXPAND_MODE_LINES_THRESHOLD).toMutableList()
                            targetLines.getOrNull(4)?.also { lastLine ->
                                targetLines[4] = lastLine.dropLast(8) + "…"
                            }
                            append(targetLines.joinToString("\n"))
                        }
                        val spans = arrayOf(
                            AbsoluteSizeSpan(12, true),
                            ClickableSpan(
                                Color.parseColor("#ADADAD"),
                                isUnderlineText = false,
                                {
                                    // Flips the state captured at bind time and rebinds every row.
                                    expandedItemMap[commentId] = !isExpanded
                                    notifyDataSetChanged()
                                }
                            )
                        )
                        val start = length
                        append(" ")
                        append(
                            if (isExpanded) {
                                binding.root.context.getString(R.string.community_text_comment_collapse)
                            } else {
                                binding.root.context.getString(R.string.community_text_comment_expand)
                            }
                        )
                        spans.forEach {
                            setSpan(
                                it, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        append(data.replyContent)
                    }
                })
            }
            // time
            binding.timeView.text =
                CommunityFormatUtils.formatTime(AppUtils.getContext(), data.replyTime * 1000)

            // 自己的评论或作品作者可删除
            val isMyOrAuthor = data.isSelf || data.isWorkAuthor == true
            binding.btnReply.visibility = View.VISIBLE
            if (enableItemLongClick) {
                binding.contentLayout.setOnLongClickListener {
                    // 评论内容长按
                    reportCommentContentLongPressEvent(data)

                    // option event
                    onItemOptionClicked?.invoke(
                        it,
                        data,
                        layoutPosition,
                        mutableListOf<CommentReplyDialogOption>().apply {
                            add(CommentReplyDialogOption.REPLY)
                            // The option rules are the same as for parent comments: REPLY always,
                            // DELETE for own or work-author, and FEEDBACK when not one's own.
                            if (isMyOrAuthor) {
                                add(CommentReplyDialogOption.DELETE)
                            }
                            if (!data.isSelf) {
                                add(CommentReplyDialogOption.FEEDBACK)
                            }
                        }
                    )
                    return@setOnLongClickListener true
                }
            }

            //点赞数目
            binding.likeCountView.text = if (data.likeCount > 0) {
                if (data.isLike) {
                    binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.community_orange))
                } else {
                    binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.common_white_40))
                }
                CommunityFormatUtils.formatCount(data.likeCount)
            } else {
                binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.common_white_40))
                binding.likeCountView.resources.getString(R.string.community_text_comment_like_0)
            }

            binding.likeIcon.isSelected = data.isLike

            binding.titleView.setOnClickListener {
                onItemUserClicked?.invoke(it, data)
            }
            // A tap on the target name passes the same reply item as a tap on the author name, so
            // the callback receives no hint of which name was tapped.
            binding.otherTitleView.setOnClickListener {
                onItemUserClicked?.invoke(it, data)
            }
            binding.icon.setOnClickListener {
                onItemUserClicked?.invoke(it, data)
            }
            binding.btnReply.setOnClickListener {
                onItemReplyClicked?.invoke(it, data, layoutPosition)
            }
            binding.contentLayout.setOnClickListener {
                // 评论内容点击
                reportCommentContentClickEvent(data)

                onItemReplyClicked?.invoke(it, data, layoutPosition)
            }

            // The like flow matches the parent holder: the view is updated from the old count
            // first, then the model is adjusted, with the count floored at zero.
            binding.likeLayout.setOnClickListener { view ->
                view.isClickable = false
                onItemLikeClicked?.invoke(view, data, layoutPosition) { isLike, isSucc ->
                    if (!isSucc) {
                        view.isClickable = true
                        return@invoke
                    }
                    data.isLike = isLike
                    if (boundData !== data) {
                        // The row now shows another comment, so only the model is updated below.
                    } else if (isLike) {
                        binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.community_orange))
                        if (data.likeCount + 1 > 0) {
                            binding.likeCountView.text = CommunityFormatUtils.formatCount(data.likeCount + 1)
                        }
                        binding.likeIcon.isSelected = true
                        view.isClickable = true
                    } else {
                        binding.likeCountView.setTextColor(binding.likeCountView.resources.getColor(R.color.common_white_40))
                        if (data.likeCount - 1 > 0) {
                            binding.likeCountView.text = CommunityFormatUtils.formatCount(data.likeCount - 1)
                        } else {
                            binding.likeCountView.text =
                                view.resources.getString(R.string.community_text_comment_like_0)
                        }
                        binding.likeIcon.isSelected = false
                        view.isClickable = true
                    }
                    if (isLike) {
                        data.likeCount += 1
                    } else {
                        if (data.likeCount - 1 >= 0) {
                            data.likeCount -= 1
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the more-replies control, which forwards its expand and collapse events to the adapter
     * callbacks.
     */
    inner class CommentChildMoreViewHolder(
        private val binding: CommunityItemCommentChildMoreHolderBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(data: CommentChildMore) {
            // All of the model's paging fields are copied into the view inside a single
            // updateInTransaction block.
            binding.childMoreView.updateInTransaction {
                replyCount = data.replyCount
                totalPage = data.totalPage
                hasMore = data.hasMore
                currentPage = data.currentPage
                expanded = data.expanded
                loading = data.loading
                takeItemCount = data.takeItemCount
            }
            // Handlers are reassigned on every bind so they capture the current item.
            // layoutPosition is read when the event fires.
            binding.childMoreView.onExpand = {
                onChildMoreExpand?.invoke(data, layoutPosition)
            }
            binding.childMoreView.onCollapse = {
                onChildMoreCollapse?.invoke(data, layoutPosition)
            }
        }
    }
}
