/*
 * Collects the string constants used for community statistic records and holds no state or
 * methods. The KEY_ group gives field names. The COMMENT_ON_, STATE_ and VALUE_ groups give short
 * value strings, and the COMMENT_ group gives profile page and edit page event names.
 */
package com.sensetime.community.statistic

object CommunityStatistic {

    /**
     * Each const val is inlined into the code that reads it, so a changed string takes effect
     * there only after that code is recompiled.
     */
    const val KEY_EVENT = "event"
    const val KEY_STATE = "state"
    const val KEY_POST_ID = "postid"
    const val KEY_PROFILE_ID = "profileid"
    const val KEY_COMMENT_ON = "comment_on"
    const val KEY_COMMENT_ID = "comment_id"
    const val KEY_USER_ID = "userid"
    const val KEY_PIC_ID = "picid"
    const val KEY_VALUE = "value"

    /**
     * The two comment target strings, one for a post and one for a reply.
     */
    const val COMMENT_ON_POST = "post"
    const val COMMENT_ON_REPLY = "reply"

    /**
     * Like and follow each come as a pair of opposite states.
     */
    const val STATE_LIKE = "like"
    const val STATE_UNLIKE = "unlike"
    const val STATE_FOLLOW = "follow"
    const val STATE_UNFOLLOW = "unfollow"

    const val VALUE_ACTIVE = "active"
    const val VALUE_PASSIVE = "passive"

    /**
     * Each string here equals its constant's name without the COMMENT_ prefix, e.g.
     * COMMENT_editPage_save holds "editPage_save".
     */
    const val COMMENT_profilePage_beginTime = "profilePage_beginTime"
    const val COMMENT_profilePage_leaveTime = "profilePage_leaveTime"
    const val COMMENT_profilePage_edit = "profilePage_edit"
    const val COMMENT_editPage_save = "editPage_save"
    const val COMMENT_editPage_beginTime = "editPage_beginTime"
    const val COMMENT_editPage_endTime = "editPage_endTime"
    const val COMMENT_profilePage_contentPost = "profilePage_contentPost"
    const val COMMENT_profilePage_likePost = "profilePage_likePost"
    const val COMMENT_profilePage_follow = "profilePage_follow"
    const val COMMENT_profilePage_setting_click = "profilePage_setting_click"
    const val COMMENT_profilePage_report_click = "profilePage_report_click"
    const val COMMENT_profilePage_mange_click = "profilePage_mange_click"
    const val COMMENT_profilePage_fans_click = "profilePage_fans_click"
    const val COMMENT_profilePage_followers_click = "profilePage_followers_click"
}
