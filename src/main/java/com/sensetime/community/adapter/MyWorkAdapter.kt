/*
 * Binds RecommendItemBean rows into two-column work cards and handles their taps, likes,
 * long-press menu and tracking events. Attaching to a RecyclerView creates a WorkDetailPreloader
 * and hooks a scroll listener plus a FlowGridLayoutManager layout callback; both run
 * checkVisibleItemShowEvent, which reports each work ID shown more than half, deduplicated through
 * reportedShowIdMap until onRefresh clears it. A cover tap opens an activity web page, or gets the
 * work detail through the preloader before starting ProductDetailActivity. A like goes through a
 * login check and a network call, then posts a WorkLikeEvent that other MyWorkAdapter instances
 * registered through registerWorkLikeEvent apply to their own items.
 */
package com.sensetime.community.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import applogger.Logger2
import cn.fly.commons.CommonsLog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvizo.base.R as BaseR
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ScreenUtils2
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.NetworkHolder
import com.sensetime.community.ProductDetailActivity
import com.sensetime.community.R
import com.sensetime.community.bean.LikeReceiveParams
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.event.WorkLikeEvent
import com.sensetime.community.repository.ProductRepo
import com.sensetime.community.service.CommunityService
import com.sensetime.community.ui.common.FlowGridLayoutManager
import com.sensetime.community.utils.CommunityFormatUtils
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.utils.WorkDetailPreloader
import com.sensetime.community.widget.IndicatorPopView
import com.sensetime.community.widget.RoundedTransparentView
import com.sensetime.login.KLoginUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import org.greenrobot.eventbus.ThreadMode
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.request.transition.Transition

/**
 * Card adapter for community_item_my_work rows; LoadMoreModule lets BaseQuickAdapter attach its
 * load-more footer, and the lint suppression covers the Rx subscribe calls whose Disposable
 * results are not kept.
 */
