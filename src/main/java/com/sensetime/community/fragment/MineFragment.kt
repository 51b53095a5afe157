/*
 * Shows a user profile screen backed by MineViewModel: the logged-in user's own profile, or
 * another user's when the arguments carry a UserRelationship with a non-empty user id. initView
 * reads the arguments and starts the ViewModel. It then observes user info and errors, builds the
 * tab pager, registers with EventBus and NetworkChecker and starts an auto refresh; onDestroyView
 * undoes those registrations. User info from the ViewModel is cached in mUserInfo and drawn by
 * updateUserView. Follow clicks go through the ViewModel and return as mFollowState, which flips
 * the cached relationship and redraws the button and fan count, while EventBus messages drive
 * refresh completion, reloads, work deletion and like counts.
 */
package com.sensetime.community.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.renvizo.base.R.anim
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ToastRunnable
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.TokenRequest
import com.sensetime.community.EditMyInfoActivity
import com.sensetime.community.FollowersAndFansActivity
import com.sensetime.community.LargeHeaderActivity
import com.sensetime.community.R
import com.sensetime.community.base.BaseFragmentStateAdapter
import com.sensetime.community.base.fragment.BaseDBFragment
import com.sensetime.community.bean.EventData
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.bean.UserInfo
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.databinding.CommunityFragmentMineBinding
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.event.WorkLikeEvent
import com.sensetime.community.ui.common.dialog.ListOptionsDialog
import com.sensetime.community.utils.CommunityFormatUtils
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.viewmodel.MineViewModel
import com.sensetime.community.widget.MaterialHeader
import com.sensetime.login.KLoginUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlin.math.abs
import logging.AppLogger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Views are reached through mViewDataBinding, typed by CommunityFragmentMineBinding, and the
 * layout id it binds comes from getContentView.
 */
