/*
 * Shows one filter or template resource in a sliding-up panel over a dimmed backdrop, with a list
 * fragment inside and one action button below it. initView reads the resource from intent extras.
 * When the name is missing, it first fetches the resource record from CommunityService. In both
 * cases it then installs FilterDetailListFragment, whose view model hands resourceInfo back here
 * to enable and colour the button. The button routes by workType and resource key to the preview
 * page, to a photo-selection page chosen from an EntranceItem, or to an import flow, and panel
 * slide callbacks move the title bar and the button between their resting offsets.
 */
package com.sensetime.community

import a4.LogUtils
import a4.Logger
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.paging.AppHelpers
import com.alibaba.android.arouter.facade.Postcard
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.global.EntranceItem
import com.renvizo.common.global.EntranceManager
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.bean.FilterRecordsData
import com.sensetime.community.bean.FilterResourceInfo
import com.sensetime.community.bean.UvSaveParam
import com.sensetime.community.fragment.FilterDetailListFragment
import com.sensetime.community.service.CommunityService
import com.sensetime.community.utils.ActivityTraceStack
import com.sensetime.community.utils.NetworkChecker
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import v3.DebugLog
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Views are nullable fields filled by findViewById in initView, and every use goes through ?. so a
 * missing view makes that step do nothing. Fields written from network callbacks are touched only
 * on the main thread, because each request observes on AndroidSchedulers.mainThread().
 */
class FilterDetailActivity : BaseFullActivity() {

    var ivBack: ImageView?=null
    var llBtn: LinearLayout?=null
    var ivBtnIcon: ImageView?=null
    /**
     * Its slide offset drives the title and button translations set up in initListener. It starts
     * ANCHORED at SLIDING_ANCHOR_POINT, and reaching COLLAPSED finishes the activity.
     */
    var splSliding: SlidingUpPanelLayout?=null
    var flTransparent: FrameLayout?=null
    var clTitle: ConstraintLayout?=null
    var clRoot: ConstraintLayout?=null
    var tvBtnTxt: TextView?=null
    var clDrag: ConstraintLayout?=null
    /**
     * Shows deviceResourceName, and is set only when that name is non-empty.
     */
    private var titleView: TextView?=null
    /**
     * Kept so onDestroy can dispose the filter-info request before the views and fragment manager
     * go away.
     */
    private var filterInfoDisposable: Disposable? = null
    /**
     * Read from the intent on first access. A missing extra gives an empty string, which is then
     * passed as is to requests, entrance lookup and route extras.
     */
    val deviceResourceId: String by lazy { intent.getStringExtra(KEY_DEVICE_RESOURCE_ID) ?: "" }
    /**
     * Defaults to 1 when the extra is absent. Value 3 selects the entrance flow on the button, 1
     * and 4 show the icon with the same-style text, and 4 also adds subThemeId to the preview
     * route.
     */
    val workType: Int by lazy { intent.getIntExtra(KEY_DEVICE_TYPE, 1) }
    /**
     * Starts from the intent extra in initView and is overwritten by the fetched record in
     * tryFindFilterInfo. An empty value here is what triggers that fetch. It is also the value
     * sent with every report event.
     */
    var deviceResourceName: String = ""
    var deviceResourceIcon: String? = null
    var deviceResourceKey: String? = null
    /**
     * Set each time the list fragment's view model emits. It stays null until then, and the button
     * handler toasts or ignores clicks while it is null.
     */
    var resourceInfo: FilterResourceInfo? = null
    /**
     * Downward shift of the button when the panel is at offset 0, taken from the common_110dp
     * dimension in pixels.
     */
    var buttonTranslateMaxY = 0f
    /**
     * Title shift at and below the anchor: the pixel sum of common_44dp and
     * common_ui_padding_top2, computed in initView.
     */
    var titleTranslateMaxY = 0f
    /**
     * Once the title has risen further than this many pixels, the drag handle clDrag is hidden.
     */
    var clDragHeight = 0f


