/*
 * Builds the paged filter guide: a ViewPager2 hosts one FilterInfoFragment per entry in filters,
 * an indicator mirrors scrolling and selection, and the continue button routes to the pay screen.
 * The adapter keeps weak references to the fragments it creates. The page callback uses them to
 * reach the selected page and, the first time that page is shown, plays a slide that moves its
 * split a quarter of the screen width to the left. Touch then goes back to the drag layout. The
 * adapter and the indicator both take their page count from filters.size.
 */
package com.sensetime.oversea.fragment

import aa.Logger

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import analytics.Analytics

import com.alibaba.android.arouter.launcher.ARouter
import com.renvizo.base.fragment.BaseFragment
import com.sensetime.library.oversea.R
import com.sensetime.library.oversea.databinding.OverseaFragmentPayGuideBinding
import com.sensetime.oversea.bean.FilterBean

import java.lang.ref.WeakReference

import m6.DensityUtils

class GuideFragment : BaseFragment() {
    lateinit var payBinding: OverseaFragmentPayGuideBinding
    /**
     * List order is page order; each entry adds one page and one indicator slot.
     */
    val filters: List<FilterBean> = listOf(
        FilterBean(
            R.drawable.oversea_nokia,
            R.drawable.oversea_origin_nokia,
            "NOKIA",
            "The early-2000s, low-resolution vibe",
        ),
        FilterBean(
            R.drawable.oversea_lomo,
            R.drawable.oversea_origin_lomo,
            "LOMO",
            "Instant retro vibe, story-rich images",
        ),
    )

    fun getTitleBarId(): Int = -1

    override fun initContentView(container: ViewGroup?): View {
        payBinding = OverseaFragmentPayGuideBinding.inflate(layoutInflater)
        return payBinding.root
    }

    /**
     * Assigned in initView and read by the page callback to find the created fragments.
     */
    lateinit var adapter: ScreenPagerAdapter

    override fun initView(view: View, inflater: LayoutInflater) {
        val binding = payBinding
        binding.viewPage2.run {
            // Inside run the bare name adapter means the pager's property, so apply stores the
            // same instance in this fragment's field.
            adapter = ScreenPagerAdapter(requireActivity()).apply {
                this@GuideFragment.adapter = this
            }
            // View state saving is off for the pager, so its current item and adapter state aren't
            // restored by it after recreation.
            isSaveEnabled = false
            // Keeps one page on each side alive next to the current one.
            offscreenPageLimit = 1
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    binding.indicatorView.onPageScrolled(
                        position,
                        positionOffset,
                        positionOffsetPixels,
                    )
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    binding.indicatorView.onPageSelected(position)
                    // getOrNull covers positions past the list, get() gives null once the fragment
                    // is collected, and the cast is nullable, so any gap skips the slide.
                    val fragment =
                        this@GuideFragment.adapter.fragmentRefs.getOrNull(position)?.get() as FilterInfoFragment?
                    if (fragment?.isAdded == true) {
                        Logger.info(
                            "FilterInfoFragment",
                            "performSlideAnim hasPlaySlideAnim = ${fragment.hasPlayedSlideAnim}",
                            null,
                        )
                        if (!fragment.hasPlayedSlideAnim) {
                            // The flag is set before the animator starts, so selecting the page
                            // again never replays the slide, not even while it runs.
                            fragment.hasPlayedSlideAnim = true
                            // Drag input stays blocked while the animator drives the offset and is
                            // reopened only in onAnimationEnd, which end() in
                            // FilterInfoFragment.onPause also reaches.
                            fragment.filterBinding.dragLayout.disableTouch = true
                            // For example, with dragWidth 540 the offset runs from 0 to -270,
                            // which leaves the left pane 270 px wide and the right pane 810 px
                            // wide.
                            val animator =
                                ValueAnimator.ofFloat(0f, -fragment.dragWidth.toFloat() / 2)
                            animator.addUpdateListener {
                                val value = it.animatedValue as Float
                                fragment.applyDragOffset(value)
                            }
                            animator.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    fragment.filterBinding.dragLayout.disableTouch = false
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationRepeat(animation: Animator) {
                                }
                            })
                            animator.duration = 720L
                            animator.interpolator = fragment.interpolator
                            animator.startDelay = 100
                            // Stored on the fragment so that its onPause can finish it.
                            fragment.slideAnimator = animator
                            animator.start()
                        }
                    }
                }
            })
        }
        binding.indicatorView.apply {
            // The 6dp dimension serves as the height and as the first slider width, and the second
            // width uses the 18dp dimension.
            val radius = resources.getDimension(R.dimen.common_6dp)
            val normalColor = resources.getColor(R.color.common_white_50)
            val checkedColor = resources.getColor(R.color.common_white)
            this.setSliderColor(normalColor, checkedColor)
            val fullScreenRadius = resources.getDimension(R.dimen.common_18dp)
            this.setSliderWidth(radius, fullScreenRadius)
            this.setSliderHeight(radius)
            this.setSlideMode(4)
            this.setSliderGap(DensityUtils.dp2px(context, 9F).toFloat())
            this.setIndicatorStyle(4)
            // Uses the same source as getItemCount, so the indicator and the pager agree on page
            // count, and notifyDataChanged applies it.
            this.setPageSize(filters.size)
            this.notifyDataChanged()
        }

        binding.layoutContinue.setOnClickListener {
            // Passes fromPath with the value guide to the pay route.
            ARouter.getInstance().build("/oversea/Pay").withString("fromPath", "guide").navigation()
        }
    }

    inner class ScreenPagerAdapter(fa: FragmentActivity) :
        FragmentStateAdapter(this@GuideFragment.childFragmentManager, this@GuideFragment.lifecycle) {
        /**
         * Holds one slot per filter, pre-filled with null so createFragment can assign by index
         * without going out of bounds.
         */
        val fragmentRefs = ArrayList<WeakReference<Fragment>?>().apply {
            filters.forEach { add(null) }
        }

        override fun getItemCount(): Int = filters.size
        override fun createFragment(position: Int): Fragment {
            val filter = filters[position]
            return FilterInfoFragment().apply {
                arguments = Bundle().apply { putSerializable("filter_bean", filter) }
                // A page created again overwrites its slot, so the callback always sees the latest
                // instance.
                fragmentRefs[position] = WeakReference(this)
            }
        }
    }

    companion object {
        const val initialPage = 0

        @JvmStatic
        fun trackContinueClick(nextPageId: String, status: String) {
            // Sends this event with the next page id and the user status as its parameters.
            Analytics.onEvent("landing_continue_buypage_click",
            mapOf("next_page_id" to nextPageId, "user_pro_status" to status))
        }
    }
}
