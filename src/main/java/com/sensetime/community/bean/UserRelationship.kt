/*
 * Pairs a user id with a follow state that uses RecommendUser's status codes, and is Parcelable so
 * it can be passed between Android components.
 */
package com.sensetime.community.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserRelationship(
    var userId: String? = "",
    var relationshipState: Int = 0
) : Parcelable {

    /**
     * Swaps 1 with 2 and 3 with 4, so EACH_OTHER (3) becomes BACK (4); any other value, such as
     * the default 0, stays unchanged.
     */
    fun switchFollowData() {
        when (relationshipState) {
            RecommendUser.FOLLOW_STATUS_NO -> relationshipState = RecommendUser.FOLLOW_STATUS_YES
            RecommendUser.FOLLOW_STATUS_YES -> relationshipState = RecommendUser.FOLLOW_STATUS_NO
            RecommendUser.FOLLOW_STATUS_EACH_OTHER -> relationshipState = RecommendUser.FOLLOW_STATUS_BACK
            RecommendUser.FOLLOW_STATUS_BACK -> relationshipState = RecommendUser.FOLLOW_STATUS_EACH_OTHER
        }
    }
}
