/*
 * Serializable entry in the unfinished-activity list, with ID, name, H5 URL and image descriptors
 * of type ActivityListBean.LabelIcon.
 */
package com.sensetime.community.bean

import java.io.Serializable

/**
 * Description: 一个未结束的活动
 */
class ActivityItem : Serializable {

    var activityID: String = ""
    var activityName: String = ""
    val headImg: ActivityListBean.LabelIcon? = null
    val startTime: Long? = -1
    /**
     * Initialised from startTime, so with the defaults both times are -1.
     */
    val endTime: Long? = startTime
    val resultImg: ActivityListBean.LabelIcon? = null
    val ruleImg: ActivityListBean.LabelIcon? = null
    val publishIcon: ActivityListBean.LabelIcon? = null
    var h5Url: String = ""

}
