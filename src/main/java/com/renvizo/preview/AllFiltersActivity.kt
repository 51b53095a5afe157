/*
 * Shows the filters in a three-column grid grouped under section headers, and lets the user
 * collect or uncollect filters, open samples, download filter packs and redeem exchange codes.
 * AllFiltersViewModel loads the grouped list, holds the selected keys and runs exchanges, while
 * ThemesViewModel performs downloads. Download progress is pushed back into the adapter and also
 * forwarded to AllFiltersViewModel. Redeem codes arrive either through intent extras or through
 * the input dialog, and a successful exchange refreshes the list and then highlights the new
 * filters under an overlay. On back, the current selection is compared with a recorded baseline to
 * decide between returning the new keys with RESULT_OK and finishing with RESULT_CANCELED.
 */
package com.renvizo.preview

import android.app.Activity
import android.content.Intent
import android.graphics.Outline
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.renvizo.base.BaseApplication
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.base.basebean.BatchExchangeFilterResultBean
import com.renvizo.base.basebean.BatchRedeemResultItem
import com.renvizo.base.basebean.ExchangeFilterResultBean
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.BarUtils
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.LiveDataBus
import com.renvizo.common.utils.NetworkUtils
import com.renvizo.common.utils.SkinUtils
import com.renvizo.common.utils.SpUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.common.widget.CustomGuideHelper
import com.renvizo.network.TokenRequest
import com.renvizo.preview.adapter.AllFilterListItem
import com.renvizo.preview.adapter.AllFiltersAdapter
import com.renvizo.preview.bean.ThemeDownloadBean
import com.renvizo.preview.databinding.PreviewActivityAllFiltersBinding
import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.db.entity.ThemeEntity
import com.renvizo.preview.dialog.BlurLayoutManager
import com.sensetime.community.ui.common.dialog.DoubleCheckDialog
import com.renvizo.preview.dialog.ReelUpgradeDialogFragment
import com.renvizo.preview.dialog.input.ExchangeFilterInputDialog
import com.renvizo.preview.fragment.FilterSampleDialogFragment
import com.renvizo.preview.fragment.FilterSampleFragment.CaptureListener
import com.renvizo.preview.fragment.ThemesResourceFragment
import com.renvizo.preview.utils.FirstInitUtils
import com.renvizo.preview.viewmodel.AllFiltersViewModel
import com.renvizo.preview.viewmodel.ThemesViewModel
import com.renvizo.preview.widget.MultiHighlightOverlayView
import com.renvizo.preview.widget.TouchFeedbackHelper
import com.sensetime.login.KLoginUtils
import logging.LogPrinter
import logging.Logger2
import logutil.LogBuilderPrinter
import org.json.JSONArray
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Registered with ARouter under this path, so other screens can open it by route as well as
 * through start.
 */
@Route(path = "/preview/AllFilters")
class AllFiltersActivity : BaseFullActivity() {

    /**
     * Intent extra keys read in initView and result keys written when the activity finishes with
     * RESULT_OK, shared with the screens that open it.
     */
    companion object {
        /**
         * Passed with the pay-page navigation and matched again in onActivityResult, which
         * refreshes the banner and prices after a successful purchase.
         */
        const val VIP_BUY_REQUEST_CODE = 277
        private const val TAG = "AllFiltersActivity"
        
        const val EXTRA_SELECTED_FILTER_KEYS = "selected_filter_keys"
        
        const val EXTRA_FROM_EDIT_PAGE = "extra_from_edit_page"
        
        const val EXTRA_PICTURE_MODE = "extra_picture_mode"
        
        const val RESULT_SELECTED_FILTER_KEYS = "result_selected_filter_keys"
        
        const val RESULT_SELECT_KEY = "select_key"
        
        const val EXTRA_REDEEM_CODE_LIST_JSON = "redeem_code_list_json"
        
        const val EXTRA_REDEEM_CODE = "redeem_code"
        
        const val EXTRA_HIGHLIGHT_FILTER_IDS = "highlight_filter_ids"
        
        private val HIDDEN_FILTERS_ON_FIRST_INIT = setOf("theme_Reel", "theme_P_Reel", "theme_pld", "theme_wide300", "theme_pola")

        
        /**
         * Launches through the fragment's startActivityForResult, so the result comes back to that
         * fragment under requestCode; a null set leaves the selected-keys extra out of the intent
         * entirely.
         */
        fun start(fragment: ThemesResourceFragment, selectedFilterKeys: Set<String>? = null, requestCode: Int) {
            val intent = Intent(fragment.context, AllFiltersActivity::class.java)
            selectedFilterKeys?.let { keys ->
                intent.putExtra(EXTRA_SELECTED_FILTER_KEYS, keys.toTypedArray())
            }
            fragment.startActivityForResult(intent, requestCode)
        }
    }
    
    private lateinit var binding: PreviewActivityAllFiltersBinding
    private lateinit var viewModel: AllFiltersViewModel
    private lateinit var themesViewModel: ThemesViewModel
    private lateinit var adapter: AllFiltersAdapter
    /**
     * Input dialog and code of the single exchange in flight. Both are set before the request and
     * cleared by handleExchangeSuccess or handleExchangeError. An automatic exchange from the
     * intent sets only the code, so there is no dialog to dismiss when its result comes back.
     */
    private var currentExchangeDialog: ExchangeFilterInputDialog? = null
    private var currentExchangeCode: String? = null
    /**
     * Anchor for the redeem-tips popup. Only the about button sets it, so tips requested from
     * initData arrive with no anchor and show no popup.
     */
    private var currentRedeemCodeTipsView: View? = null
    /**
     * Filter ids from the intent, consumed by the first grouped-list emission and then set back to
     * null.
     */
    private var highlightFilterIds: List<String>? = null
    private var redeemCodeList: List<String>? = null
    private var mGuideHelper: CustomGuideHelper? = null
    private var mMultiHighlightOverlay: MultiHighlightOverlayView? = null
    /**
     * Baseline that handleBackPressed compares against. It is recorded from the first selection
     * emission and replaced once more when needUpdateInitialKeysOnNextRefresh is set after an
     * exchange.
     */
    private var initialSelectedFilterKeys: Set<String> = emptySet()
    private var hasRecordedInitialKeys = false
    private var needUpdateInitialKeysOnNextRefresh = false
    private var blurLayoutManager: BlurLayoutManager? = null
    private var fromEditPage: Boolean = false
    private var isPictureMode: Boolean = true
    private lateinit var backPressedCallback: OnBackPressedCallback
    
    /**
     * Registers a lifecycle-bound callback so system back runs the same handleBackPressed as the
     * toolbar arrow; onDestroy removes it again.
     */
    private fun setupBackPressedCallback() {
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }
    
