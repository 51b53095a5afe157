/*
 * Sets up a follow button and maps a follow status, plus an optional override, to the button's
 * text and selected state. The update method returns the status the button now shows, so callers
 * can store what was displayed.
 */
package com.sensetime.community.utils

import android.annotation.SuppressLint
import android.widget.TextView
import com.renvizo.common.applyPressedAlpha
import com.sensetime.community.R
import com.sensetime.community.bean.RecommendUser.Companion.FOLLOW_STATUS_BACK
import com.sensetime.community.bean.RecommendUser.Companion.FOLLOW_STATUS_EACH_OTHER
import com.sensetime.community.bean.RecommendUser.Companion.FOLLOW_STATUS_NO
import com.sensetime.community.bean.RecommendUser.Companion.FOLLOW_STATUS_YES

@SuppressLint("UseCompatLoadingForDrawables")
object FollowUtils {

    /**
     * Gives the button its pressed alpha, background and default follow label; call it before the
     * status updates, which change only the text and selected state.
     */
    fun init(btn: TextView) {
        btn.applyPressedAlpha()
        btn.background = btn.context.getDrawable(R.drawable.community_bg_round_orange_btn)
        btn.text = btn.context.getString(R.string.community_button_follow)
    }

    fun updateByFollowStatus(btn: TextView, followStatus: Int) {
        // Passing null means the shown state comes only from followStatus.
        updateByFollowStatusAndRelationReceive(btn, followStatus, null)
    }

    /**
     * Only followed and mutual count; a user who follows you but is not followed back gives false.
     */
    fun isFollowed(followStatus: Int) = followStatus == FOLLOW_STATUS_YES || followStatus == FOLLOW_STATUS_EACH_OTHER

    // 关注状态：1 未关注，2 已关注，3 互相关注，4 对方已关注（可回关）
    fun updateByFollowStatusAndRelationReceive(btn: TextView, followStatus: Int, enable: Boolean?):Int {
        // A non-null enable overrides the status within its pair, so status BACK with enable true
        // shows the mutual label and returns FOLLOW_STATUS_EACH_OTHER.
        return when(followStatus) {
            FOLLOW_STATUS_EACH_OTHER, FOLLOW_STATUS_BACK -> {
                if (enable?: (followStatus == FOLLOW_STATUS_EACH_OTHER)) {
                    btn.text = btn.context.getString(R.string.community_button_follow_each_other)
                    btn.isSelected = true
                    FOLLOW_STATUS_EACH_OTHER
                } else {
                    btn.text = btn.context.getString(R.string.community_button_follow_back)
                    btn.isSelected = false
                    FOLLOW_STATUS_BACK
                }
            }
            FOLLOW_STATUS_NO, FOLLOW_STATUS_YES -> {
                // With enable null, only FOLLOW_STATUS_YES gives the selected followed label;
                // FOLLOW_STATUS_NO shows the follow label.
                if (enable?: (followStatus == FOLLOW_STATUS_YES)) {
                    btn.text = btn.context.getString(R.string.community_button_followed)
                    btn.isSelected = true
                    FOLLOW_STATUS_YES
                } else {
                    btn.text = btn.context.getString(R.string.community_button_follow)
                    btn.isSelected = false
                    FOLLOW_STATUS_NO
                }
            }
            else -> {
                // Unknown statuses leave the button unchanged. They return the status as given, or
                // YES or NO when an override is supplied.
                if (enable == null) {
                    followStatus
                } else {
                    if (!enable) {
                        FOLLOW_STATUS_NO
                    } else {
                        FOLLOW_STATUS_YES
                    }
                }
            }
        }
    }

}
