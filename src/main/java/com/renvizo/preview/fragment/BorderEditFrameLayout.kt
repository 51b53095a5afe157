/*
 * Hosts the border-editing panel and, unless preview is switched off, a scaled preview of the
 * border above it. At construction it inflates the layout, takes the FittingConfig stored in
 * DataHolder under "border", reloads its custom params and merges the previously stored values
 * back in. loadData, called once deviceId, fitName and fitTypeName are set, fills the edit panel
 * from cached logo data and the config. It then launches a main-thread coroutine that installs the
 * border into BorderHelper and sizes the preview. Edits from OutlineEditParamView go to
 * updateLayout and OnEventListener, and are held back while onStartAnimation and onStopAnimation
 * bracket an animation. A global-layout keyboard detector lifts the panel and fades the preview,
 * and cleanup, run on detach, cancels the scope and unhooks every listener it stored.
 */
package com.renvizo.preview.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renvizo.common.R as CommonR
import com.renvizo.common.utils.CacheUtils
import com.renvizo.common.utils.DataHolder
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ScreenUtils2
import com.renvizo.common.utils.SpUtils
import com.renvizo.preview.R
import com.renvizo.preview.bean.BordBean
import com.renvizo.preview.utils.border.BorderHelper
import com.renvizo.preview.utils.border.FittingConfig
import com.renvizo.preview.utils.border.FittingCustomParam
import com.renvizo.preview.utils.border.FittingCustomParams
import com.renvizo.preview.utils.border.FittingStandardProvider
import com.renvizo.preview.widget.AccessInfo
import com.renvizo.preview.widget.OnConfigEditListener
import com.renvizo.preview.widget.OutlineEditParamView
import com.renvizo.preview.widget.OutlineLogoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import utils.Logger

/**
 * needShowEditBorderPreview set to false hides the preview column, makes the backgrounds
 * transparent, turns updateLayout into a no-op and keeps the stored custom params attached while
 * they are reloaded.
 */
class BorderEditFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val needShowEditBorderPreview: Boolean = true,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * For creating the view in code without XML attributes while still choosing the preview mode.
     */
    constructor(context: Context, needShowEditBorderPreview: Boolean) :
            this(context, null, 0, needShowEditBorderPreview)

    companion object {
        const val TAG = "BorderEditFragment"
        const val ANIM_DURATION = 100L
    }

    /**
     * Main-dispatched scope used only by installAndTestBorder; SupervisorJob keeps one failed
     * child from cancelling the scope, and cleanup cancels it.
     */
    private val viewScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private lateinit var mBorderContainerLayout: LinearLayout
    private lateinit var mOutlineEditContent: LinearLayout
    private lateinit var mBorderContainer: FrameLayout
    private lateinit var mOutlineEditParamView: OutlineEditParamView

    private lateinit var mBorderHelper: BorderHelper
    private lateinit var mMaskBg: View
    private lateinit var mKeyboardMask: View
    /**
     * Kept so that a new keyboard transition can cancel a fade still in progress before starting
     * the opposite one.
     */
    private var borderContainerAlphaAnimator: android.animation.ObjectAnimator? = null
    private var mKeyboardHeight: Float? = 0f
    /**
     * Last detected keyboard state; only a change of this flag triggers
     * onKeyboardVisibilityChanged.
     */
    private var isKeyboardVisible = false
    private var keyboardLayoutListener: android.view.ViewTreeObserver.OnGlobalLayoutListener? = null

    private var fittingConfig: FittingConfig? = null
    private var customParams: FittingCustomParams? = null
    var onEventListener: OnEventListener? = null
    private var borderLayoutChangeListener: View.OnLayoutChangeListener? = null
    private var contentLayoutChangeListener: View.OnLayoutChangeListener? = null

    /**
     * Ratio code read by updateLayout; the initial 169 matches no branch there, so until
     * setPreviewRadio is called the preview is sized as 3:4.
     */
    private var previewRadio = 169

    // 动画进行中标志：为 true 时延迟应用配置变更，动画结束后再应用
    private var animationRunning = false
    // 动画进行中是否收到配置变更回调；若有，动画结束后执行延迟更新
    private var configChangedOnAnimationRun = false

    // ========== 边框安装相关字段 ==========

    /** 设备 ID，用于读取边框列表缓存 */
    var deviceId: String? = null
    /** 边框名称，传给编辑面板的 AccessInfo */
    var fitName: String? = null
    /** 边框类型名称，传给编辑面板的 AccessInfo */
    var fitTypeName: String? = null

    /** 边框列表 Bean 缓存，供 logo 选择列表初始化使用 */
    private var cachedBean: BordBean? = null

    init {
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls in initView resolve against it.
        LayoutInflater.from(context).inflate(R.layout.preview_fragment_border_eidt, this, true)
        initView()
    }

    /**
     * Only stores the code; the preview is resized at the next updateLayout, which happens after a
     * config change, a border install or onStopAnimation.
     */
    fun setPreviewRadio(videoRatio: Int) {
        previewRadio = videoRatio
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        // 拦截所有触摸事件，不向下层传递
        setOnTouchListener { _, _ -> true }

        // The non-null assertions throw at construction if the inflated layout lacks any of these
        // ids.
        mBorderContainerLayout = findViewById(R.id.ll_border_container_layout)!!
        mOutlineEditContent = findViewById(R.id.outline_edit_content)!!
        mBorderContainer = findViewById(R.id.fl_border_container)!!
        mMaskBg = findViewById(R.id.mask_bg)!!
        mKeyboardMask = findViewById(R.id.keyboard_mask)!!
        // The mask is shown only while the keyboard is up, so a tap outside the panel hides the
        // soft input; nothing happens if the context is not an Activity.
        mKeyboardMask.setOnClickListener {
            (context as? Activity)?.let { Logger.hideSoftInput(it.currentFocus ?: it.window.decorView) }
        }
        Logger.setRoundOutline(DensityUtils.dpToPx(context, 4f).toFloat(), mBorderContainer)

        mOutlineEditParamView = findViewById(R.id.outline_edit_param_view)!!
        // Preview-less mode strips backgrounds and removes the preview column from layout, leaving
        // only the parameter panel visible.
        if (!needShowEditBorderPreview) {
            mBorderContainer.setBackgroundColor(Color.TRANSPARENT)
            mOutlineEditParamView.setBackground(0)
            mMaskBg.setBackgroundColor(Color.TRANSPARENT)
            mBorderContainerLayout.visibility = View.GONE
        }


        // Yields null when nothing is stored under "border", and most later steps then do nothing;
        // a value of another type makes the cast throw.
        fittingConfig = DataHolder.get("border") as FittingConfig?

        val tempParams = fittingConfig?.fittingCustomParams
        // tempParams was captured first, so in preview mode the stored values survive the reset
        // and are merged into the freshly reloaded params below.
        if (needShowEditBorderPreview) {
            fittingConfig?.fittingCustomParams = null
        }
        customParams = fittingConfig?.reloadCustomParams()
        // The merge needs both sides; without stored params the reloaded ones are used unchanged.
        if (tempParams != null && customParams != null) {
            mergeFittingCustomParams(tempParams, customParams!!)
        }
        mBorderHelper = BorderHelper().also {
            it.needShowEditBorderPreview = needShowEditBorderPreview
        }
        // Order matters: the edit listener must be in place before loadData feeds the panel, and
        // both size listeners are registered before the first layout pass.
        initListener()
        // 设置键盘监听
        setupKeyboardListener()
        // 根据内容高度调整边框容器的纵向偏移
        adjustBorderPosition()
    }

    private fun initListener() {
        mOutlineEditParamView.setConfigEditListener(object : OnConfigEditListener {
            // The new params replace fittingConfig.fittingCustomParams even during an animation,
            // so onStopAnimation later reads the latest value; with no fittingConfig the change is
            // dropped and nobody is notified.
            override fun onConfigChanged(config: FittingCustomParams) {
                fittingConfig?.let {
                    it.fittingCustomParams = config
                    if (animationRunning) {
                        // 动画进行中不立即应用配置，动画结束后再统一更新
                        configChangedOnAnimationRun = true
                    } else {
                        updateLayout(previewRadio)
                        onEventListener?.onConfigChanged(config)
                    }
                }
            }

            // Confirm and cancel are forwarded immediately, never deferred by the animation flag.
            override fun onConfigConfirm(config: FittingCustomParams) {
                onEventListener?.onConfigConfirm(config)
            }

            override fun onCancel() {
                onEventListener?.onCancel()
            }
        })
    }

    /**
     * Width is the screen width minus a fixed 63.69dp margin, and height follows the ratio code;
     * for example, if that margin is 191px on a 1080px screen, the width is 889, 3:4 gives 889*4/3
     * = 1185 and 9:16 gives 1580. The size is bound to the container before the ratio is applied.
     */
    private fun updateLayout(ratio: Int) {
        if (!needShowEditBorderPreview) {
            return
        }

        val screen_width = ScreenUtils2.getScreenWidth()
        val previewWith = screen_width - DensityUtils.dp2px(63.692307f)
        // ratio：11 = 1:1，34 = 3:4，916 = 9:16
        val previewHeight = when (ratio) {
            11 -> {
                previewWith
            }
            34 -> {
                (previewWith * 4.0 / 3.0).toInt()
            }
            916 -> {
                (previewWith * 16.0 / 9.0).toInt()
            }
            else -> {
                (previewWith * 4.0 / 3.0).toInt()
            }
        }

        mBorderHelper.bindContainer(
            mBorderContainer, previewWith,
            previewHeight
        )
        mBorderHelper.updateRatio(ratio)
    }

    /**
     * 销毁资源：取消协程、移除监听器、释放引用
     */
    fun cleanup() {
        // Cancelling first stops an install coroutine that has not yet run from using the helper
        // after its views are cleared.
        viewScope.cancel()
        // 1. 清空边框辅助类持有的引用
        mBorderHelper.clearBorderViews()
        // 2. 清理属性动画
        borderContainerAlphaAnimator?.cancel()
        borderContainerAlphaAnimator = null
        // 3. 清空外部监听器引用
        onEventListener = null
        mOutlineEditParamView.setConfigEditListener(null)
        // 4. 移除布局变化监听器
        borderLayoutChangeListener?.let {
            mBorderContainer.removeOnLayoutChangeListener(it)
        }
        borderLayoutChangeListener = null
        contentLayoutChangeListener?.let {
            mOutlineEditContent.removeOnLayoutChangeListener(it)
        }
        contentLayoutChangeListener = null
        // 5. 移除键盘布局监听器
        keyboardLayoutListener?.let {
            viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        keyboardLayoutListener = null
    }

    /**
     * 计算参数面板内容高度，限制在 248dp 到 350dp 之间
     */
    fun getComputedOutlineContentHeightPx(): Int {
        // Uses the params held since initView; for example, a measured 200dp comes back as 248dp
        // and 400dp as 350dp.
        val contentHeight = mOutlineEditParamView.computeContentHeightPx(customParams)
        val minHeight = resources.getDimensionPixelSize(CommonR.dimen.common_248dp)
        val maxHeight = resources.getDimensionPixelSize(CommonR.dimen.common_350dp)
        if (contentHeight > maxHeight) {
            return maxHeight
        }
        if (contentHeight < minHeight) {
            return minHeight
        }
        return contentHeight
    }

    /**
     * 根据已渲染的内容高度设置 mBorderContainerLayout 的纵向偏移：
     * - 内容高度 >= 330dp → 按 330dp 计算，额外偏移 50dp
     * - 内容高度 < 330dp → 按实际高度计算，额外偏移 70dp
     */
    private fun adjustBorderPosition() {
        val offsetDp = context.resources.getDimensionPixelSize(CommonR.dimen.common_50dp)
        val fillerOffsetDp = context.resources.getDimensionPixelSize(CommonR.dimen.common_70dp)

        val maxDp = context.resources.getDimensionPixelSize(CommonR.dimen.common_330dp)

        mOutlineEditContent.viewTreeObserver.addOnGlobalLayoutListener(
            object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val contentHeight = mOutlineEditContent.getHeight()
                    // Height is 0 before the first layout pass, so the listener keeps waiting
                    // until a positive height arrives.
                    if (contentHeight > 0) {
                        val baseHeight = if (contentHeight >= maxDp) maxDp else contentHeight
                        val gap = if (contentHeight >= maxDp) offsetDp else fillerOffsetDp
                        mBorderContainerLayout.translationY = -(baseHeight + gap).toFloat()
                        mOutlineEditContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        )

        // Kept in a field so that cleanup can remove it; unlike the one-shot listener above, this
        // one stays until cleanup.
        contentLayoutChangeListener =
            View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val contentHeight = mOutlineEditContent.getHeight()
                if (contentHeight > 0) {
                    val finalBaseHeight = if (contentHeight >= maxDp) maxDp else contentHeight
                    val finalGap = if (contentHeight >= maxDp) offsetDp else fillerOffsetDp
                    mBorderContainerLayout.translationY = -(finalBaseHeight + finalGap).toFloat()

                }
            }
        // 添加布局变化监听器
        mOutlineEditContent.addOnLayoutChangeListener(contentLayoutChangeListener)
    }

    /**
     * 处理键盘显示/隐藏时的布局调整
     */
    private fun onKeyboardVisibilityChanged(keypadHeight: Float, isVisible: Boolean) {
        // Cancels any running fade so two animators never drive alpha at once; each new fade
        // starts from the current alpha, so a reversal continues smoothly from wherever the
        // previous fade stopped.
        borderContainerAlphaAnimator?.cancel()
        if (isVisible) {
            // 当键盘显示时，将参数面板向上平移键盘高度
            mOutlineEditParamView.translationY = -keypadHeight
            mKeyboardMask.visibility = VISIBLE
        } else {
            // 当键盘隐藏时，重置为原位置
            mOutlineEditParamView.translationY = 0f
            mKeyboardMask.visibility = GONE
        }


        if (isVisible) {
            borderContainerAlphaAnimator = ObjectAnimator.ofFloat(
                mBorderContainerLayout,
                "alpha",
                mBorderContainerLayout.alpha,
                0f
            )
            borderContainerAlphaAnimator?.duration = ANIM_DURATION
            borderContainerAlphaAnimator?.interpolator = AccelerateDecelerateInterpolator()
            borderContainerAlphaAnimator?.start()
        } else {
            borderContainerAlphaAnimator = ObjectAnimator.ofFloat(
                mBorderContainerLayout,
                "alpha",
                mBorderContainerLayout.alpha,
                1f
            )
            borderContainerAlphaAnimator?.duration = ANIM_DURATION
            borderContainerAlphaAnimator?.interpolator = AccelerateDecelerateInterpolator()
            borderContainerAlphaAnimator?.start()
        }

    }

    /**
     * 设置键盘监听器
     */
    private fun setupKeyboardListener() {
        // Compares the bottom of the visible window frame with the root view height. For example,
        // with a root height of 2400 and r.bottom at 1500, the 900px gap exceeds 2400*0.15 = 360,
        // so the keyboard counts as shown, while a gap under 360 is read as no keyboard.
        keyboardLayoutListener = android.view.ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            // 获取当前窗口的可见区域
            getWindowVisibleDisplayFrame(r)
            val screenHeight = getRootView().height
            val keypadHeight = screenHeight - r.bottom
            val wasVisible = isKeyboardVisible
            isKeyboardVisible = keypadHeight > screenHeight * 0.15 // 键盘高度超过屏幕15%时认为键盘显示

            // Only transitions are reported, so a keyboard that changes height while staying open
            // does not move the panel again.
            if (wasVisible != isKeyboardVisible) {
                onKeyboardVisibilityChanged(keypadHeight.toFloat(), isKeyboardVisible)
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    fun loadData() {
        // Copied into a local so the null check holds for the block; without a deviceId the logo
        // list and panel config are skipped, but the rest of loading still runs.
        val deviceId = this.deviceId
        if (deviceId != null) {
            // For deviceId "abc" the key is "abc_2_true" in the "border_bean_cache" group.
            val tempCacheKey = deviceId + "_" + "2" + "_" + "true"
            cachedBean = CacheUtils.get(
                "border_bean_cache",
                tempCacheKey
            ) as BordBean?
            val data = ArrayList<OutlineLogoItem>()
            // Each cached logo entity becomes an OutlineLogoItem carrying its id, icon URL and
            // position in the list.
            cachedBean?.loggoEntityList?.forEachIndexed { index, baseResourceEntity ->
                data.add(
                    OutlineLogoItem(
                        baseResourceEntity.id,
                        baseResourceEntity.iconUrl,
                        index,
                        false
                    )
                )
            }
            mOutlineEditParamView.setOutlineLogoList(data)
            mOutlineEditParamView.setFittingConfig(fittingConfig)
        }
        // A default provider is built only when the config has none, and it is stored only when
        // fittingConfig exists; the saved effect id picks the spring filter for the four listed
        // themes and "XT30" with an empty key for anything else, including a missing id.
        var standardProvider = fittingConfig?.standardProvider
        if (standardProvider == null) {
            val effectId = SpUtils.getInstance("preview").preferences.getString(
                "key_effect_id",
                ""
            ) ?: ""
            val jsonResList = setOf(
                "theme_spring_cmee",
                "theme_spring_yhnn",
                "theme_spring_zzmm",
                "theme_spring_sspa"
            )
            fittingConfig?.let {
                standardProvider = FittingStandardProvider().apply {
                    if (jsonResList.contains(effectId)) {
                        setFilterKey("theme_spring_cmee")
                        setFilterName("春节滤镜")
                    } else {
                        setFilterKey("")
                        setFilterName("XT30")
                    }
                }
                it.standardProvider = standardProvider
            }
        }

        // Only logs the container size next to the size tagged on the helper's inner view; it
        // changes no layout.
        borderLayoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int,
                right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int,
                oldRight: Int, oldBottom: Int
            ) {
                val width = right - left
                val height = bottom - top

                val inlineView = mBorderHelper.innerView

                val innerViewSize = inlineView?.getTag(R.id.innerViewLayoutSize) as? Size
                val innerViewSizeWidth = innerViewSize?.width
                val innerViewSizeHeight = innerViewSize?.height
                Logger.debug(
                    TAG,
                    "onLayoutChange: ${width},${height} -> ${innerViewSizeWidth} ${innerViewSizeHeight}",
                    null
                )
            }
        }
        mBorderContainer.addOnLayoutChangeListener(borderLayoutChangeListener)



        // Missing names fall back to empty strings rather than null.
        mOutlineEditParamView.setAccessConfig(
            AccessInfo(
                fitTypeName ?: "",
                fitName ?: ""
            )
        )
        mOutlineEditParamView.setConfigParams(customParams)

        // Runs last, after the panel has its logos, config and params, so the install sees the
        // fully prepared state.
        installAndTestBorder()
    }

    private fun installAndTestBorder() {
        viewScope.launch {
            try {
                // Aborts with a log when there is no config, no install path or no outer border;
                // the preview then stays unbound.
                if (fittingConfig == null || fittingConfig!!.isInstallPathNull || !fittingConfig!!.hasOutBorder()) {
                    Logger.error(TAG, "安装失败：无法解析边框配置或没有外边框", null)
                    return@launch
                }
                if (customParams == null) {
                    Logger.error(TAG, "安装失败：customParams 为空", null)
                    return@launch
                }

                // 取默认 logo id，在 loggoEntityList 中找到对应实体，
                // 将其 iconUrl 赋给 params 中 dataType=="logo" 的参数的 src
                fittingConfig?.dependsConfig?.isDefaultLogoID?.let { id ->
                    Logger.info("defaultLogoId is ${id}")
                    // The default logo is applied only when a default id exists, the cached list
                    // has an entity with that id and the params contain a "logo" entry.
                    cachedBean?.loggoEntityList?.let { list ->
                        list.find { it.id == id }?.let { entity ->
                            fittingConfig?.fittingCustomParams?.params?.let { params ->
                                params.find { custom -> custom.dataType == "logo" }?.let { logoParam ->
                                    val src = logoParam.src
                                    val installPath = fittingConfig?.installPath
                                    val isLogoChanged =
                                        fittingConfig?.fittingCustomParams?.isLogoChanged
                                    Logger.debug(
                                        TAG,
                                        "initView: logoParam.src = ${src}, installPath ${installPath}, logoParam.isLogoChanged = ${isLogoChanged}",
                                        null
                                    )
                                    // If installPath is non-null, src is checked against it; a
                                    // null src is not treated as a match here and is handled by
                                    // the empty-src branch below.
                                    val logoSrcChanged = if (fittingConfig?.installPath != null) {
                                        logoParam.src?.contains(fittingConfig?.installPath!!) == true
                                    } else {
                                        false
                                    }
                                    // The default icon replaces src when src is empty or points
                                    // inside installPath; any other src is kept only when
                                    // isLogoChanged is true, so a logo chosen elsewhere survives
                                    // while everything else is reset to the default.
                                    if (logoParam.src.isNullOrEmpty()
                                        || logoSrcChanged
                                    ) {
                                        logoParam.src = entity.iconUrl
                                    } else if (null != fittingConfig) {
                                        if (fittingConfig!!.fittingCustomParams?.isLogoChanged == true) {

                                        } else {
                                            logoParam.src = entity.iconUrl
                                        }
                                    } else {
                                        logoParam.src = entity.iconUrl
                                    }
                                }
                            }
                        }
                    }
                }

                // An empty parameter list still installs and lays out the border, only logging a
                // warning; both paths end with setFitting followed by updateLayout.
                if (customParams?.params.isNullOrEmpty()) {
                    Logger.warn(TAG, "安装成功，但没有可自定义编辑参数", null)
                    mBorderHelper.setFitting("border_test", fittingConfig)
                    updateLayout(previewRadio)
                    return@launch
                }

                // Builds a readable dump of every param purely for the debug log below.
                val customParamsStr = buildString {
                    customParams?.params?.forEach { param ->
                        append("ID: ${param.id}\n")
                        param.dataType?.let { append("数据类型: $it\n") }
                        param.text?.let { append("文本: $it\n") }
                        param.src?.let { append("图片源: $it\n") }
                        param.show?.let { append("显示: $it\n") }
                        param.showSwitch?.let { append("显示开关: $it\n") }
                        param.editable?.let { append("可编辑: $it\n") }
                        append("---\n")
                    }
                }

                val mes = "安装成功！\n\n自定义参数：\n$customParamsStr"
                Logger.debug(TAG, mes, null)
                mBorderHelper.setFitting("border_test", fittingConfig)
                updateLayout(previewRadio)


            } catch (e: Exception) {
                Logger.error("BorderTestActivity", "安装边框资源包失败", e)
            }
        }
    }

    /**
     * The scalar fields are copied unconditionally; the per-param merge needs both lists to be
     * present.
     */
    private fun mergeFittingCustomParams(
        tempParams: FittingCustomParams,
        customParams: FittingCustomParams
    ) {
        customParams.isLogoChanged = tempParams.isLogoChanged
        customParams.customTimeMarkMills = tempParams.customTimeMarkMills
        customParams.timeMarkMode = tempParams.timeMarkMode
        (tempParams.params ?: return).let { tmpList ->
            customParams.params?.let { cpList ->
                // 构建临时列表查找表：key -> FittingCustomParam
                val tmpLookup = HashMap<String, FittingCustomParam>()
                // Params match on "id_dataType" first and fall back to id alone. For example, a
                // saved param ("t1", "text") updates a current ("t1", "time") through the id
                // table. A null id or dataType becomes "", and with duplicate ids the last saved
                // entry wins.
                tmpList.forEach { param ->
                    tmpLookup["${param.id ?: ""}_${param.dataType ?: ""}"] = param
                }
                // 构建临时列表按 id 的查找表（不区分 dataType）
                val tmpIdLookup = HashMap<String, FittingCustomParam>()
                tmpList.forEach { param ->
                    tmpIdLookup[param.id ?: ""] = param
                }
                // 合并：对于 customParams 中的参数，如果临时列表中有对应参数则用其值更新
                cpList.forEach { customParam ->
                    val key = "${customParam.id ?: ""}_${customParam.dataType ?: ""}"
                    val tmpParam = tmpLookup[key] ?: tmpIdLookup[customParam.id ?: ""]

                    // Only non-null saved values overwrite, so a saved null never erases a value
                    // the reloaded params provide.
                    tmpParam?.let { tp ->
                        // 仅在临时参数的值非 null 时覆盖，否则保留原值
                        tp.src?.let { customParam.src = it }
                        tp.text?.let { customParam.text = it }
                        tp.show?.let { customParam.show = it }
                        tp.showSwitch?.let { customParam.showSwitch = it }
                        // editable 不合并
                    }
                }
            }
        }

    }

    /**
     * After detach the scope is cancelled and the listeners are removed, and nothing here re-adds
     * them if the view is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 视图从窗口移除时清理所有资源
        cleanup()
    }

    /**
     * 标记动画开始；动画期间的配置变更延迟到动画结束后再应用。
     */
    fun onStartAnimation() {
        animationRunning = true
    }

    /**
     * 清除动画标记，若动画期间收到过配置变更，则更新布局并通知监听器。
     */
    fun onStopAnimation() {
        // Several changes made during an animation collapse into a single update, using whatever
        // params were stored last.
        animationRunning = false
        if (configChangedOnAnimationRun) {
            configChangedOnAnimationRun = false
            updateLayout(previewRadio)
            val config = fittingConfig?.fittingCustomParams
            config?.let {
                onEventListener?.onConfigChanged(it)
            }
        }
    }

    /**
     * onConfigChanged may arrive straight from an edit or later from onStopAnimation; confirm and
     * cancel are passed through unchanged from the edit panel.
     */
    interface OnEventListener {
        fun onCancel()
        fun onConfigChanged(config: FittingCustomParams)
        fun onConfigConfirm(config: FittingCustomParams)
    }
}