@SuppressLint("CheckResult")
class MyWorkAdapter :
    BaseQuickAdapter<RecommendItemBean, BaseViewHolder>(R.layout.community_item_my_work),
    LoadMoreModule {

    /**
     * Built on first access, which happens when initPreloader creates the WorkDetailPreloader.
     */
    val productRepo: ProductRepo by lazy { ProductRepo() }

    /**
     * 预加载控制器
     */
    private var workDetailPreloader: WorkDetailPreloader? = null

    /**
     * Captured in onAttachedToRecyclerView; goWorkDetailPage reads card bounds through it, and
     * while it is null those bounds stay an empty Rect.
     */
    var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Setting true dismisses a long-press popup that is still alive and drops the reference; while
     * true, the long-click listener shows no new popup.
     */
    var outDragging = false
        set(value) {
            field = value
            if (value) {
                popupWindowRef.get()?.let {
                    it.dismiss()
                    popupWindowRef = WeakReference(null)
                }
            }
        }
    /**
     * Width of one card's cover, computed once in init as half of the layout width minus 12dp in
     * total; with a 1080px width and 12dp = 36px this gives (1080 - 36) / 2 = 522. Cover heights
     * in convert are derived from it.
     */
    var itemWidth: Int
    /**
     * onCreateViewHolder gives each item view half of this width.
     */
    var itemLayoutWidth = ScreenUtils2.getScreenWidth()
    /**
     * Read only when a view holder is created, so a change applies to holders created afterwards.
     */
    var showPopWindow = true

    /**
     * "home" selects the *_post_* tracking keys and enables the long-press menu; any other value
     * selects the profile keys. It is also handed to the preloader at creation and to
     * ProductDetailActivity.
     */
    var from: String = "home"
    /**
     * Held weakly so the adapter does not keep a dismissed popup alive; replaced each time
     * showPopupWindow runs.
     */
    var popupWindowRef: WeakReference<PopupWindow?> = WeakReference(null)

    // 埋点相关属性
    var reportPageId: String = ""
    /**
     * Copied into a new mutable map for each event, so adding postid or state never changes this
     * map.
     */
    var reportExtras: Map<String, Any> = emptyMap()
    /**
     * Keys are work IDs already handled as shown in this list; only the key's presence is checked.
     * onRefresh clears it so a refreshed list reports again.
     */
    private val reportedShowIdMap = ConcurrentHashMap<String, Boolean>()

    companion object {
        private const val TAG = "MyWorkAdapter"
    }

    /**
     * Delegates unchanged to BaseQuickAdapter's load-more setup.
     */
    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(baseQuickAdapter)
    }

    /**
     * Runs after the property initializers above it, so itemLayoutWidth already holds the screen
     * width here.
     */
    init {
        itemWidth = (itemLayoutWidth - DensityUtils.dp2px(12f)) / 2
    }

    /**
     * Waits until scrolling settles to idle before checking exposures and asking the preloader for
     * the visible items, so neither runs for every scroll step.
     */
    private val recyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkVisibleItemShowEvent(recyclerView)

                // 触发预加载
                workDetailPreloader?.preloadVisibleItems(
                    recyclerView, data, headerLayoutCount
                )
            }
        }
    }

    /**
     * Called by FlowGridLayoutManager after it lays out children, which covers the first display
     * and data changes that happen without a scroll; it does nothing when the adapter has no
     * RecyclerView.
     */
    private val onLayoutChildrenCompleted: (RecyclerView.State?) -> Unit = {
        Logger2.logDebug(TAG, "onLayoutChildrenCompleted: $it", null)
        recyclerViewOrNull?.let { recyclerView ->
            checkVisibleItemShowEvent(recyclerView)
        }
    }

    /**
     * Finds the visible position range from the layout manager, then for each position intersects
     * the card's decorated bounds with the RecyclerView's top and bottom. Example: bounds 100..500
     * inside a 0..300 parent give a visible height of 200; with a measured height of 400 that is
     * 0.5, which does not pass the strict > 0.5 test, so no show event is sent.
     */
    private fun checkVisibleItemShowEvent(it: RecyclerView) {
        Logger2.logDebug(TAG, "checkVisibleItemShowEvent: $it", null)
        val layoutManager = it.layoutManager
        // Other layout managers get no exposure reporting at all.
        if (layoutManager !is FlowGridLayoutManager) {
            return
        }
        // Passing null lets the layout manager allocate the position arrays; findMin and findMax
        // reduce them to one range.
        val first = layoutManager.findFirstVisibleItemPositions(null)
        val last = layoutManager.findLastVisibleItemPositions(null)
        if (first == null || last == null || first.isEmpty() || last.isEmpty()) {
            return
        }
        val firstPosition = findMin(first)
        val lastPosition = findMax(last)
        // findMin returns the smallest entry, so a single NO_POSITION (-1) among the first
        // positions skips the whole check.
        if (firstPosition == RecyclerView.NO_POSITION || lastPosition == RecyclerView.NO_POSITION) {
            return
        }
        val rect = Rect()
        for (position in firstPosition..lastPosition) {
            // break, not continue: once a position has no view, the later positions are not
            // checked in this pass.
            val child = layoutManager.findViewByPosition(position) ?: break
            layoutManager.getDecoratedBoundsWithMargins(child, rect)
            val parentTop = it.top
            val parentBottom = it.bottom
            val visibleTop = max(rect.top, parentTop)
            val visibleBottom = min(rect.bottom, parentBottom)
            val visibleHeight = max(0, visibleBottom - visibleTop)
            // A measured height of 0 means the child has not been measured; it is measured at most
            // the RecyclerView's width with no height limit to get its natural height.
            val childHeight = child.measuredHeight.takeIf { h -> h != 0 }
                ?: run {
                    child.measure(
                        View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED
                    )
                    child.measuredHeight
                }
            // Guards the division; a child that still measures 0 counts as 0% visible.
            val percent = if (childHeight != 0) {
                visibleHeight.toFloat() / childHeight
            } else {
                0f
            }
            if (percent > 0.5f) {
                val item = getItemOrNull(position)
                val itemId = item?.workID ?: ""
                // An empty ID or one already in reportedShowIdMap sends nothing; the report
                // methods check the map again before sending.
                if (itemId.isNotEmpty() && !reportedShowIdMap.containsKey(itemId)) {
                    Logger2.logDebug(TAG, "checkVisibleItemShowEvent: show $item", null)
                    // 上报show事件
                    doReportShowEvent(item)
                }
            }
        }
    }

    /**
     * Chooses home or profile tracking keys from the value of from.
     */
    private fun doReportShowEvent(item: RecommendItemBean?) {
        if (isFromHome()) {
            reportShowEvent(item)
        } else {
            reportProfileShowEvent(item)
        }
    }

    /**
     * Reads array[0] without a check; checkVisibleItemShowEvent only calls it after confirming the
     * array is non-empty.
     */
    private fun findMax(array: IntArray): Int {
        var max = array[0]
        for (num in array) {
            if (num > max) {
                max = num
            }
        }
        return max
    }

    private fun findMin(array: IntArray): Int {
        var min = array[0]
        for (num in array) {
            if (num < min) {
                min = num
            }
        }
        return min
    }

    /**
     * Creates the preloader before the scroll listener can fire, then wires the layout callback.
     * The layout manager is captured here, so one set on the RecyclerView later is not seen by
     * goWorkDetailPage.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // 初始化预加载控制器
        initPreloader()

        recyclerView.addOnScrollListener(recyclerViewScrollListener)
        val currentLayoutManager = recyclerView.layoutManager
        if (currentLayoutManager is FlowGridLayoutManager) {
            currentLayoutManager.onLayoutCompletedListener = onLayoutChildrenCompleted
        }
        layoutManager = currentLayoutManager
    }

    /**
     * Undoes each hook from onAttachedToRecyclerView; the preloader is disposed and nulled so a
     * later attach builds a fresh one, and taps in the meantime open the detail page without
     * preloaded data.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(recyclerViewScrollListener)
        val currentLayoutManager = recyclerView.layoutManager
        if (currentLayoutManager is FlowGridLayoutManager) {
            currentLayoutManager.onLayoutCompletedListener = null
        }
        // 释放预加载资源
        workDetailPreloader?.dispose()
        workDetailPreloader = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * 初始化预加载控制器
     */
    private fun initPreloader() {
        if (workDetailPreloader == null) {
            workDetailPreloader = WorkDetailPreloader(productRepo, from).apply {
                // 默认配置
                enablePreload = true
                preloadExtraRange = 2 // 可视区域外2个item也预加载
                maxConcurrentPreload = 3 // 最大并发预加载数量
            }
        }
    }

    /**
     * 设置数据时触发预加载
     */
    override fun setList(list: Collection<RecommendItemBean>?) {
        super.setList(list)
        // 初始加载时预加载前几个item
        workDetailPreloader?.preloadItems(
            data, minOf(10, data.size)
        )
    }

    /**
     * 获取预加载统计信息
     */
    fun getPreloadStatistics(): WorkDetailPreloader.PreloadStatistics? {
        return workDetailPreloader?.getStatistics()
    }

    /**
     * 设置预加载配置
     */
    fun setPreloadConfig(enabled: Boolean = true, extraRange: Int = 2) {
        workDetailPreloader?.apply {
            enablePreload = enabled
            preloadExtraRange = extraRange
        }
    }

    /**
     * 刷新数据时重置预加载状态
     */
    fun onRefresh() {
        // Clears show-report dedup and preloader state but not the data; the owner calls it around
        // a refresh so the new list reports shows again.
        Logger2.logDebug(TAG, "onRefresh: $this", null)
        reportedShowIdMap.clear()
        workDetailPreloader?.clear()
    }

    /**
     * Runs on the main thread. An event whose weak sender is this adapter is skipped, because
     * doLike already updated the item locally. Otherwise only the first item with the same work ID
     * changes, e.g. likeCount 5 with like = true becomes 6, and notifyDataSetChanged rebinds every
     * row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkLikeEvent(event: WorkLikeEvent) {
        // 自己发出的事件不处理
        if (this == event.fromWho?.get()) {
            return
        }
        val bean = data.firstOrNull { it.workID == event.workId }
        if (bean != null) {
            bean.isLike = event.like
            if (event.like) {
                bean.likeCount++
            } else {
                bean.likeCount--
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Registers on the default EventBus only once, but every call adds another lifecycle observer;
     * the first owner's onDestroy unregisters the adapter for all of them.
     */
    fun registerWorkLikeEvent(owner: LifecycleOwner) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
            Logger2.logDebug(TAG, "register event bus: $this", null)
        }
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (EventBus.getDefault().isRegistered(this@MyWorkAdapter)) {
                    EventBus.getDefault().unregister(this@MyWorkAdapter)
                    Logger2.logDebug(TAG, "unregister event bus: ${this@MyWorkAdapter}", null)
                }
                super.onDestroy(owner)
            }
        })
    }

    /**
     * Removes only the first item whose workID matches; break stops the loop right after the list
     * has been changed.
     */
    fun remove(workId: String) {
        for (bean in data) {
            if (TextUtils.equals(bean.workID, workId)) {
                remove(bean)
                break
            }
        }
    }

    /**
     * Sizes the cover from imgInfo as height / width clamped to 0.75..4/3; e.g. 1080x1920 gives
     * 1.78, clamped to 1.33, so a 522px wide cover is 696px tall. A width of 0 gives Infinity,
     * which the clamp reduces to 4/3. Without imgInfo the container keeps its previous size until
     * the bitmap arrives.
     */
    override fun convert(holder: BaseViewHolder, item: RecommendItemBean) {
        val iconImageView = holder.getView<ImageView>(R.id.iv_content)
        val imageContainerView = holder.getView<FrameLayout>(R.id.iv_content_layout)
        val coverInfo = item.imgInfo
        if (coverInfo != null) {
            var ratio = coverInfo.height * 1.0f / coverInfo.width
            val max = 4f / 3
            if (ratio > max) {
                ratio = max
            } else if (ratio < 0.75f) {
                ratio = 0.75f
            }

            val coverParams = imageContainerView.layoutParams
            coverParams.width = itemWidth
            coverParams.height = (itemWidth * ratio).toInt()
            imageContainerView.layoutParams = coverParams
        }

        val headerImageView = holder.getView<ImageView>(R.id.iv_header)
        val loveNumView = holder.getView<TextView>(R.id.tv_love_num)
        val nameTextView = holder.getView<TextView>(R.id.tv_name)
        loveNumView.text = CommunityFormatUtils.formatCount(item.likeCount)

        val activityNameView = holder.getView<TextView>(R.id.tv_activity)
        val infoView = holder.getView<TextView>(R.id.tv_info)
        val loveIconView = holder.getView<ImageView>(R.id.iv_love)

        // Activity cards show the activity label in place of the like icon and count.
        if (item.activityData != null) {
            activityNameView.visibility = View.VISIBLE
            loveNumView.visibility = View.GONE
            loveIconView.visibility = View.GONE
        } else {
            activityNameView.visibility = View.GONE
            loveNumView.visibility = View.VISIBLE
            loveIconView.visibility = View.VISIBLE
        }

        // An empty or null title hides the info line; the text is still set.
        if (!item.title.isNullOrEmpty()) {
            infoView.visibility = View.VISIBLE
        } else {
            infoView.visibility = View.GONE
        }
        infoView.text = item.title

        nameTextView.text = item.authorName
        Glide.with(context)
            .load(item.authorAvatar)
            .into(headerImageView)

        (iconImageView.getTag(R.id.iv_content) as? CustomTarget<*>)?.let {
            // Clearing the target stored on the view cancels the load started for the item this
            // holder showed before, so its bitmap cannot land on the recycled view.
            Glide.with(context).clear(it)
        }
        // Loaded as a Bitmap into a CustomTarget so the image's own dimensions can size the cover
        // when imgInfo is missing.
        val coverTarget = Glide.with(context)
            .asBitmap()
            .placeholder(R.drawable.community_bg_work_item_image_holder)
            .load(item.coverPicUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Same 0.75..4/3 clamp as above, using the bitmap's dimensions since the item
                    // has no imgInfo.
                    if (item.imgInfo == null) {
                        var ratio = resource.height * 1.0f / resource.width
                        val max = 4f / 3
                        if (ratio > max) {
                            ratio = max
                        } else if (ratio < 0.75f) {
                            ratio = 0.75f
                        }

                        val coverParams = imageContainerView.layoutParams
                        coverParams.width = itemWidth
                        coverParams.height = (itemWidth * ratio).toInt()
                        imageContainerView.layoutParams = coverParams
                    }

                    iconImageView.setImageBitmap(resource)
                }

                // Shows the placeholder while the load runs, so the previous item's image is not
                // visible.
                override fun onLoadStarted(placeholder: Drawable?) {
                    iconImageView.setImageDrawable(placeholder)
                }

                // A cleared load shows the placeholder, so a recycled holder does not keep its
                // last bitmap.
                override fun onLoadCleared(placeholder: Drawable?) {
                    iconImageView.setImageDrawable(placeholder)
                }
            })
        // Stored on the view so the next bind of this holder can clear the load.
        iconImageView.setTag(R.id.iv_content, coverTarget)

        // 使用itemView在child中查找
        val filterLayout = holder.getView<View>(R.id.ll_filter_layout)
        // The filter row shows only when the tag is enabled and the item has both a resource name
        // and an icon.
        if (showFilterTag && item.deviceResourceInfo != null && !TextUtils.isEmpty(item.deviceResourceInfo!!.resourceName) && !TextUtils.isEmpty(
                item.deviceResourceInfo!!.resourceIcon
            )
        ) {
            filterLayout.visibility = View.VISIBLE
            Glide.with(context).asBitmap().load(item.deviceResourceInfo!!.resourceIcon)
                .into(holder.getView<ImageView>(R.id.iv_filter_icon))
            holder.setText(R.id.tv_filter_name, item.deviceResourceInfo!!.resourceName)
        } else {
            filterLayout.visibility = View.GONE
        }

        // Icon reflects the item's current like state each time the row is bound.
        if (item.isLike) {
            loveIconView.setImageResource(R.drawable.community_ic_loved)
        } else {
            loveIconView.setImageResource(R.drawable.community_ic_love)
        }
        // Re-enabled on every bind, so a holder rebound while a like request on it is pending
        // accepts taps again; the listeners capture this bind's item and views.
        loveIconView.isEnabled = true
        loveIconView.setOnClickListener {
            onLoveClick(item, loveIconView, loveNumView)
        }
        loveNumView.isEnabled = true
        loveNumView.setOnClickListener {
            onLoveClick(
                item,
                loveIconView,
                loveNumView
            )
        }
        // Both the card root and the cover image open the content.
        holder.getView<FrameLayout>(R.id.cl_root).setOnClickListener {
            onContentClick(holder, item)
        }
        iconImageView.setOnClickListener {
            onContentClick(
                holder, item
            )
        }
    }

    /**
     * The tracking event is sent before the login check, so it is sent even when login is then
     * cancelled. A logged-out user is sent to login, and the resume action likes only if login
     * succeeded.
     */
    private fun onLoveClick(
        item: RecommendItemBean,
        loveIconView: ImageView,
        loveNumView: TextView
    ) {
        if (isFromHome()) {
            reportLikeEvent(item)
        } else {
            reportProfileLikeEvent(item)
        }
        if (!KLoginUtils.isLogin()) {
            KLoginUtils.login(context)
            KLoginUtils.postResumeAction(
                context
            ) {
                if (KLoginUtils.isLogin()) {
                    doLike(item, loveIconView, loveNumView)
                }
            }
        } else {
            doLike(item, loveIconView, loveNumView)
        }
    }

    /**
     * Shows a progress indicator and registers the request under a timestamped ID before loading;
     * getDataNow hides it on both success and failure.
     */
    private fun getWorkDetailDataNow(
        workDetailPreloader: WorkDetailPreloader,
        workId: String?,
        baseViewHolder: BaseViewHolder,
        imageContainerView: RoundedTransparentView,
        contextActivity: ComponentActivity,
        item: RecommendItemBean
    ): Disposable {
        EventBus.getDefault().post(ActionConstants.SHOW_PROGRESS)
        val requestId = "getWorkDetailDataNow${System.currentTimeMillis()}"
        NetworkChecker.registerRequestContext(requestId, contextActivity)
        return getDataNow(
            workDetailPreloader,
            workId,
            baseViewHolder,
            imageContainerView,
            contextActivity,
            item,
            requestId
        )
    }

    /**
     * Order of decisions: report the click; activity cards open a web page; otherwise the context
     * must be a ComponentActivity and workID non-empty. Offline, the detail page opens with no
     * data; with no preloader it opens the same way; an item not yet preloaded is loaded now; a
     * preloaded one is awaited for 100L, and a null result or an error falls back to loading now.
     */
    private fun onContentClick(
        baseViewHolder: BaseViewHolder, item: RecommendItemBean
    ) {
        if (isFromHome()) {
            reportClickEvent(item)
        } else {
            reportProfileClickEvent(item)
        }
        val iconImageView = baseViewHolder.getView<ImageView>(R.id.iv_content)
        val imageContainerView = baseViewHolder.getView<RoundedTransparentView>(R.id.iv_content_layout)
        if (item.activityData == null) {
            val contextActivity = iconImageView.context
            if (contextActivity is ComponentActivity) {
                val workId = item.workID
                if (workId.isNullOrEmpty()) return

                // 检查网络连接
                if (!NetworkChecker.checkConnected()) {
                    goWorkDetailPage(baseViewHolder, imageContainerView, contextActivity, item, null)
                    return
                }

                // 尝试从预加载缓存获取数据
                if (workDetailPreloader != null && workId != null) {
                    // Kept in a local so the callbacks below use this instance even if the field
                    // is nulled by detachment.
                    val preloader = workDetailPreloader!!
                    // 如果数据未加载，立即开始加载
                    if (!preloader.isPreloaded(workId)) {
                        getWorkDetailDataNow(
                            preloader,
                            workId,
                            baseViewHolder,
                            imageContainerView,
                            contextActivity,
                            item
                        )
                    } else {
                        // A null value from the wait is handled as data not arriving in time.
                        workDetailPreloader?.waitForWorkDetail(workId, 100L)?.subscribe(
                            {
                                if (it != null) {
                                    goWorkDetailPage(
                                        baseViewHolder,
                                        imageContainerView,
                                        contextActivity,
                                        item,
                                        it
                                    )
                                } else {
                                    Logger2.logDebug(TAG, "Wait data time out, try get date now!", null)

                                    getWorkDetailDataNow(
                                        preloader,
                                        workId,
                                        baseViewHolder,
                                        imageContainerView,
                                        contextActivity,
                                        item
                                    )
                                }
                            },
                            {
                                getWorkDetailDataNow(
                                    preloader,
                                    item.workID!!,
                                    baseViewHolder,
                                    imageContainerView,
                                    contextActivity,
                                    item
                                )
                            })
                    }
                } else {
                    // 预加载器未初始化，直接打开详情页
                    goWorkDetailPage(
                        baseViewHolder, imageContainerView, contextActivity, item, null
                    )
                }
            }
        } else {
            // Opens the web view route with the activity's name and landing URL, keeping the
            // action bar and back view shown.
            item.activityData?.let {
                CommonsLog.build("/community/webView").withString(
                    "web_title", it.name
                ).withString("web_url", it.landingUrl).withBoolean(
                    "web_hide_action_bar_when_scroll", true
                ).withBoolean("web_hide_action_bar", false).withBoolean(
                    "web_hide_back_view", false
                ).withTransition(BaseR.anim.kapi_slide_right_in, BaseR.anim.kapi_slide_left_out)
                    .navigation(iconImageView.context)
            }
        }
    }

    /**
     * hideTop is the part of the cover not on screen, assuming the area below it is fully visible.
     * Example: item height 800, cover 700, visible height 500 gives 700 - (500 - 100) = 300; a
     * fully visible item gives 0.
     */
    private fun goWorkDetailPage(
        baseViewHolder: BaseViewHolder,
        imageContainerView: RoundedTransparentView,
        contextActivity: ComponentActivity,
        item: RecommendItemBean,
        workDetail: WorkDetail?
    ) {
        val rect = Rect()
        val itemView = baseViewHolder.itemView
        layoutManager?.getDecoratedBoundsWithMargins(itemView, rect)
        val parentTop = recyclerView.top
        val parentBottom = recyclerView.bottom
        val visibleTop = max(rect.top, parentTop)
        val visibleBottom = min(rect.bottom, parentBottom)
        val visibleHeight = max(0, visibleBottom - visibleTop)
        val hideTop =
            imageContainerView.height - (visibleHeight - (itemView.height - imageContainerView.height))
        ProductDetailActivity.startActivity(
            contextActivity,
            item,
            workDetail,
            imageContainerView,
            hideTop.toFloat(),
            from
        )
    }

    /**
     * 上报点击事件
     * @param item
     */
    private fun reportClickEvent(item: RecommendItemBean?) {
        // Sends nothing when the item has no work ID or no page ID is set; the key is the page ID
        // plus _post_click.
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_post_click"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * Profile variant with key pageId_click; state is "unfollow" when isFollow is true and
     * "follow" otherwise.
     */
    private fun reportProfileClickEvent(item: RecommendItemBean?) {
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_click"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            params["state"] = if (it.isFollow) "unfollow" else "follow"
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * 上报流量事件
     * @param item
     */
    private fun reportShowEvent(item: RecommendItemBean?) {
        // The ID is marked before the work ID and page ID checks, so an item skipped for lacking
        // either is still marked and is not sent again until onRefresh.
        val id = item?.workID ?: ""
        if (reportedShowIdMap.containsKey(id)) {
            return
        }
        reportedShowIdMap[id] = true
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_post_show"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * 上报流量事件
     * @param item
     */
    private fun reportProfileShowEvent(item: RecommendItemBean?) {
        // Profile variant of the show event with key pageId_show; marking works the same as in
        // reportShowEvent.
        val id = item?.workID ?: ""
        if (reportedShowIdMap.containsKey(id)) {
            return
        }
        reportedShowIdMap[id] = true
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_show"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            params["state"] = if (it.isFollow) "unfollow" else "follow"
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * 上报点赞事件
     * @param item
     */
    private fun reportLikeEvent(item: RecommendItemBean?) {
        // Sent before doLike changes the item, so state names the action about to happen: "unlike"
        // when the item is already liked.
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_post_like"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            params["state"] = if (it.isLike) "unlike" else "like"
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * Profile variant of the like event with key pageId_like and the same state mapping.
     */
    private fun reportProfileLikeEvent(item: RecommendItemBean?) {
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_like"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            params["state"] = if (it.isLike) "unlike" else "like"
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * 上报反馈事件
     * @param item
     */
    fun reportFeedbackEvent(item: RecommendItemBean?) {
        // Public so the long-press menu's feedback option can report it; key pageId_post_report.
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_post_report"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * 上报不感兴趣事件
     * @param item
     */
    fun reportUnInterestEvent(item: RecommendItemBean?) {
        // Public so the long-press menu's not-interested option can report it; key
        // pageId_post_uninterest.
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_post_uninterest"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * 上报长按事件
     * @param item
     */
    private fun reportLongPressEvent(item: RecommendItemBean?) {
        // Sent when the long-press menu opens; key pageId_post_longPress.
        item?.let {
            if (it.workID.isNullOrEmpty() || reportPageId.isEmpty()) {
                return
            }
            val key = "${reportPageId}_post_longPress"
            val params = reportExtras.toMutableMap()
            params["postid"] = it.workID ?: ""
            Logger2.trackEvent(key, params)
        }
    }

    /**
     * Every holder, headers and footers included, gets half of itemLayoutWidth. Content holders
     * get a long-press menu only if showPopWindow was true when they were created; the data index
     * is worked out at press time from layoutPosition minus the header count. The listener always
     * returns true, so a long press never also counts as a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var viewHolder = super.onCreateViewHolder(parent, viewType)
        val itemView = viewHolder.itemView
        val lp = itemView.layoutParams
        lp.width = itemLayoutWidth / 2
        itemView.layoutParams = lp

        when (viewType) {
            BaseQuickAdapter.HEADER_VIEW,
            BaseQuickAdapter.LOAD_MORE_VIEW,
            BaseQuickAdapter.FOOTER_VIEW,
            BaseQuickAdapter.EMPTY_VIEW -> {
                // 非内容视图不处理长按
            }

            else -> {
                if (showPopWindow) {
                    viewHolder.getView<View>(R.id.iv_content).setOnLongClickListener { view ->
                        if (!outDragging) {
                            val position = viewHolder.layoutPosition - headerLayoutCount
                            val item = data[position]
                            if (item.activityData == null && isFromHome()) {
                                // 上报长按事件
                                reportLongPressEvent(item)

                                // 显示弹窗
                                showPopupWindow(view, item, position)
                            }
                        }
                        true
                    }
                }
            }
        }
        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * 显示/隐藏筛选标签
     */
    var showFilterTag = true

    /**
     * A null workId does nothing. On success a hint toast is shown and the row at pos, the data
     * index captured at long press, is removed; a failed response shows the server message and a
     * thrown error is only logged.
     */
    fun disinterest(workId: String?, pos: Int) {
        workId?.let {
            val params = mapOf<String, String>(
                "work_id" to workId,
                "source_from" to "1"
            )
            NetworkHolder.Holder.INSTANCE.getService(CommunityService::class.java).disinterest(params)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ httpResponse ->
                    if (httpResponse.isSuccess) {
                        ToastUtils.show(
                            AppUtils.getAppContext().getString(R.string.community_work_list_disinterest_hint)
                        )
                        removeAt(pos)
                    } else {
                        ToastUtils.showMessage(httpResponse.statusMessage, Toast.LENGTH_SHORT)
                    }
                }, { e ->
                    Logger2.logError(TAG, e.message, null)
                })
        }
    }

    /**
     * Opens the feedback route with the given context.
     */
    fun gotoFeedback(context: Context, item: RecommendItemBean) {
        ARouter.getInstance()
            .build("/main/feedback").navigation(context)
    }

    /**
     * Both like views are disabled until the response so repeated taps cannot send overlapping
     * requests. willUnlike snapshots the state before the call. Example: not liked with count 9
     * sends like = true; success sets liked with count 10, updates the views and posts a
     * WorkLikeEvent carrying a weak reference to this adapter.
     */
    private fun doLike(item: RecommendItemBean, loveIconView: ImageView, loveNumView: TextView) {
        loveIconView.isEnabled = false
        loveNumView.isEnabled = false
        val willUnlike = item.isLike
        val requestId = "doLike${System.currentTimeMillis()}"
        NetworkChecker.registerRequestContext(requestId, context)
        NetworkHolder.Holder.INSTANCE.getService(CommunityService::class.java)
            .postLike(LikeReceiveParams(item.workID.toString(), !willUnlike))
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                loveIconView.isEnabled = true
                loveNumView.isEnabled = true
                // A response that is not successful leaves the item and views unchanged; the views
                // were already re-enabled above.
                if (!it.isSuccess) return@subscribe
                item.isLike = !willUnlike
                if (willUnlike) {
                    item.likeCount--
                } else {
                    item.likeCount++
                }

                if (item.isLike) {
                    loveIconView.setImageResource(R.drawable.community_ic_loved)
                } else {
                    loveIconView.setImageResource(R.drawable.community_ic_love)
                }
                loveNumView.text = CommunityFormatUtils.formatCount(item.likeCount)
                EventBus.getDefault().post(
                    WorkLikeEvent(item.workID!!, item.isLike, item.authorID, WeakReference(this@MyWorkAdapter))
                )
                NetworkChecker.unregisterRequestContext(requestId)
            }, { e ->
                loveIconView.isEnabled = true
                loveNumView.isEnabled = true
                Logger2.logError(TAG, e?.message, null)
                NetworkChecker.checkNetError(e, requestId)
            }
        )
    }

    /**
     * Only the exact string "home" counts; any other value of from means profile.
     */
    private fun isFromHome(): Boolean {
        return "home" == from
    }

    /**
     * Picks the popup's quadrant by comparing the anchor's center with the screen's center: left
     * or right by x, top or bottom half by y. showAsDropDown places the popup below the anchor, so
     * paddingY first lifts it to the anchor's middle and, in the bottom half, further up by the
     * popup's 172dp height. The mask is posted on show and removed on dismiss, so the two always
     * pair.
     */
    private fun showPopupWindow(
        anchorView: View, item: RecommendItemBean, pos: Int
    ) {
        val popHeight = anchorView.height
        val popWidth = anchorView.width
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]

        var anchorDirection = true
        var contentDirection = true
        if ((popWidth / 2) + x < ScreenUtils2.getScreenWidth() / 2) {
            anchorDirection = true
        } else {
            anchorDirection = false
        }
        if ((popHeight / 2) + y < ScreenUtils2.getScreenHeight() / 2) {
            contentDirection = true
        } else {
            contentDirection = false
        }

        val paddingX =
            if (anchorDirection) (popWidth / 2 - DensityUtils.dp2px(44 * 1.0615385f)) else -(DensityUtils.dp2px(
                136 * 1.0615385f
            ) - (popWidth / 2))
        val paddingY =
            if (contentDirection) (-popHeight / 2) else (-popHeight / 2 - DensityUtils.dp2px(172f))
        // Declared before the listener so the click callback can dismiss it; it is assigned before
        // any click can happen.
        var popupWindow: PopupWindow? = null
        val popView = IndicatorPopView(anchorView.context)
        if (anchorDirection) {// 左边
            if (contentDirection) {// 在上边
                popView.showLeftTop()
            } else {// 在下边
                popView.showLeftBottom()
            }
        } else {// 右边
            if (contentDirection) {// 在上边
                popView.showRightTop()
            } else {// 在下边
                popView.showRightBottom()
            }
        }
        popView.setOnPopViewEventListener(object : IndicatorPopView.OnPopViewEventListener {
            override fun onEventClicked(positon: Int) {
                // position 0->不感兴趣; 1->反馈
                when (positon) {
                    0 -> {
                        // 上报不感兴趣事件
                        reportUnInterestEvent(item)

                        // Not logged in: log in first, and the resume action proceeds only if
                        // login succeeded.
                        if (KLoginUtils.isLogin()) {
                            disinterest(item.workID, pos)
                        } else {
                            KLoginUtils.login(popView.context)
                            KLoginUtils.postResumeAction(popView.context) {
                                if (KLoginUtils.isLogin()) {
                                    disinterest(item.workID, pos)
                                }
                            }
                        }
                    }

                    1 -> {
                        // 上报反馈事件
                        reportFeedbackEvent(item)

                        if (KLoginUtils.isLogin()) {
                            gotoFeedback(anchorView.context, item)
                        } else {
                            KLoginUtils.login(popView.context)
                            KLoginUtils.postResumeAction(popView.context) {
                                if (KLoginUtils.isLogin()) {
                                    gotoFeedback(anchorView.context, item)
                                }
                            }
                        }
                    }
                }
                // Dismissing after either option also fires the dismiss listener that removes the
                // mask.
                popupWindow?.dismiss()
            }
        })
        popupWindow = PopupWindow(
            popView,
            DensityUtils.dp2px(192.08f),
            DensityUtils.dp2px(172f),
            true
        ).apply {
            // Outside touches and focus let a tap outside the popup dismiss it.
            isOutsideTouchable = true
            isFocusable = true
            setOnDismissListener { EventBus.getDefault().post(ActionConstants.APP_MINE_REMOVE_MASK) }
        }
        popupWindow.showAsDropDown(anchorView, paddingX, paddingY)
        // Kept so setting outDragging can dismiss this popup.
        popupWindowRef = WeakReference(popupWindow)
        EventBus.getDefault().post(ActionConstants.APP_MINE_ADD_MASK)
    }


    /**
     * workId must be non-null; every caller has already checked it is non-empty. On success the
     * progress indicator is hidden before navigating and the request context is then unregistered;
     * on error the request ID goes to checkNetError, the error is logged and the progress
     * indicator is hidden.
     */
    private fun getDataNow(
        workDetailPreloader: WorkDetailPreloader,
        workId: String?,
        baseViewHolder: BaseViewHolder,
        imageContainerView: RoundedTransparentView,
        contextActivity: ComponentActivity,
        item: RecommendItemBean,
        requestId: String
    ): Disposable {
        return workDetailPreloader.getOrLoadWorkDetail(workId!!).subscribe(
            { workDetail ->
                EventBus.getDefault().post(ActionConstants.HIDE_PROGRESS)
                goWorkDetailPage(
                    baseViewHolder, imageContainerView, contextActivity, item, workDetail
                )
                NetworkChecker.unregisterRequestContext(requestId)
            },
            { e ->
                NetworkChecker.checkNetError(e, requestId)
                Logger2.logError(TAG, "goWorkDetailPage error:${e.message}", null)
                EventBus.getDefault().post(ActionConstants.HIDE_PROGRESS)
            }
        )
    }

}
