/*
 * Shows a list of users with avatar, name and a follow toggle, and sends follow requests out
 * through the constructor callback. A tap on the toggle checks login, then passes a
 * RelationReceiveParams to onFollowButtonClick; on success the item's followStatus and the button
 * are updated and a FollowEvent is posted on EventBus. A tap on the avatar or the name opens
 * UserActivity. Click, follow and show analytics events go out only while reportPageId is
 * non-empty. When checkResume is true, the host must call onResume and onPause so that show events
 * wait while the page is paused.
 */
package com.sensetime.community.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvizo.common.applyPressedAlpha
import com.sensetime.community.R
import com.sensetime.community.UserActivity
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.event.FollowEvent
import com.sensetime.community.utils.FollowUtils
import com.sensetime.login.KLoginUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.EventBus
import logging.Logger2

/**
 * The callback gets the request parameters, a result callback that receives whether the change
 * succeeded, and an error callback that receives a message.
 */
@SuppressLint("ClickableViewAccessibility")
class FollowUserAdapter(
    val onFollowButtonClick: (RelationReceiveParams, (Boolean) -> Unit, (String) -> Unit) -> Unit
) : BaseQuickAdapter<RecommendUser, BaseViewHolder>(R.layout.community_item_followers_and_fans),
    LoadMoreModule {
    companion object {
        private const val TAG = "FollowUserAdapter"
    }

    /**
     * When true, show events count only while resumed: attachments that happen before onResume are
     * queued in resumeActions instead of being reported.
     */
    var checkResume = false
    /**
     * Starts false, so with checkResume set, every show event waits for the first onResume call.
     */
    private var isResume = false
    private val resumeActions: MutableList<Runnable> = mutableListOf()

    /**
     * An empty value turns off all three report methods; otherwise it prefixes the event names, as
     * in "home_click" for "home".
     */
    var reportPageId = ""
    var reportExtras: Map<String, Any> = emptyMap()

    init {
        addChildClickViewIds(R.id.iv_avatar, R.id.tv_user_name)
        // The click event is reported before navigation, and the profile screen receives the
        // user's id together with the current followStatus, so it can open in the same follow
        // state.
        setOnItemChildClickListener { _, view, pos ->
            if (view.id == R.id.iv_avatar || view.id == R.id.tv_user_name) {
                val user = getItem(pos)
                reportClickEvent(user)
                view.context.startActivity(Intent(view.context, UserActivity::class.java).apply {
                   putExtra("userInfo", UserRelationship().apply {
                       userId = user.userID
                       relationshipState = user.followStatus
                   })
                })
            }
        }
    }

    /**
     * The button's selected state stands for "followed" (see convert), so a selected button sends
     * enable = false, which unfollows, and an unselected one sends enable = true.
     */
    private fun doOnClickFollowButton(recommendInfo: RecommendUser, button: TextView) {
        val params = RelationReceiveParams(
            toUserID = recommendInfo.userID,
            enable = !button.isSelected
        )
        onFollowButtonClick.invoke(
            params,
            { success ->
                if (success) {
                    Logger2.info(TAG, "onFollowButtonClick: relation receive success: $params", null)
                    // The new status is computed from the old status and the requested direction,
                    // and the button is updated with it, so the row reflects the change without a
                    // rebind.
                    recommendInfo.followStatus = FollowUtils.updateByFollowStatusAndRelationReceive(
                        button,
                        recommendInfo.followStatus,
                        params.enable
                    )
                    // Other screens learn of the change through this event, which carries the
                    // signed-in user as follower and the target user.
                    EventBus.getDefault().post(
                        FollowEvent(
                            params.enable,
                            KLoginUtils.getUserId(),
                            params.toUserID
                        )
                    )
                } else {
                    Logger2.error(TAG, "onFollowButtonClick: relation receive fail: $params", null)
                }
            },
            {
                Logger2.error(TAG, "onFollowButtonClick: $it", null)
            }
        )
    }

    private fun reportClickEvent(user: RecommendUser?) {
        // A null item, for example one whose holder has no valid position, or an empty id or page
        // id, sends nothing.
        if (user == null || user.userID.isEmpty() || reportPageId.isEmpty()) return
        val event = reportPageId + "_" + "click"
        val extras = reportExtras.toMutableMap().apply { put("userid", user.userID) }
        Logger2.trackEvent(event, extras)
    }

    private fun reportFollowEvent(user: RecommendUser?) {
        if (user == null || user.userID.isEmpty() || reportPageId.isEmpty()) return
        val event = reportPageId + "_" + "follow"
        val extras = reportExtras.toMutableMap().apply {
            put("userid", user.userID)
            // State is read before the request runs, so it names the action being attempted: a
            // followed user reports "unfollow".
            put("state", if (FollowUtils.isFollowed(user.followStatus)) "unfollow" else "follow")
        }
        Logger2.trackEvent(event, extras)
    }

    private fun reportShowEvent(user: RecommendUser?) {
        if (user == null || user.userID.isEmpty() || reportPageId.isEmpty()) return
        val event = reportPageId + "_" + "show"
        val extras = reportExtras.toMutableMap().apply { put("userid", user.userID) }
        Logger2.trackEvent(event, extras)
    }

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(baseQuickAdapter)
    }

    fun onResume() {
        isResume = true
        if (checkResume) {
            // The predicate runs each queued action and then returns true, so each action fires
            // exactly once and the list ends up empty.
            resumeActions.removeAll {
                it.run()
                return@removeAll true
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: RecommendUser) {
        Log.e(TAG, "convert: $item")
        val avatar = holder.getView<ImageView>(R.id.iv_avatar)
        Glide.with(context).load(item.userAvatar)
            .into(avatar)
        val userName = holder.getView<TextView>(R.id.tv_user_name)
        userName.text = item.userName
        val followButton = holder.getView<TextView>(R.id.tv_follow_btn)
        // The signed-in user's own row has no follow button.
        followButton.visibility = if (item.userID != KLoginUtils.getUserId()) View.VISIBLE else View.GONE
        if (item.followStatus == RecommendUser.FOLLOW_STATUS_NO) {
            followButton.isSelected = false
        } else {
            followButton.isSelected = true
        }
        // Selection is set from followStatus first, so FollowUtils styles the button against the
        // current status.
        followButton.applyPressedAlpha()
        FollowUtils.updateByFollowStatus(followButton, item.followStatus)
        followButton.setOnClickListener {
            // The follow event is reported before the login check, so it is sent even when the
            // follow request does not run.
            reportFollowEvent(item)
            val ctx = it.context
            // The follow request runs only when the view's context is a FragmentActivity and the
            // login check calls back.
            if (ctx is FragmentActivity) {
                KLoginUtils.runOnCheckLogin(ctx) {
                    doOnClickFollowButton(item, followButton)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val rootView = holder.getViewOrNull<ConstraintLayout>(R.id.rootContainer)
        rootView?.let { root ->
            if (position == 0) {
                val layoutParams = root.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.topMargin = root.resources.getDimensionPixelSize(R.dimen.common_24dp)
                }
                root.layoutParams = layoutParams
            } else {
                val layoutParams = root.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.topMargin = root.resources.getDimensionPixelSize(R.dimen.common_20dp)
                }
                root.layoutParams = layoutParams
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // If the holder has no valid adapter position, getItemOrNull gives null and
        // reportShowEvent does nothing.
        val user = getItemOrNull(holder.bindingAdapterPosition)
        Logger2.info(TAG, "onViewAttachedToWindow: $user", null)
        if (checkResume) {
            if (isResume) {
                reportShowEvent(user)
            } else {
                // The closure holds the user looked up now, so the delayed report names the row
                // that was attached at that moment.
                resumeActions.add {
                    reportShowEvent(user)
                }
            }
        } else {
            reportShowEvent(user)
        }
    }

    fun onPause() {
        // Later attachments are queued again until the next onResume.
        isResume = false
    }
}
