package com.sensetime.community.bean

import java.io.Serializable

/**
 * 滤镜资源信息
 *
 */
data class FilterResourceInfo(

    var pageType: Int = 0,

    var workType: Int = 0,

    var xhalDeviceId: String = "",

    var isNotAvailable: Boolean? = false,

    var resourceUseUserNum: Long? = 0L,

    var resourceContent: String? = "",

    var resourceKey: String = "",

    var resourceID: String = "",

    var resourceName: String = "",

    var resourceIcon: String = ""

) : Serializable {

}
