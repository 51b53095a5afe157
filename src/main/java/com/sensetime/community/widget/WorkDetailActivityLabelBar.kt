package com.sensetime.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sensetime.community.R
import com.sensetime.community.bean.ActivityItem

/**
 * Activity label bar, hidden until setData gets an activity whose time window includes now.
 */
class WorkDetailActivityLabelBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val contentView: TextView
    private var activityData: ActivityItem? = null

    init {
        val rootView = View.inflate(context, R.layout.community_view_work_detail_activity_label_bar, this)
        contentView = rootView.findViewById(R.id.tv_content)!!
        visibility = View.GONE
    }


    fun setData(data: ActivityItem?) {
        this.activityData = data
        visibility = View.GONE
        if (data != null) {
            // Seconds, since startTime and endTime are compared as epoch seconds.
            val currentTimestamp = System.currentTimeMillis() / 1000L
            // Missing times count as 0, so a null endTime keeps the bar hidden. Bounds are
            // exclusive, and a failed check or null data leaves the bar hidden.
            if ((data.startTime ?: 0L) < currentTimestamp
                && (data.endTime ?: 0L) > currentTimestamp){
                // 只有活动时间校验通过才展示
                visibility = View.VISIBLE
            }
            this.contentView.text = data.activityName
        }
    }
}
