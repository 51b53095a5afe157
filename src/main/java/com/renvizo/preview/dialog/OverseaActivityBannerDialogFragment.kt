/*
 * Shows a banner dialog pinned to the top of the screen that slides in from above and is filled
 * from fragment arguments: title, text, icon, action image and click target. newInstance packs the
 * values into a Bundle. onViewCreated then reads them in initViews, checks the audience rule,
 * binds the views, installs swipe detection and starts the enter animation after the first layout.
 * Every animated close goes through dismissWithAnimation, which slides the root up, calls
 * dismissAllowingStateLoss and then runs the callback given to setOnDismissAction. The shared
 * flags mIsAnimating and mIsDestroyed make closing run at most once and turn late gestures, layout
 * passes and animation ends into no-ops.
 */
package com.renvizo.preview.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.renvizo.base.R.anim
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.BarUtils
import com.renvizo.common.utils.DensityUtils
import com.renvizo.network.TokenRequest
import com.renvizo.preview.R
import com.renvizo.preview.utils.HtmlTextUtils
import com.sensetime.community.utils.MainThreadUtil
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import logging.AppLogger
import router.RouterFacade
import router.SchemeRouter
import java.util.HashMap
import kotlin.math.abs

/**
 * One instance shows one banner and closes once; mIsDestroyed is never reset, so it cannot be
 * shown again after closing.
 */
class OverseaActivityBannerDialogFragment : DialogFragment() {

    private var mRootView: View? = null
    private var mIconView: ImageView? = null
    private var mMessageView: TextView? = null
    private var mTextView: TextView? = null
    private var mActionImage: ImageView? = null

    private var mBannerId: String? = null
    private var mGestureDetector: GestureDetector? = null
    /**
     * Reset on every DOWN and set when a swipe closes the banner; the root touch listener returns
     * it, so touch events are consumed only after a close gesture has been recognised.
     */
    private var mIsGestureHandled = false
    /**
     * Run only after an animated close finishes; dismissAllowingStateLoss and onDestroyView clear
     * it.
     */
    private var mOnDismissAction: (() -> Unit)? = null
    /**
     * True from the start of a close until the slide-out ends or is cancelled, so a second close
     * request while sliding is ignored.
     */
    private var mIsAnimating = false
    /**
     * Set when dismissal begins or the view is destroyed, and never cleared; gesture handlers, the
     * layout listener and the animation end all check it before acting.
     */
    private var mIsDestroyed = false

    private val topMargin = DensityUtils.dp2px(10f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.OverseaActivityBannerDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)

