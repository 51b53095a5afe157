/*
 * Builds a horizontal row of tab labels from a list of names, slides an indicator under the
 * selected label, and keeps the selection in step with a RecyclerView that uses a
 * GridLayoutManager. setupTabs creates the labels, buildSectionPositions records where each
 * section header sits in the list, and attachToRecyclerView installs a scroll listener; tab i is
 * matched to the i-th recorded header, so both must follow the same order. A click calls
 * onTabClick, then selectTab restyles the labels, centres the tab, moves the indicator and jumps
 * the list to that header. Scrolling the list works the other way, selecting the section whose
 * header is the last one at or above the first visible row. The isTabClickScrolling flag stops
 * scroll callbacks from overriding a click-driven jump.
 */
package com.renvizo.preview.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvizo.common.R.dimen
import com.renvizo.preview.R

/**
 * 效果标签导航栏。
 * 标签通过字符串列表动态生成。
 * 点击标签自动滚动到对应分区。
 * 滚动时自动高亮当前可见分区的标签。
 * 动画指示器标示当前选中标签。
 */
class AllFiltersTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tabScrollView: HorizontalScrollView
    private val tabContainer: LinearLayout
    private val tabIndicator: View

    // 动态生成的标签 TextView 列表
    private val tabViews = mutableListOf<TextView>()

    private var currentTabIndex = 0

    // 标签点击回调：index = 标签下标，tagName = 标签文本
    var onTabClick: ((Int, String) -> Unit)? = null

    // 用于滚动同步的 RecyclerView 和监听器
    private var attachedRecyclerView: RecyclerView? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    // 标记是否由点击引起的滚动，避免 onScrolled 反向覆盖标签选中
    private var isTabClickScrolling = false

    // 每个分区标题在列表中的下标，供滚动同步使用
    private val sectionPositions = mutableListOf<Int>()

    // 当前正在运行的指示器动画，用于快速点击时取消
    private var runningIndicatorAnim: AnimatorSet? = null

    /**
     * The inflated layout must contain these three ids; the non-null assertions throw during
     * construction if any of them is missing.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.preview_layout_all_filters_tab, this)
        tabScrollView = findViewById<HorizontalScrollView>(R.id.tabScrollView)!!
        tabContainer = findViewById<LinearLayout>(R.id.tabContainer)!!
        tabIndicator = findViewById<View>(R.id.tabIndicator)!!
    }

    /**
     * 根据传入的字符串列表动态生成标签。
     */
    fun setupTabs(tagNames: List<String>) {
        tabContainer.removeAllViews()
        tabViews.clear()
        // 不超过一个标签时直接隐藏导航栏
        if (tagNames.size <= 1) {
            visibility = GONE
            // Returning here leaves tabViews empty, so selectTab and the indicator code have no
            // labels to act on.
            return
        }
        visibility = VISIBLE

        // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so the text is not
        // scaled a second time as sp.
        val textSize12sp = resources.getDimension(dimen.common_12dp)
        val spacingPx = resources.getDimensionPixelSize(dimen.common_26dp)
        tagNames.forEachIndexed { index, tagName ->
            val tv = TextView(context).apply {
                text = tagName
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize12sp)
                setPadding(0, 0, 0, 0)
                // 首个标签加粗显示
                setTypeface(null, if (index == 0) Typeface.BOLD else Typeface.NORMAL)
                // 未选中标签使用低透明度白色
                setTextColor(if (index == 0) Color.WHITE else Color.argb(0x66, 255, 255, 255))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    // Spacing goes only before the second and later tabs, so n tabs get n-1 gaps.
                    if (index > 0) marginStart = spacingPx
                }
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {
                    // The callback runs before selectTab, so at this point currentTabIndex still
                    // holds the previously selected tab.
                    onTabClick?.invoke(index, tagName)
                    // Passing true lets selectTab run even when this tab is already current, and
                    // it also makes the list jump to the section.
                    selectTab(index, true)
                }
            }
            tabContainer.addView(tv)
            tabViews.add(tv)
        }

        currentTabIndex = 0
        // Tab positions and widths are unknown until layout, so the indicator is placed on the
        // first tab only after the container has laid out.
        tabContainer.post { initIndicatorPosition() }
    }

    /**
     * 设置每个数据分区标题的起始下标，用于滚动同步。
     */
    fun <T> buildSectionPositions(items: List<T>, isHeader: (T) -> Boolean) {
        // Headers are collected in list order, so the positions ascend; the early break in
        // syncTabToScroll depends on that.
        sectionPositions.clear()
        items.forEachIndexed { index, item ->
            if (isHeader(item)) sectionPositions.add(index)
        }
    }

    /**
     * 绑定 RecyclerView，实现：
     * 1. 点击标签滚动到对应分区
     * 2. 手动滚动时自动高亮当前可见分区标签
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        // Detaching first removes the listener from any previously attached list, so repeated
        // calls never stack listeners.
        detachFromRecyclerView()
        attachedRecyclerView = recyclerView
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // While a tab click is driving the list, scroll callbacks are ignored so
                // intermediate positions cannot reselect an earlier tab; the flag is cleared when
                // scrolling goes idle or the user starts dragging.
                if (isTabClickScrolling) return
                syncTabToScroll(rv)
            }

            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // 手动拖动开始时复位点击标志，恢复标签跟随
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) isTabClickScrolling = false
                // 停止滚动时复位点击标志，并做一次最终同步
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isTabClickScrolling = false
                    syncTabToScroll(rv)
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener!!)
    }

    /** 解绑 RecyclerView */
    fun detachFromRecyclerView() {
        scrollListener?.let { attachedRecyclerView?.removeOnScrollListener(it) }
        scrollListener = null
        attachedRecyclerView = null
    }

    /** 将 RecyclerView 当前最外层可见行对应的分区标签设为选中（不触发滚动）*/
    private fun syncTabToScroll(recyclerView: RecyclerView) {
        // Layout managers other than GridLayoutManager leave the selection unchanged.
        val lm = recyclerView.layoutManager as? GridLayoutManager ?: return
        val firstVisible = lm.findFirstVisibleItemPosition()
        if (firstVisible == RecyclerView.NO_POSITION) return
        // 找到最后一个 <= firstVisible 的分区标题下标
        var newIndex = 0
        // Example: with sectionPositions [0, 5, 12], firstVisible 7 gives newIndex 1 and
        // firstVisible 12 gives 2; with no sections it stays 0.
        for (i in sectionPositions.indices) {
            if (sectionPositions[i] <= firstVisible) newIndex = i else break
        }
        if (newIndex != currentTabIndex) selectTab(newIndex, false)
    }

    /**
     * 选中指定标签，并更新高亮、指示器位置。
     * @param smoothScroll 是否滚动到对应分区（点击标签时为 true，滚动同步时为 false）
     */
    private fun selectTab(index: Int, smoothScroll: Boolean) {
        // Out-of-range indices are ignored, and so is every index when no tabs exist.
        if (index < 0 || index >= tabViews.size) return
        // 滚动同步时同一标签不重复处理
        if (index == currentTabIndex && !smoothScroll) return

        // 取消旧标签高亮
        tabViews.getOrNull(currentTabIndex)?.let { old ->
            old.setTypeface(null, Typeface.NORMAL)
            old.setTextColor(Color.argb(0x66, 255, 255, 255))
        }
        // The old tab is restyled before the index changes, because that lookup uses
        // currentTabIndex.
        currentTabIndex = index

        // 当前标签高亮
        tabViews.getOrNull(index)?.let { newTab ->
            newTab.setTypeface(null, Typeface.BOLD)
            newTab.setTextColor(Color.WHITE)
            // 将选中标签滚动到标签栏可视区中央
            tabScrollView.post { scrollTabIntoView(newTab) }
            // Although animate is true, moveIndicatorTo jumps straight to the target when an
            // earlier animation is still running.
            moveIndicatorTo(newTab, animate = true)
        }

        // 点击时滚动到列表中对应分区（该分区的分组标题行）
        if (smoothScroll && index < sectionPositions.size) {
            // The flag is set before the jump so the scroll callbacks it causes cannot reselect a
            // tab; it stays set until the listener sees an idle or dragging state. Tabs with no
            // recorded section only change their highlight.
            isTabClickScrolling = true
            val pos = sectionPositions[index]
            // Without an attached list that uses GridLayoutManager, only the tab bar updates.
            val lm = attachedRecyclerView?.layoutManager as? GridLayoutManager ?: return
            // offset=0 表示目标项顶部贴住 RecyclerView 顶部
            lm.scrollToPositionWithOffset(pos, 0)
        }
    }

    /** 将选中标签水平滚动到标签栏中央 */
    private fun scrollTabIntoView(tab: TextView) {
        val sv = tabScrollView
        val svWidth = sv.width
        // Example: tab left 300, tab width 60 and view width 400 give 300 - 200 + 30 = 130; tabs
        // near the start clamp to 0.
        val targetX = (tab.left - svWidth / 2 + tab.width / 2).coerceAtLeast(0)
        sv.smoothScrollTo(targetX, 0)
    }

    /**
     * 移动指示器到目标标签位置。
     * 取消上一次未完成的动画，防止快速点击时多个动画叠加。
     */
    private fun moveIndicatorTo(tab: TextView, animate: Boolean) {
        // 取消上一个动画，避免快速点击时多次 AnimatorSet 并发运行
        val wasRunning = runningIndicatorAnim?.isRunning == true
        // wasRunning is read before cancel, because cancelling stops the set and isRunning would
        // then report false.
        runningIndicatorAnim?.cancel()
        runningIndicatorAnim = null

        // The indicator is half the tab's width, at least 1 px, and centred under it: tab left 100
        // and width 80 give width 40 and x 120.
        val targetWidth = (tab.width / 2).coerceAtLeast(1)
        val targetX = tab.left.toFloat() + (tab.width - targetWidth) / 2f

        if (!animate || wasRunning) {
            // 无动画或快速点击时直接定位，保持指示器响应灵敏
            tabIndicator.apply {
                // The params are reassigned so the view requests a new layout with the changed
                // width.
                layoutParams = layoutParams.also { it.width = targetWidth }
                translationX = targetX
            }
            return
        }

        // Both animations start from the indicator's current width and translationX.
        val widthAnim = ValueAnimator.ofInt(tabIndicator.width, targetWidth).apply {
            addUpdateListener {
                tabIndicator.layoutParams = tabIndicator.layoutParams.also { lp ->
                    lp.width = it.animatedValue as Int
                }
            }
            duration = INDICATOR_ANIM_DURATION
        }
        val transAnim = ObjectAnimator.ofFloat(tabIndicator, "translationX",
            tabIndicator.translationX, targetX).apply {
            duration = INDICATOR_ANIM_DURATION
        }
        runningIndicatorAnim = AnimatorSet().apply {
            playTogether(widthAnim, transAnim)
            // The interpolator set on the AnimatorSet applies to both child animations.
            interpolator = DecelerateInterpolator()
            // The set is kept so that the next call can detect that it is running and cancel it.
            start()
        }
    }

    /** 初始化指示器位置到第一个 Tab，不带动画 */
    private fun initIndicatorPosition() {
        // The first placement happens without animation, so the indicator appears directly under
        // the first tab instead of sliding in.
        tabViews.firstOrNull()?.let { moveIndicatorTo(it, animate = false) }
    }

    companion object {
        /**
         * Duration in milliseconds, shared by the width and translation animations.
         */
        private const val INDICATOR_ANIM_DURATION = 200L
    }
}
