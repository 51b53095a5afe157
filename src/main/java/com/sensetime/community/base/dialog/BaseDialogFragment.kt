/*
 * Base dialog fragment that sets up its window from overridable properties and adds throttled show
 * helpers. onCreate sets the theme, onCreateDialog applies the cancel rules, and onCreateView sets
 * the window's gravity, size, dim and animation before inflating layoutId. onViewCreated then sets
 * up the status bar and hands the view to onBindView. The show overloads drop repeated calls for
 * the same host and dialog class, and remove the fragment before adding it again.
 */
package com.sensetime.community.base.dialog

import AppLogger.Logger

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.annotation.ColorRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sensetime.community.R
import com.sensetime.community.base.BaseUI
import com.sensetime.community.base.BaseUIImpl
import com.sensetime.community.base.BaseUILifecycleOwner

abstract class BaseDialogFragment : DialogFragment(), BaseUILifecycleOwner {

    /**
     * view
     */
    private var mContentView: View? = null

    /**
     * listener
     */
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Fallback BaseUI, created on the first getBaseUI call only when the host activity provides
     * none.
     */
    private var mBaseLifecycleOwner: BaseUI? = null

    /**
     * 获取layout id
     */
    abstract val layoutId: Int

    /**
     * layout 的宽
     */
    open val layoutWidth: Int
        get() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * layout 的高
     */
    open val layoutHeight: Int
        get() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * 透明处按下是否可以取消显示
     */
    open val isDialogCancelable: Boolean
        get() = true

    /**
     * 是否处理键盘
     */
    open val isHandleSoftKeyBoard: Boolean
        get() = false

    /**
     * 是否需要动画
     */
    open val isNeedAnim: Boolean
        get() = true

    /**
     * 是否显示在中间
     */
    abstract val isCenter: Boolean

    /**
     * 是否使用沉浸式
     */
    open val isUseImmersionBar: Boolean
        get() = true

    /**
     * 状态栏字体是深色，dialogFragment默认为true
     */
    open val isStatusBarDarkFont: Boolean
        get() = true

    /**
     * 获取导航栏颜色
     */
    @get:ColorRes
    open val navigationBarColor: Int
        get() = R.color.community_navigation_color

    /**
     * 隐藏底部虚拟按键
     */
    fun hideNavigationBar() {
        // reset() drops earlier bar settings, so only dark font, a transparent navigation bar and
        // the hidden navigation bar apply.
        ImmersionBar.with(this)
            .reset()
            .statusBarDarkFont(isStatusBarDarkFont)
            .transparentNavigationBar()
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .init()
    }

    /**
     * 沉浸式全屏+状态栏字体颜色
     */
    private fun initImmersionBar() {
        // Both branches apply the same settings; keyboardEnable(true) is added only when
        // isHandleSoftKeyBoard is true, so ImmersionBar adjusts for the soft keyboard.
        if (isHandleSoftKeyBoard) {
            ImmersionBar.with(this)
                .reset()
                .statusBarDarkFont(isStatusBarDarkFont)
                .navigationBarColor(navigationBarColor)
                .transparentNavigationBar()
                .keyboardEnable(true)
                .init()
        } else {
            ImmersionBar.with(this)
                .reset()
                .statusBarDarkFont(isStatusBarDarkFont)
                .navigationBarColor(navigationBarColor)
                .transparentNavigationBar()
                .init()
        }
    }

    /**
     * 绑定view
     */
    abstract fun onBindView(view: View)

    override val owner: LifecycleOwner
        get() = this

