/*
 * Shows a banner-style notification as a dialog window pinned to the top of the screen, with a
 * message, an optional Glide-loaded icon, an optional button and an optional deep-link scheme
 * passed in through the arguments bundle. onViewCreated wires the views, then hides the root above
 * the screen, slides it in after the first layout, and arms a 4-second timer on the main looper.
 * Swipe-up gestures, the timer, taps and dismiss() all go through dismissWithAnimation, which
 * slides the banner out and then calls dismissAllowingStateLoss. The flags mIsAnimating and
 * mIsDestroyed are shared by every path so that only one exit runs. The window's vertical offset
 * is the top safe inset plus a margin, computed when the dialog is created and again in onStart.
 */
package com.renvizo.preview.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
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
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.BarUtils
import com.renvizo.common.utils.DensityUtils
import com.renvizo.preview.R
import com.sensetime.community.utils.MainThreadUtil
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import logging.AppLogger
import router.SchemeRouter

import kotlin.math.abs

/**
 * 推送通知弹窗（从顶部滑入，支持上滑关闭、点击按钮跳转、4秒自动消失）
 */
class PushNotificationDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so the asynchronous layout, animation
     * and timer callbacks must null-check it.
     */
    private var mRootView: View? = null
    private var mIconView: ImageView? = null
    private var mMessageView: TextView? = null
    private var mButtonView: TextView? = null
    private var mGestureDetector: GestureDetector? = null
    private var mOnButtonClick: (() -> Unit)? = null

    /** 顶部边距 */
    private val topMargin = DensityUtils.dpToPx(10f)
    /**
     * Posted on a main-looper handler and removed by cancelAutoDismiss; at most one is pending,
     * because startAutoDismiss cancels any previous one first.
     */
    private var mAutoDismissRunnable: Runnable? = null
    private var mAutoDismissHandler: Handler? = null
    /**
     * Set when the exit slide starts and reset only if that animator is cancelled; while it is
     * true, gestures, the timer and further exit requests are ignored and the touch listener
     * swallows events.
     */
    private var mIsAnimating = false
    /**
     * Set by dismissAllowingStateLoss or onDestroyView and never cleared, so every later dismiss
     * request, gesture or animation callback does nothing.
     */
    private var mIsDestroyed = false
    private var mOnDestroyListener: Runnable? = null

    /** Told once when this dialog is destroyed (its host drops its reference). */
    fun setOnDestroyListener(listener: Runnable?) {
        mOnDestroyListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener runs at most once, because it is cleared right after being called.
        mOnDestroyListener?.run()
        mOnDestroyListener = null
    }

    companion object {
        private const val TAG = "PushNotificationDialog"

        private const val ARG_MESSAGE = "message"
        private const val ARG_ICON_RES = "icon_res"
        private const val ARG_BUTTON_TEXT = "button_text"
        private const val ARG_SCHEME = "ARG_Scheme"
        private const val ARG_SCHEME_ID = "ARG_Scheme_id"

        /**
         * 创建默认类型的弹窗
         */
        fun newInstance(
            message: String? = null,
            iconRes: String? = null,
            buttonText: String? = null,
            scheme: String? = null,
            schemeId: String? = null,
        ): PushNotificationDialogFragment = PushNotificationDialogFragment().apply {
            // Null arguments are stored as null values; initViews reads them with getString(key,
            // ""), which returns "" for an explicit null, so a missing icon or scheme becomes an
            // empty string.
            arguments = Bundle().apply {
                putString(ARG_MESSAGE, message)
                putString(ARG_ICON_RES, iconRes)
                putString(ARG_SCHEME, scheme)
                putString(ARG_SCHEME_ID, schemeId)
                putString(ARG_BUTTON_TEXT, buttonText)
            }
        }

        /** 自动消失时间：4秒 */
        private const val AUTO_DISMISS_DELAY = 4000L

        /** 动画时长：300ms */
        private const val ANIMATION_DURATION = 300L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before onCreateDialog builds the dialog, for the translucent
        // no-title theme to apply.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(true)
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // FLAG_NOT_TOUCH_MODAL lets touches outside the banner's bounds reach the window
                // behind it, so the screen stays usable while the banner is shown.
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                setGravity(Gravity.TOP)

                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT

                // 使用统一的安全区域获取方式
                val context = AppUtils.getAppContext()
                val safeInsetTop = getSafeInsetTop(this, context)

                // With Gravity.TOP, y is measured down from the top edge; for example, a 96 px
                // inset plus a 30 px margin (10 dp at density 3) places the banner at y = 126.
                params.y = safeInsetTop + topMargin

                AppLogger.logInfo(
                    TAG,
                    "弹窗位置: safeInsetTop=${safeInsetTop} px, topMargin=${topMargin}px, total=${safeInsetTop + topMargin}px",
                    null
                )

                // horizontalMargin is applied by the window manager as a fraction of the width, so
                // the dimension value is divided by the screen width.
                params.horizontalMargin = resources.getDimension(R.dimen.common_12dp) / resources.displayMetrics.widthPixels
                attributes = params
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(
            R.layout.preview_dialog_push_notification,
            container, false
        )
        return mRootView!!
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.isClickable = false
        view.isFocusable = false

        // Order matters: setupInitialState must hide the root before playEnterAnimation runs,
        // otherwise the banner would be visible for one frame before sliding in.
        initViews()
        setupGestureDetector()
        setupInitialState()
        playEnterAnimation()
        startAutoDismiss()
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun initViews() {
        val rootView = mRootView ?: return

        mIconView = rootView.findViewById(R.id.ivIcon)
        mMessageView = rootView.findViewById(R.id.tvMessage)
        mButtonView = rootView.findViewById(R.id.btnAction)

        arguments?.let {
            val message = it.getString(ARG_MESSAGE, "")
            val icon_res = it.getString(ARG_ICON_RES, "")
            val Scheme = it.getString(ARG_SCHEME, "")
            val SchemeId = it.getString(ARG_SCHEME_ID, "")
            val buttonText = it.getString(ARG_BUTTON_TEXT)
            mMessageView?.text = message
            mIconView?.let {
                // An empty icon string, including one that was null in the arguments, hides the
                // icon instead of loading it.
                if (icon_res.isNotEmpty()) {
                    Glide.with(AppUtils.getAppContext()).load(icon_res).into(it)
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }

            // 添加整个窗口的点击事件
            rootView.setOnClickListener { view ->
                handleClick(Scheme, SchemeId)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }

            // The button is read without a default, so both a null and an empty text hide it; when
            // it is shown, it triggers the same handleClick as a tap on the root.
            if (!buttonText.isNullOrEmpty()) {
                mButtonView?.text = buttonText
                mButtonView?.visibility = View.VISIBLE
                mButtonView?.setOnClickListener { view ->
                    handleClick(Scheme, SchemeId)
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            } else {
                mButtonView?.visibility = View.GONE
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupGestureDetector() {
        mGestureDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // e1 can be null when the gesture's down event was not seen, so the start point is
                // unknown and the fling is ignored.
                if (mIsAnimating || mIsDestroyed || e1 == null) return false
                // Screen y grows downward, so a positive deltaY means the finger moved up.
                val deltaY = e1.y - e2.y
                val deltaX = abs(e2.x - e1.x)
                val minSwipeDistance = 50 * resources.displayMetrics.density

                // Needs at least 50 dp of upward travel, an upward speed over 800 px/s (negative
                // velocityY), and vertical travel above 1.2 times the horizontal travel; at
                // density 3, a 200 px rise with 100 px sideways drift and velocityY -1200 passes
                // (200 > 150, 200 > 120).
                if (deltaY > minSwipeDistance && velocityY < -800 && deltaY > deltaX * 1.2f) {
                    AppLogger.logInfo(TAG, "上滑手势检测到，关闭弹窗", null)
                    dismissWithAnimation()
                    return true
                }
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (mIsAnimating || mIsDestroyed || e1 == null) return false
                val deltaY = e1.y - e2.y
                val deltaX = abs(e2.x - e1.x)

                // e1 is the gesture's start, so deltaY is the total drag rather than the step;
                // this threshold is 100 raw pixels, not dp: a start at y 300 and a current y of
                // 180 with 40 px sideways gives 120 > 100 and 120 > 60, so it dismisses.
                if (deltaY > 100f && deltaY > deltaX * 1.5f) {
                    AppLogger.logInfo(TAG, "慢速上滑检测到，关闭弹窗", null)
                    dismissWithAnimation()
                    return true
                }
                return false
            }
        })

        // A touch reaches the root's click listener only when the detector does not consume it and
        // no exit is running; returning true while animating blocks taps during the slide-out.
        mRootView?.setOnTouchListener { _, event ->
            (mGestureDetector?.onTouchEvent(event) ?: false) || mIsAnimating
        }
    }

    private fun setupInitialState() {
        mRootView?.apply {
            alpha = 0f
            // The 80 dp offset only hides the banner until the real height is known in
            // playEnterAnimation.
            translationY = -DensityUtils.dpToPx(80f).toFloat()
        }
    }

    private fun playEnterAnimation() {
        val rootView = mRootView ?: return

        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so that the animation starts only on the first
                // layout pass and not on every relayout.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (mIsDestroyed || mRootView == null) return

                val viewHeight = rootView.height.toFloat()
                // Height is zero before measurement, so the slide starts a full banner height
                // above its resting place, with the 80 dp offset used when the height is still
                // zero.
                val startY = if (viewHeight > 0) -viewHeight else -DensityUtils.dpToPx(80f).toFloat()

                rootView.translationY = startY
                rootView.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }
        })
    }

    private fun startAutoDismiss() {
        cancelAutoDismiss()
        mAutoDismissHandler = Handler(Looper.getMainLooper())
        mAutoDismissRunnable = Runnable {
            // The flags are checked again when the timer fires, because a swipe or tap may already
            // have started the exit or closed the dialog.
            if (!mIsDestroyed && !mIsAnimating) {
                AppLogger.logInfo(TAG, "4秒自动消失", null)
                dismissWithAnimation()
            }
        }
        mAutoDismissHandler?.postDelayed(mAutoDismissRunnable!!, AUTO_DISMISS_DELAY)
    }

    private fun cancelAutoDismiss() {
        // removeCallbacks matches the runnable instance, so the reference must be kept until it
        // has been removed; after it is nulled, a repeat call does nothing.
        mAutoDismissRunnable?.let { mAutoDismissHandler?.removeCallbacks(it) }
        mAutoDismissRunnable = null
    }

    private fun dismissWithAnimation() {
        // This guard makes every exit path run only once; the later calls from handleClick and the
        // timer return here.
        if (mIsAnimating || mIsDestroyed) return
        mIsAnimating = true
        cancelAutoDismiss()

        val rootView = mRootView
        // With no view left to animate, the dialog is closed right away.
        if (rootView == null) {
            try {
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                AppLogger.logError(TAG, "关闭弹窗失败", e)
            }
            return
        }

        // Slides from the resting position to one full height above it, matching the enter slide
        // in reverse.
        val outAnimator = ObjectAnimator.ofFloat(
            rootView,
            "translationY",
            0f,
            -rootView.height.toFloat()
        )
        outAnimator.duration = ANIMATION_DURATION
        outAnimator.interpolator = AccelerateDecelerateInterpolator()
        outAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!mIsDestroyed) {
                    try {
                        // This sets mIsDestroyed, so any request that arrives after the slide
                        // finishes is ignored.
                        dismissAllowingStateLoss()
                        mOnButtonClick?.invoke()
                    } catch (e: Exception) {
                        AppLogger.logError(TAG, "关闭弹窗失败", e)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                // Clearing the flag after a cancel lets a later gesture or request start the exit
                // again.
                mIsAnimating = false
            }
        })
        outAnimator.start()
    }

    override fun dismiss() {
        // Sends external dismiss() calls through the slide-out too, instead of closing the window
        // at once.
        dismissWithAnimation()
    }

    override fun dismissAllowingStateLoss() {
        // Marked destroyed before closing, so that pending timer, gesture and animator callbacks
        // stop at their flag checks; state loss is allowed because this also runs from onPause and
        // from animator callbacks that can fire after state is saved.
        mIsDestroyed = true
        cancelAutoDismiss()
        mOnButtonClick = null
        super.dismissAllowingStateLoss()
    }

    // 点击事件处理
    private fun handleClick(Scheme: String?, SchemeId: String?) {
        try {
            val activity = activity
            // Without a scheme or an attached activity, a tap only closes the banner.
            if (Scheme.isNullOrEmpty() || activity == null) {
                dismissWithAnimation()
                return
            }

            // 延迟执行跳转
            MainThreadUtil.runOnMainThreadDelayed(300) {
                SchemeRouter.route(Uri.parse(Scheme), "", activity, false)
            }

            // 先关闭弹窗，再执行跳转
            dismissWithAnimation()

            // 上报事件（如果有）
            reportEvent(SchemeId)
        } finally {
            // finally still asks for the exit if an earlier step throws; when the exit has already
            // started, this call returns at the guard.
            dismissWithAnimation()
        }
    }

    /**
     * 上报事件
     */
    private fun reportEvent(id: String?) {
        // TextUtils.isEmpty treats null and "" alike, so clicks without an id are not reported.
        if (TextUtils.isEmpty(id)) return
        val map = HashMap<String, String?>()
        map["alert_id"] = id
        AppLogger.logEvent("home_alert_click", map)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The flag stops the first-layout listener and the animator callbacks, which can still
        // fire after the view is destroyed.
        mIsDestroyed = true
        cancelAutoDismiss()
        mRootView = null
        mIconView = null
        mMessageView = null
        mButtonView = null
        mGestureDetector = null
        mOnButtonClick = null
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart has shown the dialog; root insets can be null before the decor
        // view is attached, so this second pass may find the real inset where onCreateDialog had
        // to use the status bar height.
        recalculatePosition()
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

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        // Leaving the screen, for example through the route in handleClick, closes the banner at
        // once without the slide; isAdded and the flag skip fragments that are already detached or
        // closed.
        if (isAdded && !mIsDestroyed) {
            AppLogger.logInfo(TAG, "onPause - 页面跳转，自动关闭弹窗", null)
            dismissAllowingStateLoss()
        }
        FragmentTrackHelper.trackFragmentPause(this)
    }

    /**
     * 重新计算弹窗位置
     */
    private fun recalculatePosition() {
        val window = dialog?.window ?: return
        val context = context ?: return

        // 使用统一的安全区域获取方式
        val safeInsetTop = getSafeInsetTop(window, context)

        // 只在位置发生变化时更新
        val params = window.attributes
        val newY = safeInsetTop + topMargin

        // The window attributes are only written when the offset actually changed, which avoids a
        // needless window update.
        if (params.y != newY) {
            params.y = newY
            window.attributes = params

            AppLogger.logInfo(
                TAG,
                "onStart 重新计算位置: safeInsetTop=${safeInsetTop} px, topMargin=${topMargin}px, total=${newY} px",
                null
            )
        }
    }

    /**
     * 获取安全区域顶部高度（统一的获取方式）
     *
     * @param window 弹窗的 Window 对象
     * @param context 上下文
     * @return 安全区域顶部高度（像素）
     */
    private fun getSafeInsetTop(window: Window, context: Context): Int {
        return try {
            // 优先使用 WindowInsets（支持刘海屏）
            val decorView = window.decorView
            val insetsCompat = ViewCompat.getRootWindowInsets(decorView)

            // The combined system-bar and display-cutout inset is tried first, then the older
            // systemWindowInsets, then the status bar height; a zero value falls through to the
            // next source.
            if (insetsCompat != null) {
                // 方法1：使用 systemBars + displayCutout
                val insets = insetsCompat.getInsets(
                    WindowInsetsCompat.Type.systemBars() or
                            WindowInsetsCompat.Type.displayCutout()
                )
                if (insets.top > 0) {
                    AppLogger.logInfo(TAG, "使用 WindowInsets 获取安全区域: ${insets.top} px", null)
                    return insets.top
                }

                // 方法2：降级使用 systemWindowInsets
                val systemTop = insetsCompat.systemWindowInsets.top
                if (systemTop > 0) {
                    AppLogger.logInfo(TAG, "使用 systemWindowInsets: $systemTop px", null)
                    return systemTop
                }
            }

            // 方法3：兜底方案 - 使用 BarUtils 获取状态栏高度
            val statusBarHeight = BarUtils.getStatusBarHeight(context)
            AppLogger.logInfo(TAG, "使用状态栏高度: $statusBarHeight px", null)
            statusBarHeight
        } catch (e: Exception) {
            // 发生异常时使用兜底方案
            AppLogger.logError(TAG, "获取安全区域失败", e)
            // Any exception while reading insets falls back to the status bar height, so a
            // position is always returned.
            BarUtils.getStatusBarHeight(context)
        }
    }
}
