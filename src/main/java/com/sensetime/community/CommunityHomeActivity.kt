/*
 * Hosts the community area as a two-page ViewPager2 in which page 0 gets the home icon and page 1
 * the personal icon. Swiping is off, so only the bottom buttons and code change pages. The launch
 * intent is checked first for push extras, which either pick a sub-page or open another screen.
 * Later intents can pick a page and sub-page through the view model. On each resume the logged-in
 * user id is compared with the stored one, and the fragment list is rebuilt when a different user
 * has logged in. Upload states from the publish manager's live data redraw the publish bar, and
 * bus events toggle the mask, the loading view and the page.
 */
package com.sensetime.community

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.emoji2.text.EmojiCompat
import androidx.viewpager2.widget.ViewPager2

import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.widget.CustomGuideHelper
import com.renvizo.network.TokenRequest
import com.sensetime.community.base.BaseFragmentStateAdapter
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.databinding.CommunityActivityHomeBinding
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.repository.ProductRepo
import com.sensetime.community.utils.MainThreadUtil
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.utils.PublishManager
import com.sensetime.community.utils.ToolUtils
import com.sensetime.community.viewmodel.HomeViewModel
import com.sensetime.login.KLoginUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import org.greenrobot.eventbus.Subscribe
import logging.AppLogger
import com.alibaba.android.arouter.launcher.ARouter

import org.greenrobot.eventbus.ThreadMode

/**
 * Registered with ARouter under this path, so other modules open it by path rather than by class.
 */
@Route(path = "/community/main")
class CommunityHomeActivity : BaseFullActivity() {
    /**
     * Set by initView to whether a push extra was handled; rebuildMineFragment passes it to
     * initPageData, reading null as false.
     */
    private var isFromPush: Boolean? = false
    /**
     * Start page read by initPagerView, 0 by default; onNewIntent overwrites it from PAGE_NUMBER
     * and then resets it to null.
     */
    private var pageNumber: Int? = 0
    /**
     * Sub-page given to initPageData and changePager; it starts at 1, can come from the "segment"
     * push extra, and onNewIntent resets it to null, so readers fall back to 1.
     */
    private var subPageNumber: Int? = 1

    /**
     * Last non-null id seen while logged in; a logout does not clear it, so it stays the baseline
     * for the next login.
     */
    private var currentUserId: String? = null // 记录当前用户ID
    private lateinit var mViewDataBinding: CommunityActivityHomeBinding
    /**
     * Created directly by the activity, so it lives only as long as this instance; its
     * mFragmentList is the list the pager adapter shows.
     */
    private val mViewModel: HomeViewModel = HomeViewModel()
    private lateinit var mOnPageChangeCallback: ViewPager2.OnPageChangeCallback

    /**
     * Every other method reaches the views through this binding, so it has to be set before
     * initListener, initView and onDestroy use it.
     */
    override fun initLayoutView(): View {
        mViewDataBinding = CommunityActivityHomeBinding.inflate(layoutInflater)
        return mViewDataBinding.root
    }

    /**
     * The layout comes from initLayoutView, so no resource id is given here.
     */
    override fun getLayoutId() = -1

