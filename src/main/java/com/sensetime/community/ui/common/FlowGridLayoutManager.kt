/*
 * Wraps a vertical staggered grid so that it keeps its scroll position across detach and attach,
 * and passes scroll callbacks on to an optional outside listener. After each scroll step it asks
 * the base class whether gaps exist, and if so it makes RecyclerView redo decoration offsets. The
 * scroll listener is added on attach and removed on detach, so it is registered only while
 * attached. When saveSateOnDetach is true, state saved on detach is restored and cleared on the
 * next attach. Exceptions from base layout, scroll-state and scroll calls are logged instead of
 * thrown.
 */
package com.sensetime.community.ui.common

import AppLogger.Logger
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class FlowGridLayoutManager(spanCount: Int) : StaggeredGridLayoutManager(
    spanCount,
    VERTICAL
) {

    companion object {
        private const val TAG = "FlowGridLayoutManager"
    }


    /**
     * Holds the state captured on detach until the next attach restores it, and is null when
     * nothing is pending.
     */
    private var savedSate: Parcelable? = null

    /**
     * 是否在detachView的时候保存当前状态
     */
    var saveSateOnDetach = true

    /**
     * 在onLayoutCompleted末尾调用，比正常的layout回调要快
     */
    var onLayoutCompletedListener: ((RecyclerView.State?) -> Unit)? = null

    /**
     * Receives every scroll callback that mScrollListener forwards, and may be null.
     */
    var mOnScrollStateChanged: RecyclerView.OnScrollListener? = null
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            mOnScrollStateChanged?.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            mOnScrollStateChanged?.onScrolled(recyclerView, dx, dy)

            // Runs after every scroll delta; a true result means spans were rebalanced, so the
            // insets are marked dirty and the offsets are computed again.
            if (checkForGapsInvoke()) {
                markItemDecorInsetsDirtyMethod(recyclerView)
            }
        }
    }

    /**
     * 反射调用私有方法，重新布局期间检测空隙，防止ItemDecoration展示错误
     */
    private fun checkForGapsInvoke(): Boolean {
        // The method is looked up again on every call; any exception and any null result both give
        // false, so no insets are marked dirty.
        return try {
            val method = StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps")
            method.isAccessible = true
            method.invoke(this) as Boolean?
        } catch (e: Exception) {
            false
        } ?: false
    }

    /**
     * 反射调用私有方法，触发RecyclerView重新调用ItemDecoration.getItemOffsets()
     */
    private fun markItemDecorInsetsDirtyMethod(recyclerView: RecyclerView) {
        // Failures are swallowed, so on failure the offsets simply stay as they were.
        try {
            val method =
                RecyclerView::class.java.getDeclaredMethod("markItemDecorInsetsDirty")
            method.isAccessible = true
            method.invoke(recyclerView)
        } catch (ignore: Exception) {
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)

        view.addOnScrollListener(mScrollListener)
        Logger.info(TAG, "onAttachedToWindow: $view $this", null)
        // The field is cleared right after restoring, so a later attach does not restore the same
        // old position a second time.
        if (saveSateOnDetach) {
            savedSate?.also {
                onRestoreInstanceState(it)
            }
            savedSate = null
        }
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        Logger.info(TAG, "onAttachedToWindow: $view $this", null)
        if (saveSateOnDetach) {
            // Captured before the base detach handling runs, while the layout is still as it was
            // when attached.
            savedSate = onSaveInstanceState()
        }
        super.onDetachedFromWindow(view, recycler)
        // Pairs with the add in onAttachedToWindow, so attaching again does not register the
        // listener twice.
        view.removeOnScrollListener(mScrollListener)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // An exception here is only logged, so that layout pass may leave children unplaced.
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Logger.error("onLayoutChildren : $e")
        }
    }


    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // Runs after super, so the listener sees the finished layout.
        onLayoutCompletedListener?.invoke(state)
    }

    override fun onScrollStateChanged(state: Int) {
        try {
            super.onScrollStateChanged(state)
        } catch (e: Exception) {
            Logger.error("onScrollStateChanged : $e")
        }
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        return try {
            super.scrollVerticallyBy(dy, recycler, state)
        } catch (e: Exception) {
            // Returning 0 tells RecyclerView that no pixels were consumed, which ends scrolling
            // for this step.
            Logger.error("scrollVerticallyBy : $e")
            0
        }
    }
}