        dialog.window?.apply {
            // 窗口外的触摸事件继续向下传递，并允许窗口超出屏幕限制
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

            // 设置窗口位置和样式
            setGravity(Gravity.TOP)

            // With TOP gravity, full width, wrap-content height and y = 0, the window sits against
            // the top edge at the banner's own height; recalculatePosition puts y back to 0 on
            // every start.
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                y = 0
                horizontalMargin = 0f
            }
        }
        return dialog
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    /**
     * Routing dismiss() here makes any outside close play the slide-out; the actual removal
     * happens later in dismissAllowingStateLoss.
     */
    override fun dismiss() {
        dismissWithAnimation()
    }

    /**
     * 安全关闭对话框
     */
    override fun dismissAllowingStateLoss() {
        // Check-then-set makes repeated calls return at once. The callback is cleared here, so a
        // caller that wants it must read it before calling, as the animation end does.
        if (mIsDestroyed) return

        mIsDestroyed = true
        mOnDismissAction = null

        // Any exception from the base dismissal is logged and swallowed, so a close request never
        // propagates an error to its caller.
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            AppLogger.error("OverseaActivityBanner", "dismissAllowingStateLoss失败", e)
        }
    }

    override fun onStop() {
        super.onStop()
        // When the host stops, the banner is removed at once without animation, and the dismiss
        // callback is not run because dismissAllowingStateLoss clears it.
        if (!mIsDestroyed) {
            AppLogger.info("OverseaActivityBanner", "onStop - 确保退后台时收起横幅", null)
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Marks the instance destroyed so that pending gesture, layout or animation callbacks
        // return early after the views are released.
        mIsDestroyed = true
        mRootView = null
        mIconView = null
        mMessageView = null
        mTextView = null
        mActionImage = null
        mGestureDetector = null
        mOnDismissAction = null
    }

    /**
     * 对外提供的关闭方法
     */
    fun closeBanner() {
        // Same path as dismiss(); does nothing if a close is already running or done.
        dismissWithAnimation()
    }

    /**
     * 创建视图
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(R.layout.preview_dialog_oversea_activity_banner, container, false)
        // Non-null here because it was assigned from inflate on the line above.
        return mRootView!!
    }

    /**
     * 视图创建完成后的初始化
     */
    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The steps below depend on their order: initViews binds children and may already dismiss,
        // setupInitialState hides and offsets the root, and playEnterAnimation then waits for
        // layout to measure the real height.
        super.onViewCreated(view, savedInstanceState)

        //确保根视图不会拦截事件
        view.isClickable = false
        view.isFocusable = false

        // 初始化视图
        initViews()
        // 设置手势检测
        setupGestureDetector()
        // 设置初始状态
        setupInitialState()
        // 播放进场动画
        playEnterAnimation()
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the window goes back to the top edge whenever the dialog becomes
        // visible again.
        recalculatePosition()
    }

    private fun recalculatePosition() {
        // 确保窗口贴在顶部
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val context = context ?: return
        // Attributes are written back only when y has changed, which avoids a window update when
        // the banner is already at the top; a missing dialog, window or context returns without
        // change.
        val lp = window.attributes

        if (lp.y != 0) {
            lp.y = 0
            window.attributes = lp
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        val root = mRootView ?: return
        // 初始化视图
        mIconView = root.findViewById(R.id.ivIcon)
        mMessageView = root.findViewById(R.id.tvMessage)
        mTextView = root.findViewById(R.id.tvText)
        mActionImage =  root.findViewById(R.id.ivAction)
        // Without arguments the child views are found but nothing is bound and no click listener
        // is set.
        val args = arguments ?: return

        // Bundle.getString with a default also returns that default when the stored value is null,
        // so strings that newInstance stored as null read back here as "".
        val bannerId = args.getString(ARG_BANNER_ID, "")
        val bannerTitle = args.getString(ARG_BANNER_TITLE, "")
        val bannerText = args.getString(ARG_BANNER_TEXT, "")
        val iconRes = args.getString(ARG_ICON_RES, "")
        val actionImage = args.getString(ARG_ACTION_IMAGE, "")
        val scheme = args.getString(ARG_SCHEME, "")
        val schemeId = args.getString(ARG_SCHEME_ID, "")
        // Both ints fall back to 1 when newInstance left the key out, meaning the VIP click path
        // and the all-users audience.
        val jumpType = args.getInt(ARG_JUMP_TYPE, 1)
        val bannerAudience = args.getInt(ARG_BANNER_AUDIENCE, 1)//1-所有用户；2-非vip；3-新用户

        // On failure the banner is dismissed at once; onViewCreated still continues, but with
        // mIsDestroyed set, the enter-animation listener and the gesture handlers return early.
        if (!canShowBanner(bannerAudience)) {
            AppLogger.info(TAG, "Banner audience check failed, audience: $bannerAudience", null)
            dismissAllowingStateLoss()
            return
        }
        this.mBannerId = bannerId
        AppLogger.info(TAG, "OverseaActivityBannerDialogFragment received args: bannerTitle=$bannerTitle, bannerText=$bannerText, iconRes=$iconRes, actionImage=$actionImage, scheme=$scheme, schemeId=$schemeId", null)
        // Assigned before the HtmlTextUtils.parse calls below.
        HtmlTextUtils.appContext = AppUtils.getAppContext().applicationContext

        root.let { view ->
            // 设置标题（支持HTML）
            if (!bannerTitle.isNullOrEmpty()) {
                mMessageView?.text = bannerTitle?.let { HtmlTextUtils.parse(it) }
                // The title is kept to a single line; the explanatory text has no line limit.
                mMessageView?.maxLines =  1
                mMessageView?.visibility = View.VISIBLE
            } else {
                mMessageView?.visibility = View.GONE
            }

            // 设置说明文本（支持HTML）
            if (!bannerText.isNullOrEmpty()) {
                mTextView?.text = bannerText?.let { HtmlTextUtils.parse(it) }
                mTextView?.visibility = View.VISIBLE
            } else {
                mTextView?.visibility = View.GONE
            }

            // 设置图标
            mIconView?.let {
                if (!iconRes.isNullOrEmpty()) {
                    Glide.with(AppUtils.getAppContext()).load(iconRes).into(it)
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }

            // 设置右侧操作按钮图标
            mActionImage?.let {
                if (!actionImage.isNullOrEmpty()) {
                    Glide.with(AppUtils.getAppContext()).load(actionImage).into(it)
                    it.visibility = View.VISIBLE
                    // The action image leads to the same click handling as a tap on the root.
                    it.setOnClickListener { view ->
                        handleBannerClick(scheme, schemeId, jumpType)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                } else {
                    it.visibility = View.GONE
                }
            }

            // A tap anywhere on the banner triggers the action chosen by jumpType.
            view.setOnClickListener {
                handleBannerClick(scheme, schemeId, jumpType)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /**
     * 设置手势检测器
     */
    private fun setupGestureDetector() {
        // The detector receives only the events that the root's touch listener passes to it.
        mGestureDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                // Resets the flag for the new gesture; returning false here and false from the
                // touch listener leaves the DOWN event to the root's click handling.
                mIsGestureHandled = false
                return false
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                if (mIsAnimating || mIsDestroyed || e1 == null || mIsGestureHandled) return false

                // Screen y grows downward, so diffY is positive when the finger moved up.
                val diffY = e1.y - e2.y
                val diffX = abs(e2.x - e1.x)
                // The 30 dp threshold is converted to pixels; at density 3 it is 90 px.
                val threshold = 30 * resources.displayMetrics.density

                AppLogger.info(TAG, "onFling - diffY: $diffY, diffX: $diffX, velocityY: $velocityY", null)

                // 快速向上滑动检测
                if (diffY > threshold && velocityY < -300 && diffY > diffX * 1.2f) {
                    AppLogger.info(TAG, "快速上滑手势检测到，关闭横幅", null)
                    mIsGestureHandled = true
                    reportBannerClose()
                    dismissWithAnimation()
                    return true
                }
                return false
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                if (mIsAnimating || mIsDestroyed || e1 == null || mIsGestureHandled) return false

                val diffY = e1.y - e2.y
                val diffX = abs(e2.x - e1.x)

                AppLogger.info(TAG, "onScroll - diffY: $diffY, diffX: $diffX", null)

                // 慢速上滑手势检测
                if (diffY > 50 && diffY > diffX * 1.5f) {
                    AppLogger.info(TAG, "慢速上滑手势检测到，关闭横幅", null)
                    mIsGestureHandled = true
                    reportBannerClose()
                    dismissWithAnimation()
                    return true
                }
                return false
            }
        })

        // 在 onViewCreated 中设置
        mRootView?.setOnTouchListener { _, event ->
            mGestureDetector?.onTouchEvent(event)
            // 识别到上滑关闭手势时消耗事件
            mIsGestureHandled
        }
    }

    /**
     * 设置初始状态
     */
    private fun setupInitialState() {
        mRootView?.apply {
            // Hides the root and moves it above its final place so nothing shows before the enter
            // animation; the real starting offset is set again once the height is known.
            alpha = 0f
            // 向上偏移80dp，为动画做准备
            translationY = -DensityUtils.dp2px(80f).toFloat()
        }
    }

    /**
     * 播放进场动画
     */
    private fun playEnterAnimation() {
        mRootView?.let { view ->
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so that the listener runs only for the first layout pass.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (mIsDestroyed || mRootView == null) return

                    val height = view.height.toFloat()
                    // Starts one full banner height above its final place; for a height of 240 px
                    // it slides from -240 to 0 and fades in over 200 ms. A zero height falls back
                    // to 80 dp.
                    val startY = if (height == 0f) -DensityUtils.dp2px(80f).toFloat() else -height

                    // 初始化状态
                    view.apply {
                        translationY = startY
                    }
                    // 开始动画
                    view.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(ANIMATION_DURATION)
                        .setInterpolator(LinearInterpolator())
                        .start()

                    // Reached only when the banner actually animates in. Clearing the flag here
                    // makes canShowBanner reject audience-3 banners from then on.
                    reportBannerShow()
                    SPGlobal.nameSPUtils.put("key_banner_new_user", false)
                }
            })
        }
    }

    /**
     * 带动画关闭
     */
    private fun dismissWithAnimation() {
        // Guards against starting a second close during the slide-out or after dismissal.
        if (mIsAnimating || mIsDestroyed) return
        mIsAnimating = true

        val root = mRootView

        // Without a root there is nothing to animate, so the dialog closes right away.
        if (root == null) {
            try {
                // dismissAllowingStateLoss 会清空回调，需先取出
                val action = mOnDismissAction
                dismissAllowingStateLoss()
                action?.invoke()
            } catch (e: Exception) {
                AppLogger.error("OverseaActivityBanner", "关闭横幅失败", e)
            } finally {
                mIsAnimating = false
            }
            return
        }

        // Slides up by the banner's own height, always starting from translation 0; a height of
        // 240 px moves it from 0 to -240 over 200 ms.
        val targetY = -root.height.toFloat()
        val animator = ObjectAnimator.ofFloat(root, "translationY", 0f, targetY).apply {
            duration = 200L
            interpolator = AccelerateDecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    // A cancelled slide-out only clears the flag; the dialog stays open and a
                    // later close can run again.
                    mIsAnimating = false
                }
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        // If the dialog was already removed during the slide, for example by
                        // onStop, neither the dismissal nor the callback runs.
                        if (!mIsDestroyed) {
                            // dismissAllowingStateLoss 会清空回调，需先取出
                            val action = mOnDismissAction
                            dismissAllowingStateLoss()
                            action?.invoke()
                        }
                    } catch (e: Exception) {
                        AppLogger.error("OverseaActivityBanner", "关闭横幅失败", e)
                    } finally {
                        mIsAnimating = false
                    }
                }
            })
        }
        animator.start()
    }

    /**
     * 处理横幅点击
     */
    private fun handleBannerClick(scheme: String?, schemeId: String?, jumpType: Int) {
        // jumpType 1 and any unknown value open the "/oversea/Pay" route, 2 follows the scheme and
        // closes the banner, and 3 only reports the click and leaves the banner open.
        when (jumpType) {
            1 -> handleVipBannerClick()
            2 -> handleClick(scheme, schemeId)
            3 -> {
                reportBannerClick()
            }
            else -> {
                handleVipBannerClick()
            }
        }
    }

    private fun handleVipBannerClick() {
        // The click is reported before navigation; this path does not close the banner.
        reportBannerClick()
        try {
            RouterFacade.getInstance().build("/oversea/Pay")
                .withString("key_from", "shootpage_banner")
                .withTransition(anim.kapi_slide_right_in, anim.kapi_slide_left_out)
                .navigation(activity)
        } catch (e: Exception) {
        }
    }

    private fun handleClick(scheme: String?, schemeId: String?) {
        try {
            val currentActivity = activity
            // The scheme is parsed and routed after a delay of 200, the same figure as the close
            // animation's duration, while the slide-out starts at once; the activity is read
            // before the delay. This path sends reportEvent rather than reportBannerClick.
            if (!scheme.isNullOrEmpty() && currentActivity != null) {
                MainThreadUtil.runOnMainThreadDelayed(200) {
                    SchemeRouter.route(Uri.parse(scheme), "", currentActivity, false)
                }
                dismissWithAnimation()
                reportEvent(schemeId)
            } else {
                // With an empty scheme or no activity, the click only closes the banner.
                dismissWithAnimation()
            }
        } catch (e: Exception) {
            AppLogger.error("OverseaActivityBanner", "处理点击跳转失败", e)
            // On error the banner is still closed unless it is already gone.
            if (!mIsDestroyed) {
                dismissWithAnimation()
            }
        }
    }

    private fun reportBannerShow() {
        // A missing or empty id skips the report; because missing arguments read back as "", a
        // banner built without an id sends no show, click or close events.
        val bannerId = mBannerId ?: return
        if (bannerId.isNotEmpty()) {
            val map = HashMap<String, String?>().apply {
                put("bannerid", bannerId)
            }
            AppLogger.trackEvent("shootPage_Banner_show", map)
        }
    }

    /**
     * 上报横幅点击
     */
    private fun reportBannerClick() {
        val bannerId = mBannerId ?: return
        if (bannerId.isNotEmpty()) {
            val map = HashMap<String, String?>().apply {
                put("bannerid", bannerId)
            }
            AppLogger.trackEvent("shootPage_Banner_click", map)
        }
    }

    /**
     * 上报横幅关闭
     */
    private fun reportBannerClose() {
        // Called only from the two swipe-to-close paths; taps and external closes do not send it.
        val bannerId = mBannerId ?: return
        if (bannerId.isNotEmpty()) {
            val map = HashMap<String, String?>().apply {
                put("bannerid", bannerId)
            }
            AppLogger.trackEvent("shootPage_Banner_close", map)
        }
    }

    /**
     * 上报事件
     */
    private fun reportEvent(schemeId: String?) {
        // Keyed by the scheme id rather than the banner id, and sent only when that id is
        // non-empty.
        if (!schemeId.isNullOrEmpty()) {
            val map = HashMap<String, String?>().apply {
                put("alert_id", schemeId)
            }
            AppLogger.trackEvent("home_alert_click", map)
        }
    }

    /**
     * 设置关闭回调
     */
    fun setOnDismissAction(action: () -> Unit) {
        // Runs only after an animated close; a dismissal from onStop or from a failed audience
        // check skips it.
        this.mOnDismissAction = action
    }

    /**
     * 获取安全的状态栏高度
     */
    private fun getSafeInsetTop(
        window: Window,
        context: Context
    ): Int {
        return try {
            // Takes the larger top inset from system bars and display cutout; a missing or zero
            // inset, or any exception, falls back to BarUtils status-bar height.
            val rootInsets = ViewCompat.getRootWindowInsets(window.decorView)
            rootInsets?.let { insets ->
                val systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                )
                if (systemBars.top > 0) systemBars.top else null
            } ?: BarUtils.getStatusBarHeight(context)
        } catch (e: Exception) {
            AppLogger.error("OverseaActivityBanner", "获取安全区域失败", e)
            BarUtils.getStatusBarHeight(context)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun canShowBanner( bannerAudience:Int): Boolean {
        // 1 and unknown values always show; 2 shows only to non-VIP users; 3 shows until the
        // stored flag, which defaults to true, is cleared after the first shown banner.
        return when (bannerAudience) {
            1 -> true
            2 -> !TokenRequest.isVip()
            3 -> {
                SPGlobal.nameSPUtils.sharedPreferences.getBoolean("key_banner_new_user", true)
            }
            else -> true
        }
    }

    companion object {
        private const val TAG = "OverseaActivityBanner"
        private const val ARG_BANNER_ID = "banner_id"
        private const val ARG_BANNER_TITLE = "banner_title"
        private const val ARG_BANNER_TEXT = "banner_text"
        private const val ARG_ICON_RES = "icon_res"
        private const val ARG_ACTION_IMAGE = "action_image"
        private const val ARG_SCHEME = "ARG_Scheme"
        private const val ARG_SCHEME_ID = "ARG_Scheme_id"
        private const val ARG_JUMP_TYPE = "ARG_Jump_Type"
        private const val ARG_BANNER_AUDIENCE = "banner_audience"
        private const val ANIMATION_DURATION = 200L


        /**
         * Null strings are stored as null and read back as "". A null jumpType or bannerAudience
         * leaves its key out, so initViews uses 1 for it.
         */
        fun newInstance(
            bannerId: String? = null,
            bannerTitle: String? = null,
            bannerText: String? = null,
            iconRes: String? = null,
            actionImage: String? = null,
            scheme: String? = null,
            schemeId: String? = null,
            jumpType: Int? = null,
            bannerAudience: Int? = null
        ): OverseaActivityBannerDialogFragment {
            return OverseaActivityBannerDialogFragment().apply {
                this.arguments = Bundle().apply {
                    putString(ARG_BANNER_ID, bannerId)
                    putString(ARG_BANNER_TITLE, bannerTitle)
                    putString(ARG_BANNER_TEXT, bannerText)
                    putString(ARG_ICON_RES, iconRes)
                    putString(ARG_ACTION_IMAGE, actionImage)
                    putString(ARG_SCHEME, scheme)
                    putString(ARG_SCHEME_ID, schemeId)
                    jumpType?.let { putInt(ARG_JUMP_TYPE, it) }
                    bannerAudience?.let { putInt(ARG_BANNER_AUDIENCE, it) }
                }
            }
        }

    }
}
