/*
 * List bean whose nullable attentionList of RecommendUser entries defaults to null.
 */
package com.sensetime.community.bean

import com.sensetime.community.base.BaseListDataBean

class PersonFollowListData(var attentionList: List<RecommendUser>? = null) :
    BaseListDataBean<RecommendUser>()
