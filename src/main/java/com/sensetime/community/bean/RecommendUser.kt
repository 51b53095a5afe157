/*
 * Holds one recommended user's id, name, avatar, fan count and follow status, and is serializable
 * so it can be passed whole.
 */
package com.sensetime.community.bean

import java.io.Serializable

data class RecommendUser(
    var userID: String = "",
    var userName: String = "",
    var userAvatar: String = "",
    var fansNum: Long? = 0,
    var followStatus: Int = FOLLOW_STATUS_NO,
) : Serializable {
    companion object {
        /**
         * The follow status codes run from 1 to 4; UserRelationship.switchFollowData swaps 1 with
         * 2 and 3 with 4.
         */
        const val FOLLOW_STATUS_NO = 1
        const val FOLLOW_STATUS_YES = 2
        const val FOLLOW_STATUS_EACH_OTHER = 3
        const val FOLLOW_STATUS_BACK = 4
    }
}
