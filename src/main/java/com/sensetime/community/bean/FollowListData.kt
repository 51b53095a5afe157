/*
 * List bean of RecommendItemBean entries with an optional attentionList, null by default.
 */
package com.sensetime.community.bean

import com.sensetime.community.base.BaseListDataBean

class FollowListData(
    var attentionList: MutableList<RecommendUser>? = null
) : BaseListDataBean<RecommendItemBean>()