    /**
     * Set equality compares contents, so toggling a filter off and back on counts as no change. A
     * changed selection goes through handleConfirmClick and returns RESULT_OK with the keys.
     * Otherwise the activity cancels, but it still sets sForeground and posts filter_list_changed,
     * so listeners on that channel get an event in both cases.
     */
    private fun handleBackPressed() {
        val currentSelectedKeys = viewModel.getSelectedFilterKeys()
        
        if (currentSelectedKeys != initialSelectedFilterKeys) {
            androidx.paging.AppHelpers.logDebug("滤镜选择有变化，返回新选择: ", currentSelectedKeys.joinToString(), TAG)
            handleConfirmClick()
        } else {
            Logger2.info(TAG, "滤镜选择无变化，但仍发送刷新事件")
            BaseApplication.sForeground = true
            LiveDataBus.InstanceHolder.INSTANCE.getChannel("filter_list_changed").postValue(true)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
    
    /**
     * No layout resource id is supplied here; the view comes from the view binding built in
     * initLayoutView.
     */
    override fun getLayoutId(): Int = -1
    
    override fun initLayoutView(): View {
        binding = PreviewActivityAllFiltersBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun isFirstInit(): Boolean = FirstInitUtils.isFirstInit()
    
    /**
     * Reads the intent extras, schedules any automatic exchange, creates both view models and
     * builds the grid. fromEditPage and isPictureMode must be read before setupRecyclerView,
     * because the adapter receives them at construction.
     */
    override fun initView() {

        Logger2.trackEvent("filterPage_all_beginTime")
        Logger2.trackEvent("allFilterPage_show")


        fromEditPage = intent.getBooleanExtra(EXTRA_FROM_EDIT_PAGE, false)

        
        isPictureMode = intent.getBooleanExtra(EXTRA_PICTURE_MODE, true)
        Logger2.info(TAG, "fromEditPage = $fromEditPage, isPictureMode = $isPictureMode")

        
        // An empty or missing array leaves highlightFilterIds null, so showHighlightFilter later
        // returns without doing anything.
        val highlightIds = intent.getStringArrayExtra(EXTRA_HIGHLIGHT_FILTER_IDS)
        if (!highlightIds.isNullOrEmpty()) {
            highlightFilterIds = highlightIds.toList()
            Logger2.debug(TAG, "需要高亮的滤镜: $highlightFilterIds", null)
        }
        

        // The extra holds a JSON array of codes. A parse failure yields null, and "[]" yields an
        // empty list; in both cases the batch branch below is skipped.
        val redeemCodeListJson = intent.getStringExtra(EXTRA_REDEEM_CODE_LIST_JSON)
        if (!redeemCodeListJson.isNullOrEmpty()) {
            redeemCodeList = parseRedeemCodeListJson(redeemCodeListJson)
            Logger2.debug(TAG, "解析 redeemCodeList: ${redeemCodeList?.size} 个兑换码", null)
            redeemCodeList?.forEach { code ->
                androidx.paging.AppHelpers.logInfo("redeemCode=", code, TAG, null)
            }
        }
        

        // A single code takes precedence over the list, because the batch branch runs only when
        // EXTRA_REDEEM_CODE is null or empty. Both paths are posted to run on a later main-thread
        // pass rather than inside initView. The !! is covered by the isNullOrEmpty check just
        // above.
        val exchangeCode = intent.getStringExtra(EXTRA_REDEEM_CODE)
        if (!exchangeCode.isNullOrEmpty()) {
            Logger2.debug(TAG, "收到兑换码: $exchangeCode", null)
            binding.root.post {
                autoProcessExchange(exchangeCode)
            }
        } else if (!redeemCodeList.isNullOrEmpty()) {

            Logger2.debug(TAG, "准备执行批量兑换: ${redeemCodeList?.size} 个兑换码", null)
            binding.root.post {
                autoProcessBatchExchange(redeemCodeList!!)
            }
        }
        
        // Both view models are scoped to this activity, so they survive configuration changes
        // together with it.
        viewModel = ViewModelProvider(this)[AllFiltersViewModel::class.java]
        themesViewModel = ViewModelProvider(this)[ThemesViewModel::class.java]


        // Switched off on this screen's ThemesViewModel before handleDownloadRequest can call
        // loadThemeRes on it.
        themesViewModel.useDeviceList = false

        
        // In this full-screen activity the root gets top padding equal to the status bar height,
        // so content starts below the status bar.
        val statusBarHeight = BarUtils.getStatusBarHeight(this)
        binding.root.setPadding(
            binding.root.paddingLeft,
            statusBarHeight,
            binding.root.paddingRight,
            binding.root.paddingBottom
        )
        
        blurLayoutManager = BlurLayoutManager(this)
        blurLayoutManager?.addLayout(binding.blurVipBanner)
        
        setupRecyclerView()
        changeBannerBg()
        showReelUpgradeDialog()
        

        // The exchange bar is forced visible. showNewRewardGuide reads its height to keep the
        // highlight clear of the bar.
        binding.flExchangeFilter.visibility = android.view.View.VISIBLE

        
        Logger2.info(TAG, "初始化完成，滤镜选中状态从数据库加载")
    }
    
    /**
     * The dialog is shown only while key_is_show_reel_upgrade is true and key_fresh_user is false.
     * Both default to true, so with neither key stored it never appears. Only confirming clears
     * the flag, so closing it any other way lets it appear again on a later visit.
     */
    private fun showReelUpgradeDialog() {
        val spUtils = SpUtils.getInstance("preview")
        
        val isShowReelUpgrade = spUtils.preferences.getBoolean("key_is_show_reel_upgrade", true)
        if (!isShowReelUpgrade) {
            return
        }
        
        val isFreshUser = spUtils.preferences.getBoolean("key_fresh_user", true)
        if (isFreshUser) {
            return
        }
        
        val dialog = ReelUpgradeDialogFragment.newInstance()
        dialog.setOnConfirmCallback {
            spUtils.putBoolean("key_is_show_reel_upgrade", false)
        }
        dialog.show(supportFragmentManager, "reel_upgrade")
    }
    
    /**
     * Returns the array's elements in order through getString, or null on any exception, such as
     * malformed JSON.
     */
    private fun parseRedeemCodeListJson(json: String): List<String>? {
        return try {
            val jsonArray = JSONArray(json)
            val list = mutableListOf<String>()
            for (i in 0 until jsonArray.length()) {
                list.add(jsonArray.getString(i))
            }
            list
        } catch (e: Exception) {
            Logger2.error(TAG, "解析 redeemCodeList JSON 失败", e)
            null
        }
    }
    
    /**
     * The code is stored so the result handlers can report it with the result event. Loading
     * starts on a post, and the outcome arrives through exchangeResultLiveData or
     * exchangeErrorLiveData.
     */
    private fun autoProcessExchange(exchangeCode: String) {
        currentExchangeCode = exchangeCode

        binding.loadingView.post {
            binding.loadingView.startLoading()
        }
        viewModel.processExchange(this, exchangeCode)
    }
    
    /**
     * Nothing is stored for a batch; the outcome arrives through batchExchangeResultLiveData or
     * batchExchangeErrorLiveData, whose handlers stop the loading view and clear redeemCodeList.
     */
    private fun autoProcessBatchExchange(redeemCodeList: List<String>) {
        cn.fly.commons.LogHelpers.logInfo("自动执行批量兑换: ", redeemCodeList.size, " 个兑换码", TAG, null)

        binding.loadingView.post {
            binding.loadingView.startLoading()
        }
        viewModel.processBatchExchange(this, redeemCodeList)
    }
    
    /**
     * Starts the list load. The banner and subscription texts are posted to a later main-thread
     * pass, and checkRedeemCodeTips runs here without an anchor view.
     */
    override fun initData() {

        viewModel.loadAllFilters()

        binding.root.post {
            setupVipBanner()
            setupSubscriptionTexts()
        }

        viewModel.checkRedeemCodeTips(this)
    }

    /**
     * With the banner, 49dp is added on top of the current bottom padding. Without it, the bottom
     * padding is set outright to 16dp. The footer is refreshed on a later pass, and only once the
     * lateinit adapter exists.
     */
    private fun adjustRecyclerViewPadding(showVipBanner: Boolean) {
        if (showVipBanner) {
            val bannerPadding = DensityUtils.dp2px(this, 49f)
            binding.recyclerView.setPadding(
                binding.recyclerView.paddingLeft,
                binding.recyclerView.paddingTop,
                binding.recyclerView.paddingRight,
                binding.recyclerView.paddingBottom + bannerPadding
            )
        } else {
            binding.recyclerView.setPadding(
                binding.recyclerView.paddingLeft,
                binding.recyclerView.paddingTop,
                binding.recyclerView.paddingRight,
                DensityUtils.dp2px(this, 16f)
            )
        }


        if (::adapter.isInitialized) {
            binding.recyclerView.post {
                adapter.refreshFooter()
            }
        }
    }

    /**
     * The exchange button opens the input dialog only through KLoginUtils.runOnCheckLogin. The
     * about button fetches tips anchored to itself.
     */
    override fun initListener() {
        binding.ivBack.setOnClickListener { handleBackPressed() }

        binding.constVipBanner.setOnClickListener {
            Logger2.trackEvent("filterPage_vipBanner_click")
            handleVipBannerClick()
        }

        binding.flExchangeFilter.setOnClickListener {
            KLoginUtils.runOnCheckLogin(this) {
                popExchangeInput()
                Logger2.trackEvent("filterPage_redeemFilter_click")
            }
        }

        binding.ivExchangeFilterAbout.setOnClickListener {
            showExchangeFilterAboutPop(binding.ivExchangeFilterAbout)
            Logger2.trackEvent("filterPage_redeemHint_click")
        }
        
        // observeViewModel uses the adapter inside its observers, so setupRecyclerView, called
        // from initView, has to have created it first.
        setupBackPressedCallback()
        
        observeViewModel()
    }
    
    /**
     * The adapter gets two callbacks: a tap that toggles collection of a filter, and a sample
     * action that opens showFilterSample.
     */
    private fun setupRecyclerView() {
        adapter = AllFiltersAdapter(
            applicationContext,
            fromEditPage,
            isPictureMode,
            { filter, pos ->
                androidx.paging.AppHelpers.logDebug("用户点击滤镜: ", filter.name, TAG)
                // A null name or key becomes "", so both the analytics call and the selection
                // lookup receive a string. isSelected is read before the toggle, so a filter that
                // was selected reports the uncollect event.
                val filterName = filter.name ?: ""
                val filterKey = filter.key ?: ""
                val isSelected = viewModel.isFilterSelected(filterKey)
                androidx.paging.AppHelpers.reportEvent("value", filterName, "filterPage_all_filterSelect_click")
                if (isSelected) {
                    androidx.paging.AppHelpers.reportEvent("filter", filterName, "allFilterPage_filterUncollect_click")
                } else {
                    androidx.paging.AppHelpers.reportEvent("filter", filterName, "allFilterPage_filterCollect_click")
                }
                // The selection is toggled first, then only that item is rebound through the
                // "selection" payload. The feedback plays only when a view holder is currently
                // bound at pos.
                viewModel.toggleFilterSelection(filter)
                adapter.notifyItemChanged(pos, "selection")
                
                binding.recyclerView.findViewHolderForAdapterPosition(pos)?.itemView?.let { view ->
                    TouchFeedbackHelper.playClickFeedback(view)
                }
            },
            { filter, pos ->
                showFilterSample(filter, pos)
            }
        )

        
        // Three columns. View types 0 and 2 span all 3, so an item of either type sits alone on
        // its row, while three items of another type share one row.
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapter.getItemViewType(position)
                // 类型 0 和 2 占满一整行
                return when (viewType) {
                    0, 2 -> 3
                    else -> 1
                }
            }
        }

        
        binding.recyclerView.apply {
            layoutManager = gridLayoutManager
            // With no item animator, payload rebinds and download progress updates redraw in place
            // without change animations.
            itemAnimator = null
            adapter = this@AllFiltersActivity.adapter

        }
        

        // Tab clicks are only tracked here; the tab bar itself drives scrolling once
        // attachToRecyclerView links it to the grid.
        binding.tabBar.onTabClick = { index, tagName ->

            Logger2.trackEventWithProps("allFilterPage_tab_click", mapOf("tabname" to tagName))
        }
        

        binding.tabBar.attachToRecyclerView(binding.recyclerView)
    }
    
    /**
     * Binds every view-model stream to the UI. The selection observer also maintains the
     * back-press baseline, and the download observer links ThemesViewModel back to the adapter and
     * to AllFiltersViewModel.
     */
    private fun observeViewModel() {
        viewModel.groupedItemsLiveData.observe(this) { items ->
            Logger2.info(TAG, "收到分组数据: ${items.size}项")
            // showHighlightFilter reads highlightFilterIds before it is cleared, so the intent
            // highlight runs for the first list only, not after later refreshes. Section positions
            // are rebuilt from Header items so the tabs map to indexes in the new list.
            adapter.submitListAutoFooter(items)
            showHighlightFilter()
            highlightFilterIds = null
            binding.tabBar.buildSectionPositions(items) { item ->
                item is AllFilterListItem.Header
            }
        }
        
        viewModel.tagNamesLiveData.observe(this) { tagNames ->
            androidx.paging.AppHelpers.logDebug("收到标签列表: ", tagNames.joinToString(), TAG)
            binding.tabBar.setupTabs(tagNames)
            // The footer is enabled only when there is more than one tag; a list with a single tag
            // gets no footer.
            adapter.setFooterEnabled(tagNames.size > 1)
        }
        
        viewModel.selectedFiltersLiveData.observe(this) { selectedKeys ->
            androidx.paging.AppHelpers.logDebug("选中滤镜变化: ", selectedKeys.joinToString(), TAG)
            adapter.setSelectedFilters(selectedKeys)
            updateSubtitle(selectedKeys.size)
            
            // Outside the film skin, a count of 0 or 1 marks the minimum as reached; for example,
            // one collected filter gives true and two give false. With the film skin it is never
            // marked as reached.
            val isMinSelectionReached = if (SkinUtils.isFilmSkinEnabled()) {

                false
            } else {
                selectedKeys.size <= 1
            }
            adapter.setMinSelectionReached(isMinSelectionReached)
            
            // The first emission becomes the baseline for handleBackPressed. After an exchange
            // sets needUpdateInitialKeysOnNextRefresh, the next emission replaces the baseline
            // once, so selection changes brought by that refresh are not treated as user changes
            // on back.
            if (!hasRecordedInitialKeys) {
                hasRecordedInitialKeys = true
                initialSelectedFilterKeys = selectedKeys
            } else if (needUpdateInitialKeysOnNextRefresh) {
                needUpdateInitialKeysOnNextRefresh = false
                initialSelectedFilterKeys = selectedKeys
            }
        }
        
        // The grid is hidden while loading and shown again when loading ends.
        viewModel.loadingLiveData.observe(this) { isLoading ->
            binding.recyclerView.visibility = if (isLoading) View.GONE else View.VISIBLE
        }
        
        viewModel.downloadRequestLiveData.observe(this) { filter ->
            filter?.let {
                handleDownloadRequest(it)
            }
        }
        
        // Progress reaches the adapter only while the activity is neither finishing nor destroyed,
        // and a failure there is logged. The state is then copied into downloadStatusLiveData for
        // other observers of the view model.
        themesViewModel.downloadLiveData.observe(this) { state ->

            state?.let {
                LogBuilderPrinter.appendAndLog(
                    StringBuilder("ThemesViewModel 下载状态变化: key=").append(it.mKey)
                        .append(", status=").append(it.mDownloadStatus).append(", progress="),
                    it.mProgress,
                    TAG
                )

                try {
                    if (!isFinishing && !isDestroyed) {
                        adapter.updateDownloadStatus(it.mKey ?: "", it.mDownloadStatus, it.mProgress)
                    }
                } catch (e: Exception) {
                    Logger2.error(TAG, "更新下载状态失败", e)
                }

                viewModel.downloadStatusLiveData.value = it

                // Analytics fire only for downloads tagged with both a name and a phase, as
                // handleDownloadRequest does. Status 2 sends the pair of success events, status 0
                // sends the pair of fail events, and any other status sends none.
                if (!it.getFilterName().isNullOrEmpty() && !it.getDownloadPhase().isNullOrEmpty()) {
                    when (it.mDownloadStatus) {
                        2 -> {
                            Logger2.trackEventWithProps("filterSlider_filterPackDownload_success", mapOf(
                                "filter" to it.getFilterName(),
                                "phase" to it.getDownloadPhase()
                            ))
                            Logger2.trackEventWithProps("filterPackDownload_success", mapOf(
                                "filter" to it.getFilterName(),
                                "phase" to it.getDownloadPhase()
                            ))
                        }
                        0 -> {
                            Logger2.trackEventWithProps("filterSlider_filterPackDownload_fail", mapOf(
                                "filter" to it.getFilterName(),
                                "phase" to it.getDownloadPhase()
                            ))
                            Logger2.trackEventWithProps("filterPackDownload_fail", mapOf(
                                "filter" to it.getFilterName(),
                                "phase" to it.getDownloadPhase()
                            ))
                        }
                    }
                }

                // A download reaching status 2 selects its filter through selectFilter(f, true),
                // which flows back through the selection observer to the subtitle and the grid.
                // Keys the view model cannot resolve are skipped.
                if (it.mDownloadStatus == 2) {
                    it.mKey?.let { key ->
                        val filter = viewModel.getFilterByKey(key)
                        filter?.let { f ->
                            androidx.paging.AppHelpers.logDebug("滤镜下载完成，自动选中: ", f.name, TAG)
                            viewModel.selectFilter(f, true)
                        }
                    }
                }
            }
        }
        
        // Single and batch exchange outcomes each have a success stream and an error stream; null
        // values are ignored.
        viewModel.exchangeResultLiveData.observe(this) { result ->
            result?.let { handleExchangeSuccess(it) }
        }
        
        viewModel.exchangeErrorLiveData.observe(this) { errorMsg ->
            errorMsg?.let { handleExchangeError(it) }
        }
        

        viewModel.batchExchangeResultLiveData.observe(this) { result ->
            result?.let { handleBatchExchangeSuccess(it) }
        }
        
        viewModel.batchExchangeErrorLiveData.observe(this) { errorMsg ->
            errorMsg?.let { handleBatchExchangeError(it) }
        }
        

        // Tips results end the loading view that showExchangeFilterAboutPop started, whether the
        // request succeeds or fails.
        viewModel.redeemCodeTipsLiveData.observe(this) { desc ->
            desc?.let { handleRedeemCodeTipsSuccess(it) }
        }
        
        viewModel.redeemCodeTipsErrorLiveData.observe(this) { errorMsg ->
            errorMsg?.let { handleRedeemCodeTipsError(it) }
        }
        
        // Once subscription info is preloaded, prices are refreshed for non-VIP users only, and
        // only while the activity is alive. A false or null value does nothing.
        LiveDataBus.InstanceHolder.INSTANCE
            .getChannel("event_subscription_info_preloaded")
            .observe(this) { isPreloaded ->
                if (isPreloaded == true) {
                    if (!isFinishing && !isDestroyed) {
                        try {
                            Logger2.debug(TAG, "Subscription info preloaded, refreshing subscription texts", null)

                            if (!TokenRequest.isVip()) {
                                setupSubscriptionTexts()
                            }
                        } catch (e: Exception) {
                            Logger2.error(TAG, "Error refreshing subscription texts", e)
                        }
                    } else {
                        Logger2.debug(TAG, "Activity is finishing or destroyed, skip refreshing subscription texts", null)
                    }
                }
            }

    }

    /**
     * Formats the collected count into the subtitle string; it runs on every selection emission.
     */
    private fun updateSubtitle(selectedCount: Int) {
        binding.tvSubtitle.text = getString(R.string.preview_collected_filters_count, selectedCount)
    }
    
    /**
     * A null key ends the request silently. Without a network connection, a toast and the fail
     * events are sent, the item is marked status 0 with progress 0, and no download starts.
     */
    private fun handleDownloadRequest(filter: com.renvizo.preview.db.entity.ThemeEntity) {
        val key = filter.key ?: return
        Logger2.info(TAG, "处理下载请求: ${filter.name} ($key)")
        
        val filterName = filter.name ?: ""
        
        val isNetworkConnected = NetworkUtils.isNetworkConnected()
        
        if (!isNetworkConnected) {
            Logger2.warn(TAG, "网络未连接，无法下载滤镜: $filterName", null)
            ToastUtils.showToastRes(R.string.commons_tips_not_net_failed, Toast.LENGTH_SHORT)
            
            Logger2.trackEventWithProps("filterSlider_filterPackDownload_fail", mapOf(
                "filter" to filterName,
                "phase" to "滤镜页收藏"
            ))
            Logger2.trackEventWithProps("filterPackDownload_fail", mapOf(
                "filter" to filterName,
                "phase" to "滤镜页收藏"
            ))
            
            ThemeDownloadBean(key, 0, 100).mDownloadStatus = 0
            try {
                if (!isFinishing && !isDestroyed) {
                    adapter.updateDownloadStatus(key, 0, 0)
                }
            } catch (e: Exception) {
                Logger2.error(TAG, "更新下载失败状态时出错", e)
            }
            return
        }
        
        // With a network connection, the item is marked status 1 at progress 0 before loadThemeRes
        // starts. Later states arrive through themesViewModel.downloadLiveData.
        val needUpdate = filter.needUpdate()
        val filterNameForLog = filter.name ?: ""
        Logger2.info(TAG, "开始下载滤镜: $filterNameForLog, needUpdate=$needUpdate")
        
        Logger2.trackEventWithProps("filterSlider_filterPackDownload_start", mapOf(
            "filter" to filterNameForLog,
            "phase" to "滤镜页收藏"
        ))
        Logger2.trackEventWithProps("filterPackDownload_start", mapOf(
            "filter" to filterNameForLog,
            "phase" to "滤镜页收藏"
        ))
        
        ThemeDownloadBean(key, 0, 100).mDownloadStatus = 1
        try {
            if (!isFinishing && !isDestroyed) {
                adapter.updateDownloadStatus(key, 1, 0)
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "更新下载中状态时出错", e)
        }
        
        themesViewModel.loadThemeRes(
            filter,
            needUpdate,
            -1,
            false,
            false,
            1
        )
        
        // Name and phase are attached to the bean ThemesViewModel returns for this key. This is
        // what lets the download observer send the success and fail events for this request.
        val downloadBean = themesViewModel.getDownloadBean(key)
        downloadBean.setFilterName(filterNameForLog)
        downloadBean.setDownloadPhase("滤镜页收藏")
    }
    
    /**
     * The isInitialized checks cover a destroy that happens before the back callback or the
     * adapter were created. The tab bar is detached from the grid it was attached to in
     * setupRecyclerView.
     */
    override fun onDestroy() {
        super.onDestroy()

        Logger2.trackEvent("filterPage_all_endTime")
        Logger2.trackEvent("allFilterPage_close")


        if (::backPressedCallback.isInitialized) {
            backPressedCallback.remove()
        }


        if (::adapter.isInitialized) {
            adapter.cleanup()
        }


        binding.tabBar.detachFromRecyclerView()

        
        // Pending exchange and tips references are dropped together with the activity.
        currentExchangeDialog = null
        currentExchangeCode = null
        currentRedeemCodeTipsView = null
    }

    /**
     * Returns the current keys as a String array under RESULT_SELECTED_FILTER_KEYS, sets
     * sForeground, posts filter_list_changed and then finishes. setResult comes before finish so
     * the caller receives the keys.
     */
    private fun handleConfirmClick() {
        val selectedKeys = viewModel.getSelectedFilterKeys()
        val resultIntent = Intent()
        resultIntent.putExtra(RESULT_SELECTED_FILTER_KEYS, selectedKeys.toTypedArray())
        setResult(Activity.RESULT_OK, resultIntent)
        
        BaseApplication.sForeground = true
        Logger2.info(TAG, "设置 PendingFilterListRefresh = true")
        
        LiveDataBus.InstanceHolder.INSTANCE.getChannel("filter_list_changed").postValue(true)
        Logger2.info(TAG, "发送 FILTER_LIST_CHANGED 事件")
        
        finish()
    }

    /**
     * The outline is computed from the view's current size each time it is requested, so the 12dp
     * rounding follows later size changes.
     */
    private fun changeBannerBg() {
        // 为 VIP banner 设置圆角 outline 并裁剪
        binding.constVipBanner.clipToOutline = true
        binding.constVipBanner.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, DensityUtils.dp2px(this@AllFiltersActivity, 12f).toFloat())
            }
        }
    }

    /**
     * shouldShowVipBanner is fixed at false here. As a result, the blur banner is hidden and
     * adjustRecyclerViewPadding takes its 16dp branch on every call from initData, onResume and a
     * successful purchase result. isVip only feeds the log line.
     */
    private fun setupVipBanner() {
        val isVip = TokenRequest.isVip()
        val shouldShowVipBanner = false
        
        LogPrinter.logWithFlag("VIP Banner 显示状态: $shouldShowVipBanner, Google Play: false, 是否VIP: ", isVip, TAG, null)
        
        try {
            binding.blurVipBanner.post {
                applyVipBannerVisibility(shouldShowVipBanner)
            }
        } catch (e: Exception) {
            Logger2.log("jdoe setupVipBanner")
        }
        
        adjustRecyclerViewPadding(shouldShowVipBanner)
    }
    
    /**
     * The rounded outline with the common_32dp radius is applied only once the banner has a
     * measured size; visibility is set in either case.
     */
    private fun applyVipBannerVisibility(shouldShowVipBanner: Boolean) {
        if (binding.blurVipBanner.width > 0 && binding.blurVipBanner.height > 0) {
            binding.blurVipBanner.clipToOutline = true
            val radius = resources.getDimensionPixelSize(R.dimen.common_32dp).toFloat()
            binding.blurVipBanner.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            binding.blurVipBanner.visibility = if (shouldShowVipBanner) View.VISIBLE else View.GONE
        }
        binding.blurVipBanner.visibility = if (shouldShowVipBanner) View.VISIBLE else View.GONE
    }

    /**
     * Builds the banner texts from prices cached in SPGlobal.nameSPUtils and from the free-trial
     * day count. Any exception is logged and leaves the earlier texts in place.
     */
    private fun setupSubscriptionTexts() {
        if (isFinishing || isDestroyed) {
            Logger2.debug(TAG, "Activity is finishing or destroyed, skip setupSubscriptionTexts", null)
            return
        }
        
        try {

            val nameSPUtils = SPGlobal.nameSPUtils
            
            val freeDays = AppUtils.getFreeTrialDays()
            val weekPrice = nameSPUtils.preferences.getString("key_week_price_cache", "")
            val originalPrice = nameSPUtils.preferences.getString("key_week_original_price_cache", "")
            val freeInstructions = nameSPUtils.preferences.getString("key_free_instructions_cache", "")
            
            // For example, freeDays 7 formats the unlimited-access string with 7, while 0 or a
            // negative count falls back to the plain unlock text.
            val hasFreeTrial = freeDays > 0
            
            Logger2.debug(TAG, "setupSubscriptionTexts: freeDays=$freeDays, weekPrice=$weekPrice, hasFreeTrial=$hasFreeTrial, freeInstructions=$freeInstructions", null)
            

            if (hasFreeTrial) {
                binding.tvUnlockProMode.text = getString(R.string.preview_get_days_unlimited_pro_access, freeDays)
            } else {
                binding.tvUnlockProMode.text = getString(R.string.preview_unlock_pro_mode_amp_all_filters)
            }
            

            // With an original price, the span covers its first occurrence in the already
            // formatted text and spans exactly its length, because the string resource decides
            // where the price lands. The !! follows the isEmpty check.
            if (!TextUtils.isEmpty(originalPrice)) {
                val fullText = getString(R.string.preview_then_original_price_week_cancel_anytime, originalPrice, weekPrice)
                val style = SpannableString(fullText)
                val start = fullText.indexOf(originalPrice!!)
                val end = start + originalPrice.length

                style.setSpan(ForegroundColorSpan(0x80FEE9BD.toInt()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                style.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.tvUnlockDesc.text = style
                Logger2.debug(TAG, "tv_unlock_desc text set with strikethrough original price: $fullText", null)
            } else {

                binding.tvUnlockDesc.text = getString(R.string.preview_then_price_week_cancel_anytime, weekPrice)
            }
            

            // A non-empty cached value is loaded into the top image with Glide; an empty or null
            // one hides the image.
            if (!freeInstructions.isNullOrEmpty()) {
                Glide.with(this)
                    .load(freeInstructions)
                    .into(binding.imgBannerTop)
                binding.imgBannerTop.visibility = View.VISIBLE
            } else {

                binding.imgBannerTop.visibility = View.GONE
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "Error in setupSubscriptionTexts", e)
        }
    }

    /**
     * Opens the pay page for a result under VIP_BUY_REQUEST_CODE, with slide transitions. If
     * navigation throws, a toast is shown instead.
     */
    private fun handleVipBannerClick() {
        Logger2.info(TAG, "VIP Banner 被点击，跳转到海外购买页面")
        try {
            ARouter.getInstance().build("/oversea/Pay")
                .withString("key_from", "filter_high")
                .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                .navigation(this, VIP_BUY_REQUEST_CODE)
        } catch (e: Exception) {
            Logger2.error(TAG, "跳转到VIP购买页面失败", e)
            ToastUtils.showToastDuration("跳转失败，请稍后重试", Toast.LENGTH_SHORT)
        }
    }
    
    /**
     * From the edit page, filters that do not support the current mode (isPictureMode) open no
     * sample. A negative position is logged and ignored.
     */
    private fun showFilterSample(filter: com.renvizo.preview.db.entity.ThemeEntity, pos: Int) {
        androidx.paging.AppHelpers.logDebug("显示滤镜样片: ", filter.name, TAG)

        if (fromEditPage && !filter.supportMode(isPictureMode)) {
            return
        }
        
        if (pos < 0) {
            Logger2.error(TAG, "显示滤镜样片 pos : $pos", null)
            return
        }
        
        val filterName = filter.name ?: ""
        androidx.paging.AppHelpers.reportEvent("value", filterName, "filterPage_all_showSample_click")
        
        val filterNameStr = filter.name ?: ""
        Logger2.trackEventWithProps("allFilterPage_viewSample_click", mapOf("filter" to filterNameStr))
        
        // When the red dot applies to this filter on this page, the item is rebound and the
        // current time is saved as its last click time through the theme DAO.
        if (filter.isEnableRedDotForAllFilterPage()) {
            adapter.notifyItemChanged(pos, "selection")
            filter.setLastClickTime(System.currentTimeMillis())
            ResourceDataBase.DatabaseHolder.instance.getThemeDao().updateTheme(filter)
        }
        
        try {

            val dialog = FilterSampleDialogFragment.newInstance(filter.key, fromEditPage)
            dialog.sampleListener = object : CaptureListener {
                override fun onShow() {}
                override fun onHidden() {}
                // The filter is selected first, and any failure is only logged so navigation still
                // happens. From the edit page, the key is returned under RESULT_SELECT_KEY;
                // otherwise the preview page opens with select_key. This activity finishes in both
                // cases.
                override fun onCaptureClick() {
                    androidx.paging.AppHelpers.logDebug("样片弹窗中点击拍摄/立即使用按钮, fromEditPage=", fromEditPage, TAG)
                    


                    try {
                        viewModel.selectFilter(filter, false)
                    } catch (e: Exception) {
                        cn.fly.commons.LogHelpers.logError("将滤镜加入常用列表失败: ", filter.key, TAG, e)
                    }
                    
                    if (fromEditPage) {


                        val resultIntent = Intent()
                        resultIntent.putExtra(RESULT_SELECT_KEY, filter.key)
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    } else {

                        ARouter.getInstance().build("/preview/Preview")
                            .withString("select_key", filter.key)
                            .navigation(this@AllFiltersActivity)

                        finish()
                    }
                }
            }
            dialog.show(supportFragmentManager, "filter_sample")
        } catch (e: Exception) {
            Logger2.error(TAG, "显示滤镜样片失败", e)
            ToastUtils.showToastDuration("显示样片失败", Toast.LENGTH_SHORT)
        }
    }
    
    /**
     * Stores the anchor and starts loading; handleRedeemCodeTipsSuccess or
     * handleRedeemCodeTipsError then stops loading and clears the anchor.
     */
    private fun showExchangeFilterAboutPop(view: View) {
        currentRedeemCodeTipsView = view

        binding.loadingView.startLoading()
        viewModel.checkRedeemCodeTips(this)
    }
    
    /**
     * The anchor is read before it is cleared. A null anchor, as for the tips request made in
     * initData, shows no popup.
     */
    private fun handleRedeemCodeTipsSuccess(desc: String) {
        val view = currentRedeemCodeTipsView

        binding.loadingView.stopLoading()
        currentRedeemCodeTipsView = null
        
        view?.let {
            showAboutPop(it, desc)
        }
    }
    
    /**
     * A null or empty message shows no toast; loading stops either way.
     */
    private fun handleRedeemCodeTipsError(errorMsg: String?) {

        binding.loadingView.stopLoading()
        currentRedeemCodeTipsView = null
        
        if (!errorMsg.isNullOrEmpty()) {
            ToastUtils.showToast(errorMsg)
        }
    }

    /**
     * Runs only while intent highlight ids are still set, and starts the guide 500 ms after the
     * list is submitted. An empty list of ids schedules nothing.
     */
    private fun showHighlightFilter() {
        val filterIds = highlightFilterIds ?: return
        
        Logger2.info(TAG, "如果有需要高亮的滤镜，显示高亮引导")
        

        if (filterIds.isNotEmpty()) {
            binding.recyclerView.postDelayed({
                showNewRewardGuide(filterIds)
            }, 500)
        }
    }

    /**
     * Wraps a single id so callers reach the list-based guide.
     */
    fun showNewRewardGuide(filterId: String) {
        showNewRewardGuide(listOf(filterId))
    }

    /**
     * Each id maps to the first adapter position of a Filter item with that entity id, and ids
     * that are not found are skipped. The first found position is scrolled toward the centre, and
     * 100 ms later the visible ones are highlighted.
     */
    fun showNewRewardGuide(filterIds: List<String>) {
        Logger2.debug(TAG, "showNewRewardGuide 开始，filterIds: $filterIds", null)
        
        if (filterIds.isEmpty()) {
            Logger2.warn(TAG, "滤镜 ID 列表为空", null)
            return
        }
        
        val currentList = adapter.currentList
        val filterItems = currentList.filterIsInstance<AllFilterListItem.Filter>()
        Logger2.debug(TAG, "当前列表滤镜数量: ${filterItems.size}, 前10个ID: ${filterItems.take(10).map { it.entity.id }}", null)
        
        val positions = mutableListOf<Int>()
        for (filterId in filterIds) {
            val position = adapter.currentList.indexOfFirst { item ->
                item is AllFilterListItem.Filter && item.entity.id == filterId
            }
            Logger2.debug(TAG, "查找滤镜 ID: $filterId, 位置: $position", null)
            
            if (position >= 0) {
                positions.add(position)
            } else {
                LogPrinter.logWithValue("未找到滤镜 ID: ", filterId, TAG, null)
            }
        }
        
        Logger2.debug(TAG, "找到的位置: $positions", null)
        
        if (positions.isEmpty()) {
            Logger2.warn(TAG, "未找到任何有效滤镜", null)
            return
        }
        
        // Worked example: a grid 2000 px high with a 200 px bar gives 1800 px. A width of 1080 px
        // over 3 spans gives an estimated item height of 360 px, so the offset is (1800 - 360) / 2
        // = 720 px. A negative offset is clamped to 0.
        val bottomBarHeight = if (binding.flExchangeFilter.visibility == View.VISIBLE) {
            binding.flExchangeFilter.height
        } else {
            0
        }
        
        val layoutManager = binding.recyclerView.layoutManager as? GridLayoutManager
        val firstPosition = positions.first()
        val recyclerViewHeight = binding.recyclerView.height - bottomBarHeight
        val itemHeight = (binding.recyclerView.width / (layoutManager?.spanCount ?: 3))
        val centerOffset = (recyclerViewHeight - itemHeight) / 2
        
        Logger2.debug(TAG, "滚动参数: recyclerViewHeight=$recyclerViewHeight, itemHeight=$itemHeight, centerOffset=$centerOffset, bottomBarHeight=$bottomBarHeight", null)
        
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(firstPosition, maxOf(centerOffset, 0))
        } else {
            binding.recyclerView.scrollToPosition(firstPosition)
        }
        
        // The overlay is built 100 ms after the scroll request, from whichever view holders are
        // bound at that moment.
        binding.recyclerView.postDelayed({
            showHighlightOverlay(positions, bottomBarHeight)
        }, 100)
    }
    
    /**
     * An item counts as visible when it overlaps the grid's on-screen area above the bar. For
     * example, with the grid top at 300, height 1800 and bar 200, the bottom is 1900, so an item
     * spanning 1850 to 2210 overlaps and is kept. Positions without a bound holder are skipped.
     */
    private fun showHighlightOverlay(positions: List<Int>, bottomBarHeight: Int) {
        val recyclerViewLocation = IntArray(2)
        binding.recyclerView.getLocationOnScreen(recyclerViewLocation)
        val recyclerViewTop = recyclerViewLocation[1]
        val recyclerViewBottom = recyclerViewTop + binding.recyclerView.height - bottomBarHeight
        
        val highlightViews = mutableListOf<View>()
        val visiblePositions = mutableListOf<Int>()
        for (position in positions) {
            val viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(position)
            viewHolder?.itemView?.let { itemView ->
                val location = IntArray(2)
                itemView.getLocationOnScreen(location)
                val itemTop = location[1]
                val itemBottom = itemTop + itemView.height
                
                val isVisible = itemTop < recyclerViewBottom && itemBottom > recyclerViewTop
                if (isVisible) {
                    highlightViews.add(itemView)
                    visiblePositions.add(position)
                    val builder = StringBuilder("滤镜位置 ")
                    androidx.paging.AppHelpers.appendAll(builder, position, " 可见，viewTop=", itemTop, ", viewBottom=")
                    androidx.paging.AppHelpers.appendAll(builder, itemBottom, ", visibleTop=", recyclerViewTop, ", visibleBottom=")
                    cn.fly.commons.LogHelpers.appendAndLogDebug(builder, recyclerViewBottom, TAG, null)
                } else {
                    val builder = StringBuilder("滤镜位置 ").append(position)
                        .append(" 不可见，viewTop=").append(itemTop).append(", viewBottom=")
                    androidx.paging.AppHelpers.appendAll(builder, itemBottom, ", visibleTop=", recyclerViewTop, ", visibleBottom=")
                    cn.fly.commons.LogHelpers.appendAndLogDebug(builder, recyclerViewBottom, TAG, null)
                }
            } ?: run {
                cn.fly.commons.LogHelpers.logInfo("滤镜位置 ", position, " 无法获取 View（不在可见区域）", TAG, null)
            }
        }
        
        if (highlightViews.isEmpty()) {
            Logger2.warn(TAG, "无法获取任何滤镜 View（可能都不在可见区域）", null)
            return
        }
        
        androidx.paging.AppHelpers.logInfo("准备显示高亮，可见滤镜数量: ", highlightViews.size, TAG, null)
        

        // Any existing overlay is removed immediately before the new one replaces it. The dismiss
        // callback nulls the field so dismissRewardGuide does not touch an overlay that is already
        // gone.
        mMultiHighlightOverlay?.dismissImmediately()
        

        mMultiHighlightOverlay = MultiHighlightOverlayView(this)
            .setMaskColor(0xCC000000.toInt())
            .setCornerRadius(16f)
            .setHighlightPadding(8f)
            .setClickOutDismiss(true)
            .setExcludeBottomHeight(bottomBarHeight)
            .addHighlightViews(highlightViews)
            .setOnHighlightClickCallback { highlightIndex ->
                onHighlightPositionClick(visiblePositions, highlightIndex)
            }
            .setOnDismissCallback {
                mMultiHighlightOverlay = null
            }
        
        // The overlay is shown on the activity's content root, with clicks outside it dismissing
        // it.
        val rootView = findViewById<ViewGroup>(android.R.id.content)!!
        mMultiHighlightOverlay?.show(rootView)
    }
    

    /**
     * highlightIndex indexes visiblePositions, which was filled in the same order as
     * highlightViews, so index 1 maps to the second visible position. The handler only logs the
     * filter's name.
     */
    private fun onHighlightPositionClick(positions: List<Int>, highlightIndex: Int) {
        val adapterPosition = positions.getOrNull(highlightIndex)
        adapterPosition?.let { position ->

            val item = adapter.currentList.getOrNull(position)
            if (item is AllFilterListItem.Filter) {
                androidx.paging.AppHelpers.logDebug("点击高亮滤镜: ", item.entity.name, TAG)

            }
        }
    }
    
    /**
     * Dismisses whichever guide or overlay is currently showing and drops the reference to it.
     */
    fun dismissRewardGuide() {
        mGuideHelper?.let {
            it.dismissGuide(true)
            mGuideHelper = null
        }
        mMultiHighlightOverlay?.let {
            it.dismiss()
            mMultiHighlightOverlay = null
        }
    }
    
    /**
     * The dialog and code are captured before the fields are cleared, because the reporting below
     * still needs the code. Filter names are joined with "、", so ["A","B"] becomes 【A】、【B】 inside
     * the toast.
     */
    private fun handleExchangeSuccess(result: ExchangeFilterResultBean) {

        val dialog = currentExchangeDialog
        val exchangeCode = currentExchangeCode
        

        binding.loadingView.stopLoading()
        dialog?.setProcessBtnSendClicked(false)
        dialog?.dismissAllowingStateLoss()
        currentExchangeDialog = null
        currentExchangeCode = null
        

        val filterNames = result.getFilterNameList()
        val toastMsg = if (!filterNames.isNullOrEmpty()) {
            val nameList = filterNames.joinToString("、") { "【$it】" }
            "🎉恭喜你已成功兑换${nameList}，快去体验吧～"
        } else {
            "🎉兑换成功，快去体验吧～"
        }
        ToastUtils.showToast(toastMsg)
        

        // Setting the flag before refreshList makes the next selection emission the new back-press
        // baseline. The highlight is scheduled 1000 ms later, on the ids the exchange returned.
        needUpdateInitialKeysOnNextRefresh = true
        viewModel.refreshList()
        

        val filterIds = result.getFilterIds()
        Logger2.debug(TAG, "单个兑换成功，filterIds: $filterIds", null)
        if (!filterIds.isNullOrEmpty()) {
            binding.root.postDelayed({
                Logger2.debug(TAG, "准备显示高亮引导（单个），filterIds: $filterIds", null)
                showNewRewardGuide(filterIds)
            }, 1000)
        } else {
            Logger2.warn(TAG, "单个兑换成功但 filterIds 为空", null)
        }

        // One success event is sent per filter name, or a single event with an empty name when the
        // list is null or empty. The result event needs a code, so it is sent only when one was
        // pending.
        val filterNameForReport = result.getFilterNameList()

        if (!filterNameForReport.isNullOrEmpty()) {
            for (filterName in filterNameForReport) {
                reportSingleRedeemSuccess(filterName, exchangeCode, result.getIsSelf(), result.getSenderUserId())
            }
        } else {
            reportSingleRedeemSuccess("", exchangeCode, result.getIsSelf(), result.getSenderUserId())
        }
        
        if (exchangeCode != null) {
            Logger2.trackEventWithProps("filterPage_redeemResult", mapOf(
                "redeem_code" to exchangeCode,
                "result" to "success"
            ))
        }
    }
    
    /**
     * Tears down the same state as the success path, shows errorMsg or the fallback text, and
     * sends the failure result event when a code was pending.
     */
    private fun handleExchangeError(errorMsg: String?) {

        val dialog = currentExchangeDialog
        val exchangeCode = currentExchangeCode
        

        binding.loadingView.stopLoading()
        dialog?.setProcessBtnSendClicked(false)
        dialog?.dismissAllowingStateLoss()
        currentExchangeDialog = null
        currentExchangeCode = null
        

        ToastUtils.showToast(errorMsg ?: "兑换失败")
        
        if (exchangeCode != null) {
            Logger2.trackEventWithProps("filterPage_redeemResult", mapOf(
                "redeem_code" to exchangeCode,
                "result" to "failure"
            ))
        }
    }


    /**
     * With zero successes, a batch of more than one code shows the generic toast; for example,
     * three codes that all fail give that toast. A single code shows its own first error message
     * if one exists.
     */
    private fun handleBatchExchangeSuccess(result: BatchExchangeFilterResultBean) {

        binding.loadingView.stopLoading()
        redeemCodeList = null
        
        if (result.getSuccessCount() == 0) {

            if (result.getTotalCount() > 1) {
                ToastUtils.showToast("兑换失败，请稍后重试")
            } else {
                val firstErrorMessage = result.getFirstErrorMessage()
                if (!firstErrorMessage.isNullOrEmpty()) {
                    ToastUtils.showToast(firstErrorMessage)
                } else {
                    ToastUtils.showToast("兑换失败，请稍后重试")
                }
            }
            Logger2.trackEventWithProps("filterPage_redeemResult", mapOf(
                "redeem_code" to "batch",
                "result" to "failure"
            ))
        } else {

            // One success event is sent per succeeded item, so a batch with two successes and one
            // failure reports two events.
            val results = result.getResults()
            if (!results.isNullOrEmpty()) {
                for (itemResult in results) {
                    if (itemResult.isSuccess()) {

                        reportRedeemSuccess(itemResult)
                    }
                }
            }
            

            val filterNames = result.getSuccessFilterNames()
            if (filterNames.isNotEmpty()) {
                val nameList = filterNames.map { "【$it】" }
                val toastMsg = "🎉恭喜你已成功兑换${nameList.joinToString("、")}，快去体验吧～"
                ToastUtils.showToast(toastMsg)
            } else if (result.getSuccessCount() > 0) {
                ToastUtils.showToast("🎉兑换成功，快去体验吧～")
            }
            
            // A refresh, a baseline update and a delayed highlight follow only when at least one
            // code succeeded, matching the single-exchange path.
            if (result.getSuccessCount() > 0) {

                needUpdateInitialKeysOnNextRefresh = true
                viewModel.refreshList()
                

                val filterIds = result.getSuccessFilterIds()
                Logger2.debug(TAG, "批量兑换成功，successFilterIds: $filterIds, size=${filterIds.size}", null)
                if (filterIds.isNotEmpty()) {
                    binding.root.postDelayed({
                        Logger2.debug(TAG, "准备显示高亮引导，filterIds: $filterIds", null)
                        showNewRewardGuide(filterIds)
                    }, 1000)
                } else {
                    Logger2.warn(TAG, "批量兑换成功但 successFilterIds 为空", null)
                }
            }
            
            Logger2.trackEventWithProps("filterPage_redeemResult", mapOf(
                "redeem_code" to "batch",
                "result" to if (result.getSuccessCount() > 0) "success" else "failure"
            ))
        }
    }
    
    /**
     * Ends the batch without any per-item data: stops loading, drops the list, shows errorMsg or
     * the fallback text, and sends a batch failure event.
     */
    private fun handleBatchExchangeError(errorMsg: String?) {

        binding.loadingView.stopLoading()
        redeemCodeList = null
        

        ToastUtils.showToast(errorMsg ?: "批量兑换失败")
        
        Logger2.trackEventWithProps("filterPage_redeemResult", mapOf(
            "redeem_code" to "batch",
            "result" to "failure"
        ))
    }
    
    /**
     * Two-button dialog built from the result's popup text. "Use" goes to goToPreviewPage, and
     * both buttons are tracked.
     */
    private fun showResultPop(result: ExchangeFilterResultBean) {

        val dialog = DoubleCheckDialog.newInstance(
            getString(R.string.preview_exchange_filter_dialog_title),
            result.getPopupText(),
            getString(R.string.preview_exchange_filter_dialog_go_to_use),
            getString(R.string.preview_exchange_filter_dialog_close)
        )
        dialog.bindOkListener {
            goToPreviewPage(result)
            Logger2.trackEventWithProps("filterPage_redeemPopup_click", mapOf("button" to "use"))
        }

        dialog.bindCancelListener {
            Logger2.trackEventWithProps("filterPage_redeemPopup_click", mapOf("button" to "cancel"))
        }
        dialog.show(this)

    }
    
    /**
     * Navigates only when the id list is non-null, passing the first id, or "" for an empty list,
     * and asking the preview page to refresh its filter list.
     */
    fun goToPreviewPage(result: ExchangeFilterResultBean) {
        if (result.getFilterIds() != null) {
            val filterIds = result.getFilterIds()!!
            val exchangeFilterId = if (filterIds.isNotEmpty()) filterIds[0] else ""
            ARouter.getInstance().build("/preview/Preview")
                .withTransition(com.renvizo.base.R.anim.kapi_slide_down_up, com.renvizo.base.R.anim.kapi_slide_up_down)
                .withBoolean("key_refresh_filter_list", true)
                .withString("key_exchange_filter_id", exchangeFilterId)
                .navigation(this)
        }
    }
    
    /**
     * Opens with empty text and the input hint. Confirming hands the dialog and the typed code to
     * processExchange. showAllowingStateLoss lets it show even after instance state has been
     * saved.
     */
    private fun popExchangeInput() {

        val dialog = ExchangeFilterInputDialog.newInstance(
            "",
            resources.getString(R.string.preview_exchange_filter_input_hint)
        ).bindOkClick { inputDialog, contentNew ->
            processExchange(inputDialog, contentNew)
            androidx.paging.AppHelpers.reportEvent("redeem_code", contentNew, "filterPage_redeemConfirm_click")
        }.bindOnKeyboardHide {
        }
        dialog.showAllowingStateLoss(supportFragmentManager, "ExchangeFilterInputDialog")
    }
    
    /**
     * The dialog and code are stored before the request so the result handlers can dismiss the
     * dialog and report the code.
     */
    private fun processExchange(dialog: ExchangeFilterInputDialog, code: String) {

        currentExchangeDialog = dialog
        currentExchangeCode = code

        binding.loadingView.post {
            binding.loadingView.startLoading()
        }

        viewModel.processExchange(this, code)
    }


    /**
     * own_redeem_code is "true" or "false" from isSelf only for codes containing "dh", and "none"
     * otherwise. from_user is "none" when the sender id is null or empty.
     */
    private fun reportRedeemSuccess(itemResult: BatchRedeemResultItem) {
        val filterName = itemResult.getFilterName() ?: ""
        val redeemCode = itemResult.getRedeemCode() ?: ""
        val senderUserId = itemResult.getSenderUserId()
        
        val ownRedeemCode = if (redeemCode.contains("dh")) {
            if (itemResult.isSelf()) "true" else "false"
        } else {
            "none"
        }
        
        val fromUser = if (senderUserId.isNullOrEmpty()) "none" else senderUserId
        
        Logger2.trackEventWithProps("filterPage_redeem_success", mapOf(
            "filter_name" to filterName,
            "redeem_code" to redeemCode,
            "own_redeem_code" to ownRedeemCode,
            "from_user" to fromUser
        ))
        val builder = StringBuilder("埋点上报 filterPage_redeem_success: filterName=")
        builder.append(filterName)
        builder.append(", redeem_code=")
        builder.append(redeemCode).append(", own_redeem_code=").append(ownRedeemCode).append(", fromUser=")
        cn.fly.commons.LogHelpers.appendAndLogInfo(builder, fromUser, TAG, null)
    }
    
    /**
     * Same event as reportRedeemSuccess, built from loose values; a null redeemCode becomes "" and
     * a null isSelf counts as false.
     */
    private fun reportSingleRedeemSuccess(
        filterName: String,
        redeemCode: String?,
        isSelf: Boolean?,
        senderUserId: String?
    ) {
        val code = redeemCode ?: ""
        
        val ownRedeemCode = if (code.contains("dh")) {
            if (isSelf == true) "true" else "false"
        } else {
            "none"
        }
        
        // Both a null and an empty sender id become "none".
        val fromUser = senderUserId?.ifEmpty { "none" } ?: "none"
        
        Logger2.trackEventWithProps("filterPage_redeem_success", mapOf(
            "filter_name" to filterName,
            "redeem_code" to code,
            "own_redeem_code" to ownRedeemCode,
            "from_user" to fromUser
        ))
        
        val builder = StringBuilder("埋点上报 filterPage_redeem_success: filterName=")
        builder.append(filterName)
        builder.append(", redeem_code=")
        builder.append(code).append(", own_redeem_code=").append(ownRedeemCode).append(", fromUser=")
        cn.fly.commons.LogHelpers.appendAndLogInfo(builder, fromUser, TAG, null)
    }

    /**
     * Only a RESULT_OK returned for VIP_BUY_REQUEST_CODE triggers the refresh, which is posted to
     * a later main-thread pass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == VIP_BUY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Logger2.info(TAG, "VIP购买成功，刷新VIP Banner显示状态")

            binding.root.post {
                setupVipBanner()
                setupSubscriptionTexts()
            }
        }
    }

    /**
     * The banner and prices are refreshed on every resume, so cached prices written while the
     * activity was paused are picked up.
     */
    override fun onResume() {
        super.onResume()

        binding.root.post {
            setupVipBanner()
            setupSubscriptionTexts()
        }
    }
}
