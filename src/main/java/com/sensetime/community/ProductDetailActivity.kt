/*
 * Shows one community work's detail page: the author row, like and comment counts, and an embedded
 * comment list whose main header holds the image pager. Callers reach it in two ways. One fetches
 * the work first and then routes here. The other comes from a feed card that stores the loaded
 * WorkDetail in DataHolder under the work ID and starts this page with a shared-element transition
 * from the cover. initData reads the lateinit views and the comment fragment that initView
 * creates, so initView must run first; initData then renders from the cache or requests the detail
 * and observes the view model's LiveData. Each instance registers in ActivityTraceStack so that
 * long chains of nested detail pages can be trimmed.
 */
package com.sensetime.community

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.paging.AppHelpers

import applog.AppLogger

import org.greenrobot.eventbus.EventBus

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.DataHolder
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.adapter.SlidePagerAdapter
import com.sensetime.community.bean.EventData
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.event.WorkLikeEvent
import com.sensetime.community.image.ImagePreLoader
import com.sensetime.community.repository.ProductRepo
import com.sensetime.community.fragment.CommunityClipPreviewFragment
import com.sensetime.community.ui.ProductDetailMainView
import com.sensetime.community.ui.comment.CommentListFragment
import com.sensetime.community.ui.comment.CommentListHeaderView
import com.sensetime.community.ui.common.dialog.DoubleCheckDialog
import com.sensetime.community.ui.common.dialog.ListOptionsDialog
import com.sensetime.community.utils.ActivityTraceStack
import com.sensetime.community.utils.CommunityFormatUtils
import com.sensetime.community.utils.FollowUtils
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.utils.PreloadStatusManager
import com.sensetime.community.utils.SharedAnimationUtils
import com.sensetime.community.viewmodel.ProductDetailViewModel
import com.sensetime.community.widget.RoundedTransparentView
import com.sensetime.login.KLoginUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import debug.DebugLog

import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import com.alibaba.android.arouter.launcher.ARouter

/**
 * The route path is the same one that onWorkDetailResponse navigates to, so the fetch-first launch
 * path opens this activity without a shared image extra.
 */
