/*
 * Carries a single follow status that defaults to 1, the same value as
 * RecommendUser.FOLLOW_STATUS_NO.
 */
package com.sensetime.community.bean

import java.io.Serializable

data class RelationReceiveData(
    val followStatus: Int = 1
) : Serializable
