/*
 * Binds each recommended-user row: the avatar, name, fan count, follow toggle and close button,
 * and a tap on the avatar, name or fan count opens the user page. Follow requests go to the host
 * through onFollowButtonClick. On success, the callback updates the button and then either the
 * list data or an EventBus FollowEvent. Show, click, close and follow analytics are named from
 * reportPageId plus a suffix. When checkResume is set, show events wait until the host calls
 * onResume, so the host must forward its pause and resume calls.
 */
package com.sensetime.community.adapter

import AppLogger.Logger2
import AppLogger.LogUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ClickUtils
import com.sensetime.community.R
import com.sensetime.community.UserActivity
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.event.FollowEvent
import com.sensetime.community.utils.FollowUtils
import com.sensetime.login.KLoginUtils
import org.greenrobot.eventbus.EventBus

@SuppressLint("ClickableViewAccessibility")
class RecommendUserAdapter :
    BaseQuickAdapter<RecommendUser, BaseViewHolder>(R.layout.community_item_recommend_user),
    LoadMoreModule {

    companion object {
        private const val TAG = "RecommendUserAdapter"
    }

    /**
     * Called after the close icon is disabled; the host decides whether and how the row is
     * removed.
     */
    var onButtonCloseClick: ((item: RecommendUser) -> Unit)? = null
    /**
     * The host performs the relation request and must call onSuccess or onFailed; the default does
     * nothing and never calls either callback, so taps have no visible effect until this is
     * replaced.
     */
    var onFollowButtonClick:
            (
            params: RelationReceiveParams,
            onSuccess: (data: Boolean) -> Unit,
            onFailed: (msg: String) -> Unit
        ) -> Unit =
        { params, onSuccess, onFailed -> }

    /**
     * An empty id turns off every report method below, since each returns early on it.
     */
    var reportPageId: String = ""
    var reportExtras: Map<String, Any> = emptyMap()
    /**
     * When true, show events raised while paused are queued in resumeActions instead of sent at
     * once.
     */
    var checkResume = false
    private var isResume = false
    private val resumeActions: MutableList<Runnable> = mutableListOf()

    fun onPause() {
        Logger2.info(TAG, "onPause: $this", null)
        isResume = false
    }

    fun onResume() {
        Logger2.info(TAG, "onResume: $this", null)
        isResume = true
        if (checkResume) {
            // Runs each queued action and then drops it, because the predicate always answers
            // true; actions are queued only while checkResume is set.
            resumeActions.removeAll {
                // 执行并移除
                true.apply {
                    it.run()
                }
            }
        }
    }

    private fun doFollowButtonClick(
        tvFollowBtn: TextView,
        item: RecommendUser,
        isLoginMode: Boolean = false
    ) {
        // Toggles the relation: a followed user gets enable=false (unfollow), any other status
        // gets enable=true.
        val isFollowed = FollowUtils.isFollowed(item.followStatus)
        val params = RelationReceiveParams(item.userID, !isFollowed)
        onFollowButtonClick(params, {
            if (it) {
                Logger2.info(TAG, "onFollowButtonClick: relation receive success: $params $item", null)
                // The helper repaints the button and returns the new status, which is stored on
                // the bound item.
                item.followStatus = FollowUtils.updateByFollowStatusAndRelationReceive(
                    tvFollowBtn,
                    item.followStatus,
                    params.enable
                )
                Logger2.info(TAG, "onFollowButtonClick: relation receive success2: $params $item", null)
                // After a login flow, the matching entry in data is synced by userID and every row
                // is redrawn; no FollowEvent is posted on this path.
                if (isLoginMode) {
                    val itemInData = data.firstOrNull { it.userID == item.userID }
                    if (itemInData != null && itemInData.followStatus != item.followStatus) {
                        itemInData.followStatus = item.followStatus
                        notifyDataSetChanged()
                    }
                } else {
                    // Tells other screens that the current user changed the relation with
                    // toUserID.
                    EventBus.getDefault().post(
                        FollowEvent(
                            params.enable,
                            KLoginUtils.getUserId(),
                            params.toUserID
                        )
                    )
                }
            } else {
                Logger2.warn(TAG, "onFollowButtonClick: relation receive fail: $params", null)
            }
        }, { msg ->
            Logger2.warn(TAG, "onFollowButtonClick: $msg", null)
        })
    }

    /**
     * Opens the profile screen with a UserRelationship carrying uerId and the follow status as it
     * is at tap time.
     */
    private fun goUserInfoPage(uerId: String, followStatus: Int) {
        val context = context
        val intent = Intent(context, UserActivity::class.java)
        val userRelationship = UserRelationship().also {
            it.userId = uerId
            it.relationshipState = followStatus
        }
        intent.putExtra("userInfo", userRelationship)
        context.startActivity(intent)
    }

    private fun reportClickEvent(item: RecommendUser?) {
        // Each report method skips a null item, an item with an empty userID, or an unset page id.
        if (item == null || item.userID.isEmpty() || reportPageId.isEmpty()) return
        Logger2.trackEvent(
            LogUtils.concat(reportPageId, "_click"),
            reportExtras.toMutableMap().apply {
                put("userid", item.userID)
            }
        )
    }

    private fun reportCloseEvent(item: RecommendUser?) {
        if (item == null || item.userID.isEmpty() || reportPageId.isEmpty()) return
        Logger2.trackEvent(
            LogUtils.concat(reportPageId, "_close"),
            reportExtras.toMutableMap().apply {
                put("userid", item.userID)
            }
        )
    }

    private fun reportFollowEvent(item: RecommendUser?) {
        if (item == null || item.userID.isEmpty() || reportPageId.isEmpty()) return
        Logger2.trackEvent(
            LogUtils.concat(reportPageId, "_follow"),
            reportExtras.toMutableMap().apply {
                put("userid", item.userID)
                // Records the action about to happen: a currently followed user reports
                // "unfollow".
                put(
                    "state",
                    if (FollowUtils.isFollowed(item.followStatus)) "unfollow" else "follow"
                )
            }
        )
    }

    private fun reportShowEvent(item: RecommendUser?) {
        if (item == null || item.userID.isEmpty() || reportPageId.isEmpty()) return
        Logger2.trackEvent(
            LogUtils.concat(reportPageId, "_show"),
            reportExtras.toMutableMap().apply {
                put("userid", item.userID)
            }
        )
    }

    override fun convert(holder: BaseViewHolder, item: RecommendUser) {
        Log.e(TAG, "convert: $item")
        val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
        Glide.with(context).load(item.userAvatar).into(ivAvatar)

        val tvName = holder.getView<TextView>(R.id.tv_user_name)
        tvName.text = item.userName

        val tvFans = holder.getView<TextView>(R.id.tv_user_desc)
        tvFans.text = String.format(
            context.getString(R.string.community_recommend_user_fans),
            item.fansNum.toString()
        )

        val tvFollowBtn = holder.getView<TextView>(R.id.tv_follow_btn)
        // Listeners are set again on every bind because row views are recycled and the old
        // closures hold the previous item.
        tvFollowBtn.applyPressedAlpha()
        FollowUtils.updateByFollowStatus(tvFollowBtn, item.followStatus)
        tvFollowBtn.setOnClickListener { v ->
            val context = v.getContext()
            // Reported before the login check, so a tap that leads to login is still counted.
            reportFollowEvent(item);
            var isLogin = KLoginUtils.isLogin()
            if (!isLogin) {
                // The follow runs only if login starts and the page resumes logged in. It then
                // only follows, never unfollows, so an account already following this user is left
                // alone.
                if (KLoginUtils.login(context)) {
                    KLoginUtils.postResumeAction(context) {
                        isLogin = KLoginUtils.isLogin()
                        if (isLogin) {
                            Logger2.info(TAG, "login success", null)
                            if (!FollowUtils.isFollowed(item.followStatus)) {
                                doFollowButtonClick(tvFollowBtn, item, true)
                            }
                        } else {
                            Logger2.info(TAG, "login failed", null)
                        }
                    }
                }
                // Returns even when login did not start, so no request is made while logged out.
                return@setOnClickListener
            }
            doFollowButtonClick(tvFollowBtn, item)
        }

        val ivClose = holder.getView<ImageView>(R.id.iv_close)
        ivClose.applyPressedAlpha()
        // Re-enabled on each bind, since a recycled view may still be disabled from an earlier
        // close tap.
        ivClose.isEnabled = true
        ivClose.setOnClickListener {
            reportCloseEvent(item);
            // Disabled until the next bind so repeated taps do not call onButtonCloseClick twice
            // for one row.
            ivClose.isEnabled = false
            onButtonCloseClick?.invoke(item)
        }

        // Widens the name and fan-count tap targets by a 5 dp pixel value, since they also open
        // the profile.
        val space = DensityUtils.dp2px(5f)
        ClickUtils.expandClickArea(tvName, 0, space)
        ClickUtils.expandClickArea(tvFans, 0, space)
        ivAvatar.setOnClickListener {
            reportClickEvent(item);
            goUserInfoPage(item.userID, item.followStatus)
        }
        tvName.setOnClickListener {
            reportClickEvent(item);
            goUserInfoPage(item.userID, item.followStatus)
        }
        tvFans.setOnClickListener {
            reportClickEvent(item);
            goUserInfoPage(item.userID, item.followStatus)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // May be RecyclerView.NO_POSITION (-1); getItemOrNull then gives null and reportShowEvent
        // returns without sending.
        var pos = holder.bindingAdapterPosition
        val item = getItemOrNull(pos)
        Logger2.info(TAG, "onViewAttachedToWindow: $item", null)
        if (checkResume) {
            if (isResume) {
                reportShowEvent(item)
            } else {
                // Report once the page is resumed
                resumeActions.add(Runnable {
                    reportShowEvent(item)
                })
            }
        } else {
            reportShowEvent(item)
        }
    }
}
