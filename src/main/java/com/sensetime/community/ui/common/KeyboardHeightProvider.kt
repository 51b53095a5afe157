/*
 * Measures the soft keyboard's height with a transparent popup that is zero wide and full height
 * and resizes with the input method. Each global layout of the popup compares the bottom of its
 * visible frame with the last accepted bottom, and adds the drop to the keyboard height that is
 * reported to the observer. The constructor records the starting frame, registers the listener and
 * posts the showing of the popup. destroy undoes the listener, observer and popup. Apart from
 * this, a bottom dialog check records whether a dialog reaches the real screen bottom, and then
 * the navigation bar height is returned as an extra offset.
 */
package com.sensetime.community.ui.common

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import com.sensetime.community.utils.ScreenUtils

class KeyboardHeightProvider(root: View) :
    PopupWindow(root), ViewTreeObserver.OnGlobalLayoutListener {

    private val mPopupView: View
    private val mRect: Rect
    /**
     * Bottom seen in the previous frame, kept even when that frame is rejected as transient.
     */
    private var mIntermediateBottom = 0
    /**
     * Last bottom that was accepted as a real change, used to skip frames where nothing changed.
     */
    private var mLastBottom = 0
    /**
     * Total height so far: it grows with each accepted positive drop and is reset to 0 when the
     * bottom rises.
     */
    private var mKeyBoardHeight = 0

    private var mKeyboardHeightObserver: KeyboardHeightObserver? = null
    private var mNavigationBarHeight = 0

    /**
     * 底部弹窗的根布局是否延伸到屏幕底部，是则需要额外补偿导航栏高度
     */
    var hasKeyboardHeightOffsetIfBottomDialog = false
        private set

    private fun start(root: View) {
        // Showing needs a window token and is skipped if the popup is already visible.
        if (!isShowing && root.windowToken != null) {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(root, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun setKeyboardHeightObserver(
        observer: KeyboardHeightObserver?
    ) {
        mKeyboardHeightObserver = observer
    }

    fun setNavigationBarHeight(height: Int) {
        mNavigationBarHeight = height
    }

    fun destroy() {
        mKeyboardHeightObserver = null
        mPopupView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        dismiss()
    }

    override fun onGlobalLayout() {
        // Cleared before filling, so a frame that is not filled reads as all zeros.
        mRect[0, 0, 0] = 0
        mPopupView.getWindowVisibleDisplayFrame(mRect)
        if (mLastBottom == mRect.bottom) {
            mIntermediateBottom = mLastBottom
            return
        }
        // Example: with the bottom at 2000 the keyboard opens and the bottom becomes 1200, so
        // distance is 800 and with a navigation bar of 100 the height becomes 800. When it closes,
        // 1200 minus 2000 gives -800, which is clamped to 0 and resets the height to 0.
        var distance = mIntermediateBottom - mRect.bottom
        mIntermediateBottom = mRect.bottom
        // A jump larger than the new bottom is treated as transient: going from 2000 to 900 gives
        // 1100 > 900, so the frame is ignored.
        if (Math.abs(distance) > mIntermediateBottom) {
            mIntermediateBottom = mLastBottom
            return
        } else {
            mLastBottom = mIntermediateBottom
        }
        // A change exactly equal to the navigation bar height counts as the bar showing or hiding;
        // nothing is reported, but mLastBottom has already moved.
        if (mNavigationBarHeight > 0 && Math.abs(distance) == mNavigationBarHeight) {
            return
        }
        // Above bar height plus 200 px, a negative change is clamped to 0; smaller changes of
        // either sign are left alone, so small drops add up.
        if (Math.abs(distance) > mNavigationBarHeight + 200) {
            distance = distance.coerceAtLeast(0)
        }
        if (distance > 0) {
            mKeyBoardHeight += distance
        } else {
            mKeyBoardHeight = 0
        }
        if (null != mKeyboardHeightObserver) {
            // Orientation is always reported as 0.
            mKeyboardHeightObserver?.onKeyboardHeightChanged(mKeyBoardHeight, 0)
        }
    }

    /**
     * 用来判断“动态给 keyboardHeight 添加高度”的时机
     */
    fun onRefreshKeyboardHeightOffsetIfBottomDialog(bottomDialogRootView: View) {
        val location = IntArray(2)
        bottomDialogRootView.getLocationOnScreen(location)
        val y = location[1]
        val height = bottomDialogRootView.height
        // Example: a dialog with y 1500 and height 900 ends at 2400, which equals a real screen
        // height of 2400, so the offset applies.
        hasKeyboardHeightOffsetIfBottomDialog =
            (y + height) >= ScreenUtils.getScreenRealHeight(bottomDialogRootView.context)
    }

    fun getKeyboardHeightOffsetIfBottomDialog(): Int {
        return if (hasKeyboardHeightOffsetIfBottomDialog) mNavigationBarHeight else 0
    }

    interface KeyboardHeightObserver {
        fun onKeyboardHeightChanged(height: Int, orientation: Int)
    }

    init {
        mPopupView = View(root.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.TRANSPARENT)
        }
        contentView = mPopupView
        // Resizing with the input method makes the popup's visible frame end at the top of the
        // keyboard.
        softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        // Zero width keeps the popup from covering content, while full height lets its frame
        // follow the keyboard.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
        mRect = Rect()
        mPopupView.getWindowVisibleDisplayFrame(mRect)
        mLastBottom = mRect.bottom
        mIntermediateBottom = mLastBottom
        mKeyBoardHeight = 0
        mPopupView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Posted so that the root can get a window token first; start still checks for it.
        root.post {
            start(root)
        }
    }
}