@Route(path = "/community/workDetail")
class ProductDetailActivity : BaseFullActivity(), View.OnClickListener,
    CommunityClipPreviewFragment.OnImageClickedListener {

    companion object {

        private const val TAG = "ProductDetailActivity"
        /**
         * Both launch paths write these intent keys, and initView and initData read them back.
         * Only the card-based launcher puts the shared image URL, so pages opened through the
         * router have a null sharedImageUrl and skip the shared-element steps.
         */
        const val INTENT_KEY_WORK_ID = "work_id"
        const val INTENT_KEY_USER_ID = "user_id"
        const val INTENT_KEY_FROM = "from"
        const val INTENT_KEY_SHARED_IMAGE_URL = "shared_image_url"

        /**
         * Launches after loading the work from the network: the request runs on the IO scheduler,
         * its result is handled on the main thread, and onWorkDetailResponse opens the page
         * through the router.
         */
        @SuppressLint("CheckResult")
        fun startActivity(
            context: ComponentActivity,
            workId: String?,
            repo: ProductRepo,
            from: String,
            needAnim: Boolean = true
        ) {
            // A null or empty ID returns before any request is made or any context is registered.
            if (workId.isNullOrEmpty()) return

            val contextId = "fetchWorkDetail"
            // The request is registered under a fixed ID so that NetworkChecker can link a failure
            // from this request to the caller; the success path unregisters it again.
            NetworkChecker.registerRequestContext(contextId, context)
            repo.fetchWorkDetail(workId, from)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> onWorkDetailResponse(context, from, needAnim, contextId, response) },
                    { onStartActivityError(contextId, it) }
                )
        }

        /**
         * Launches from a feed card with the detail already in hand. It masks part of the card
         * view, preloads the first image, caches the WorkDetail for initData, and starts this
         * activity with a scene transition from the card when the card's view belongs to an
         * Activity.
         */
        @SuppressLint("CheckResult")
        fun startActivity(
            activity: ComponentActivity,
            item: RecommendItemBean,
            workDetail: WorkDetail?,
            view: RoundedTransparentView,
            inVisibleHeight: Float,
            from: String
        ) {
            // 填充指定区域的透明view
            view.setFillRect(
                RectF(
                    0f,
                    inVisibleHeight,
                    view.width.toFloat(),
                    view.height.toFloat()
                )
            )

            // 预加载作品图片
            val urlList = mutableListOf<String>()
            // The card view's context, not the activity parameter, decides below whether the exit
            // callback and the scene transition are used.
            val context = view.context
            // Only the first image is preloaded, using the card's cover as its thumbnail, so the
            // detail page can show something at once. An empty imgList skips this step.
            workDetail?.imgList?.firstOrNull()?.let {
                it.imgUrl?.let { imgUrl -> urlList.add(imgUrl) }
                // Replaces the first image's thumbnail with the card cover, so the detail page's
                // first thumb is the same picture the card already shows.
                it.thumbUrl = item.coverPicUrl
                it.thumbUrl?.let { url ->
                    val urls = mutableListOf<String>().apply {
                        add(url)
                    }
                    Log.e("ProductDetailActivity", "preloadImage: $url")

                    // 触发预加载
                    PreloadStatusManager.startPreloadWithCallback(
                        context = AppUtils.getContext(),
                        url = url,
                        priority = ImagePreLoader.Priority.IMMEDIATE,
                        callback = object : ImagePreLoader.PreloadCallback {
                            // Both callbacks only log; this launcher does not use the preload
                            // result.
                            override fun onSuccess(url: String, drawable: Drawable?) {
                                AppLogger.log(TAG, "startPreloadWithCallback success", null)
                            }

                            override fun onFailed(url: String, error: String) {
                                AppLogger.log(TAG, "startPreloadWithCallback onFailed", null)
                            }
                        }
                    )
                }
            }

            // Copies the card's like state into the detail so the page starts with what the list
            // showed. For example, a liked card showing 12 likes yields a detail with isLike true
            // and likeCount 12.
            workDetail?.let {
                it.isLike = item.isLike
                it.likeCount = item.likeCount
            }
            // Handoff to initData, which looks the detail up by the same work ID taken from the
            // intent. workID must be non-null here or the assertion throws.
            DataHolder.put(item.workID!!, workDetail)

            // 共享元素过渡动画结束后移除填充区域
            if (context is Activity) {
                (activity as FragmentActivity).setExitSharedElementCallback(object : SharedElementCallback() {
                    // Runs when the shared-element transition ends on the calling side; the mask
                    // set at the start is cleared through the view's message queue.
                    override fun onSharedElementEnd(
                        sharedElementNames: MutableList<String>?,
                        sharedElements: MutableList<View>?,
                        sharedElementSnapshots: MutableList<View>?
                    ) {
                        super.onSharedElementEnd(
                            sharedElementNames,
                            sharedElements,
                            sharedElementSnapshots
                        )
                        view.post { view.setFillRect(null) }
                    }
                })
            }

            // The name built from the cover URL must equal the one onBackPressed builds from the
            // shared image extra, so that the return transition matches the same image.
            val option: ActivityOptionsCompat? = if (context is Activity) {
                view.transitionName = SharedAnimationUtils.makeImageTransitionName(item.coverPicUrl ?: "")
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context,
                    view,
                    view.transitionName
                )
            } else {
                // Without an Activity context, no options bundle is passed and the page opens with
                // the default animation.
                null
            }

            context.startActivity(
                Intent(context, ProductDetailActivity::class.java).apply {
                    putExtra(INTENT_KEY_WORK_ID, item.workID)
                    putExtra(INTENT_KEY_USER_ID, item.authorID)
                    putExtra(INTENT_KEY_FROM, from)
                    putExtra(INTENT_KEY_SHARED_IMAGE_URL, item.coverPicUrl)
                },
                option?.toBundle()
            )
        }

        /**
         * Handles the fetch result on the main thread. A failed response shows a toast only for
         * status 1061001 with a non-empty message, and does nothing otherwise; that early return
         * comes before unregisterRequestContext. A successful response opens the page only when
         * data is present and the caller is still alive.
         */
        private fun onWorkDetailResponse(
            context: ComponentActivity,
            from: String,
            needAnim: Boolean,
            contextId: String,
            response: HttpResponse<WorkDetail>
        ) {
            if (!response.isSuccess) {
                val code = response.statusCode
                if (code == 1061001) {
                    val msg = response.statusMessage
                    if (!msg.isNullOrEmpty()) {
                        ToastUtils.show(response.statusMessage)
                    }
                }
                return
            }

            response.data?.takeIf {
                ActivityUtils.isActivityAlive(context)
            }?.let { workDetail ->
                ARouter.getInstance().build("/community/workDetail")
                    .withString(INTENT_KEY_WORK_ID, workDetail.workID)
                    .withString(INTENT_KEY_USER_ID, workDetail.authorID)
                    .withString(INTENT_KEY_FROM, from)
                    .let {
                        // When needAnim is true, the base module's enter and exit animations are
                        // used; otherwise the router's default transition applies.
                        if (needAnim) {
                            it.withTransition(
                                com.renvizo.base.R.anim.kapi_opcity_in,
                                com.renvizo.base.R.anim.kapi_opcity_out
                            )
                        } else {
                            it
                        }
                    }.navigation(context)
            }

            NetworkChecker.unregisterRequestContext(contextId)
        }

        /**
         * Passes the failure to NetworkChecker under the same context ID, then logs its message.
         */
        private fun onStartActivityError(contextId: String, it: Throwable?) {
            NetworkChecker.checkNetError(it, contextId)
            DebugLog.log("error", it?.message, TAG, null)
        }

        /**
         * Trims nested detail pages once more than three live ProductDetailActivity or
         * FilterDetailActivity instances are on the trace stack. It keeps the first entry if it is
         * a ProductDetailActivity and the last entry if it is one, then keeps the new last entry
         * if it is a FilterDetailActivity, and finishes the rest. Example with toList giving P1,
         * F1, P2, F2, P3: P1 and P3 are kept, F2 becomes the last entry and is kept, so F1 and P2
         * finish.
         */
        fun finishAllNestActivity() {
            val list = ActivityTraceStack.toList()
            val detailActivities = ArrayList<Activity>()

            // 获取所有的 ProductDetailActivity 和 FilterDetailActivity Activity
            for (it in list) {
                // Pages that are finishing or destroyed do not count towards the limit.
                if (it.isFinishing || it.isDestroyed) continue
                if (it is ProductDetailActivity || it is FilterDetailActivity) {
                    detailActivities.add(it)
                }
            }

            // Three or fewer detail pages are left alone.
            if (detailActivities.size <= 3) {
                return
            }

            // 留下第一个 ProductDetailActivity
            val firstActivity = detailActivities.firstOrNull()
            if (firstActivity != null && firstActivity is ProductDetailActivity) {
                detailActivities.remove(firstActivity)
            }

            // 留下最后一个 ProductDetailActivity
            val lastActivity = detailActivities.lastOrNull()
            if (lastActivity != null && lastActivity is ProductDetailActivity) {
                detailActivities.remove(lastActivity)
            }

            // 留下最后一个 FilterDetailActivity
            val lastFilterActivity = detailActivities.lastOrNull()
            if (lastFilterActivity != null && lastFilterActivity is FilterDetailActivity) {
                detailActivities.remove(lastFilterActivity)
            }

            // 结束其他的 Activity
            detailActivities.forEach {
                if (!it.isFinishing && !it.isDestroyed) {
                    AppLogger.log(TAG, "finishAllNestActivity: finish $it", null)
                    it.finish()
                }
            }

        }
    }

    private lateinit var mHeaderView: ImageView
    private lateinit var mFollowBtn: TextView

    private lateinit var mAuthorNameView: TextView

    private lateinit var mBackView: ImageView

    private lateinit var mLoveLayout: View

    private lateinit var mCommentLayout: View

    private lateinit var mCommentNum: TextView

    private lateinit var mLoveNum: TextView

    private lateinit var mLoveIconView: ImageView

    private lateinit var mEditTextLayout: View

    private var flContent: FrameLayout? = null

    private lateinit var mMoreView: View

    private lateinit var mRootView: ViewGroup

    /**
     * Author ID from the intent. It is compared with the logged-in user to choose between the
     * follow button and the more menu, and it is sent with the analytics events.
     */
    private var authorId: String = ""
    private var fromPage: String = ""
    /**
     * The view model is created directly. initData observes its LiveData, initView registers its
     * request context, and onDestroy releases that context.
     */
    private val mModel = ProductDetailViewModel()
    /**
     * The detail currently shown, filled from DataHolder or the detail LiveData. Like and follow
     * results update it in place, and actions that read it do nothing while it is null.
     */
    var mWorkDetail: WorkDetail? = null
    /**
     * Work ID from the intent, or empty if absent; the report methods send it.
     */
    private var workId = ""

    // 共享元素过渡所用的封面图地址
    private var sharedImageUrl: String? = null

    /**
     * Set in initView after the fragment is committed; its main header hosts the image pager that
     * the transition code relies on.
     */
    private var commentListFragment: CommentListFragment? = null

    /**
     * Reads the intent, sets a first follow/more visibility from the logged-in user, subscribes to
     * the view model, then either renders from the DataHolder cache or requests the detail.
     */
    override fun initData() {

        // This local shadows the workId field and may be null; when it is null, neither the cache
        // nor the network is used.
        val workId = intent.getStringExtra(INTENT_KEY_WORK_ID)
        authorId = intent.getStringExtra(INTENT_KEY_USER_ID) ?: ""
        fromPage = intent.getStringExtra(INTENT_KEY_FROM) ?: ""
        val currentUseId = KLoginUtils.getUserId()
        // This choice is provisional; updateView later applies the detail's own isAuthor flag.
        val isAuthor = currentUseId == authorId
        if (isAuthor) {
            mFollowBtn.visibility = View.GONE
            mMoreView.visibility = View.VISIBLE
        } else {
            mFollowBtn.visibility = View.VISIBLE
            mMoreView.visibility = View.GONE
        }

        // Every new detail refreshes this activity's bar and both headers of the comment list.
        mModel.mWorkDetailLiveData.observe(this, object : Observer<WorkDetail>{
            override fun onChanged(value: WorkDetail) {
                mWorkDetail = value
                updateView(value)
                commentListFragment?.getMainHeader()?.let {
                    it.updateView(value)
                }
                commentListFragment?.getCommentListHeader()?.updateView(value)
            }
        })

        // The pair holds the requested like state and a status code. The layout is re-enabled on
        // every result, undoing the disable in tryLove. The count changes only for status 200:
        // liking a work with 5 likes gives 6. A WorkLikeEvent is then posted on EventBus.
        mModel.mLikeLiveData.observe(this@ProductDetailActivity, object : Observer<Pair<Boolean, Int>> {
            override fun onChanged(value: Pair<Boolean, Int>) {
                mLoveLayout.isEnabled = true
                if (value.second == 200) {
                    mWorkDetail?.let {
                        it.isLike = value.first
                        if (value.first) {
                            it.likeCount++
                        } else {
                            it.likeCount--
                        }
                        val workId = it.workID
                        if(workId != null){
                            EventBus.getDefault().post(
                                WorkLikeEvent(workId, value.first, it.authorID, WeakReference(this@ProductDetailActivity))
                            )
                        }
                        updateLikeView(it)
                    }
                }
            }
        })

        // For status 200, FollowUtils recomputes the follow status from the old status and the
        // reported value, and also updates the button.
        mModel.mRelationLiveData.observe(this@ProductDetailActivity, object : Observer<Pair<Boolean, Int>> {
            override fun onChanged(value: Pair<Boolean, Int>) {
                if (value.second == 200) {
                    mWorkDetail?.let {
                        it.followStatus = FollowUtils.updateByFollowStatusAndRelationReceive(
                            mFollowBtn,
                            it.followStatus,
                            value.first
                        )
                    }
                }
            }
        })

        // Status 200 from deleteWork closes the page and posts APP_DELETE_WORK with the work ID to
        // EventBus subscribers.
        mModel.mWorkStateLiveData.observe(this@ProductDetailActivity, object : Observer<Int> {
            override fun onChanged(value: Int) {
                if (value == 200) {
                    onBackPressed()
                    EventBus.getDefault().post(
                        EventData(ActionConstants.APP_DELETE_WORK, mWorkDetail?.workID)
                    )
                }
            }
        })

        if (workId != null) {
            // Detail cached by the card-based launcher under this work ID.
            val value = DataHolder.get(workId) as WorkDetail?
            if (value != null) {
                mWorkDetail = value
                updateView(value)
                commentListFragment?.getMainHeader()?.let {
                    it.updateView(value)

                    // The enter transition starts on the pager's first pre-draw plus a 100 ms
                    // delay, so the shared image has been laid out before it animates.
                    it.getBinding()?.vpContent?.let { vpContent ->
                        val viewTreeObserver = vpContent.viewTreeObserver
                        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                            override fun onPreDraw(): Boolean {
                                // Remove the listener so it runs only once
                                vpContent.viewTreeObserver.removeOnPreDrawListener(this)
                                // Start the postponed transition after a short delay
                                vpContent.postDelayed({
                                    startPostponedEnterTransition()
                                }, 100)
                                return true
                            }
                        })
                    }
                }
                // The enter transition is postponed only when a shared image URL came with the
                // intent; pages opened through the router start it normally.
                if (sharedImageUrl != null) {
                    postponeEnterTransition()
                }
            } else {
                // With no cached detail, the view model fetches it with the source "home", and the
                // result arrives through mWorkDetailLiveData.
                mModel.requestWorkDetail(this, workId, "home")
            }
        }
    }

    /**
     * Routes the bar's clicks to onClick and keeps the comment count in step with the comment
     * list. A null or non-positive count shows the hint text: 0 shows the hint, and 1234 goes
     * through formatCount.
     */
    override fun initListener() {
        mBackView.setOnClickListener(this)
        mFollowBtn.setOnClickListener(this)
        mLoveLayout.setOnClickListener(this)
        mCommentLayout.setOnClickListener(this)
        mEditTextLayout.setOnClickListener(this)
        mMoreView.setOnClickListener(this)
        mHeaderView.setOnClickListener(this)
        mAuthorNameView.setOnClickListener(this)
        commentListFragment?.setOnCommentDataChanged { count ->
            val commentCount = count ?: 0
            if (commentCount <= 0) {
                mCommentNum.text = resources.getString(R.string.community_work_detail_comment_hint)
            } else {
                mCommentNum.text = CommunityFormatUtils.formatCount(commentCount)
            }
        }
    }

    /**
     * Looks up the views, installs the comment list fragment with its two headers, registers with
     * EventBus and sets the shared-element transitions. The view lookups use non-null assertions,
     * so a layout missing one of those IDs throws here.
     */
    override fun initView() {
        sharedImageUrl = intent.getStringExtra(INTENT_KEY_SHARED_IMAGE_URL)

        mRootView = findViewById(R.id.main)!!
        mHeaderView = findViewById(R.id.iv_header)!!
        mFollowBtn = findViewById(R.id.tv_follow)!!
        mAuthorNameView = findViewById(R.id.tv_author_name)!!
        mBackView = findViewById(R.id.iv_back)!!
        ClickUtils.expandTouchArea(mBackView, 0, DensityUtils.dp2px(5f))
        mLoveLayout = findViewById(R.id.ll_love_content)!!
        mCommentLayout = findViewById(R.id.ll_comment_layout)!!
        mCommentNum = findViewById(R.id.tv_comment_num)!!
        mLoveNum = findViewById(R.id.tv_love_num)!!
        mLoveIconView = findViewById(R.id.iv_love)!!
        mEditTextLayout = findViewById(R.id.ll_edit_layout)!!
        flContent = findViewById(R.id.fl_content)
        mMoreView = findViewById(R.id.iv_more)!!

        FollowUtils.init(mFollowBtn)

        val workId = intent.getStringExtra(INTENT_KEY_WORK_ID) ?: ""
        this.workId = workId

        // 评论列表
        val realCommentListFragment = CommentListFragment.newInstance(this.workId)

        val mainHeader = ProductDetailMainView(this)
        mainHeader.setWorkId(this.workId)
        realCommentListFragment.setMainHeader(mainHeader)

        val commentListFragmentHeader = CommentListHeaderView(this)
        realCommentListFragment.setCommentListHeader(commentListFragmentHeader)

        // The transaction is committed now rather than queued, so the fragment is added before
        // this method returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, realCommentListFragment)
            .commitNowAllowingStateLoss()
        this.commentListFragment = realCommentListFragment

        // 注册事件监听
        EventBus.getDefault().register(this)

        commentListFragment?.getMainHeader()?.registerEventBus()

        // 使用 TransitionSet 添加需要的 Transition
        val transitionSet = TransitionSet().apply {
            addTransition(ChangeBounds()) // 位置和大小的变化
            addTransition(ChangeClipBounds()) // 裁剪区域的变化
            addTransition(ChangeTransform()) // 缩放和旋转
            addTransition(ChangeImageTransform()) // 图像的变换
            duration = 50 // 设置过渡时间
        }

        // 动画
        window.sharedElementEnterTransition = transitionSet // 进入动画
        window.sharedElementExitTransition = transitionSet // 退出动画

        // Paired with unRegisterRequestContext in onDestroy.
        mModel.registerRequestContext(this)
    }

    /**
     * Handles the back button, a successful delete and system back. Unless the page came from
     * "home", it posts APP_NOT_REFRESH_USER_DATA, then finishes through the shared-element exit.
     * If the current pager page's image lacks the transition name built from the shared image URL,
     * the image gets that name and the finish runs 100 ms later so the return transition can match
     * it to the card. Any exception falls back to an immediate finish.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if("home" != fromPage){
            EventBus.getDefault().post(
                ActionConstants.APP_NOT_REFRESH_USER_DATA
            )
        }

        val viewPager = commentListFragment?.getMainHeader()?.getBinding()?.vpContent

        // With no pager, no shared URL or no pager children there is nothing to match, so the page
        // just finishes.
        if (viewPager == null || sharedImageUrl.isNullOrEmpty() || viewPager.childCount == 0) {
            finishAfterTransition()
            return
        }

        val exitAdapter = viewPager.adapter

        // Only a SlidePagerAdapter can return the fragment for the current item; any other adapter
        // skips to the plain finish.
        exitAdapter.takeIf { it is SlidePagerAdapter }?.let { adapter ->
            try {
                val transitionNameTouPair =
                    (adapter as SlidePagerAdapter).getFragment(viewPager.getCurrentItem())
                        .takeIf { it != null && it.isAdded() }?.let {
                            val transitionName =
                                SharedAnimationUtils.makeImageTransitionName(sharedImageUrl!!)
                            val imageView = it.getImageView()
                            Pair(transitionName, imageView)
                        } ?: Pair(null, null)

                val transitionName = transitionNameTouPair.first
                val imageView = transitionNameTouPair.second
                // When the name already matches, no delay is needed and control falls through to
                // the finish below.
                if ((imageView != null) && (transitionName != imageView.transitionName)) {
                    imageView.transitionName = transitionName
                    imageView.postDelayed({ finishAfterTransition() }, 100L)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        finishAfterTransition()
    }

    override fun getLayoutId(): Int {
        return R.layout.community_activity_product_detail
    }

    /** A page restored by the image pager has no listener of its own and reports its tap here. */
    override fun onImageClicked(view: View) {
        // Does nothing when the comment list or its main header is absent.
        commentListFragment?.getMainHeader()?.openFullImage()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_follow -> {
                tryFollow()
            }

            R.id.iv_back -> {
                reportLeaveClickEvent()
                onBackPressed()
            }

            R.id.ll_love_content -> {
                tryLove()
            }

            R.id.ll_comment_layout -> {
                reportCommentIconClickEvent()
                // A false result means the list did not scroll to the comments, so the input
                // dialog opens instead; a null fragment does neither.
                if (commentListFragment?.checkScrollToCommentListContent() == false) {
                    startComment()
                }
            }

            R.id.ll_edit_layout -> {
                reportCommentTextEditBoxClickEvent()
                startComment()
            }

            R.id.iv_more -> {
                doMore()
            }

            R.id.iv_header -> {
                goToUser()
            }

            R.id.tv_author_name -> {
                goToUser()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Registers this page in the trace stack and, 500 ms later on the main thread, trims nested
     * detail pages, which by then include this one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityTraceStack.push(this)

        Handler(Looper.getMainLooper()).postDelayed({
            finishAllNestActivity()
        },500L )

        NetworkChecker.checkConnected("ProductDetailActivity")
    }

    /**
     * Releases the view model's request context and the header before super.onDestroy, then
     * removes this page from the trace stack and from EventBus, undoing onCreate and initView.
     */
    override fun onDestroy() {
        mModel.unRegisterRequestContext()
        commentListFragment?.getMainHeader()?.destroy()
        super.onDestroy()
        ActivityTraceStack.pop(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * On every pause the header fragments are cleaned up and the end-time event is sent; onResume
     * sends the matching begin event.
     */
    override fun onPause() {
        commentListFragment?.getMainHeader()?.cleanupFragments()
        reportEndEvent()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        reportBeginEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (SharedAnimationUtils.isFixTransitionAnimation(outState)) {
            AppLogger.log(TAG, "fix transition save", null)
        }
    }

    override fun onStop() {
        SharedAnimationUtils.fixTransitionAnimationOnStop(this)
        super.onStop()
    }

    /**
     * A non-author gets a single feedback option that opens the feedback route; the author gets a
     * single delete option that leads to the double-check dialog. The author check uses the
     * intent's author ID, not the detail's isAuthor flag.
     */
    private fun doMore() {
        reportManageClickEvent()
        if (KLoginUtils.getUserId() != authorId) {
            val list = ArrayList<ListOptionsDialog.ListOption>()
            val text = AppUtils.getContext().resources
                .getString(R.string.community_text_product_reply_dialog_options_feedback)
            list.add(ListOptionsDialog.ListOption("FEEDBACK", R.drawable.community_ic_comment_feedback, text))
            showReportDialog(list)
        } else {
            val list = ArrayList<ListOptionsDialog.ListOption>()
            val text = getString(R.string.community_dialog_title_product_delete)
            list.add(ListOptionsDialog.ListOption("", R.drawable.community_ic_delete, text))
            showReplyOptionsDialog(list)
        }
    }

    /**
     * Opens the author's profile with their ID and current follow status; does nothing before the
     * detail has loaded.
     */
    private fun goToUser() {
        mWorkDetail?.let {
            reportAuthClickEvent()
            val intent = Intent(this, UserActivity::class.java)
            val relationship = UserRelationship().apply {
                userId = it.authorID
                relationshipState = it.followStatus
            }
            intent.putExtra("userInfo", relationship)
            startActivity(intent)
        }
    }

    /**
     * Confirming calls deleteWork for the current work, and a success result comes back through
     * mWorkStateLiveData, which closes the page. Each button sends its own report.
     */
    private fun showDeleteDoubleCheckDialog() {
        reportDeleteClickEvent()
        val dialog = DoubleCheckDialog.newInstance(
            getString(R.string.community_dialog_title_product_delete_double_check_delete),
            ok = getString(R.string.community_dialog_btn_ok_comment_delete_double_check_delete),
            cancel = getString(R.string.community_dialog_btn_cancel_comment_delete_double_check_delete)
        )
        dialog.bindOkListener {
            reportDeleteConfirmEvent()
            if (mWorkDetail != null) {
                mModel.deleteWork(mWorkDetail!!.workID.toString())
            }
        }
        dialog.bindCancelListener {
            reportDeleteCloseEvent()
        }
        dialog.show(this)
    }

    /**
     * The OK click opens the delete double check.
     */
    private fun showReplyOptionsDialog(listOptions: List<ListOptionsDialog.ListOption>) {
        val dialog = ListOptionsDialog.newInstance(listOptions.toTypedArray())
        dialog.bindOkClick {
            showDeleteDoubleCheckDialog()
        }
        dialog.show(this)
    }

    /**
     * The OK click opens the feedback route through the router, using the dialog's context.
     */
    private fun showReportDialog(listOptions: List<ListOptionsDialog.ListOption>) {
        val dialog = ListOptionsDialog.newInstance(listOptions.toTypedArray())
        dialog.bindOkClick {
            ARouter.getInstance()
                .build("/main/feedback").navigation(dialog.context)
        }
        dialog.show(this)
    }

    private fun startComment() {
        commentListFragment?.showInputDialog()
    }

    /**
     * Reports the tap before the login check, then asks the view model to change the relation. The
     * flag passed is true for FOLLOW_STATUS_NO and FOLLOW_STATUS_BACK and false otherwise; the
     * result arrives through mRelationLiveData.
     */
    private fun tryFollow() {
        reportAuthorFollowEvent()
        KLoginUtils.runOnCheckLogin(this) {
            mWorkDetail?.let {
                val followStatus = it.followStatus
                val isFollowing = followStatus == RecommendUser.FOLLOW_STATUS_NO || followStatus == RecommendUser.FOLLOW_STATUS_BACK
                it.authorID?.let { authorID ->
                    mModel.postRelation(authorID, isFollowing)
                }
            }
        }
    }

    /**
     * Requests the opposite of the current like state. The layout stays disabled until
     * mLikeLiveData answers, so a second tap cannot send another request in the meantime, and
     * isLike changes only on a 200 result. The analytics event is sent before the login check
     * runs.
     */
    private fun tryLove() {
        val detail = mWorkDetail ?: return
        reportLikeEvent(!detail.isLike)
        KLoginUtils.runOnCheckLogin(this) {
            mLoveLayout.isEnabled = false
            mModel.postLike(detail.workID.toString(), !detail.isLike)
        }
    }

    /**
     * Liked shows orange text and the loved icon at full alpha; otherwise white text and the love
     * icon at 0.8 alpha. A count of zero or below shows the hint string instead of a number.
     */
    private fun updateLikeView(value: WorkDetail) {
        if (value.isLike) {
            mLoveNum.setTextColor(resources.getColor(R.color.community_orange))
            mLoveIconView.setBackgroundResource(R.drawable.community_ic_loved)
            mLoveIconView.alpha = 1.0f
        } else {
            mLoveNum.setTextColor(resources.getColor(R.color.common_white_80))
            mLoveIconView.setBackgroundResource(R.drawable.community_ic_love)
            mLoveIconView.alpha = 0.8f
        }
        if (value.likeCount <= 0) {
            mLoveNum.text = resources.getString(R.string.community_work_detail_like_hint)
        } else {
            mLoveNum.text = CommunityFormatUtils.formatCount(value.likeCount)
        }
    }

    /**
     * Applies a detail to the bottom bar and the author row. It replaces the provisional
     * follow/more visibility from initData with the detail's isAuthor flag, and loads the avatar
     * with rounded corners through Glide.
     */
    private fun updateView(value: WorkDetail) {
        if (value.isAuthor) {
            mFollowBtn.visibility = View.GONE
            mMoreView.visibility = View.VISIBLE
        } else {
            mFollowBtn.visibility = View.VISIBLE
            mMoreView.visibility = View.GONE
        }
        mAuthorNameView.text = value.authorName
        if (value.commentCount <= 0) {
            mCommentNum.text = resources.getString(R.string.community_work_detail_comment_hint)
        } else {
            mCommentNum.text = CommunityFormatUtils.formatCount(value.commentCount)
        }
        updateLikeView(value)
        FollowUtils.updateByFollowStatus(mFollowBtn, value.followStatus)
        AppLogger.log(TAG, "onChanged: value.authorAvatar = ${value.isAuthor}", null)
        // 圆角头像
        val request = Glide.with(this)
            .load(value.authorAvatar)
            .apply(RequestOptions().transform(RoundedCorners(DensityUtils.dp2px(16.984615f))))
        request.into(mHeaderView)
    }

    /**
     * The author and like events go through AppLogger with a property map; the other reports go
     * through AppHelpers with the work ID as postid.
     */
    private fun reportAuthClickEvent() {
        AppLogger.reportEvent("postPage_author_click", mapOf("postid" to workId, "userid" to authorId))
    }

    private fun reportAuthorFollowEvent() {
        AppLogger.reportEvent("postPage_author_follow", mapOf("postid" to workId, "userid" to authorId))
    }

    private fun reportBeginEvent() {
        AppHelpers.reportEvent("postid", workId, "postPage_beginTime")
    }

    /**
     * The comment icon, comment box and leave reports return early when workId is empty; the other
     * reports are sent regardless.
     */
    private fun reportCommentIconClickEvent() {
        if (workId.isEmpty()) {
            return
        }
        AppHelpers.reportEvent("postid", workId, "comment_icon_click")
    }

    private fun reportCommentTextEditBoxClickEvent() {
        if (workId.isEmpty()) {
            return
        }
        AppHelpers.reportEvent("postid", workId, "comment_box_click")
    }

    private fun reportDeleteClickEvent() {
        AppHelpers.reportEvent("postid", workId, "postPage_delete_click")
    }

    private fun reportDeleteCloseEvent() {
        AppHelpers.reportEvent("postid", workId, "postPage_delete_close")
    }

    private fun reportDeleteConfirmEvent() {
        AppHelpers.reportEvent("postid", workId, "postPage_delete_confirm")
    }

    private fun reportEndEvent() {
        AppHelpers.reportEvent("postid", workId, "postPage_endTime")
    }

    private fun reportLeaveClickEvent() {
        if (workId.isEmpty()) {
            return
        }
        AppHelpers.reportEvent("postid", workId, "postPage_leave_click")
    }

    private fun reportLikeEvent(like: Boolean) {
        AppLogger.reportEvent(
            "postPage_like",
            mapOf("postid" to workId, "state" to if (like) "like" else "unlike")
        )
    }

    private fun reportManageClickEvent() {
        AppHelpers.reportEvent("postid", workId, "postPage_manage_click")
    }
}
