/*
 * Serializable holder for one activity's start, end and publish times, texts, URLs, status and
 * paid-work card settings; every field is mutable.
 */
package com.sensetime.community.bean

import java.io.Serializable

/**
 * Description: 活动详情
 */
class ActivityData : Serializable {

    /**
     * Each time field starts at 0 rather than null, so an unfilled object reports 0.
     */
    var startTime: Long? = 0
    var endTime: Long? = 0
    var publishTime: Long? = 0
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var coverPicUrl: String? = null
    var landingPageUrl: String? = null
    var landingUrl: String? = null // 活动落地页  应用内scheme
    var activityStatus: Int = 0

    /**
     * 付费作品卡片轮播位置
     */
    var cardPosition: Int? = 0

    /**
     * 付费作品 landing page type
     */
    var landingPageType: Int? = 0
}
