package com.sensetime.community.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserRelationship(
    var userId: String? = "",
    var relationshipState: Int = 0
) : Parcelable {

    /**
     * Swaps 1 with 2 and 3 with 4; any other state is left unchanged.
     */
    fun switchFollowData() {
        when (relationshipState) {
            1 -> relationshipState = 2
            2 -> relationshipState = 1
            3 -> relationshipState = 4
            4 -> relationshipState = 3
        }
    }
}
