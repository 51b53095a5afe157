/*
 * Lets the user pick at most one activity label while publishing, and holds the choice in
 * selectActivityId and selectActivityName for callers to read. setData decides the layout: a list
 * of two or more items becomes a horizontal RecyclerView with a leading header view and edge
 * masks, while a single item is shown as a fixed header plus one tappable label. Both paths
 * preselect the item whose activityID matches the passed id, then toggle the selection on each
 * tap. The adapter tracks the highlighted row by layout position, which is one more than the data
 * index because of the header.
 */
package com.sensetime.community.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvizo.common.widget.recyclerview.itemdecoration.SpaceItemDecoration
import com.sensetime.community.R
import com.sensetime.community.bean.ActivityItem
import com.sensetime.community.bean.ActivityListBean

class PublishActivityLabelBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Assigned only in initRecyclerView, so it stays uninitialized while the single-label layout
     * is used.
     */
    private lateinit var adapter: ActivityLabelAdapter
    private val labelListView: RecyclerView
    private val labelHeader: ViewGroup
    private val labelContent: ViewGroup
    private val maskEnd: View
    private val maskStart: View

    private var activityData: ActivityListBean? = null

    /**
     * Null after a deselection, and set to an empty string when a preselect id matches no list
     * item.
     */
    var selectActivityId: String? = null
    var selectActivityName: String? = null


    init {
        val rootView = View.inflate(context, R.layout.community_view_activity_label_bar, this)
        labelListView = rootView.findViewById(R.id.rcl_label_list)!!
        labelHeader = rootView.findViewById(R.id.ll_label_header)!!
        labelContent = rootView.findViewById(R.id.ll_label_content)!!
        maskEnd = rootView.findViewById(R.id.iv_mask_end)!!
        maskStart = rootView.findViewById(R.id.iv_mask_start)!!
    }

    private fun initRecyclerView(activityId: String?) {

        val headerView = LayoutInflater.from(context).inflate(R.layout.community_item_publish_activity_label_header, null)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        headerView.layoutParams = layoutParams

        val labelAdapter = ActivityLabelAdapter()
        labelAdapter.setOnItemClickListener { _, _, i ->
            labelAdapter.handleSelection(i)
        }
        // The header is placed at index 0 and laid out horizontally, which shifts every data row's
        // layout position by one.
        labelAdapter.setHeaderView(headerView, 0, LinearLayout.HORIZONTAL)
        adapter = labelAdapter


        labelListView.layoutManager = LinearLayoutManager(labelListView.context, LinearLayoutManager.HORIZONTAL, false)
        if (labelListView.itemDecorationCount == 0) {
            labelListView.addItemDecoration(
                SpaceItemDecoration(
                    labelListView.context.resources.getDimensionPixelSize(
                        R.dimen.common_12dp
                    )
                )
            )
        }
        labelListView.adapter = adapter
        val activityList = activityData?.activityList
        if (activityList != null) {
            adapter.addData(activityList)
            if (activityId != null) {
                // Keeps the last match if several items share the id, and stays -1 when none
                // match.
                var selectPosition = -1
                activityList.forEachIndexed { i, item ->
                    if (TextUtils.equals(item.activityID, activityId)) {
                        selectPosition = i
                    }
                }
                // The header view occupies adapter position 0
                adapter.positon = selectPosition + 1

                // For example, an id matching index 2 sets positon to 3 and copies that item's id
                // and name. An unmatched id gives positon 0, the header, so no row is highlighted
                // and both fields become empty strings.
                if (selectPosition >= 0) {
                    selectActivityId = activityList[selectPosition].activityID
                    selectActivityName = activityList[selectPosition].activityName
                } else {
                    selectActivityId = ""
                    selectActivityName = ""
                }


            }
        }
    }

    /**
     * Only the first item is read, since setData routes here only when the list has exactly one
     * element.
     */
    private fun initSingleView(activityId: String?) {
        val activityList = activityData?.activityList
        if (activityList != null) {
            val item = activityList[0]
            item?.let {
                val textView: TextView = labelContent.findViewById(R.id.tv_content)!!
                val iconView: ImageView = labelContent.findViewById(R.id.iv_icon)!!
                val publishIcon = item.publishIcon
                if (publishIcon != null) {
                    Glide.with(context).load(publishIcon.imgUrl).into(iconView)
                }
                textView.text = item.activityName

                val maskView: View = labelContent.findViewById(R.id.select_mask)!!
                maskView.visibility = View.GONE
                textView.setTextColor(Color.WHITE)

                // With a null id, the selection fields keep the null value set by showSingleView.
                if (activityId != null) {
                    if (TextUtils.equals(item.activityID, activityId)) {
                        setSingleSelected(maskView, textView)

                        selectActivityId = item.activityID
                        selectActivityName = item.activityName
                    } else {
                        selectActivityId = null
                        selectActivityName = null
                    }
                }

                // Tapping toggles the selection, using the mask's visibility as the current
                // selected state.
                labelContent.setOnClickListener {
                    if (maskView.visibility == View.VISIBLE) {
                        maskView.visibility = View.GONE
                        selectActivityId = null
                        selectActivityName = null
                        textView.setTextColor(Color.WHITE)
                    } else {
                        selectActivityId = item.activityID
                        selectActivityName = item.activityName
                        setSingleSelected(maskView, textView)
                    }
                }
            }

        }
    }

    private fun setSingleSelected(maskView: View, textView: TextView) {
        maskView.visibility = View.VISIBLE
        textView.setTextColor(resources.getColor(R.color.common_theme_color))
    }

    private fun showListView(activityId: String?) {
        // The id is stored before the list is built, and initRecyclerView overwrites it when a
        // non-null id is given.
        selectActivityId = activityId
        labelContent.visibility = View.GONE
        labelHeader.visibility = View.GONE
        labelListView.visibility = View.VISIBLE
        maskEnd.visibility = View.VISIBLE
        maskStart.visibility = View.VISIBLE
        initRecyclerView(activityId)
    }

    private fun showSingleView(activityId: String?) {
        selectActivityId = activityId
        labelContent.visibility = View.VISIBLE
        labelHeader.visibility = View.VISIBLE
        labelListView.visibility = View.GONE
        maskEnd.visibility = View.GONE
        maskStart.visibility = View.GONE
        initSingleView(activityId)
    }

    fun setData(data: ActivityListBean, activityId: String?) {
        activityData = data
        val activityList = activityData?.activityList
        // An empty or missing list hides the whole bar and skips building either layout, so
        // earlier selection fields are left as they were.
        if (activityList.isNullOrEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        if (activityList.size > 1) {
            showListView(activityId)
        } else {
            showSingleView(activityId)
        }

    }

    inner class ActivityLabelAdapter :
        BaseQuickAdapter<ActivityItem, BaseViewHolder>(R.layout.community_item_publish_activity_label) {

        /**
         * Layout position of the highlighted row, where -1 means none. Every assignment rebinds
         * all rows, so the old highlight clears and the new one appears.
         */
        var positon: Int = -1
            set(value) {
                Log.e("tell", "value : $value")
                field = value
                notifyDataSetChanged()
            }

        /**
         * position is the data index from the click listener. Tapping the highlighted row clears
         * the selection, and tapping another row copies that item's id and name and moves the
         * highlight. For example, index 1 sets positon to 2.
         */
        fun handleSelection(position: Int) {
            // The header view occupies adapter position 0
            val adapterPosition = position + 1
            if (positon == adapterPosition) {
                positon = -1
                selectActivityId = null
                selectActivityName = null
            } else {
                // A null element at that index clears both fields but still moves the highlight.
                if (activityData?.activityList?.get(position) != null) {
                    selectActivityId = activityData?.activityList?.get(position)?.activityID
                    selectActivityName = activityData?.activityList?.get(position)?.activityName
                } else {
                    selectActivityId = null
                    selectActivityName = null
                }
                positon = adapterPosition
            }
        }

        public override fun convert(holder: BaseViewHolder, item: ActivityItem) {

            val iconView: ImageView = holder.getView(R.id.iv_icon)
            val textView: TextView = holder.getView(R.id.tv_content)
            val maskView: View = holder.getView(R.id.select_mask)
            val ivIcon: ImageView = holder.getView(R.id.iv_icon)
            textView.text = item.activityName
            // layoutPosition counts the header, matching how positon is stored.
            if (holder.layoutPosition == positon) {
                maskView.visibility = View.VISIBLE
                textView.setTextColor(resources.getColor(R.color.common_theme_color))
            } else {
                maskView.visibility = View.GONE
                textView.setTextColor(Color.WHITE)
            }
            val publishIcon = item.publishIcon
            if (publishIcon != null) {
                Glide.with(context).load(publishIcon.imgUrl).into(ivIcon)
            }
        }
    }
}