    override fun initListener() {
        mViewDataBinding.goCamera.setOnClickListener { view ->
            checkLoginBeforeShoot(view)
        }
        mViewDataBinding.goMine.setOnClickListener { view ->
            goProfilePage(view)
        }
        mViewDataBinding.goHome.setOnClickListener { view ->
            goCommunityPage(view)
        }
        // With swiping off, the page only changes through the setCurrentItem calls in this class.
        mViewDataBinding.homeViewPager.isUserInputEnabled = false

        // On each selection the publish bar is hidden, the two bottom icons swap for positions 0
        // and 1 (any other position keeps the icons), and connectivity is checked.
        mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                hidePublishBar()
                if (position == 0) {
                    mViewDataBinding.run {
                        goMine.setBackgroundResource(R.drawable.community_ic_go_mine_unselected)
                        goHome.setBackgroundResource(R.drawable.community_ic_go_home_selected)
                    }
                } else if (position == 1) {
                    mViewDataBinding.run {
                        goMine.setBackgroundResource(R.drawable.community_ic_go_mine_selected)
                        goHome.setBackgroundResource(R.drawable.community_ic_go_home_unselected)
                    }
                }
                NetworkChecker.checkConnected()
            }
        }
        // Kept in a field so onDestroy can unregister this same instance.
        mViewDataBinding.homeViewPager.registerOnPageChangeCallback(mOnPageChangeCallback)
        listenPublishEvent()
    }

    override fun initData() {
    }

    override fun initView() {
        initEmojiCompat()
        // When a push extra was handled, building the pages waits 200 ms and passes true to
        // initPageData; otherwise the pages are built at once with false.
        if (handlePushData()) {
            isFromPush = true
            MainThreadUtil.runOnMainThreadDelayed(200L) {
                initHomeView(true)
            }
        } else {
            isFromPush = false
            initHomeView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its pages stay alive.
        moveTaskToBack(true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EmojiCompat is set up once per process; the object returned by init is only logged here,
        // and initEmojiCompat repeats the same guarded check.
        if (!EmojiCompat.isConfigured()) {
            AppLogger.info(TAG, "EmojiCompat.init: ${EmojiCompat.init(this)}", null)
        }
        NetworkChecker.checkConnected(TAG)
    }

    override fun onDestroy() {
        // Stops the loading animation and unregisters the page callback before the base class
        // tears down.
        mViewDataBinding.loadingView.stopLoading()
        mViewDataBinding.homeViewPager.unregisterOnPageChangeCallback(mOnPageChangeCallback)
        super.onDestroy()
    }

    /**
     * Event bus handler run on the main thread; the event is compared by equality with each action
     * in turn, and anything unmatched is ignored. The logout event sends the pager back to page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: Any) {
        if (event == ActionConstants.APP_MINE_ADD_MASK) {
            mViewDataBinding.maskView.visibility = View.VISIBLE
        } else if (event == ActionConstants.APP_MINE_REMOVE_MASK) {
            mViewDataBinding.maskView.visibility = View.GONE
        } else if (event == "event_action_login_out") {
            mViewDataBinding.homeViewPager.setCurrentItem(0)
        } else if (event == ActionConstants.REFRESH_DATA) {
            hidePublishBar()
        } else if (event == ActionConstants.SHOW_PROGRESS) {
            showProgress()
        } else if (event == ActionConstants.HIDE_PROGRESS) {
            hideProgress()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A page is taken from the new intent only when it carries no push extra. Example:
        // PAGE_NUMBER 1 and SUB_PAGE_NUMBER 2 jump to page 1 without animation and call
        // changePager(1, 2); a missing PAGE_NUMBER reads as -1 and changes nothing.
        if (!handlePushData()) {
            // Both values are null only when the intent itself is null, which skips the block.
            pageNumber = intent?.getIntExtra(PAGE_NUMBER, -1)
            subPageNumber = intent?.getIntExtra(SUB_PAGE_NUMBER, 1)
            if (pageNumber != null && subPageNumber != null) {
                val tempPageNumber = pageNumber!!
                if (tempPageNumber >= 0) {
                    mViewDataBinding.run {
                        homeViewPager.setCurrentItem(tempPageNumber, false)
                    }
                    mViewModel.changePager(tempPageNumber, subPageNumber!!)
                }
                // Cleared after every such intent, whether a page was chosen or not, so a later
                // rebuild falls back to sub-page 1.
                pageNumber = null
                subPageNumber = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hidePublishBar()
        
        // 检查用户ID是否发生变化，如果变化则重建MineFragment
        checkTokenChangeAndRebuildMineFragment()
        
        // 如果当前在个人界面但未登录，强制切换到社区界面
        if (mViewDataBinding.homeViewPager.currentItem == 1 && !KLoginUtils.isLogin()) {
            mViewDataBinding.homeViewPager.setCurrentItem(0, false)
        }
    }

    /**
     * Checks the extras in a fixed order and acts on the first one present. "segment" sets
     * subPageNumber, "userId", "workID" and "resourceID" each open another screen, and "url" opens
     * the web page. A true result makes initView delay the page build and makes onNewIntent skip
     * page selection.
     */
    private fun handlePushData(): Boolean {
        val intent = intent
        if (intent != null) {
            if (intent.getStringExtra("segment") != null) {
                // The segment text is parsed as an integer and becomes the sub-page later passed
                // to initPageData.
                subPageNumber = (intent.getStringExtra("segment"))?.toInt()
                return true
            } else if (intent.getStringExtra("userId") != null) {
                goUserPage(intent.getStringExtra("userId"))
                return true
            } else if (intent.getStringExtra("workID") != null) {
                goWorkDetailPage(intent.getStringExtra("workID"))
                return true
            } else if (intent.getStringExtra("resourceID") != null) {
                // "workType" defaults to 1 when absent, and goFilterPage also maps a null type to
                // 1.
                goFilterPage(
                    intent.getStringExtra("resourceID"),
                    intent?.getIntExtra("workType", 1)
                )
                return true
            } else if (intent.getStringExtra("url") != null) {
                return handleActivity(
                    intent.getStringExtra("url"),
                    intent.getStringExtra("title")
                )
            }
        }
        return false
    }

    /**
     * Opens the filter detail screen with the resource id and type, using the same slide
     * animations as the camera and publish screens.
     */
    private fun goFilterPage(resourceID: String?, type: Int?) {
        val intent = Intent(this, FilterDetailActivity::class.java)
        intent.putExtra("KEY_DEVICE_RESOURCE_ID", resourceID)
        intent.putExtra("KEY_DEVICE_TYPE", type ?: 1)
        startActivity(intent)
        overridePendingTransition(
            com.renvizo.base.R.anim.kapi_slide_down_up,
            com.renvizo.base.R.anim.kapi_slide_up_down
        )
    }

    private fun goUserPage(userID: String?) {
        // The user screen gets a relationship object in which only the user id is set.
        startActivity(Intent(this, UserActivity::class.java).apply {
            putExtra("userInfo", UserRelationship().apply {
                userId = userID
            })
        })
    }

    private fun goWorkDetailPage(workID: String?) {
        // Opens the work detail with a new ProductRepo and the string "home" as its last argument.
        ProductDetailActivity.startActivity(
            this,
            workID,
            ProductRepo(),
            "home",
        )
    }

    private fun handleActivity(url: String?, title: String?): Boolean {
        // Passes the title and url plus three boolean display flags to the web view route. The
        // method always returns true, so a "url" push always counts as handled.
        ARouter.getInstance()
            .build("/community/webView")
            .withString("web_title", title)
            .withString("web_url", url)
            .withBoolean("web_hide_action_bar_when_scroll", true)
            .withBoolean("web_hide_action_bar", false)
            .withBoolean("web_hide_back_view", false)
            .withTransition(
                com.renvizo.base.R.anim.kapi_slide_right_in,
                com.renvizo.base.R.anim.kapi_slide_left_out
            )
            .navigation(this)
        return true
    }

    /**
     * 检查用户ID是否发生变化，如果变化则重建MineFragment
     */
    private fun checkTokenChangeAndRebuildMineFragment() {
        // Example: with "A" stored and "B" now logged in, the fragments are rebuilt and "B" is
        // stored. A stored null, as when the activity started logged out, never triggers a
        // rebuild. After a logout "A" is kept, so logging back in as "A" rebuilds nothing, while
        // logging in as "B" does. Any exception is only logged.
        try {
            // 获取当前用户ID
            val currentUserId = if (KLoginUtils.isLogin()) KLoginUtils.getUserId() else null
            
            // 检查是否真的发生了用户切换（前一个用户ID不为null且与当前用户ID不同）
            val hasUserChanged = this.currentUserId != currentUserId && this.currentUserId != null
            
            // 只有在用户真正切换时才重建MineFragment
            if (hasUserChanged && KLoginUtils.isLogin()) {
                AppLogger.info(TAG, "用户ID发生变化，重建MineFragment", null)
                AppLogger.info(TAG, "用户ID变化: ${this.currentUserId} -> $currentUserId", null)
                rebuildMineFragment()
            }
            
            // 更新记录的用户ID
            if (currentUserId != null) {
                this.currentUserId = currentUserId
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "检查用户ID变化失败", e)
        }
    }

    /**
     * 重建MineFragment
     * 清除旧的Fragment，创建新的Fragment
     */
    private fun rebuildMineFragment() {
        // The page index is read before the list and adapter are replaced, so that the personal
        // page can be reselected afterwards, but only while still logged in.
        try {
            // 保存当前页面索引
            val currentItem = mViewDataBinding.homeViewPager.currentItem
            
            // 清除旧的Fragment列表
            mViewModel.mFragmentList.clear()
            
            // 重新初始化页面数据，这会创建新的Fragment
            mViewModel.initPageData(subPageNumber ?: 1, isFromPush ?: false)
            
            // 重新设置Adapter
            val adapter = BaseFragmentStateAdapter(this, mViewModel.mFragmentList)
            mViewDataBinding.homeViewPager.adapter = adapter
            
            // 如果之前在个人界面，重新切换到个人界面
            if (currentItem == 1 && TokenRequest.isLoggedIn()) {
                mViewDataBinding.homeViewPager.setCurrentItem(1, false)
            }
            
            AppLogger.info(TAG, "MineFragment重建完成", null)
        } catch (e: Exception) {
            AppLogger.error(TAG, "重建MineFragment失败", e)
        }
    }

    /**
     * Stores the user-id baseline for the resume check, builds the fragment list and pager, widens
     * the bottom buttons' touch areas and schedules the camera guide. The parameter shadows the
     * field of the same name, and only the parameter reaches initPageData.
     */
    private fun initHomeView(isFromPush: Boolean = false) {
        // 初始化时记录当前用户ID
        currentUserId = if (KLoginUtils.isLogin()) KLoginUtils.getUserId() else null
        
        mViewModel.initPageData(subPageNumber ?: 1, isFromPush)
        initPagerView()
        // The home and personal buttons get 20 dp and 10 dp of extra touch area; the camera button
        // gets 20 dp and 0.
        val kDpVerticalDiff = DensityUtils.dp2px(10f)
        val kDpHorizontalDiff = DensityUtils.dp2px(20f)
        ClickUtils.expandTouchArea(mViewDataBinding.goMine, kDpHorizontalDiff, kDpVerticalDiff)
        ClickUtils.expandTouchArea(mViewDataBinding.goHome, kDpHorizontalDiff, kDpVerticalDiff)
        ClickUtils.expandTouchArea(mViewDataBinding.goCamera, kDpHorizontalDiff, 0)

        // show guide
        MainThreadUtil.runOnMainThreadDelayed(3000L) {
            showCamaraGuide()
        }
    }

    private fun initPagerView() {
        mViewDataBinding.homeViewPager.adapter = BaseFragmentStateAdapter(this, mViewModel.mFragmentList)
        // With state saving off, the pager does not restore a saved page after recreation, so
        // pageNumber alone picks the start page.
        mViewDataBinding.homeViewPager.isSaveEnabled = false
        mViewDataBinding.homeViewPager.setCurrentItem(pageNumber ?: 0, false)
    }

    private fun listenPublishEvent() {
        // Observed with the activity as lifecycle owner, so states arrive only while it is started
        // and the observer is dropped when it is destroyed.
        PublishManager.instance.stateLiveData.observe(this) { result ->
            handlePublishEvent(this, result)
        }
    }

    private fun hidePublishBar() {
        mViewDataBinding.publishBar.visibility = View.GONE
    }

    private fun openPublishPage(result: UploadResult) {
        // Nothing happens when no draft is stored under the upload's tag; otherwise its images,
        // title and description reopen the publish screen.
        PublishManager.instance.publishDraftMap[result.tag]?.let {
            ARouter.getInstance().build("/community/publish")
                .withTransition(
                    com.renvizo.base.R.anim.kapi_slide_down_up,
                    com.renvizo.base.R.anim.kapi_slide_up_down
                )
                .withParcelableArrayList("imageData", ArrayList(it.getSelectedImages()))
                .withString("title", it.title)
                .withString("description", it.description)
                .navigation(this)
        }
    }

    private fun rePublish(result: UploadResult) {
        PublishManager.instance.rePublish(this, result.tag)
    }

    /**
     * Hides the bar and calls clear(true) on the publish manager; handlePublishEvent schedules
     * this 2 s after a success.
     */
    private fun clearPublishState() {
        hidePublishBar()
        PublishManager.instance.clear(true)
    }

    private fun bindCamaraGuide(helper: CustomGuideHelper,guideView: View) {
        // The offsets use guideView's measured width and goCamera's height, so this must run after
        // both are measured. Example: a 200 px wide guide and a 120 px tall button give offsetX
        // -100 and offsetY -(60 plus the 6 dp dimension in pixels).
        val config = CustomGuideHelper.GuideConfig()
            .apply {
                targetView = mViewDataBinding.goCamera
                layoutRes = R.layout.common_guide_with_down_arrow
                customView = guideView
                dismissOnTapInside = false
                passThroughTouches = true
                dismissAnimated = false
                delayMillis = 3000L
                overlayColor = Color.TRANSPARENT
                offsetX = -guideView.measuredWidth / 2
                offsetY =
                    -(mViewDataBinding.goCamera.height / 2 + resources.getDimensionPixelSize(R.dimen.common_6dp))
                onInsideRectAction = Runnable { }
                onLongPressAction = Runnable { }
            }
        helper.showGuide(config)
    }

    companion object {
        private const val TAG = "CommunityHomeActivity"
        const val PAGE_NUMBER = "page_number"
        const val SUB_PAGE_NUMBER = "sub_page_number"
        /**
         * Lives in the companion and takes the activity explicitly. Each listed state redraws the
         * publish bar; any other state leaves the bar as it was.
         */
        private fun handlePublishEvent(activity: CommunityHomeActivity, result: UploadResult) {
            when (result.state) {
                UploadResult.STATE_PROGRESS -> {
                    activity.mViewDataBinding.publishBar.run {
                        setHeader(result.coverUrl)
                        changCloseMode {
                            activity.mViewDataBinding.publishBar.visibility = View.GONE
                        }
                        // For example, progress 45 shows the progress hint followed by "45%...".
                        setHintText(resources.getString(R.string.community_publish_progress_hint) + "${result.progress}%...")
                        visibility = View.VISIBLE
                    }
                }

                UploadResult.STATE_FAILED_INVALID -> {
                    activity.mViewDataBinding.publishBar.run {
                        setHeader(result.coverUrl)
                        setHintText(resources.getString(R.string.community_publish_failed) + result.msg)
                        visibility = View.VISIBLE
                        // The edit action reopens the publish screen with the draft saved under
                        // this upload's tag.
                        changeEditMode {
                            activity.openPublishPage(result)
                        }
                    }
                }

                UploadResult.STATE_SUCCESS -> {
                    // Success is reported only when a size is present, and that size becomes
                    // photo_num.
                    result.size?.run {
                        activity.reportSuccess(
                            this.toInt(),
                            result.activityName,
                            result.filterSource
                        )
                    }
                    val uploadCoverUrl = result.coverUrl
                    val response = result.publishResponse
                    // The bar is shown only with a publish response; tapping it opens the work
                    // detail with the response's work and author ids.
                    if (response != null) {
                        activity.mViewDataBinding.publishBar.run {
                            setHeader(uploadCoverUrl)
                            setHintText(resources.getString(R.string.community_publish_result_success))
                            visibility = View.VISIBLE
                            changCloseMode {
                                visibility = View.GONE
                            }
                            val workId = response.workID
                            val authorId = response.authorID
                            setOnClickListener { v ->
                                openProductDetail(activity, workId, authorId, v)
                            }
                        }
                    }
                }

                // Network and other failures share one path, whose action re-submits the upload
                // under the same tag.
                UploadResult.STATE_FAILED_NET, UploadResult.STATE_FAILED_OTHER -> {
                    activity.mViewDataBinding.publishBar.run {
                        visibility = View.VISIBLE
                        setHeader(result.coverUrl)
                        changeNetErrorMode {
                            activity.rePublish(result)
                        }
                        setHintText(
                            resources.getString(R.string.community_publish_failed)
                                    + resources.getString(R.string.community_publish_failed_net_error)
                        )
                    }
                }
            }
            // hide delay
            if (result.state == UploadResult.STATE_SUCCESS) {
                activity.mViewDataBinding.publishBar.run {
                    postDelayed(
                        { activity.clearPublishState() }, 2000L
                    )
                }
            }
        }

        private fun openProductDetail(activity: CommunityHomeActivity, workId: String?, userId: String?, v: View) {
            activity.startActivity(Intent(activity, ProductDetailActivity::class.java).apply {
                putExtra("work_id", workId)
                putExtra("user_id", userId)
            })
        }
    }

    /**
     * Also called from the HIDE_PROGRESS bus event.
     */
    fun hideProgress() {
        mViewDataBinding.loadingView.stopLoading()
    }

    /**
     * Also called from the SHOW_PROGRESS bus event.
     */
    fun showProgress() {
        mViewDataBinding.loadingView.startLoading()
    }

    private fun initEmojiCompat() {
        if (!EmojiCompat.isConfigured()) {
            EmojiCompat.init(this@CommunityHomeActivity)
        }
    }

    /**
     * Tapping home on another page moves to page 0 with animation and calls restoreData; tapping
     * it while already on page 0 calls refreshData(0).
     */
    private fun goCommunityPage(view: View) {
        reportCommunityClickEvent()
        hidePublishBar()
        if (mViewDataBinding.homeViewPager.currentItem != 0) {
            mViewDataBinding.homeViewPager.setCurrentItem(0, true)
            mViewModel.restoreData()
        } else {
            mViewModel.refreshData(0)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     *  camera bottom guide
     */
    private fun showCamaraGuide() {
        val helper = CustomGuideHelper(this, null)
        val camaraGuideId = "community_camara_guide"
        // The guide appears only when the helper allows this guide id.
        if (helper.canShowGuide(camaraGuideId)) {
            val guideView: View =
                LayoutInflater.from(this).inflate(R.layout.common_guide_with_down_arrow, null)
            val textView = guideView.findViewById<TextView>(R.id.tv_title)!!
            textView.text = guideView.resources.getString(R.string.community_guide_click_camara)
            // Measured with unspecified specs so that measuredWidth holds a value before
            // bindCamaraGuide reads it.
            guideView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            // Posted so that goCamera already has a laid-out height when the offsets are computed.
            mViewDataBinding.goCamera.post {
                bindCamaraGuide(helper, guideView)
            }

        }
    }

    private fun reportCommunityClickEvent() {
        AppLogger.trackEvent("communityPage_community_click")
    }

    /**
     * When logged in, this switches to page 1. Otherwise it starts login and queues an action for
     * the next resume; that action checks login again before restoring data and switching, so a
     * cancelled login leaves the page unchanged.
     */
    private fun goProfilePage(view: View) {
        reportProfileClickEvent()
        if (KLoginUtils.isLogin()) {
            if (mViewDataBinding.homeViewPager.currentItem != 1) {
                mViewDataBinding.homeViewPager.setCurrentItem(1, true)
            }
        } else {
            KLoginUtils.login(this)
            KLoginUtils.postResumeAction(this@CommunityHomeActivity) {
                if (KLoginUtils.isLogin()) {
                    mViewModel.restoreData()
                    if (mViewDataBinding.homeViewPager.currentItem != 1) {
                        mViewDataBinding.homeViewPager.setCurrentItem(1, true)
                    }
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun reportProfileClickEvent() {
        AppLogger.trackEvent("communityPage_profile_click")
    }

    private fun checkLoginBeforeShoot(view: View) {
        checkLoginBeforeShoot(this@CommunityHomeActivity, "goCamara", view)
    }

    private fun checkLoginBeforeShoot(activity: CommunityHomeActivity, clickCheck: String, view: View) {
        // A click counted as a fast repeat under "goCamara" is only tracked; other clicks open the
        // camera, which tracks them itself, so each click is tracked once.
        if (!ToolUtils.isFastDoubleClick(clickCheck)) {
            gotoCamaraPage(activity, view)
        } else {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    private fun gotoCamaraPage(activity: CommunityHomeActivity, view: View) {
        activity.reportShootClickEvent()
        // The transition is set on the route and set again with overridePendingTransition after
        // navigating.
        ARouter.getInstance().build("/preview/Preview")
            .withTransition(
                com.renvizo.base.R.anim.kapi_slide_down_up,
                com.renvizo.base.R.anim.kapi_slide_up_down
            )
            .withBoolean("need_show_operation_tag", false)
            .navigation(activity)
        activity.overridePendingTransition(
            com.renvizo.base.R.anim.kapi_slide_down_up,
            com.renvizo.base.R.anim.kapi_slide_up_down
        )
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun reportShootClickEvent() {
        AppLogger.trackEvent("communityPage_shoot_click")
    }

    /**
     * A missing tag is sent as an empty string, and a missing filter source as "manualSelect".
     */
    private fun reportSuccess(photoNum: Int, eventTag: String?, filterSource: String?) {
        val params = mapOf(
            "photo_num" to photoNum,
            "event" to (eventTag ?: ""),
            "filterSource" to (filterSource ?: "manualSelect")
        )
        AppLogger.trackEventWithProperties("publishPage_publish_success", params)
    }
}