class MineFragment : BaseDBFragment<CommunityFragmentMineBinding>() {
    companion object {
        const val TAG = "MineFragment"
        /**
         * Argument key under which newInstance stores the UserRelationship and initView reads it
         * back.
         */
        const val USER_INFO = "userInfo"

        @JvmStatic
        fun newInstance(userId: UserRelationship): Fragment {
            return MineFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(USER_INFO, userId)
                }
            }
        }
    }

    /**
     * The viewModels delegate scopes the ViewModel to this fragment, so its LiveData and lists
     * outlive configuration changes but not the fragment.
     */
    private val mViewModel by viewModels<MineViewModel>()

    /**
     * Shared by several click listeners: it checks user status first and opens the editor with the
     * cached avatar, nickname and description only on success; both outcomes hide the progress
     * view so it cannot stay on screen.
     */
    val goToEditUserInfo: () -> Unit = {
        showProgressView()
        mViewModel.requestUserStatus(
            {
                hideProgressView()
                // If user info has not loaded yet, success only hides the progress view and opens
                // nothing.
                mUserInfo?.let {
                    val controller = Intent(requireContext(), EditMyInfoActivity::class.java)
                    controller.putExtra("intent_key_avatar", it.avatarUrl)
                    controller.putExtra("intent_key_nick", it.nickName)
                    controller.putExtra("intent_key_desc", it.description)
                    requireContext().startActivity(controller)
                    reportEditAction()
                }
            },
            {
                hideProgressView()
                // An empty error message falls back to the generic network error string.
                if (it.isNotEmpty()) {
                    ToastUtils.show(it)
                } else {
                    ToastUtils.show(resources.getString(R.string.common_network_error_tip))
                }
            }
        )
    }

    /**
     * True when a non-empty user id came in through the arguments; it decides the visible
     * controls, the tracking state and which id getUserId returns.
     */
    private var mIsOtherUser = false

    /**
     * Stays empty on the own profile, and is still the id passed to getUserInfo in that case.
     */
    private var mUserId: String = ""

    /**
     * Its relationshipState is overwritten from each user info load and flipped after each
     * successful follow request.
     */
    private var mUserRelationship: UserRelationship? = null

    /**
     * Mutated in place when fan or like counts change, so the text views can be redrawn without a
     * reload.
     */
    private var mUserInfo: UserInfo? = null

    /**
     * One-shot flag set by an EventBus message; the next onResume skips the user info reload and
     * clears it.
     */
    private var notRefreshUserData: Boolean = false

    /**
     * Kept so onDestroyView can unregister the same callback instance that was registered.
     */
    private var mPageChangedCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Registered with NetworkChecker in initView and unregistered in onDestroyView; both calls use
     * this same list.
     */
    private var requestList: List<String>? = null

    private fun addEventBusObserver() {
        EventBus.getDefault().post(ActionConstants.APP_MINE_PULL_REFRESH_DONE)
    }

    /**
     * Runs after switchFollowData, so it adjusts the cached follower count for the new state.
     * States 2 and 3 add one, while 1 and 4 remove one. For example, 10 followers and a new state
     * of 2 give 11, shown through formatCount. Nothing happens if either the relationship or the
     * user info is missing.
     */
    private fun changeFansView() {
        mUserRelationship?.let {
            mUserInfo?.let {
                when (mUserRelationship?.relationshipState) {
                    1 -> {
                        mUserInfo!!.followerNum -= 1
                    }

                    2 -> {
                        mUserInfo!!.followerNum += 1
                    }

                    3 -> {
                        mUserInfo!!.followerNum += 1
                    }

                    4 -> {
                        mUserInfo!!.followerNum -= 1
                    }
                }
                mViewDataBinding.tvFansCount.text = CommunityFormatUtils.formatCount(mUserInfo!!.followerNum)
            }
        }
    }

    /**
     * States 3 and 2 use the outlined follow background with orange text and the each-other or
     * followed strings. States 1 and 4 use an orange fill, black text and a rounded corner with
     * the follow or follow-back strings. Any other value leaves the button as it was.
     */
    private fun changeFollowView() {
        mUserRelationship?.let {
            when (it.relationshipState) {
                3 -> {
                    mViewDataBinding.btnFollow.setText(R.string.community_button_follow_each_other)
                    mViewDataBinding.btnFollow.setBackgroundResource(R.drawable.community_bg_user_info_follow)
                    mViewDataBinding.btnFollow.setTextColor(resources.getColor(R.color.community_orange))
                }

                2 -> {
                    mViewDataBinding.btnFollow.setText(R.string.community_button_followed)
                    mViewDataBinding.btnFollow.setBackgroundResource(R.drawable.community_bg_user_info_follow)
                    mViewDataBinding.btnFollow.setTextColor(resources.getColor(R.color.community_orange))
                }

                1 -> {
                    mViewDataBinding.btnFollow.setText(R.string.community_button_follow)
                    mViewDataBinding.btnFollow.setBackgroundColor(resources.getColor(R.color.community_orange))
                    mViewDataBinding.btnFollow.setTextColor(Color.BLACK)
                    mViewDataBinding.btnFollow.setCornerRadius(DensityUtils.dp2px(19.61f))
                }

                4 -> {
                    mViewDataBinding.btnFollow.setText(R.string.community_button_follow_back)
                    mViewDataBinding.btnFollow.setBackgroundColor(resources.getColor(R.color.community_orange))
                    mViewDataBinding.btnFollow.setTextColor(Color.BLACK)
                    mViewDataBinding.btnFollow.setCornerRadius(DensityUtils.dp2px(19.61f))
                }
            }
        }
    }

    private fun deleteWork(workId: String) {
        // isAdded keeps the pager and ViewModel calls from running when an EventBus message
        // arrives while the fragment is detached.
        if (isAdded) {
            // Jumps to the first tab without animation before asking the ViewModel to delete the
            // work from list 0.
            mViewDataBinding.viewPager.setCurrentItem(0, false)
            mViewModel.deleteWork(workId, 0)
        }
    }

    /**
     * Offers a single FEEDBACK option, whose label is read from the application resources rather
     * than the fragment's.
     */
    private fun doMoreAction() {
        val options = mutableListOf<ListOptionsDialog.ListOption>()
        options.add(
            ListOptionsDialog.ListOption(
                "FEEDBACK",
                R.drawable.community_ic_comment_feedback,
                AppUtils.getApp()
                    .getResources().getString(R.string.community_text_product_reply_dialog_options_feedback)
            )
        )
        showReportDialog(options)
        reportMoreAction()
    }

    private fun doOnClickFollow() {
        // A follow is requested when the state is FOLLOW_STATUS_NO or FOLLOW_STATUS_BACK,
        // otherwise an unfollow; the result comes back through mFollowState, and mUserRelationship
        // must be set.
        val isFollow =
            mUserRelationship!!.relationshipState == RecommendUser.FOLLOW_STATUS_NO || mUserRelationship!!.relationshipState == RecommendUser.FOLLOW_STATUS_BACK
        mViewModel.postRelationReceive(RelationReceiveParams(mUserId, isFollow))
        reportFollowAction()
    }

    /**
     * Tracking value: passive on another user's profile, active on one's own.
     */
    private fun getState(): String {
        return if (mIsOtherUser) {
            "passive"
        } else {
            "active"
        }
    }

    /**
     * On the own profile the id comes from TokenRequest, which must be non-null there or the !!
     * throws.
     */
    private fun getUserId(): String {
        return if (mIsOtherUser) {
            mUserId
        } else {
            TokenRequest.getUserId()!!
        }
    }

    /**
     * Pages and tab titles both come from the ViewModel, so mFragmentList and mTagList must line
     * up by position, and initPageData has to run before this.
     */
    private fun initIndicatorPager() {
        val fragmentStateAdapter = BaseFragmentStateAdapter(
            requireActivity(), mViewModel.mFragmentList
        )
        mViewDataBinding.viewPager.adapter = fragmentStateAdapter
        val tabLayoutMediator =
            TabLayoutMediator(mViewDataBinding.tabLayout, mViewDataBinding.viewPager) { tab, position ->
                tab.text = mViewModel.mTagList[position]
            }
        tabLayoutMediator.attach()
        mViewDataBinding.viewPager.setCurrentItem(0, false)

        // Checks connectivity every time a tab becomes selected.
        mPageChangedCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                NetworkChecker.checkConnected()
            }
        }

        mViewDataBinding.viewPager.registerOnPageChangeCallback(
            mPageChangedCallback!!,
        )
    }

    /**
     * Counterpart of showProgressView: hides the loading view and stops its animation.
     */
    fun hideProgressView() {
        mViewDataBinding.loadingView.visibility = View.GONE
        mViewDataBinding.loadingView.stopLoading()
    }

    override fun initListener() {
        ClickUtils.expandClickArea(mViewDataBinding.tvDescriptionHint, 0, DensityUtils.dp2px(5f))
        // The description hint, the description and the nickname open the editor only on the own
        // profile, whereas edit profile calls it unconditionally and is shown only on the own
        // profile.
        mViewDataBinding.tvDescriptionHint.setOnClickListener {
            if (!mIsOtherUser) {
                goToEditUserInfo()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        ClickUtils.expandClickArea(mViewDataBinding.tvDescription, 0, DensityUtils.dp2px(5f))
        mViewDataBinding.tvDescription.setOnClickListener {
            if (!mIsOtherUser) {
                goToEditUserInfo()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        ClickUtils.expandClickArea(mViewDataBinding.ivEditDescription, DensityUtils.dp2px(5f), DensityUtils.dp2px(5f))
        mViewDataBinding.ivEditDescription.setOnClickListener {
            if (!mIsOtherUser) {
                goToEditUserInfo()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        mViewDataBinding.tvNickname.setOnClickListener {
            if (!mIsOtherUser) {
                goToEditUserInfo()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        mViewDataBinding.tvEditProfile.setOnClickListener {
            goToEditUserInfo()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Back is visible only on another user's profile.
        mViewDataBinding.ivBack.setOnClickListener {
            finishActivitySafely()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mViewDataBinding.ivMore.setOnClickListener {
            doMoreAction()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mViewDataBinding.btnFollow.setOnClickListener {
            // The follow request runs only after the login check passes.
            KLoginUtils.runOnCheckLogin(requireActivity()) {
                doOnClickFollow()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // On success the relationship is flipped before the button and fan count are redrawn,
        // because both read the new state; on failure a toast runnable with no arguments is posted
        // to the toast handler.
        mViewModel.mFollowState.observe(this) {
            if (it) {
                mUserRelationship!!.switchFollowData()
                changeFollowView()
                changeFansView()
            } else {
                ToastUtils.handler.post(ToastRunnable(arrayOf<Any>()))
            }
        }

        // Opens the followers-and-fans screen for mUserId with index 0 for following and 1 for
        // fans, then tracks the matching tap.
        val onClickListener : (type: Int) -> Unit = {
            val controller = Intent(requireContext(), FollowersAndFansActivity::class.java)
            controller.putExtra("KEY_TARGET_USER_ID", mUserId)
            controller.putExtra("KEY_SELECTED_INDEX", it)
            requireContext().startActivity(controller)

            if (it == 0) {
                reportFollowersAction()
            } else {
                reportFansAction()
            }
        }

        // All four count and label views share a 20 dp expansion of their touch area.
        val clickExpansion = DensityUtils.dp2px(20f)
        ClickUtils.expandClickAreaAround(clickExpansion,mViewDataBinding.tvFollowingCount)
        mViewDataBinding.tvFollowingCount.setOnClickListener {
            onClickListener(0)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        ClickUtils.expandClickAreaAround(clickExpansion,mViewDataBinding.tvFollowingLabel)
        mViewDataBinding.tvFollowingLabel.setOnClickListener {
            onClickListener(0)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        ClickUtils.expandClickAreaAround(clickExpansion,mViewDataBinding.tvFansCount)
        mViewDataBinding.tvFansCount.setOnClickListener {
            onClickListener(1)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        ClickUtils.expandClickAreaAround(clickExpansion,mViewDataBinding.tvFansLabel)
        mViewDataBinding.tvFansLabel.setOnClickListener {
            onClickListener(1)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mViewDataBinding.ivSetting.setOnClickListener {
            // Opens the settings route with slide transitions; the icon is visible only on the own
            // profile.
            ARouter.getInstance().build("/main/Setting")
                .withTransition(anim.kapi_slide_right_in, anim.kapi_slide_left_out)
                .navigation(requireContext())
            reportSettingClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // A pull refresh reloads user info and lists 0 and 1; the spinner is stopped by
        // finishRefresh when the APP_MINE_PULL_REFRESH event reaches onEvent.
        mViewDataBinding.refreshLayout.setOnRefreshListener(
            OnRefreshListener {
                mViewModel.getUserInfo(this, mUserId)
                refreshCurrentItemData()
            })

        // While the refresh header is dragged, the profile header follows the drag offset; when
        // the drag ends, it animates back to zero over the duration the header reports.
        mViewDataBinding.materialHeader.setOnMoveListener(object : MaterialHeader.OnMoveListener {
            override fun onMove(
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                height: Int,
                maxDragHeight: Int
            ) {
                mViewDataBinding.layoutHeader.translationY = offset.toFloat()
            }

            override fun onFinish(duration: Int, success: Boolean) {
                moveViewToInitPosition(duration.toLong())
            }
        })

        mViewDataBinding.ivAvatar.setOnClickListener {
            // Opens the large avatar with a shared element transition named shared_image_header on
            // ivSharedAvatar; a null avatar url is passed through as it is.
            val intent = Intent(requireContext(), LargeHeaderActivity::class.java)
            intent.putExtra("avatar", mUserInfo?.avatarUrl)
            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                requireActivity(),
                mViewDataBinding.ivSharedAvatar,
                "shared_image_header"
            )
            requireContext().startActivity(intent, compat.toBundle())
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mViewDataBinding.layoutVip.setOnClickListener {
            // Before the first load mUserInfo is null, and the tap is only tracked.
            val userInfo = mUserInfo
            // Only users without a lifetime VIP can open the purchase page for their own profile.
            if (userInfo != null && !userInfo.isForeverVip() && (!mIsOtherUser || userInfo.isSelf)) {
                ARouter.getInstance().build("/preview/VIP_BUY")
                    .withString("key_from", "setting")
                    .withTransition(anim.kapi_slide_right_in, anim.kapi_slide_left_out)
                    .navigation(requireContext())
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mViewDataBinding.appBarLayout.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val totalScrollRange = appBarLayout.totalScrollRange
                // With totalScrollRange 400 and verticalOffset -320, progress is 0.8: the top bar
                // moves down 44 of its 55 dp and the title sits 11 dp down. Above 0.8 the title
                // shows, below it hides, and exactly 0.8 keeps the last visibility.
                var progress = abs(verticalOffset).toFloat() / totalScrollRange
                mViewDataBinding.layoutTopBar.translationY =
                    (DensityUtils.dp2px(55f) * progress)  //translateY 范围0-55

                if (progress > 0.8) {
                    mViewDataBinding.layoutTitle.visibility = View.VISIBLE
                }else if(progress < 0.8){
                    mViewDataBinding.layoutTitle.visibility = View.INVISIBLE
                }

                mViewDataBinding.layoutTitle.translationY = ((1 - progress) * DensityUtils.dp2px(55f))
            })
    }

    /**
     * Order matters here: mUserId and mIsOtherUser must be set before initPageData, and the
     * ViewModel lists must exist before initIndicatorPager builds the adapter.
     */
    override fun initView() {
        val userRelationship = requireArguments().getParcelable<UserRelationship>(USER_INFO)
        mUserRelationship = userRelationship

        if (userRelationship != null) {
            // A relationship whose userId is null throws here.
            mUserId = userRelationship.userId!!
        }

        // No argument, or an empty id, means the own profile.
        mIsOtherUser = !AppUtils.isEmpty(mUserId)
        mViewModel.initPageData(requireContext(), mUserId)

        mViewModel.observeStateAction(this)

        mViewModel.mUserInfo.observe(this) {
            mUserInfo = it
            updateUserView(it)
        }

        // Any error value finishes the hosting activity after a toast, not only this fragment.
        mViewModel.mErrorInfo.observe(this) {
            ToastUtils.show(resources.getString(R.string.community_user_is_logged_out))
            requireActivity().finish()
        }

        initIndicatorPager()

        //register eventBus observer.
        EventBus.getDefault().register(this)

        // The collapsed title starts hidden until the scroll progress passes 0.8.
        mViewDataBinding.layoutTitle.visibility = View.INVISIBLE

        //add enter log.
        reportEnterTime()

        // Starts a refresh, which fires the refresh listener that loads user info and both lists.
        mViewDataBinding.refreshLayout.autoRefresh()

        //register network.
        NetworkChecker.checkConnected()
        requestList = listOf("getUserInfo","postRelationReceive","requestUserStatus")
        requestList?.let { NetworkChecker.registerRequestContext(it, requireContext()) }
    }

    /**
     * Receives every posted object type and picks a branch by equality with the action constants
     * or by the object's type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(body: Any) {
        if (body == ActionConstants.APP_MINE_PULL_REFRESH) {
            mViewDataBinding.refreshLayout.finishRefresh(true)
        } else if (body == ActionConstants.APP_MINE_REFRESH_DATA) {
            refreshData()
        } else if (body == ActionConstants.APP_NOT_REFRESH_USER_DATA){
            notRefreshUserData = true
        } else if (body is EventData) {
            if (body.code == ActionConstants.APP_DELETE_WORK) {
                // data must be a String here; any other type makes the cast throw.
                val event = body.data as String
                deleteWork(event)
            }
        } else if (body is WorkLikeEvent){
            val event = body as WorkLikeEvent
            // 事件不是本页面发出时才更新获赞数
            if (event.fromWho?.get()!= this){
                mUserInfo?.let { userinfo->
                    AppLogger.log(
                        "MineFragment",
                        "OnLikeEvent: event.authorID = ${event.authorID}, loginUserId = ${TokenRequest.getUserId()}",
                        null
                    )

                    // Only the profile whose user id matches the liked work's author changes; for
                    // example, 5 likes and an unlike event give 4.
                    if (TextUtils.equals(userinfo.userId, event.authorID)){
                        if (event.like) userinfo.likeNum++ else userinfo.likeNum--
                        mViewDataBinding.tvLikeCount.text =
                            CommunityFormatUtils.formatCount(userinfo.likeNum)
                    }
                }
            }
        }
    }

    /**
     * Clears the refresh listener before the base teardown, then undoes the EventBus, page
     * callback and NetworkChecker registrations made in initView and tracks the exit.
     */
    override fun onDestroyView() {
        mViewDataBinding.refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

        reportExitTime()

        mPageChangedCallback?.let { mViewDataBinding.viewPager.unregisterOnPageChangeCallback(it) }

        requestList?.let { NetworkChecker.unregisterRequestContext(it) }
    }

    /**
     * Reloads user info on every resume unless a single skip was requested.
     */
    override fun onResume() {
        super.onResume()
        if (!notRefreshUserData){
            mViewModel.getUserInfo(this,mUserId)
        } else {
            notRefreshUserData = false
        }

    }

    /**
     * Also called for the APP_MINE_REFRESH_DATA event; it returns to the first tab and reloads
     * only list 0.
     */
    fun refreshData() {
        if (isAdded) {
            mViewDataBinding.viewPager.setCurrentItem(0, false)
            mViewModel.refresh(0)
        }
    }

    fun showProgressView() {
        mViewDataBinding.loadingView.visibility = View.VISIBLE
        mViewDataBinding.loadingView.startLoading()
    }

    /**
     * Animates the header from its current translation back to 0, and onAnimationEnd pins the
     * exact value 0.
     */
    private fun moveViewToInitPosition(animationTime: Long) {
        val animatedValues = listOf<Float>(mViewDataBinding.layoutHeader.translationY, 0f)
        val anim =
            ObjectAnimator.ofFloat(mViewDataBinding.layoutHeader, "translationY", *animatedValues.toFloatArray())
        anim.setDuration(animationTime)
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                mViewDataBinding.layoutHeader.translationY = 0f
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        anim.start()
    }

    /**
     * Reloads both lists, unlike refreshData, which reloads only list 0.
     */
    private fun refreshCurrentItemData() {
        mViewModel.refresh(0)
        mViewModel.refresh(1)
    }


    override fun getContentView(): Int = R.layout.community_fragment_mine

    /**
     * Copies followStatus into the cached relationship first, so changeFollowView shows the server
     * state. It then fills the counts, the description, the avatars, the VIP banner and the
     * controls for the own or another profile.
     */
    private fun updateUserView(it: UserInfo) {
        AppLogger.log("MineFragment", "UserInfo is: $it", null)
        if (mUserRelationship != null) {
            mUserRelationship!!.relationshipState = it.followStatus
        }

        mViewDataBinding.tvNickname.text = it.nickName
        mViewDataBinding.tvFansCount.text = CommunityFormatUtils.formatCount(it.followerNum)
        mViewDataBinding.tvLikeCount.text = CommunityFormatUtils.formatCount(it.likeNum)
        mViewDataBinding.tvFollowingCount.text = CommunityFormatUtils.formatCount(it.followingNum)
        // Other users always show the description text, while the own profile shows a hint and
        // edit icon instead when the description is empty.
        if (mIsOtherUser) {
            mViewDataBinding.ivEditDescription.visibility = View.GONE
            mViewDataBinding.tvDescriptionHint.visibility = View.GONE
            mViewDataBinding.tvDescription.visibility = View.VISIBLE
            mViewDataBinding.tvDescription.text = it.description
        } else {
            // own user info.
            if (AppUtils.isEmpty(it.description)) {
                mViewDataBinding.ivEditDescription.visibility = View.VISIBLE
                mViewDataBinding.tvDescriptionHint.visibility = View.VISIBLE
                mViewDataBinding.tvDescription.visibility = View.GONE
            } else {
                mViewDataBinding.ivEditDescription.visibility = View.GONE
                mViewDataBinding.tvDescriptionHint.visibility = View.GONE
                mViewDataBinding.tvDescription.visibility = View.VISIBLE
                mViewDataBinding.tvDescription.text = it.description
            }
        }

        // The header avatar and the collapsed title avatar load the same url.
        Glide.with(requireContext()).load(it.avatarUrl).into(mViewDataBinding.ivAvatar)

        Glide.with(requireContext()).load(it.avatarUrl).into(mViewDataBinding.ivTitleAvatar)

        // update nick name.
        mViewDataBinding.tvTitleNickname.text = it.nickName
        changeFollowView()

        // update vip ui.
        if (it.isForeverVip()) {
            mViewDataBinding.ivVipIcon.setImageResource(R.drawable.community_ic_vip_ex)
            mViewDataBinding.ivVipArrow.visibility = View.GONE
            mViewDataBinding.tvVipHint.text = resources.getString(R.string.community_mine_vip_hint_ex_ex)
            mViewDataBinding.tvVipHint.setTextColor(Color.BLACK)
            mViewDataBinding.layoutVip.setBackgroundResource(R.drawable.community_bg_mine_vip_ex_ex)
        } else if (it.isVip()) {
            mViewDataBinding.ivVipIcon.setImageResource(R.drawable.community_ic_vip_ex)
            mViewDataBinding.ivVipArrow.visibility = View.GONE
            mViewDataBinding.tvVipHint.text = resources.getString(R.string.community_mine_vip_hint_ex)
            mViewDataBinding.tvVipHint.setTextColor(Color.BLACK)
            mViewDataBinding.layoutVip.setBackgroundResource(R.drawable.community_bg_mine_vip_ex)
        } else {
            if (it.isSelf || !mIsOtherUser) {
                mViewDataBinding.ivVipIcon.setImageResource(R.drawable.community_ic_vip)
                mViewDataBinding.ivVipArrow.visibility = View.VISIBLE

                mViewDataBinding.tvVipHint.text = resources.getString(R.string.community_mine_vip_hint)
                mViewDataBinding.tvVipHint.setTextColor(resources.getColor(R.color.community_orange))
                mViewDataBinding.layoutVip.setBackgroundResource(R.drawable.community_bg_mine_vip)
            } else {
                mViewDataBinding.layoutVip.visibility = View.GONE
            }

        }

        // mUserInfo is non-null here because the observer assigns it before calling this method;
        // opening oneself through another user's entry hides more and follow.
        if (mIsOtherUser) {
            if (mUserInfo!!.isSelf) {
                mViewDataBinding.ivMore.visibility = View.INVISIBLE
                mViewDataBinding.btnFollow.visibility = View.GONE
            } else {
                mViewDataBinding.ivMore.visibility = View.VISIBLE
                mViewDataBinding.btnFollow.visibility = View.VISIBLE
            }
            mViewDataBinding.ivBack.visibility = View.VISIBLE
            mViewDataBinding.ivSetting.visibility = View.INVISIBLE
            mViewDataBinding.tvEditProfile.visibility = View.INVISIBLE
        } else {
            mViewDataBinding.btnFollow.visibility = View.GONE
            mViewDataBinding.ivBack.visibility = View.INVISIBLE
            mViewDataBinding.ivMore.visibility = View.INVISIBLE
            mViewDataBinding.ivSetting.visibility = View.VISIBLE
            mViewDataBinding.tvEditProfile.visibility = View.VISIBLE
        }
    }

    /**
     * Each report method sends one AppLogger event with the id from getUserId, and some also add
     * the active or passive state.
     */
    private fun reportEnterTime() {
        AppLogger.track(
            "profilePage_beginTime", hashMapOf(
                "userid" to getUserId(),
                "state" to getState()
            )
        )
    }

    private fun reportExitTime() {
        AppLogger.track(
            "profilePage_leaveTime", hashMapOf(
                "userid" to getUserId(),
                "state" to getState()
            )
        )
    }

    private fun reportEditAction() {
        AppLogger.track(
            "profilePage_edit", hashMapOf(
                "userid" to getUserId(),
            )
        )

    }

    private fun reportFansAction() {
        AppLogger.track(
            "profilePage_fans_click", hashMapOf(
                "userid" to getUserId(),
                "state" to getState()
            )
        )
    }

    private fun reportFollowAction() {
        AppLogger.track(
            "profilePage_follow", hashMapOf(
                "userid" to getUserId(),
                "state" to getState()
            )
        )
    }

    private fun reportFollowersAction() {
        AppLogger.track(
            "profilePage_followers_click", hashMapOf(
                "userid" to getUserId(),
                "state" to getState()
            )
        )
    }

    private fun reportMoreAction() {
        AppLogger.track(
            "profilePage_mange_click", hashMapOf(
                "userid" to getUserId(),
            )
        )
    }

    private fun reportReportAction() {
        AppLogger.track(
            "profilePage_report_click", hashMapOf(
                "userid" to getUserId(),
            )
        )
    }

    private fun reportSettingClick(){
        AppLogger.track(
            "profilePage_setting_click", hashMapOf(
                "userid" to getUserId(),
            )
        )
    }

    /**
     * Confirming the dialog opens the feedback route with the dialog's context and tracks the
     * report.
     */
    private fun showReportDialog(listOptions: List<ListOptionsDialog.ListOption>) {
        val dialog = ListOptionsDialog.newInstance(listOptions.toTypedArray())
        dialog.bindOkClick {
            ARouter.getInstance().build("/main/feedback").navigation(dialog.context)
            reportReportAction()
        }
        dialog.show(this)
    }
}
