/*
 * Immutable follow event holding a state flag and two user ids, which default to empty.
 */
package com.sensetime.community.event

import java.io.Serializable

data class FollowEvent(
    val follow: Boolean = false,
    val fromUserId: String = "",
    val toUserId: String = ""
) : Serializable