    /**
     * Fetches the record for deviceResourceId and workType on the io scheduler and handles it on
     * the main thread. An unsuccessful response or null data returns early. Only a non-null
     * deviceResourceInfo fills the name, icon and key, loads the icon, adds the list fragment and
     * expands the panel.
     */
    @SuppressLint("CheckResult")
    private fun tryFindFilterInfo() {
        val registerContext = LogUtils.append("tryFindFilterInfo", System.currentTimeMillis())
        // The same registerContext value is given to unregister on success and to checkNetError on
        // failure, so NetworkChecker can pair both with this request.
        NetworkChecker.registerRequestContext(registerContext, this)
        filterInfoDisposable = NetworkHolder.Holder.INSTANCE.create(CommunityService::class.java).requestFilterRecommendList(
            deviceResourceId,
            workType,
            "1",
            "1"
        ).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ httpResponse: HttpResponse<FilterRecordsData> ->
                if (!httpResponse.isSuccess) return@subscribe
                val recordsData = httpResponse.data ?: return@subscribe
                recordsData.deviceResourceInfo?.run {
                    // Inside run, resourceName, resourceIcon and resourceKey are the record's
                    // fields, copied into the activity's own fields.
                    deviceResourceName = resourceName
                    deviceResourceIcon = resourceIcon
                    deviceResourceKey = resourceKey
                    ivBtnIcon?.run {
                        Glide.with(this@FilterDetailActivity)
                            .load(deviceResourceIcon)
                            .into(this)
                    }

                    // The fragment is added only now that the name is known, because
                    // addFilterFragment copies deviceResourceName into its reportExtras.
                    addFilterFragment()


                    // Expanding fires onPanelStateChanged(EXPANDED), which moves the title and
                    // button to 0 and gives the title its solid background.
                    splSliding?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                    // An empty fetched name leaves the title text unchanged.
                    if (deviceResourceName.isNotEmpty()){
                        titleView?.text = deviceResourceName
                    }
                }
                NetworkChecker.unregisterRequestContext(registerContext)
            }) { e: Throwable? ->
                NetworkChecker.checkNetError(e, registerContext)
                // On error the fragment is never added, so the panel stays anchored and the button
                // stays disabled.
                DebugLog.log("error", e?.message, TAG, null)
            }
    }

    /**
     * Sets the panel, id, workType and report extras on the fragment as properties before
     * attaching it, so they are already in place when the fragment creates itself.
     */
    private fun addFilterFragment() {
        // 创建Fragment实例
        val listFragment = FilterDetailListFragment()
        listFragment.slidingUpPanelLayout = splSliding
        listFragment.deviceResourceID = deviceResourceId
        listFragment.workType = workType
        listFragment.reportExtras = mapOf("value" to deviceResourceName)

        // commitNow attaches the fragment synchronously, so its lifecycle exists on the next line.
        // AllowingStateLoss keeps the commit from throwing when it runs from a network callback
        // after state was saved. replace swaps out any fragment already in fl_content.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, listFragment)  // 替换容器中的内容
            .commitNowAllowingStateLoss()

        // 观察加载完成后开启点击
        listFragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            // The observer is added after the commit but still receives onCreate, because a
            // Lifecycle replays the events an observer missed up to its current state. The view
            // model is read only from this point.
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                // Using the fragment as owner stops updates once the fragment is destroyed. Each
                // emission enables the button, stores the value for the click handler and
                // recolours the button by availability.
                listFragment.viewModel.resourceInfo.observe(listFragment) {
                    llBtn?.let { safeLlBtn ->
                        safeLlBtn.isEnabled = true
                    }
                    resourceInfo = it
                    updateUIBy(it!!)
                }
            }
        })
    }

    /**
     * Looks for the first entrance whose pageType equals resourceInfo.pageType, first among the
     * "albums" entrances and then among "largePhoto". It passes a match to onSuccess, or calls
     * onFailed when neither list matches. With resourceInfo null nothing can match, so both lists
     * are searched and onFailed runs.
     */
    private fun checkFromService(
        onSuccess: (EntranceItem) -> Unit = {},
        onFailed: () -> Unit = {}
    ) {
        val requestContext = LogUtils.append("checkFromService", System.currentTimeMillis())
        NetworkChecker.registerRequestContext(requestContext, this)
        // Only this outer fetch has an error callback. It hands the error to checkNetError, and
        // neither onSuccess nor onFailed is called.
        EntranceManager.fetch("albums", { entrances ->
            val matched = entrances.firstOrNull {
                val info = resourceInfo
                info != null && info.pageType == it.pageType
            }
            if (matched != null) {
                onSuccess(matched)
                NetworkChecker.unregisterRequestContext(requestContext)
            } else {
                // 相册入口中没有匹配项时再查大图入口
                EntranceManager.fetch("largePhoto", { photoEntrances ->
                    val photoMatched = photoEntrances.firstOrNull {
                        val info = resourceInfo
                        info != null && info.pageType == it.pageType
                    }
                    if (photoMatched != null) {
                        onSuccess(photoMatched)
                    } else {
                        onFailed()
                    }
                    // Unregistered after the second lookup, whether or not it matched.
                    NetworkChecker.unregisterRequestContext(requestContext)
                })
            }
        }, { e ->
            NetworkChecker.checkNetError(e, requestContext)
        })
    }

    /**
     * Loads whatever deviceResourceIcon holds at call time into the button icon. tryFindFilterInfo
     * loads it again once a fetched icon arrives.
     */
    override fun initData() {
        //加载 滤镜icon
        ivBtnIcon?.let {
            Glide.with(this).load(deviceResourceIcon).into(it)
        }
    }

    /**
     * Back, the transparent area and the root all close through doFinish, so the dim is cleared
     * before the exit animation.
     */
    override fun initListener() {
        ivBack?.applyPressedAlpha()
        ivBack?.setOnClickListener {
            doFinish()
        }
        flTransparent?.setOnClickListener {
            doFinish()
        }
        clRoot?.setOnClickListener {
            doFinish()
        }
        llBtn?.applyPressedAlpha()
        // The button is disabled in initView and enabled only by the resourceInfo observer, so
        // this handler can run only after at least one emission.
        llBtn?.setOnClickListener {
            // For workType 3 the handler needs an available resourceInfo. It first tries an
            // entrance cached locally under deviceResourceId, then falls back to checkFromService.
            // If that lookup fails, the button is greyed out and disabled and the no-data message
            // is shown.
            if (workType == 3) {
                val info = resourceInfo
                if (info == null) {
                    ToastUtils.showResource(R.string.community_filter_detail_make_same_no_data, Toast.LENGTH_SHORT)
                    return@setOnClickListener
                }
                if (info.isNotAvailable == true) {
                    ToastUtils.showResource(R.string.community_filter_detail_make_same_no_data, Toast.LENGTH_SHORT)
                    return@setOnClickListener
                }
                val entranceById = EntranceManager.getEntranceById(deviceResourceId)
                Logger.log("devuser deviceResourceId: $deviceResourceId  entranceId: ${entranceById?.materialType}   $entranceById")
                if (entranceById != null) {
                    goImportEditPage(entranceById)
                } else {
                    checkFromService({ goImportEditPage(it) }, {
                        makeMakeSameBunEnabled(false)
                        // View.post runs the toast on the UI thread, whatever thread the
                        // EntranceManager callback arrived on.
                        llBtn?.post {
                            ToastUtils.showMessage(resources.getString(R.string.community_filter_detail_make_same_no_data))
                        }
                    })
                }
                return@setOnClickListener
            }
            // Other workTypes ignore the click while resourceInfo is null. Keys theme_Reel and
            // theme_P_Reel go to handleImportClick, and every other key opens the preview page.
            val info = resourceInfo ?: return@setOnClickListener
            val resourceKey = info.resourceKey
            if ("theme_Reel" != resourceKey && "theme_P_Reel" != resourceKey) {
                // An unavailable resource shows a toast and returns before the shoot event, the
                // navigation and uvSave.
                if (resourceInfo?.isNotAvailable == true) {
                    ToastUtils.showResource(R.string.community_filter_detail_not_available, Toast.LENGTH_SHORT)
                    return@setOnClickListener
                }
                reportShootEvent()
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing preview activity in the task to the
                // top and clears the activities above it, instead of stacking a second copy.
                val postcard: Postcard = ARouter.getInstance().build("/preview/Preview")
                    .withAction("ACTION_CHANGE_FILTER")
                    .withString(KEY_DEVICE_RESOURCE_ID, deviceResourceId)
                    .withString(KEY_DEVICE_RESOURCE_NAME, deviceResourceName)
                    .withString(KEY_DEVICE_RESOURCE_ICON, deviceResourceIcon)
                    .withString(KEY_DEVICE_RESOURCE_KEY, deviceResourceKey)
                    .withBoolean("KEY_NEED_SHOW_SCROLL_LIST", false)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if (workType == 4) {
                    postcard.withString("subThemeId", deviceResourceId)
                }
                postcard.navigation(this)
                overridePendingTransition(
                    com.renvizo.base.R.anim.kapi_slide_down_up,
                    com.renvizo.base.R.anim.kapi_slide_up_down
                )
                // uvSave is reported only after the preview route has been opened.
                uvSave(deviceResourceId, workType)
                return@setOnClickListener
            }
            handleImportClick(resourceKey)
        }
        // Offsets above SLIDING_ANCHOR_POINT raise the title, and offsets at or below it lower the
        // button. Example with anchor 0.8 and slideOffset 0.9: transYScale = (0.9 - 0.8) / 0.2 =
        // 0.5, so the title sits at half of titleTranslateMaxY and reaches 0 at offset 1.
        splSliding?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Logger.debug(TAG, "onPanelSlide: $panel $slideOffset", null)
                if (slideOffset > SLIDING_ANCHOR_POINT) {
                    val transYScale = (slideOffset - SLIDING_ANCHOR_POINT) / (1 - SLIDING_ANCHOR_POINT)

                    val titleTransY = (1-transYScale) * titleTranslateMaxY
                    clTitle?.translationY = titleTransY
                    // The title has risen by transYScale * titleTranslateMaxY, and the drag handle
                    // hides once that rise exceeds clDragHeight.
                    if (titleTranslateMaxY - titleTransY > clDragHeight){
                        clDrag?.visibility = View.GONE
                    }else{
                        clDrag?.visibility = View.VISIBLE
                    }
                    llBtn?.translationY = 0f
                } else {
                    clDrag?.visibility = View.VISIBLE
                    clTitle?.translationY = titleTranslateMaxY

                    // The button shift runs from buttonTranslateMaxY at offset 0 to 0 at the
                    // anchor. At offset 0.4, 1 - 0.4 / 0.8 = 0.5, which gives half of
                    // buttonTranslateMaxY.
                    val btnTransY = ((1 - slideOffset/ SLIDING_ANCHOR_POINT) * buttonTranslateMaxY)
                    llBtn?.translationY = btnTransY
                    clTitle?.translationY = titleTranslateMaxY
                }
            }

            // Fixes the title and button at their resting offsets and swaps the title background
            // once a slide settles into a state.
            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?
            ) {
                Logger.debug(TAG, "onPanelStateChanged: $panel $previousState -> $newState", null)

                when (newState) {
                    SlidingUpPanelLayout.PanelState.EXPANDED -> {
                        //展开
                        clTitle?.translationY = 0f
                        clTitle?.setBackgroundResource(R.color.common_theme_black_1A)
                        llBtn?.translationY = 0f
                    }
                    SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                        //收起
                        doFinish()
                    }
                    SlidingUpPanelLayout.PanelState.ANCHORED -> {
                        //拖拽点等待
                        clTitle?.translationY = titleTranslateMaxY
                        clTitle?.setBackgroundResource(R.drawable.community_bg_filter_detail_drag)
                        llBtn?.translationY = 0f
                    }
                    SlidingUpPanelLayout.PanelState.DRAGGING -> {
                        //拖拽
                        clTitle?.setBackgroundResource(R.drawable.community_bg_filter_detail_drag)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Reads the name, icon and key extras before anything uses them. It then finds the views,
     * disables the button until resourceInfo arrives, and sets the panel offsets and the initial
     * ANCHORED state.
     */
    override fun initView() {
        deviceResourceName = intent.getStringExtra(KEY_DEVICE_RESOURCE_NAME)?:""
        deviceResourceIcon = intent.getStringExtra(KEY_DEVICE_RESOURCE_ICON)
        deviceResourceKey = intent.getStringExtra(KEY_DEVICE_RESOURCE_KEY)
        ivBack = findViewById(R.id.iv_back)
        llBtn = findViewById(R.id.ll_btn)
        ivBtnIcon = findViewById(R.id.iv_btn_icon)
        splSliding = findViewById(R.id.spl_sliding)
        flTransparent = findViewById(R.id.fl_transparent)
        clTitle = findViewById(R.id.cl_title)
        clRoot = findViewById(R.id.cl_root)
        tvBtnTxt = findViewById(R.id.tv_btn_txt)
        clDrag = findViewById(R.id.cl_drag)
        titleView = findViewById(R.id.tv_title)

        llBtn?.isEnabled = false

        buttonTranslateMaxY = resources.getDimensionPixelSize(R.dimen.common_110dp).toFloat()
        val paddingTop2 = resources.getDimensionPixelSize(R.dimen.common_ui_padding_top2)
        val paddingTop = resources.getDimensionPixelSize(R.dimen.common_44dp)
        titleTranslateMaxY = (paddingTop+paddingTop2).toFloat()
        clTitle?.translationY = titleTranslateMaxY
        clDragHeight = resources.getDimensionPixelSize(R.dimen.common_32dp).toFloat()
        // The anchor is set before the ANCHORED state so the panel rests at the same point that
        // onPanelSlide uses to split its two formulas.
        splSliding?.anchorPoint = SLIDING_ANCHOR_POINT
        splSliding?.panelState = SlidingUpPanelLayout.PanelState.ANCHORED


        // Dims the root 300 ms after it is attached to a window. If the root is not attached yet,
        // a listener waits for attachment and removes itself, so the dim is scheduled only once.
        if (clRoot?.isAttachedToWindow == true) {
            Handler(Looper.getMainLooper()).postDelayed({
                clRoot?.setBackgroundColor(getColor(R.color.common_black_80))
            }, 300)
        }else{
            clRoot?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // 视图附加到窗口
                    clRoot?.removeOnAttachStateChangeListener(this)
                    Handler(Looper.getMainLooper()).postDelayed({
                        clRoot?.setBackgroundColor(getColor(R.color.common_black_80))
                    }, 300)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    // 视图从窗口分离
                }
            })
        }

        // A missing name means only the id was passed, so the record is fetched and the fragment
        // is added from the response. Otherwise the fragment is added right away.
        if (deviceResourceName.isEmpty()){
            tryFindFilterInfo()
        }else{
            titleView?.text = deviceResourceName
            addFilterFragment()
        }


        // workType 1 and 4 show the icon with the same-style text, and every other value hides the
        // icon and shows the make-same text.
        tvBtnTxt?.let {
            if (workType==1 || workType==4){
                ivBtnIcon?.visibility = View.VISIBLE
                it.text = resources.getString(R.string.community_filter_detail_same_style)
            }else{
                ivBtnIcon?.visibility = View.GONE
                it.text = resources.getString(R.string.community_filter_detail_make_same_style)
            }
        }
    }

    /**
     * Changes the enabled state and the background together: disabled gets the gray background,
     * enabled gets the normal one.
     */
    private fun makeMakeSameBunEnabled(enabled: Boolean) {
        llBtn?.isEnabled = enabled
        if (!enabled){
            llBtn?.setBackgroundResource(R.drawable.community_bg_filter_detail_btn_gray)
        }else {
            llBtn?.setBackgroundResource(R.drawable.community_bg_filter_detail_btn)
        }
    }

    /**
     * Pushes onto ActivityTraceStack here and pops in onDestroy, so these two calls must stay
     * paired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTraceStack.push(this)
        NetworkChecker.checkConnected(TAG)
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy, so a late response cannot touch the views or add the
        // fragment.
        filterInfoDisposable?.dispose()
        super.onDestroy()
        ActivityTraceStack.pop(this)
    }

    /**
     * Leave is reported before super.onPause and begin after super.onResume. Each visible period
     * therefore yields one begin and one leave event, both tagged with deviceResourceName.
     */
    override fun onPause() {
        reportLeaveEvent()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        reportBeginEvent()
    }
    private fun reportBeginEvent() {
        AppHelpers.reportEvent("value", deviceResourceName, "filterHub_beginTime")
    }
    private fun reportLeaveEvent() {
        AppHelpers.reportEvent("value", deviceResourceName, "filterHub_leaveTime")
    }

    private fun reportShootEvent() {
        AppHelpers.reportEvent("value", deviceResourceName, "filterHub_shoot")
    }

    /**
     * Routes by entrance.pageType to photo selection with filter mode 1. pageType 3 passes the H5
     * url and shows the introduction, while pageType 2 passes the entrance id instead. Any other
     * pageType disables the button and asks the user to update, returning before uvSave.
     */
    private fun goPage(entrance:EntranceItem) {
        when (entrance.pageType){
            3 ->{
                ARouter.getInstance().build("/edit/PhotoSelection")
                    .withString("extra_title", getString(R.string.community_play_type_h5_photo_selection_title))
                    .withBoolean("extra_show_introduce", true)
                    .withInt("extra_filter_mode", 1)
                    .withInt("extra_source", 100)
                    .withInt("extra_target_action", 1001)
                    .withInt("extra_max_select_count", 1)
                    .withString("extra_caller_id", "community")
                    .withString("extra_h5_url", entrance.h5Url)
                    .withString("extra_from_value", entrance.name)
                    .withTransition(R.anim.kapi_slide_down_up, R.anim.kapi_slide_up_down)
                    .navigation(this@FilterDetailActivity)
            }

            2 ->{
                ARouter.getInstance().build("/edit/PhotoSelection")
                    .withString("extra_title", getString(R.string.community_play_type_h5_photo_selection_title))
                    .withBoolean("extra_show_introduce", false)
                    .withInt("extra_filter_mode", 1)
                    .withInt("extra_source", 100)
                    .withInt("extra_target_action", 1002)
                    .withInt("extra_max_select_count", 1)
                    .withString("extra_from_value", entrance.name)
                    .withString("extra_entrance_id", entrance.id)
                    .withString("extra_caller_id", "community")
                    .withTransition(R.anim.kapi_slide_down_up, R.anim.kapi_slide_up_down)
                    .navigation(this@FilterDetailActivity)
            }

            else ->{
                makeMakeSameBunEnabled(false)
                llBtn?.post {
                    ToastUtils.showMessage(resources.getString(R.string.common_update_to_newest))
                }
                return
            }
        }


        uvSave(deviceResourceId, workType)
    }

    /**
     * Follows the same routing as goPage but with extra_filter_mode 2. For pageType 3, the target
     * action is 1003 when entrance.name equals the literal compared below, and 1001 otherwise.
     */
    private fun goImportEditPage(entrance:EntranceItem) {

        when (entrance.pageType){
            3 ->{
                val targetAction:Int
                if ("废片拯救"==entrance.name){
                    targetAction = 1003
                }else{
                    targetAction = 1001
                }
                ARouter.getInstance().build("/edit/PhotoSelection")
                    .withString("extra_title", getString(R.string.community_play_type_h5_photo_selection_title))
                    .withBoolean("extra_show_introduce", true)
                    .withInt("extra_filter_mode", 2)
                    .withInt("extra_source", 100)
                    .withInt("extra_target_action", targetAction)
                    .withInt("extra_max_select_count", 1)
                    .withString("extra_caller_id", "community")
                    .withString("extra_h5_url", entrance.h5Url)
                    .withString("extra_from_value", entrance.name)
                    .withTransition(R.anim.kapi_slide_down_up, R.anim.kapi_slide_up_down)
                    .navigation(this@FilterDetailActivity)
            }

            2 ->{
                ARouter.getInstance().build("/edit/PhotoSelection")
                    .withString("extra_title", getString(R.string.community_play_type_h5_photo_selection_title))
                    .withBoolean("extra_show_introduce", false)
                    .withInt("extra_filter_mode", 2)
                    .withInt("extra_source", 100)
                    .withInt("extra_target_action", 1002)
                    .withInt("extra_max_select_count", 1)
                    .withString("extra_from_value", entrance.name)
                    .withString("extra_entrance_id", entrance.id)
                    .withString("extra_caller_id", "community")
                    .withTransition(R.anim.kapi_slide_down_up, R.anim.kapi_slide_up_down)
                    .navigation(this@FilterDetailActivity)
            }

            else ->{
                makeMakeSameBunEnabled(false)
                llBtn?.post {
                    ToastUtils.showMessage(resources.getString(R.string.common_update_to_newest))
                }
                return
            }

        }


        // Reached only after a route was opened, because the else branch returns first.
        uvSave(deviceResourceId, workType)
    }

    /**
     * navigation returns the target object. When it is a Fragment, the same values are written
     * into its arguments, added to any existing bundle, and a BottomSheetDialogFragment is then
     * shown under TAG_MATERIAL_PICK. A null filter becomes "" and tabPosition defaults to -1.
     */
    private fun showDialogFragment(filter: String?, tabPosition: Int = -1) {
        val target = ARouter.getInstance().build("/edit/PICK")
            .withInt(KEY_MATERIAL_PICK_SOURCE, FILTER_SAMPLE_SOURCE)
            .withString(KEY_MATERIAL_PICK_TARGET_FILTER, filter ?: "")
            .withInt(KEY_MATERIAL_PICK_TAB_POSITION, tabPosition)
            .withString(KEY_MATERIAL_PICK_CALLER_ID, CALLER_ID_COMMUNITY)
            .withInt("IMPORT_MODE", 0)
            .withInt("key_max_select_num", 1)
            .navigation(this)
        if (target is Fragment) {
            val arguments = target.arguments ?: Bundle()
            arguments.putInt(KEY_MATERIAL_PICK_SOURCE, FILTER_SAMPLE_SOURCE)
            arguments.putString(KEY_MATERIAL_PICK_TARGET_FILTER, filter ?: "")
            arguments.putInt(KEY_MATERIAL_PICK_TAB_POSITION, tabPosition)
            arguments.putInt("key_max_select_num", 1)
            arguments.putString(KEY_MATERIAL_PICK_CALLER_ID, CALLER_ID_COMMUNITY)
            arguments.putInt("IMPORT_MODE", 0)
            target.arguments = arguments
        }
        if (target is BottomSheetDialogFragment) {
            target.show(supportFragmentManager, TAG_MATERIAL_PICK)
        }
    }


    /**
     * Reports the opened resource without waiting for the result. A failed response or an error is
     * only logged, and nothing on screen changes.
     */
    @SuppressLint("CheckResult")
    private fun uvSave(deviceId:String, deviceType:Int) {
        NetworkHolder.Holder.INSTANCE.create(CommunityService::class.java)
            .uvSave(UvSaveParam(deviceId,deviceType))
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!response.isSuccess) {
                    Logger.error(TAG, "UvSave failed", null)
                }
            }) { throwable: Throwable? ->
                DebugLog.log("error", throwable?.message, TAG, null)
            }
    }
    /**
     * Clears the root's dim before finishing so the slide-down exit runs over a transparent
     * background. overridePendingTransition after finish() sets that exit animation.
     */
    fun doFinish() {
        clRoot?.setBackgroundColor(Color.TRANSPARENT)
        finish()
        overridePendingTransition(
            com.renvizo.base.R.anim.kapi_slide_down_up,
            com.renvizo.base.R.anim.kapi_slide_up_down
        )
    }

    /**
     * Used for the theme_Reel and theme_P_Reel keys. It opens photo selection in filter mode 2
     * with target action 1004 and passes resourceKey as the from value. Unlike the other routes,
     * it does not call uvSave.
     */
    fun handleImportClick(resourceKey: String?) {
        val targetAction:Int = 1004
        ARouter.getInstance().build("/edit/PhotoSelection")
            .withString("extra_title", getString(R.string.community_play_type_h5_photo_selection_title))
            .withBoolean("extra_show_introduce", true)
            .withInt("extra_filter_mode", 2)
            .withInt("extra_source", 100)
            .withInt("extra_target_action", targetAction)
            .withInt("extra_max_select_count", 1)
            .withString("extra_caller_id", "community")
            .withString("extra_h5_url", "test")
            .withString("extra_from_value", resourceKey)
            .withTransition(R.anim.kapi_slide_down_up, R.anim.kapi_slide_up_down)
            .navigation(this@FilterDetailActivity)
    }

    /**
     * The KEY_DEVICE_* names are the intent extras read by this activity, and the preview route is
     * sent them under the same names.
     */
    companion object {
        private const val FILTER_SAMPLE_SOURCE = 1

        private const val TAG = "FilterDetailActivity"
        private const val KEY_MATERIAL_PICK_CALLER_ID = "caller_id"
        private const val KEY_MATERIAL_PICK_TAB_POSITION = "tab_position"
        private const val KEY_MATERIAL_PICK_SOURCE = "key_source"
        private const val KEY_MATERIAL_PICK_TARGET_FILTER = "key_target_filter"
        private const val TAG_MATERIAL_PICK = "FilterDetailActivity_MaterialPick"
        private const val CALLER_ID_COMMUNITY = "community_filter_detail"
        const val KEY_DEVICE_RESOURCE_ID  = "KEY_DEVICE_RESOURCE_ID"
        const val KEY_DEVICE_RESOURCE_NAME  = "KEY_DEVICE_RESOURCE_NAME"
        const val KEY_DEVICE_RESOURCE_ICON  = "KEY_DEVICE_RESOURCE_ICON"
        const val KEY_DEVICE_RESOURCE_KEY  = "KEY_DEVICE_RESOURCE_KEY"
        const val KEY_DEVICE_TYPE  = "KEY_DEVICE_TYPE"
        /**
         * Used both as the panel's anchor and as the split point in onPanelSlide. Keeping it
         * strictly between 0 and 1 keeps both divisions there finite.
         */
        const val SLIDING_ANCHOR_POINT = 0.8f
    }

    override fun disableTransitionAnim(): Boolean {
        return true
    }

    /**
     * fl_content in this layout is the container that addFilterFragment replaces into, and the
     * other ids are looked up in initView.
     */
    override fun getLayoutId(): Int {
        return R.layout.community_activity_filter_detail
    }

    fun isAndroid13(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * Only the background follows availability here. The enabled state is left to the caller.
     */
    private fun updateUIBy(it: FilterResourceInfo) {
        if (it.isNotAvailable==true){
            llBtn?.let {
                it.setBackgroundResource(R.drawable.community_bg_filter_detail_btn_gray)
            }
        }else {
            llBtn?.let {
                it.setBackgroundResource(R.drawable.community_bg_filter_detail_btn)
            }
        }
    }


}
