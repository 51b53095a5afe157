/*
 * Holds a user's profile text, counts and follow flags, and derives VIP, permanent VIP and
 * cancelled status from level, subLevel and userId.
 */
package com.sensetime.community.bean

import android.text.TextUtils
import java.io.Serializable

class UserInfo : Serializable {
    var username: String? = null
    var nickName: String? = null
    var avatarUrl: String? = null
    var brief: String? = null
    var description: String? = null
    var followingNum = 0
    var followerNum = 0
    var followStatus = 0
    var likedCount = 0

    var isFollow = false
    var isSelf = false
    var likeNum = 0
    var userId: String? = null

    /**
     * The default of -1 makes isVip false until a level is assigned.
     */
    var level: Int? = -1


    var subLevel: Int? = -1
    /**
     * A null level, or any level other than 1, gives false.
     */
    fun isVip(): Boolean {
        return level?.let {
            it == 1
        } ?: false
    }

    /**
     * Needs level 1 and subLevel 4 together; level 1 with subLevel 3 gives false.
     */
    fun isForeverVip(): Boolean {
        if (isVip()) {
            return subLevel?.let {
                it == 4
            } ?: false
        } else {
            return false
        }
    }

    /**
     * True for a null id, an empty id or the literal "-1".
     */
    fun isCancelled(): Boolean {
        return "-1" == userId || TextUtils.isEmpty(userId)
    }

    companion object {
        const val USER_CANCELLED_MESSAGE = "user is null"
    }
}
