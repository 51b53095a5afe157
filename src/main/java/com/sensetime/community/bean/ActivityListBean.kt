/*
 * Serializable wrapper for the unfinished-activity list; its nested LabelIcon pairs an image URL
 * with optional ImageInfo.
 */
package com.sensetime.community.bean

import java.io.Serializable

/**
 * Description: 所有未结束的活动列表
 */
class ActivityListBean : Serializable {

    var activityList: List<ActivityItem>? = null

    /**
     * 显示在标题前面带的小图标
     */
    class LabelIcon : Serializable{
        val imgUrl: String = ""
        val imgInfo: ImageInfo? = null
    }

}