    /**
     * Prefers the host activity's BaseUI; otherwise it creates one BaseUIImpl and caches it, so
     * later calls return the same instance. requireActivity throws if the fragment is not
     * attached.
     */
    override val baseUI: BaseUI
        get() = (requireActivity() as? BaseUILifecycleOwner)?.baseUI
            ?: mBaseLifecycleOwner ?: BaseUIImpl(requireActivity()).also {
                mBaseLifecycleOwner = it
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeResId: Int = R.style.community_BaseDialogStyle
        // setStyle has to run before the dialog is created, which is why it is called here rather
        // than in onCreateDialog.
        setStyle(STYLE_NO_TITLE, themeResId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(isDialogCancelable)
        dialog.setCanceledOnTouchOutside(isDialogCancelable)
        // Returning true for the back key consumes it, so a non-cancelable dialog cannot be closed
        // with back either.
        if (!isDialogCancelable) {
            // 不可取消时拦截返回键
            dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // Window setup is skipped when there is no dialog or window; the layout is inflated either
        // way.
        dialog?.window?.let {
            initWindowParams(it)
        }
        return inflater.inflate(layoutId, container, false)
    }

    open fun initWindowParams(window: Window) {
        window.setGravity(if (isCenter) Gravity.CENTER else Gravity.BOTTOM)
        // Clearing decor padding lets layoutWidth reach the screen edges, e.g. MATCH_PARENT in the
        // bottom variant.
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = layoutWidth
        params.height = layoutHeight
        params.dimAmount = dimAmount
        // The attributes object is assigned back so the window applies the new width, height and
        // dim amount.
        window.attributes = params
        if (isNeedAnim) {
            window.setWindowAnimations(
                if (isCenter) {
                    R.style.community_CenterDialogAnimation
                } else {
                    R.style.community_BottomDialogAnimation
                }
            )
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only one external listener is kept; it runs after the base dismissal handling.
        mOnDismissListener?.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContentView = view

        // Bar setup runs before onBindView, so any bar changes a subclass makes while binding take
        // precedence.
        if (isUseImmersionBar) {
            initImmersionBar()
        }

        onBindView(view)
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        mOnDismissListener = listener
    }

    override fun showCustomLoading() {
        (requireActivity() as? BaseUILifecycleOwner)?.showCustomLoading()
    }

    override fun dismissCustomLoading(success: Boolean) {
        (requireActivity() as? BaseUILifecycleOwner)?.dismissCustomLoading(success)
    }

    override fun dismiss() {
        // Any exception from dismissing, such as one thrown after state is saved, is swallowed
        // without logging.
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // 先移除自身，再重新显示
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
        }
    }

    open fun show(activity: FragmentActivity) {
        val fromFragment = activity::class.java.simpleName
        val targetFragment = this::class.java.simpleName
        // The key, host class name and dialog class name joined by a colon, identifies the
        // throttle timestamp and is also used as the fragment tag.
        val key = "${fromFragment}:${targetFragment}"
        val currentTimeMillis = System.currentTimeMillis()
        // Timestamps are stored in the activity's intent extras. Example: after a show at 5000 ms,
        // a call at 5600 ms is dropped (600 < 1000) and one at 6200 ms goes ahead. A missing extra
        // reads as 0, so the first call passes.
        if (currentTimeMillis - activity.intent.getLongExtra(key, 0L) < 1000) {
            Logger.w("调用频繁")
            return
        }
        activity.intent.putExtra(key, currentTimeMillis)
        if (isAdded) {
            activity.supportFragmentManager.beginTransaction().remove(this).commit()
        }
        show(activity.supportFragmentManager, key)
    }

    open fun show(fragment: Fragment) {
        val fromFragment = fragment::class.java.simpleName
        val targetFragment = this::class.java.simpleName
        val key = "${fromFragment}:${targetFragment}"
        if (fragment.arguments == null) {
            fragment.arguments = Bundle()
        }
        // Same throttle as the activity overload, but the timestamp is kept in the host fragment's
        // arguments, which are created here if absent.
        val arguments = fragment.arguments ?: Bundle()
        fragment.arguments = arguments

        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - arguments.getLong(key, 0) < 1000) {
            Logger.w("调用频繁")
            return
        }
        arguments.putLong(key, currentTimeMillis)

        if (isAdded) {
            fragment.parentFragmentManager.beginTransaction().remove(this).commit()
        }
        // parentFragmentManager adds the dialog to the manager that holds the host fragment, not
        // to its child manager.
        show(fragment.parentFragmentManager, key)
    }

    fun show(lifecycleOwner: LifecycleOwner) {
        // Dispatches to the typed overload; any other owner type throws IllegalArgumentException.
        when (lifecycleOwner) {
            is FragmentActivity -> {
                show(lifecycleOwner)
            }

            is Fragment -> {
                show(lifecycleOwner)
            }

            else -> {
                throw IllegalArgumentException("lifecycleOwner must be FragmentActivity or Fragment")
            }
        }
    }

    /**
     * 背景阴影的大小  0~1  0为透明  1为全黑
     */
    open val dimAmount: Float
        get() = 0.5f

    /**
     * 解决Dialog显示报错
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        try {
            if (manager.isDestroyed) {
                return
            }
            // Adds the fragment only when it is not already added and no fragment holds this tag,
            // which avoids a second copy.
            if (!isAdded && manager.findFragmentByTag(tag) == null) {
                val ft = manager.beginTransaction()
                manager.executePendingTransactions()
                ft.add(this, tag)
                // commitAllowingStateLoss lets the add go through even after the host has saved
                // its state.
                ft.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
