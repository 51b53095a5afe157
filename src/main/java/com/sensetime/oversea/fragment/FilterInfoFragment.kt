/*
 * Shows one filter's before/after split: the FilterBean from arguments fills the name, the
 * description and both images. The drag layout feeds its offset into applyDragOffset, which
 * resizes the two panes and shifts the filtered image. The bubble hint is hidden on setup and
 * again whenever hide_guide_bubble fires. GuideFragment drives the intro slide through
 * slideAnimator, dragWidth and hasPlayedSlideAnim. onPause finishes that slide and snaps the split
 * back to the centre.
 */
package com.sensetime.oversea.fragment

import aa.Logger

import android.animation.ValueAnimator
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.view.isVisible

import com.renvizo.base.fragment.BaseFragment
import com.renvizo.common.utils.LiveDataBus
import com.sensetime.library.oversea.databinding.OverseaFragmentFilterInfoBinding
import com.sensetime.oversea.bean.FilterBean

class FilterInfoFragment : BaseFragment() {
    lateinit var filterBinding: OverseaFragmentFilterInfoBinding

    /**
     * Half the screen width in pixels, which is each pane's width when the offset is zero.
     */
    val dragWidth by lazy { Resources.getSystem().displayMetrics.widthPixels / 2 }

    var filterBean: FilterBean? = null
    private var isResumed: Boolean = true
    val interpolator = AccelerateDecelerateInterpolator()
    var slideAnimator: ValueAnimator? = null

    var hasPlayedSlideAnim: Boolean = false

    fun getTitleBarId(): Int = -1

    override fun initContentView(container: ViewGroup?): View {
        filterBinding = OverseaFragmentFilterInfoBinding.inflate(layoutInflater)
        return filterBinding.root
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        arguments?.let {
            // A missing key yields null here, and then the whole setup block below is skipped.
            filterBean = it.getSerializable("filter_bean") as FilterBean?
        }
        filterBean?.let {
            filterBinding.tvFilterName.setText(it.filter)
            filterBinding.tvFilterDesc.setText(it.desc)
            filterBinding.ivLeft.setImageResource(it.imgRes)
            filterBinding.ivRight.setImageResource(it.imgWithFilter)

            filterBinding.dragLayout.dragChangListener = {
                applyDragOffset(it)
            }

            if (filterBinding.bubble.isVisible) {
                filterBinding.bubble.isVisible = false
            }
        }

        LiveDataBus.Holder.instance
            .getChannel("hide_guide_bubble")
            .observe(viewLifecycleOwner) {
                if (filterBinding.bubble.isVisible) {
                    filterBinding.bubble.isVisible = false
                }
            }
    }

    override fun onPause() {
        super.onPause()
        Logger.info("FilterInfoFragment", "onPause", null)
        isResumed = false
        // end() rather than cancel() jumps to the final value and fires onAnimationEnd, so touch
        // is re-enabled before the reset below.
        slideAnimator?.apply {
            if (isRunning) {
                end()
            }
        }
        // This resets both the panes and the drag layout's children to the centred split, so the
        // page looks neutral when it is shown again.
        applyDragOffset(0f)
        filterBinding.dragLayout.translateChildren(0f)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    // The left pane grows by the offset, the right pane shrinks by the same amount.
    fun applyDragOffset(offset: Float) {
        // For example, on a 1080 px screen dragWidth is 540, and an offset of -135 gives a left
        // width of 405, a right width of 675 and a translation of -405.
        val leftWidth = (dragWidth + offset).toInt()
        filterBinding.viewLeft.layoutParams.width = leftWidth
        filterBinding.viewRight.layoutParams.width = dragWidth * 2 - leftWidth
        // This always equals minus the left pane's width, before rounding.
        filterBinding.ivRight.translationX = -offset-dragWidth
        // Changing layoutParams.width alone doesn't trigger a new measure, so both panes ask for
        // layout.
        filterBinding.viewLeft.requestLayout()
        filterBinding.viewRight.requestLayout()
    }

    companion object {
        const val initialIndex = 0
    }
}
